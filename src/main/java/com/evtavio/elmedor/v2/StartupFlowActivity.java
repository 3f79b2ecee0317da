/*
 * Shows the pre-login start screen: a logo, login and sign-up links, a responsible-gaming link
 * chosen by license and, only in the poker or Full Tilt vertical, a pager of background images
 * under a title overlay. initContent creates a native facade handle that onPause, onResume and
 * onDestroy pass back to native code, and native code calls the underscore methods to refresh the
 * titles and a stat line. PageAdapter loops the background pages endlessly, and a background
 * thread advances them every eight seconds until onDestroy sets the destroyed flag. Welcome titles
 * start as translations and are replaced per page by any non-empty first-time-user texts.
 */
package com.evtavio.elmedor.v2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evtavio.elmedor.BrandingManager;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.home.CVLCache;
import com.evtavio.elmedor.lobby.ControllableViewPager;
import com.evtavio.elmedor.lobby.ViewPagerOverlay;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.utils.ResponsibleGamingLogos;

public class StartupFlowActivity extends ElmeDorActivity implements ViewPager.OnPageChangeListener, OnClickListener {

	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);
	private native void resumeCPPFacade(long cppFacade);
	private native void pauseCPPFacade(long cppFacade);

	/**
	 * Native handle from createCPPFacade; zero means none was created, which onDestroy checks
	 * before releasing it.
	 */
	long cppFacade = 0;
	/**
	 * Set to the wall-clock time each time initContent runs; being static, it holds the start of
	 * the latest instance.
	 */
	public static long startTime;
	
	/**
	 * Holds one image in the Full Tilt vertical and three otherwise; its length sets the page
	 * count and whether auto-scrolling starts.
	 */
	BitmapDrawable[] backgrounds;
	/**
	 * Records which first image is loaded, so updateWorldCupTheme decodes a new one only when the
	 * theme flag changes.
	 */
	boolean worldCupThemeShown = false;

	ControllableViewPager viewPager;
	PageAdapter pagerAdapter;
	
	ViewPagerOverlay viewPagerOverlay;
	
	LayoutInflater inflater;
	
	private View backgroundContainer;
	ImageView logoView;
	/**
	 * The auto-scroll thread reads this on each half-second tick; once onDestroy sets it, the loop
	 * exits at its next check.
	 */
	boolean destroyed = false;

	/**
	 * Wall-clock deadline for the next automatic page turn; it starts at zero, and each page
	 * selection or automatic turn pushes it 8000 ms ahead.
	 */
	long nextPageTime;

	// called from native code
	private void _ftueContentReceived() {
		// Titles are rebuilt before invalidating, so the overlay redraws with any texts now
		// available from the first-time-user content.
		setupWelcomeItems();
		viewPagerOverlay.invalidate();
	}

	// called from native code
	private void _playerTableInfoUpdated(String info) {
		// Only these verticals show the pager layout; the null check covers a layout without a
		// stat view.
		if (ElmeDorApp.isPokerVertical() || ElmeDorApp.isFullTiltVertical()) {
			TextView stat = (TextView) findViewById(R.id.stat);
			if (stat != null) {
				stat.setText(info);
			}
		}
	}

	// called from native code
	private void _updatePromoBranding(boolean enabled) {
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		// The native facade is created first, so its handle exists before the pause and resume
		// callbacks forward it.
		cppFacade = createCPPFacade();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		startTime = System.currentTimeMillis();
		
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.startupflowactivity, null);
		ElmeDorApp.getInstance().translateView(root);
		setContentView(root);
		
		if (ElmeDorApp.isFullTiltVertical())
			findViewById(R.id.logo_container).setVisibility(View.INVISIBLE);
		logoView = (ImageView)findViewById(R.id.logo);
		final TextView responsible = (TextView)findViewById(R.id.responsible);
		responsible.setOnClickListener(this);
		responsible.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		final String license =  ElmeDorApp.getInstance().getLicense();
		// The link shows only for the IT, ES and FR licenses; for other licenses it is INVISIBLE
		// rather than GONE, so its space is kept.
		boolean showResponsible = "IT".equals(license) || "ES".equals(license) || "FR".equals(license);
		responsible.setVisibility(showResponsible ? View.VISIBLE : View.INVISIBLE);

		final TextView loginLink = (TextView)findViewById(R.id.login_link);
		final TextView loginLinkGreen = (TextView)findViewById(R.id.login_link_green);
		loginLink.setOnClickListener(this);
		loginLinkGreen.setOnClickListener(this);
		
		TextView createaccount = (TextView) findViewById(R.id.createaccount);
		createaccount.setOnClickListener(this);
		// The green login link starts hidden; both login links share one branch in onClick.
		loginLinkGreen.setVisibility(View.GONE);
		// With an operator id, the sign-up text is replaced by the branding manager's localized
		// string.
		if (BrandingManager.getInstance().hasOperatorId())
			createaccount.setText(BrandingManager.getInstance().getLocalizedString("TXTCLI_No_N0_account_yetX"));

		((TextView) findViewById(R.id.suggest)).setVisibility(ElmeDorApp.isFullTiltVertical() ? View.VISIBLE : View.INVISIBLE);

		backgroundContainer = findViewById(R.id.activity_background_container);
		viewPager = (ControllableViewPager) findViewById(R.id.viewpager);
		
		viewPagerOverlay = (ViewPagerOverlay)findViewById(R.id.viewpageroverlay);

		// Outside the two verticals, the pager and overlay are removed entirely and the static
		// background container shows instead.
		if(!ElmeDorApp.isPokerVertical() && !ElmeDorApp.isFullTiltVertical()){
			viewPagerOverlay.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
		else{
			backgroundContainer.setVisibility(View.GONE);
			// Page turns take 400 ms; the titles are set up before the adapter so the overlay
			// already has its items.
			viewPager.setScrollDuration(400);
			setupWelcomeItems();
	
			if (ElmeDorApp.isFullTiltVertical()) {
				backgrounds = new BitmapDrawable[1];
			}
			else {
				backgrounds = new BitmapDrawable[3];
			}
			Resources resources = getResources();
			worldCupThemeShown = ElmeDorApp.getInstance().isWorldCupThemeVisible();
			// Page 0 depends on the World Cup flag, which updateWorldCupTheme later compares
			// against worldCupThemeShown.
			backgrounds[0] = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, worldCupThemeShown ? R.drawable.background_home_worldcup_1 : R.drawable.background_home_1));
			if (!ElmeDorApp.isFullTiltVertical()) {
				backgrounds[1] = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.background_home_2));
				backgrounds[2] = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.background_home_3));
			}
	
			// The adapter sizes its page cache from backgrounds, so the array must be filled
			// before this line.
			pagerAdapter = new PageAdapter();
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(this);

			// A single background gets no thread, which matches getCount's fixed count of one.
			if(backgrounds.length > 1) {
				// create thread to auto scroll the pictures every 8 seconds		
				new Thread() {
					public void run() {
						try {
							while (!destroyed) {
								Thread.sleep(500);
								// A turn happens only after the deadline has passed; with the 500
								// ms sleep, a turn can land up to half a second late.
								if (nextPageTime < System.currentTimeMillis())
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// This runs on the UI thread because ViewPager must be
											// changed there; the overlay is told a scroll began,
											// and the deadline is reset here as well as in
											// onPageSelected.
											viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
											viewPagerOverlay.onPageScrollStateChanged(1);
											nextPageTime = System.currentTimeMillis() + 8000;
										}
									});
							}
						}
						catch (InterruptedException e) {
						}
					}
				}.start();
			}
	
			// Jumps without animation to a position whose remainder by the page count is zero, so
			// the first image shows first.
			viewPager.setCurrentItem(pagerAdapter.getStartPosition(), false);
		}
		
		// Runs for every vertical, after the pager branch.
		CVLCache.getInstance().attachTo(this, (ViewGroup) findViewById(R.id.cvl_preload_view_container));

		// The CH license also shows the responsible-gaming logos.
		if ("CH".equals(license)) {
			ResponsibleGamingLogos.showLogos(this, false);
		}
	}
	
	@Override
	protected int getMenuResId() {
		return 0;
	}
	
	@Override
	protected void setupActionBar() {
	}

	@Override
	public void onClick(View view) {
		// Both login links share one branch; the extra screen report is sent only under the ASIA
		// license.
		switch (view.getId()) {
		case R.id.login_link:
		case R.id.login_link_green:
			AnalyticsHelperAndroid.reportStartActionLoginNew();
			ElmeDorApp.getInstance().toggleLoginState(false);
			if ("ASIA".equals(ElmeDorApp.getInstance().getLicense()))
				AnalyticsHelperAndroid.reportScreen("AB2B_Login/DisplayLogin?flow=login&action=display&trigger=Manual");
			break;
		case R.id.createaccount:
			AnalyticsHelperAndroid.reportStartActionSignup();
			ElmeDorApp.getInstance().createAccount();
			break;
		case R.id.responsible:
			// Requests a URL under the mc_responsible id, the same id that updateUrl checks before
			// opening the page.
			ElmeDorApp.getInstance().getResolveURL("mc_responsible", "mc_responsible");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set before native teardown, so the auto-scroll loop stops posting page turns.
		destroyed = true;

		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}

		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg) {
		viewPagerOverlay.onPageScrollStateChanged(arg);
	}
	

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		viewPagerOverlay.onPageScrolled(arg0,arg1,arg2);
	}
	

	@Override
	public void onPageSelected(int arg0) {
		// Any selection, manual or automatic, postpones the next automatic turn by 8000 ms.
		nextPageTime = System.currentTimeMillis() + 8000;
		viewPagerOverlay.onPageSelected(arg0);
	}

	@Override
	protected void onPause() {
		// Native pause runs before the superclass pause, and native resume runs after
		// super.onResume, so the two mirror each other.
		pauseCPPFacade(cppFacade);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumeCPPFacade(cppFacade);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false suppresses the search request on this screen.
		return false;
	}
	
	public void setupWelcomeItems(){
		String[] titles;
		
		// The default titles are one for Full Tilt and three otherwise, matching the number of
		// backgrounds.
		if (ElmeDorApp.isFullTiltVertical())
			titles= new String[] {ElmeDorApp.getInstance().translate("TXTMOB_Poker_and_CasinoX__crafted_by__ELL")};
		else
			titles= new String[] {ElmeDorApp.getInstance().translate("TXTCLI_We_are_pokerX_Any_gameX_Any_ti_ELL"),
			  			  ElmeDorApp.getInstance().translate("TXTMOB_We_are_the_richest_online_tour_ELL"),
			  			  ElmeDorApp.getInstance().translate("TXTMOB_More_tablesX_More_playersX_Mor_ELL")};
		
		FirstTimeUserExpHelper ftueHelper = new FirstTimeUserExpHelper();
		String[] fullTiltOnlyScreens = {"welcome_text_1"};
		String[] allTiers = {"welcome_text_1","welcome_text_2","welcome_text_3"};
		String[] currentTiers = ElmeDorApp.isFullTiltVertical() ? fullTiltOnlyScreens : allTiers;
		// Each tier key with non-empty first-time-user text replaces the default title at the same
		// index, and an empty text keeps the translation; for example, if only welcome_text_2 has
		// text, titles[1] changes while titles[0] and titles[2] stay.
		for (int i = 0; i<currentTiers.length; ++i) {
			String potentialTitle = ftueHelper.getScreenLabelText(FirstTimeUserExpHelper.Screens.Welcome(), currentTiers[i]);
			if (!potentialTitle.isEmpty()) {
				titles[i] = potentialTitle;
			}
		}
		viewPagerOverlay.setItems(titles);
		
	}
	
	@Override
	public void updateUrl(String from, String buttonId, final String url) {
		// Only mc_responsible is handled here, opened with the title resolved from the caller;
		// other ids fall through to the base class.
		if ("mc_responsible".equals(buttonId)) {
			ElmeDorApp.getInstance().openWebPage(url, ElmeDorApp.getInstance().getTitle(from), buttonId, false, 0, false, false);
		} else {
			super.updateUrl(from, buttonId, url);
		}
	}

	
	/**
	 * Adapts the backgrounds to the pager, building each page view once and then moving that
	 * cached view to whichever virtual position asks for it.
	 */
	class PageAdapter extends PagerAdapter {

		PageHolder[] pages;

		public PageAdapter() {
			pages = new PageHolder[backgrounds.length];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object ob) {
			// pages are cached and reused in instantiateItem
		}

		@Override
		public int getCount() {
			// With more than one page, this reports Integer.MAX_VALUE so the user can keep
			// scrolling both ways from the midpoint.
			return pages.length > 1 ? Integer.MAX_VALUE : 1; // allow endless scrolling
		}

		/**
		 * @return if endless scrolling, return a starting position that has zero image offset
		 */
		public int getStartPosition() {
			// Example with 3 pages: Integer.MAX_VALUE / 2 = 1073741823, divided by 3 is 357913941,
			// and times 3 is 1073741823; its remainder by 3 is 0, so the start shows page 0 with
			// room to scroll both ways.
			return pages.length > 1 ? Integer.MAX_VALUE / 2 / pages.length * pages.length : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the virtual position to a cached page; for example, position 1073741824 with 3
			// pages gives page 1.
			int realPosition = position % pages.length; // in case endless scrolling
			if (pages[realPosition] == null) {
				ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.startupflowactivity_viewpager_page, container, false);
				((ImageView) pageView.getChildAt(0)).setImageDrawable(backgrounds[realPosition]);
				pages[realPosition] = new PageHolder(pageView);
			}
			// A holder with a positive stored position has already been added, so its view is
			// detached before being re-added; a fresh holder has position 0.
			if (pages[realPosition].position > 0) {
				container.removeView(pages[realPosition].view);
			}
			// A view moving forward goes on top; otherwise index 0 puts it behind, so pages coming
			// in against the scroll direction draw underneath.
			if (position > pages[realPosition].position) {
				container.addView(pages[realPosition].view);
			}
			else {
				container.addView(pages[realPosition].view, 0); // add floating views against scroll direction
			}

			// Stores the latest virtual position, so the next call can tell the scroll direction
			// and whether the view is attached.
			pages[realPosition].position = position;
			return pages[realPosition];
		}

		@Override
		public boolean isViewFromObject(View view, Object ob) {
			// instantiateItem returns the holder, so the match is made on the holder's view.
			return ((PageHolder) ob).view == view;
		}

		public class PageHolder {

			View view;
			int position;
			
			public PageHolder(View view) {
				this.view = view;
			}
		}
	}
	
	@Override
	public void updateWorldCupTheme() {
		// Only the poker vertical reacts: page 0's image is swapped only when the visible flag
		// differs from what is loaded, then _reload runs and the flag is updated.
		if (ElmeDorApp.isPokerVertical()) {
			if (ElmeDorApp.getInstance().isWorldCupThemeVisible() && !worldCupThemeShown) {
				Resources resources = getResources();
				backgrounds[0] = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.background_home_worldcup_1));
				_reload();
				worldCupThemeShown = true;
			}
			else if (!ElmeDorApp.getInstance().isWorldCupThemeVisible() && worldCupThemeShown) {
				Resources resources = getResources();
				backgrounds[0] = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.background_home_1));
				_reload();
				worldCupThemeShown = false;
			}
		}
	}

	/**
	 * On login this screen finishes and then redirectIfNeeded runs; a logout leaves the screen
	 * open.
	 */
	protected void _loginStateUpdated(boolean isLoggedIn) {
		if (isLoggedIn) {
			finish();
			redirectIfNeeded();
		}
	}
	
	@Override
	public void onUiReset() {
		// On a UI reset, only simple dialog 1 is dismissed.
		dismissSimpleDialog(1);
	}

}
