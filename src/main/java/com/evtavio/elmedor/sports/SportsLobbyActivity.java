/*
 * Hosts the sports lobby: onStart attaches the content managed by SportsLibManager to
 * content_frame, using the hashtag and navigation flag from the intent extras, and onStop detaches
 * it. A native handle is created in initContent, paused and resumed with the activity, and
 * destroyed in onDestroy. The license string decides the extra UI. CZ shows a notice, USNJ and CZ
 * show the logged-in timer when native code allows it, and FR adds a banner to a container and
 * flips its content every three minutes while the activity is resumed.
 */
package com.evtavio.elmedor.sports;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.DrawerMenu.DrawerAction;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.utils.ResponsibleGamingLogos;
import com.evtavio.elmedor.widget.FrenchBannerView;

public class SportsLobbyActivity extends ElmeDorActivity
{
	/**
	 * Handle returned by createCPPFacade and passed back to every other native call; onDestroy
	 * treats 0 as no handle.
	 */
	private long cppFacade;

	private ViewGroup contentFrame;
	private TextView loggedInTimerView;
	private TextView responsibleNoticeView;
	
	private FrameLayout frenchGambleContainer;
	private FrenchBannerView frenchContentView;
	/**
	 * Starts false and is inverted on each toggle tick, so the banner receives false, true, false
	 * and so on.
	 */
	boolean frenchContentShown;
	/**
	 * Created lazily on the first FR resume and then reused; built without a looper argument, so
	 * it posts to the thread that ran onResume.
	 */
	private Handler handler;
	
	@Override
	protected DrawerAction getDrawerAction()
	{
		return DrawerAction.ACTION_SPORTS_HOME;
	}
	
	@Override
	protected int getActionBarLogoRes()
	{
		return R.drawable.logo_lobby_sport;
	}
	
	@Override
	public void refreshUi()
	{
		super.refreshUi();
		// When sports are unavailable, a non-vertical build closes this screen and a sports
		// vertical build lets redirectIfNeeded decide.
		if (!ElmeDorApp.getInstance().isSportsAvailable()) 
		{
			if(!ElmeDorApp.isSportsVertical())
			{
				finish();
			}
			else
			{
				redirectIfNeeded();
			}
		}
	}

	@Override
	protected int getLobbyMenuId() 
	{
		return R.id.sports_lobby;
	}

	@Override
	public boolean isFullscreenMode() 
	{
		return true;
	}
	
	@Override
	public boolean usesLobbySelector()
	{
		// The lobby selector appears only on devices that are not tablets.
		return !DeviceInfoAndroid.getInstance()._isTablet();
	}
	
	@SuppressWarnings("unused")
	// invoked through JNI from native code
	protected void _totalLoggedInTimeUpdated(String timerString)
	{
		loggedInTimerView.setText(timerString);
	}
	
	@Override
	protected boolean shouldHideMenuItems()
	{
		// Menu items are hidden only in the sports vertical while logged out.
		return ElmeDorApp.isSportsVertical()
			&& !ElmeDorApp.getInstance().isLoggedIn();
	}
	
	@Override
	protected boolean showBalanceButton()
	{
		return ElmeDorApp.isSportsVertical()
				&& actionBarView != null;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) 
	{
		// The handle is created before the layout is inflated; onPause and onResume pass it on
		// without checking it for 0.
		cppFacade = createCPPFacade();
		setContentView(R.layout.sports_lobby_activity);
		
		contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		
		String license = ElmeDorApp.getInstance().getLicense();
		loggedInTimerView = (TextView) findViewById(R.id.logged_in_timer);		
		responsibleNoticeView = (TextView) findViewById(R.id.responsiblecz);
		
		if ("CZ".equals(license))
		{
			responsibleNoticeView.setVisibility(View.VISIBLE);
		}
		
		// The timer needs both a matching license and a true answer from the native
		// isTimerVisible.
		if (("USNJ".equals(license) || "CZ".equals(license))&& isTimerVisible())
		{
			loggedInTimerView.setVisibility(View.VISIBLE);
		}		
		if ("FR".equals(license))
		{
			// The container is looked up only for FR and stays null otherwise; the null checks in
			// onStop and setFrenchGambleVisible depend on that, and the FR branch of onStart
			// expects it to be found here.
			frenchGambleContainer	= (FrameLayout) findViewById(R.id.fr_gamble_container);
		}
		ResponsibleGamingLogos.showLogos(this, false);
	}


