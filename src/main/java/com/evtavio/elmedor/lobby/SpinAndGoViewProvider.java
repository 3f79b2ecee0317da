/*
 * Inflates a Spin and Go ticket panel from a style descriptor and keeps it in step with an array
 * of SpinAndGoItem. setItems stores the items and slot, clamps the app-held selection, updates the
 * register buttons and, when an info view exists, rebuilds the ticket rows through refreshList. A
 * click on a ticket changes the app's current selection for the slot and reruns updateButtons and
 * refreshList. Selection changes, list rebuilds and register clicks are reported to the listener.
 * Ticket image keys are subscribed once and kept in shownKeys until clearShown unsubscribes them.
 */
package com.evtavio.elmedor.lobby;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.NewsView;
import com.evtavio.elmedor.widget.TicketImageView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds and drives the ticket list, register buttons and info popup for one Spin and Go slot,
 * with the current selection held per game slot by ElmeDorApp.
 */
public class SpinAndGoViewProvider implements View.OnClickListener
{
	/**
	 * onItemSelected receives the current item on every updateButtons. onRegister receives
	 * gameSlot, or 200 when the call comes from the flash button.
	 */
	public interface SpinAndGoListener {
		void onListRefreshed();
		void onItemSelected(SpinAndGoItem item);
		void onRegister(int gameSlot);
	}

	ViewGroup rootView, listContainer, contentView;
	View maintenanceView, popupBody, popupTitleView, registerLeftView, registerRightView, registerFlashContainer, registerFlashIcon;
	NewsView infoView;
	TextView availableText;
	LayoutInflater inflater;
	PopupWindow popupWindow;
	Button registerButton, registerFlashButton;
	SpinAndGoItem[] items;
	SpinAndGoTicketStyle descriptor;
	SpinAndGoListener listener;
	ScrollView scrollView;

	/**
	 * Holds the description last loaded into the tablet info view. It is reset to empty whenever
	 * the default text is shown, so the next real description loads again.
	 */
	String lastDescription = "";

	Set<String> shownKeys = new HashSet<String>();

	/**
	 * Every ticket and checkmark lookup in refreshList uses this tier. Setting it does not rebuild
	 * the list on its own.
	 */
	int selectedTier;
	int gameSlot;
	boolean regOpen;

	public SpinAndGoViewProvider(LayoutInflater inflater, SpinAndGoTicketStyle descriptor) {
		this.inflater = inflater;
		this.descriptor = descriptor;

		initViews();
	}