	@Override
	protected void onDestroy() 
	{
		// Destroys the native side only when a non-zero handle was created.
		if (cppFacade != 0)		
			destroyCPPFacade(cppFacade);	
		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		pauseCPPFacade(cppFacade);
		SportsLibManager.getInstance().setFocusWanted(false);
		
		if (handler != null) {
			// Drops the pending toggle so it cannot fire while paused. Without this, each onResume
			// would start a second self-reposting chain.
			handler.removeCallbacks(frenchToggleTask);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCPPFacade(cppFacade);
		SportsLibManager.getInstance().setFocusWanted(true);
		
		if ("FR".equals(ElmeDorApp.getInstance().getLicense())) {
			if (handler == null) {
				handler = new Handler();
			}
			
			// 180000 ms is three minutes, counted again from each resume.
			handler.postDelayed(frenchToggleTask, 180000);
		}
	}
	
	final Runnable frenchToggleTask = new Runnable() {
		@Override
		public void run() {
			// Passes the current flag and then inverts it; frenchContentView is created in
			// onStart, which runs before onResume.
			frenchContentView.setFrenchContent(frenchContentShown);
			frenchContentShown = !frenchContentShown;
			// Reposts itself, so the toggle repeats every three minutes until onPause removes it.
			handler.postDelayed(frenchToggleTask, 180000);
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		setTitle(ElmeDorApp.getInstance().translate("TXTCLI_Sports"));
		setBackgroundImage(ElmeDorApp.getInstance().isNewJerseySportsVertical() ? R.drawable.bkg_sport_flat : R.drawable.bkg_sport);
		
		// Defaults used when no extras are present. Bundle.getString returns null if the extras
		// lack the "hashtag" key.
		String hash = "";
		boolean useWebPageNavigation = false;
		Bundle extra = getIntent().getExtras();
		if (extra != null) 
		{
			hash = extra.getString("hashtag");
			useWebPageNavigation = extra.getBoolean("useWebPageNavigation", false);
		}
		
		if ("FR".equals(ElmeDorApp.getInstance().getLicense())) {
			// A new banner is built on every start, because onStop destroys the previous one.
			frenchContentView = new FrenchBannerView(new ContextWrapper(this));
			frenchContentView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View view, MotionEvent motionEvent) {
	                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
	                    // On finger release it opens the external URL resolved from this key;
	                    // returning false leaves the event unconsumed.
	                    ElmeDorApp.getInstance().resolveOpenURLExternal("rg_home_message");
	                }
	                return false;
	            }
	        });
			
			frenchGambleContainer.addView(frenchContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		SportsLibManager.getInstance().attachToGroup(contentFrame, hash, useWebPageNavigation);
	}
	


	@Override
	protected void onStop()
	{		
		// Detaches the sports content first, then removes and destroys the banner. The field keeps
		// the destroyed view until the next onStart replaces it.
		SportsLibManager.getInstance().removeFromGroup(contentFrame);
		if (frenchGambleContainer != null) {
			frenchGambleContainer.removeAllViews();
		}
		if (frenchContentView != null) {
			frenchContentView.stopLoading();
			frenchContentView.destroy();
		}
		super.onStop();
	}

	public void setFrenchGambleVisible(boolean cond) 
	{
		// Does nothing when no FR container was found.
		if (frenchGambleContainer != null) {
			frenchGambleContainer.setVisibility(cond ? View.VISIBLE : View.GONE);
		}

	}
	
	/**
	 * Native methods bound to this activity; the last four take or report on the handle created
	 * here.
	 */
	private native long createCPPFacade();
	private native void destroyCPPFacade(long cppFacade);	
	private native void pauseCPPFacade(long cppFacade);
	private native void resumeCPPFacade(long cppFacade);
	private native boolean isTimerVisible();
}