	private void initViews() {
		boolean tablet = DeviceInfoAndroid.getInstance()._isTablet();

		rootView = (ViewGroup)inflater.inflate(descriptor.getLayout(tablet), null, false);
		rootView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(rootView.getContext(), R.color.Black50));
		listContainer = (ViewGroup)rootView.findViewById(R.id.list);
		// Sizes the scroll view from the first ticket row: its full height with one row, or 1.2
		// times that with more rows. For example, a 200 px row and two rows give 240 px. The
		// listener stays registered until a positive height is reached, because rows measure 0
		// before layout.
		listContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (listContainer.getChildCount() > 0) {
					if (scrollView != null) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
						float koef = listContainer.getChildCount() > 1 ? 1.2f : 1.0f;
						params.height = (int) (listContainer.getChildAt(0).getHeight() * koef);
						scrollView.setLayoutParams(params);
						if (params.height > 0) listContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});

		ElmeDorApp.getInstance().translateView(rootView);

		// With filterFlag, the info view stands alone: contentView, popupBody and popupTitleView
		// stay null, so there is no expand button or popup title.
		if (descriptor.filterFlag(tablet)) {
			infoView = (NewsView) inflater.inflate(R.layout.lobbyfragment_spinandgo_info, null, false);
		} else {
			contentView = (ViewGroup) inflater.inflate(R.layout.lobbyfragment_spinandgo, null, false);

			popupBody = inflater.inflate(R.layout.lobbyfragment_spinandgo_info_popup_body, null, false);
			popupTitleView = inflater.inflate(R.layout.lobbyfragment_spinandgo_info_popup_title, null, false);


			View expand = popupTitleView.findViewById(R.id.expand);
			expand.setVisibility(descriptor.isTabletLayout() ? View.VISIBLE : View.GONE);
			expand.setOnClickListener(this);

			infoView = (NewsView) popupBody.findViewById(R.id.info);

			ViewGroup container = (ViewGroup) contentView.findViewById(R.id.container);

			// rootView is wrapped in a new full-width FrameLayout inside the content container.
			// popupBody only receives layout params here and is shown later by the expand
			// PopupWindow.
			FrameLayout main = new FrameLayout(container.getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			main.setLayoutParams(params);

			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupBody.setLayoutParams(params);
			main.addView(rootView);
			container.addView(main);

			ElmeDorApp.getInstance().translateView(contentView);
			ElmeDorApp.getInstance().translateView(popupTitleView);
		}

		maintenanceView = rootView.findViewById(R.id.maintenance);
		availableText = (TextView)rootView.findViewById(R.id.available);
		registerLeftView = rootView.findViewById(R.id.registerLeft);
		registerRightView = rootView.findViewById(R.id.registerRight);
		registerButton = (Button)rootView.findViewById(R.id.register);
		registerFlashButton = (Button)rootView.findViewById(R.id.registerFlash);
		registerFlashContainer = rootView.findViewById(R.id.registerFlashContainer);
		registerFlashIcon = rootView.findViewById(R.id.registerFlashIcon);

		// Layouts that have a register button must also have registerFlash, since only the first
		// is checked.
		if (registerButton != null) {
			registerButton.setOnClickListener(this);
			registerFlashButton.setOnClickListener(this);
		}

		scrollView = (ScrollView)rootView.findViewById(R.id.scroll);
	}

	/**
	 * Subscribes each catalog image key only once, however many times refreshList shows it.
	 */
	private void markShown(String urlId) {
		if(!shownKeys.contains(urlId)) {
			ElmeDorApp.getInstance().subscribeCatalogImage(urlId);
			shownKeys.add(urlId);
		}
	}

	public Set<String> getShownKeys() {
		return shownKeys;
	}

	private void updateButtons() {
		int pageIndex = ElmeDorApp.getInstance().getCurrentSag(gameSlot);
		// items must be non-null here. With an empty array the page counts as unavailable and
		// flash is false, so the short-circuits below never index items.
		boolean pageAvailable = !(items.length <= 0 || items[pageIndex].maintenance);
		boolean flash = isFlashActive();
		if(registerButton != null) {
			registerButton.setEnabled(pageAvailable);
			registerLeftView.setVisibility(flash? View.GONE : View.VISIBLE);
			registerRightView.setVisibility(flash? View.GONE : View.VISIBLE);
			registerFlashContainer.setVisibility(flash? View.VISIBLE : View.GONE);
			registerFlashButton.setEnabled(flash && items[pageIndex].isFlash);
			registerFlashIcon.setAlpha(!flash || !items[pageIndex].isFlash ? 0.5f : 1.f);

			// A large elevation makes the flash icon draw above its sibling views.
			ViewCompat.setElevation(registerFlashIcon, (float) 100000);
		}

		if(listener != null && items.length>0) listener.onItemSelected( items[pageIndex] );
	}

	public SpinAndGoTicketStyle getDescriptor() {
		return descriptor;
		}

	public View getPopupTitleView()
	{
		return popupTitleView;
	}

	public View getInfoView()
	{
		return infoView;
	}

	public View getRootView() {
		return rootView;
	}

	public View getContentView() {
		return contentView;
	}

	public int getGameSlot() {
		return gameSlot;
	}

	/**
	 * True only when the native flag is on and at least one item is flash; null items give false.
	 */
	public boolean isFlashActive() {
		if(items!= null && isFlashEnabled()) {
			for(SpinAndGoItem item : items) {
				if(item.isFlash) return true;
			}
		}
		return false;
	}

	/**
	 * items must be non-null; an empty array gives false.
	 */
	public boolean isCurrentFlash() {
		int pageIndex = ElmeDorApp.getInstance().getCurrentSag(gameSlot);
		return items.length > 0 ? items[pageIndex].isFlash : false;
	}

	public void setSelectedTier(int selectedTier) {
		this.selectedTier = selectedTier;
	}

	public void setItems(SpinAndGoItem[] items, boolean regOpen, int gameSlot) {
		this.items = items;
		this.gameSlot = gameSlot;
		// Runs before updateButtons, so the app-held index used there is already below
		// items.length.
		clampSelection();
		this.regOpen = regOpen;

		updateButtons();

		if (infoView != null) refreshList();
	}

	public void setRegisterButton(String text, boolean isEnable) {
		if (registerButton != null) {
			registerButton.setText(text);
			registerButton.setEnabled(isEnable);
		}
	}

	public void setListener(SpinAndGoListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.expand) {
			if(popupWindow != null) {
				popupWindow.dismiss();
			} else {
				// The popup height is half of the first value returned by _getScreenResolution.
				// The dismiss listener nulls the field, so the next expand click creates a new
				// popup instead of dismissing a stale one.
				popupWindow = new PopupWindow(popupBody, ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoAndroid.getInstance()._getScreenResolution()[0] / 2, true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popupWindow = null;
					}
				});
				popupWindow.showAsDropDown(popupTitleView, 0, 0);
			}
		}
		else if (view.getId() == R.id.register || view.getId() == R.id.registerFlash) {
			// The flash button reports 200 instead of the game slot.
			if(listener != null) listener.onRegister(view.getId() == R.id.registerFlash ? 200 : gameSlot);
		}
		else if( view.getTag() instanceof Integer )
		{
			// refreshList tags each ticket container with its item index. A game that is not
			// visible shows a warning and leaves the selection unchanged.
			SpinAndGoItem item = items[((Integer)view.getTag()).intValue()];
			if( !ElmeDorApp.getInstance().sharedVisibilityGameAvailable(item.playMoney, item.siteVisibilityMask) ) {
				ElmeDorApp.getInstance().showSharedVisibilityWarning();
			}
			else {
				ElmeDorApp.getInstance().setCurrentSag((Integer) view.getTag(), gameSlot);
				updateButtons();
				refreshList();
			}
		} else if( (view.getId() == R.id.titleView) && isPowerUpTutorialVisible()) {
			ElmeDorApp.getInstance().openPowerUpsTutorial();
		}
	}

	/**
	 * Unsubscribes every tracked key and empties the set, so the next markShown for any key
	 * subscribes it again.
	 */
	public void clearShown() {
		for(String key : shownKeys) {
			ElmeDorApp.getInstance().unsubscribeCatalogImage(key);
		}
		shownKeys.clear();
	}

	public void refreshList()
	{
		// The rows are rebuilt from scratch on each call, so click listeners and tags always match
		// the current items.
		listContainer.removeAllViews();

		// With no items, the empty message depends on regOpen, the popup title hides and tablets
		// fall back to the native default description.
		if( items==null || items.length==0 ) {
			maintenanceView.setVisibility(View.GONE);
			availableText.setVisibility(View.VISIBLE);
			availableText.setText( ElmeDorApp.getInstance().translate(descriptor.getEmptyMessage(regOpen)) );
			if(popupTitleView != null) popupTitleView.setVisibility(View.GONE);

			if (descriptor.isTabletLayout()) {
				infoView.setContent(getDefaultDescription());
				lastDescription = "";
			}
		}
		else {
			int pageIndex = ElmeDorApp.getInstance().getCurrentSag(gameSlot);
			if( items[pageIndex].maintenance ) {
				maintenanceView.setVisibility(View.VISIBLE);
				availableText.setVisibility(View.GONE);
				if( popupTitleView!=null ) popupTitleView.setVisibility(View.GONE);
				if (descriptor.isTabletLayout()) {
					infoView.setContent(getDefaultDescription());
					lastDescription = "";
				}
			}
			else {
				maintenanceView.setVisibility(View.GONE);
				availableText.setText(ElmeDorApp.getInstance().translate("TXTMOB_Select_your_Buy_inX"));
				// The buy-in prompt shows only for three-slot descriptors on tablets.
				availableText.setVisibility(descriptor.getSlotCount() == 3 && DeviceInfoAndroid.getInstance()._isTablet() ? View.VISIBLE : View.GONE);
				if(popupTitleView != null) popupTitleView.setVisibility(View.VISIBLE);
			}

			// The phone layout relies on popupTitleView, which exists only when filterFlag was
			// false in initViews.
			if (descriptor.isPhoneLayout()) {
				TextView caption = (TextView)popupTitleView.findViewById(R.id.title);
				View tutorialButton = (View)popupTitleView.findViewById(R.id.pwup_open_tutorial_icon);
				if(isPowerUpTutorialVisible()) {
					tutorialButton.setVisibility(View.VISIBLE);
					caption.setText(ElmeDorApp.getInstance().translate("TXTCLI_Learn_Powers"));
					popupTitleView.setOnClickListener(this);
				} else {
					caption.setText(ElmeDorApp.getInstance().translate("TXTCLI_Select_your_Buy_in"));
					tutorialButton.setVisibility(View.GONE);
				}
			}

			if (descriptor.isTabletLayout() && !items[pageIndex].maintenance) {
				// The description reloads only when it differs, ignoring case, from the last one.
				// Its base URL is the lobby folder under the app's external files directory.
				if(!lastDescription.equalsIgnoreCase(items[pageIndex].description))
				{
					infoView.loadContent(items[pageIndex].description, "file://" + ElmeDorApp.getInstance().getExternalFilesDir(null) + File.separator + "lobby" + File.separator);
					}
				lastDescription  = items[pageIndex].description;

				}


			ViewGroup row = null;
			int rowChildCount = 0;

			// Tickets fill rows of rowChildCount cells, and all cells start INVISIBLE so that
			// unused cells in the last row stay hidden. For example, 5 items with 3 cells per row
			// give items 0 to 2 in the first row and 3 to 4 in the second, whose third cell stays
			// invisible.
			for (int ii = 0; ii < items.length; ++ii)
			{
				if(row == null) {
					row = (ViewGroup)inflater.inflate(descriptor.getRowLayout(items.length), null, false);
					rowChildCount = row.getChildCount();

					for(int cc = 0; cc < rowChildCount; cc++) {
						row.getChildAt(cc).setVisibility(View.INVISIBLE);
					}
					listContainer.addView(row);
				}

				ViewGroup container = (ViewGroup) row.getChildAt(ii % rowChildCount);
				// Cell children are read by position: 0 is the background, 1 the checkmark, 2 the
				// label and an optional 3 the high-roller icon.
				ImageView backgroundView = (ImageView) container.getChildAt(0);
				ImageView selectionView = (ImageView) container.getChildAt(1);
				TicketImageView labelView = (TicketImageView) container.getChildAt(2);
				labelView.setDescriptor(descriptor);
				container.setVisibility(View.VISIBLE);
				labelView.setSelectedState(ii == pageIndex);

				ImageView icon = (ImageView) container.getChildAt(3);

				if(icon != null) {
					icon.setVisibility(items[ii].isHighRoller ? View.VISIBLE : View.GONE);
				}

				boolean isFlash = items[ii].isFlash;

				String ticketUrl = descriptor.getTicketKey(selectedTier, false, isFlash);
				String checkmarkUrl = descriptor.getCheckmarkKey(selectedTier, false, isFlash);
				int ticketRes = descriptor.getTicketBackground(selectedTier, isFlash);
				int checkmarkRes = descriptor.getCheckmarkDrawable(selectedTier, isFlash);

				// A promo replaces the ticket key and drawable. A non-empty promoRef then
				// overrides the key again with the promo ticket key, a # and the ref, and the same
				// happens to the selected item's checkmark key.
				if ((items[ii].promo)) {
					ticketUrl = descriptor.getPromoKey();
					ticketRes = descriptor.getPromoDrawable();
				}

				if (items[ii].promoRef.length() > 0) {
					ticketUrl = descriptor.getTicketKey(selectedTier, true, isFlash) + "#" + items[ii].promoRef;
					if (ii == pageIndex) {
						checkmarkUrl = descriptor.getCheckmarkKey(selectedTier, true, isFlash) + "#" + items[ii].promoRef;
					}
				}

				backgroundView.setTag(ticketUrl);
				backgroundView.setImageResource(ticketRes);
				markShown(ticketUrl);

				selectionView.setTag(checkmarkUrl);
				selectionView.setImageResource(checkmarkRes);
				markShown(checkmarkUrl);

				// Single-slot descriptors show the one-line label; otherwise the selected item
				// uses selectedLabels and the others use labels.
				String[] ticketLabels = descriptor.getSlotCount() == 1 ? new String[] {items[ii].singLineLabel} : (pageIndex == ii ? items[ii].selectedLabels : items[ii].labels);
				labelView.setTexts(ticketLabels);

				container.setTag(ii);
				container.setOnClickListener(this);

				// A filled row is closed so that the next item inflates a new row.
				if ((ii + 1) % rowChildCount == 0) {
					row = null;
				}

				ElmeDorApp app = ElmeDorApp.getInstance();
				boolean sharedVisGameAvailable = app.sharedVisibilityGameAvailable(items[ii].playMoney,
											items[ii].siteVisibilityMask);
				boolean selected = (pageIndex == ii);

				// Games that are not visible are dimmed to half alpha, without a checkmark and
				// with the label disabled. They stay clickable, and a click shows the warning.
				if (!sharedVisGameAvailable) {
					container.setAlpha(0.5f);
					selectionView.setVisibility(View.INVISIBLE);
					labelView.setEnabled(false);
				} else {
					selectionView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}

		// Keeps the list container out of saved view state, since its rows are rebuilt from items.
		listContainer.setSaveEnabled(false);

		if(listener != null) listener.onListRefreshed();
	}

	/**
	 * Resets the selection to 0 when the stored index is past the end; for example, index 4 with 3
	 * items becomes 0. Null items leave it unchanged.
	 */
	public void clampSelection() {
		int currentSag = ElmeDorApp.getInstance().getCurrentSag(gameSlot);
		if (items == null || currentSag < items.length) {
			return;
		}
		ElmeDorApp.getInstance().setCurrentSag(0, gameSlot);
	}

	/**
	 * These native queries gate isFlashActive, decide whether the power-up tutorial is offered,
	 * and supply the fallback description.
	 */
	private native boolean isFlashEnabled();
	private native boolean isPowerUpTutorialVisible();
	private native String getDefaultDescription();
}
