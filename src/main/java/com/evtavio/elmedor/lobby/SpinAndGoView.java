/*
 * Renders a row grid of ticket cells for one spin-and-go type, which the user can pick from and
 * register for. The layout is chosen from a descriptor and device type, either with an inline info
 * view or inside a container whose title bar opens the info body as a drop-down popup. setData
 * stores the items, clamps the selection, updates the register button and re-renders. The selected
 * index is held in ElmeDorApp per sagIndex, not in this view. renderItems rebuilds every row on
 * each call and requests images through a set of loaded keys, which releaseImages hands back to
 * the app.
 */
package com.evtavio.elmedor.lobby;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtavio.elmedor.DeviceInfoAndroid;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.widget.NewsView;
import com.evtavio.elmedor.widget.TicketImageView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles the creation and rendering of the spin and go view for phones and tablet devices.
 */
public class SpinAndGoView implements View.OnClickListener {
	/**
	 * onItemSelected fires from updateRegisterState when the selected item is not in maintenance.
	 * onRegister carries sagIndex from the register button. onItemsRendered runs at the end of
	 * every renderItems.
	 */
	public interface SpinAndGoListener {
		void onItemSelected(SpinAndGoItem selected);
		void onRegister(int sagIndex);
		void onItemsRendered();
	}

	SpinAndGoDescriptor descriptor;
	LayoutInflater inflater;
	ViewGroup rootView, listContainer;
	View maintenanceView, popupBodyView, popupTitleView;
	TextView availableText;
	Button registerButton;
	SpinAndGoItem[] items;
	boolean forceRefresh;
	/**
	 * Each key here is requested from the app at most once until releaseImages empties the set.
	 */
	Set<String> loadedImageKeys = new HashSet<String>();
	NewsView infoView;
	PopupWindow infoPopup;
	ViewGroup containerView;
	/**
	 * Holds the description last loaded into infoView, so unchanged text (compared ignoring case)
	 * is not reloaded. It is reset to "" whenever the default description is shown.
	 */
	String lastDescription = "";
	ScrollView scrollView;
	int displayMode;
	SpinAndGoListener listener;
	/**
	 * Set by setData. It is the key under which the app stores and returns the current selection.
	 */
	int sagIndex;

	/**
	 * Creates a new view based on the given descriptor.
	 * @param inflater to inflate the views.
	 * @param descriptor for this spin and go type.
	 */
	public SpinAndGoView(LayoutInflater inflater, SpinAndGoDescriptor descriptor) {
		this.inflater = inflater;
		this.descriptor = descriptor;
		buildViews();
	}

	/**
	 * Adds a new image key to the loaded image set and asks the app to load it.
	 * @param imageKey key to download and display
	 */
	private void loadImageOnce(String imageKey) {
		if (!loadedImageKeys.contains(imageKey)) {
			ElmeDorApp.getInstance().requestImage(imageKey);
			loadedImageKeys.add(imageKey);
		}
	}

	/**
	 * Creates and initializes all the views.
	 */
	private void buildViews() {
		boolean isTablet = DeviceInfoAndroid.getInstance()._isTablet();
		rootView = (ViewGroup) inflater.inflate(descriptor.getLayout(isTablet), null, false);
		rootView.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.Black50));
		listContainer = (ViewGroup) rootView.findViewById(R.id.list);

		listContainer.getViewTreeObserver().addOnGlobalLayoutListener(new SpinAndGoLayoutListener(this));

		ElmeDorApp.getInstance().prepareView(rootView);

		// In the inline case, containerView, popupBodyView and popupTitleView stay null. Later
		// code checks popupTitleView before hiding or showing it.
		if (descriptor.hasInlineInfo(isTablet)) {
			infoView = (NewsView) inflater.inflate(R.layout.lobbyfragment_spinandgo_info, null, false);
		} else {
			containerView = (ViewGroup)inflater.inflate(R.layout.lobbyfragment_spinandgo, null, false);
			popupBodyView = inflater.inflate(R.layout.lobbyfragment_spinandgo_info_popup_body, null, false);
			popupTitleView = inflater.inflate(R.layout.lobbyfragment_spinandgo_info_popup_title, null, false);
			View expand = popupTitleView.findViewById(R.id.expand);
			expand.setVisibility(descriptor.showsDescription() ? View.VISIBLE : View.GONE);
			expand.setOnClickListener(this);
			infoView = (NewsView) popupBodyView.findViewById(R.id.info);
			ViewGroup container = (ViewGroup) containerView.findViewById(R.id.container);
			// rootView is wrapped in a FrameLayout of full width and content height before joining
			// the container.
			FrameLayout wrapper = new FrameLayout(container.getContext());
			wrapper.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			popupBodyView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			wrapper.addView(rootView);
			container.addView(wrapper);
			ElmeDorApp.getInstance().prepareView(containerView);
			ElmeDorApp.getInstance().prepareView(popupTitleView);
		}

		maintenanceView = rootView.findViewById(R.id.maintenance);
		availableText = (TextView) rootView.findViewById(R.id.available);
		registerButton = (Button) rootView.findViewById(R.id.register);
		// The layout may have no register button, so every use of it is null-checked.
		if (registerButton != null) {
			registerButton.setOnClickListener(this);
		}
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
	}

	private void updateRegisterState() {
		int selectedItem = ElmeDorApp.getInstance().getCurrentSag(sagIndex);

		// The register button is enabled only for a non-empty list whose selected item is not in
		// maintenance. Indexing relies on the selection having been clamped to the list length by
		// resetSelectionIfOutOfRange.
		boolean isVisible = items != null && items.length > 0 && !items[selectedItem].maintenance;

		if (registerButton != null)
			registerButton.setEnabled(isVisible);

		if (listener != null && isVisible)
			listener.onItemSelected(items[selectedItem]);
	}

	/**
	 * @return the descriptor for this spin and go view.
	 */
	public SpinAndGoDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * @return the title view of the info popup.
	 */
	public View getPopupTitleView() {
		return popupTitleView;
	}

	/**
	 * @return expanded description view.
	 */
	public View getInfoView() {
		return infoView;
	}

	/**
	 * @return the root for the spin and go view.
	 */
	public View getRootView() {
		return rootView;
	}

	/**
	 * @return the container for the spin and go interface.
	 */
	public View getContainerView() {
		return containerView;
	}

	/**
	 * @return the current spin and go index.
	 */
	public int getSagIndex() {
		return sagIndex;
	}

	/**
	 * Releases all images loaded by this view.
	 */
	public void releaseImages() {
		for (String imageKey : loadedImageKeys)
			ElmeDorApp.getInstance().releaseImage(imageKey);
		loadedImageKeys.clear();
	}

	/**
	 * Clears and re-renders all items held by this view.
	 */
	public void renderItems() {
		// Rows are discarded and rebuilt on every call, including clicks on a cell.
		listContainer.removeAllViews();
		if (items == null || items.length == 0) {
			maintenanceView.setVisibility(View.GONE);
			availableText.setVisibility(View.VISIBLE);
			// The message key depends on the forceRefresh flag passed to setData.
			availableText.setText(ElmeDorApp.getInstance().getLocalizedString(descriptor.getUnavailableTextKey(forceRefresh)));

			if (popupTitleView != null)
				popupTitleView.setVisibility(View.GONE);

			if (descriptor.showsDescription()) {
				infoView.setContent(getDefaultDescription());
				lastDescription = "";
			}
		} else if (items[0].maintenance) {
			maintenanceView.setVisibility(View.VISIBLE);
			availableText.setVisibility(View.GONE);

			if (popupTitleView != null)
				popupTitleView.setVisibility(View.GONE);

			if (descriptor.showsDescription()) {
				infoView.setContent(getDefaultDescription());
				lastDescription = "";
			}
		} else {
			int selectedItem = ElmeDorApp.getInstance().getCurrentSag(sagIndex);
			ViewGroup currentRow = null;
			int perRow = 0;

			maintenanceView.setVisibility(View.GONE);
			availableText.setText(ElmeDorApp.getInstance().getLocalizedString("TXTMOB_Select_your_Buy_inX"));
			// The "select your buy-in" text shows only for descriptor style 3 on tablets.
			availableText.setVisibility((descriptor.getStyle() == 3) &&
					DeviceInfoAndroid.getInstance()._isTablet() ? View.VISIBLE : View.GONE);
			if (popupTitleView != null) {
				popupTitleView.setVisibility(View.VISIBLE);
			}

			if (descriptor.showsTitle()) {
				TextView titleView = (TextView) popupTitleView.findViewById(R.id.title);
				View tutorialIcon = popupTitleView.findViewById(R.id.pwup_open_tutorial_icon);
				boolean tutorialVisible = isPowerUpTutorialVisible();
				// When the tutorial is available, the title bar gets this class as its click
				// listener so a tap can open the tutorial.
				if (tutorialVisible) {
					tutorialIcon.setVisibility(View.VISIBLE);
					titleView.setText(ElmeDorApp.getInstance().getLocalizedString("TXTCLI_Learn_Powers"));
					popupTitleView.setOnClickListener(this);
				} else {
					titleView.setText(ElmeDorApp.getInstance().getLocalizedString("TXTCLI_Select_your_Buy_in"));
					tutorialIcon.setVisibility(View.GONE);
				}

			}

			if (descriptor.showsDescription()) {
				if (!lastDescription.equalsIgnoreCase(items[selectedItem].description))
					infoView.loadContent(items[selectedItem].description,
							"file://" + ElmeDorApp.getInstance().getExternalFilesDir(null) +
									File.separator + "lobby" + File.separator);

				lastDescription = items[selectedItem].description;
			}

			for (int i=0; i < items.length; i++) {
				// A new row is inflated whenever the previous one fills, with the row layout
				// chosen by item count and perRow equal to its child count. All cells start
				// INVISIBLE, so unused cells in the last row keep their space but stay blank. With
				// 5 items and 3 cells per row, items 0-2 fill row one, and (2+1)%3==0 closes it.
				// Items 3 and 4 take cells 3%3=0 and 4%3=1 of row two, and cell 2 stays invisible.
				if (currentRow == null) {
					currentRow = (ViewGroup)
							inflater.inflate(descriptor.getRowLayout(items.length), null, false);
					perRow = currentRow.getChildCount();

					for (int itemCopy=0; itemCopy < perRow; itemCopy++) {
						currentRow.getChildAt(itemCopy).setVisibility(View.INVISIBLE);
					}

					listContainer.addView(currentRow);
				}

				ViewGroup row = (ViewGroup)currentRow.getChildAt(i % perRow);
				// Each cell must hold the background image, the rings image and the ticket view as
				// children 0, 1 and 2.
				ImageView icon = (ImageView) row.getChildAt(0);
				ImageView icons = (ImageView) row.getChildAt(1);
				TicketImageView view = (TicketImageView) row.getChildAt(2);

				view.setDescriptor(descriptor);
				row.setVisibility(View.VISIBLE);
				view.setSelectedState(i == selectedItem);

				String background = descriptor.getBackgroundImage(displayMode, false);
				String rings = descriptor.getRingsImage(displayMode, false);
				int backgroundLocal = descriptor.getBackgroundResource(displayMode);
				int ringsLocal = descriptor.getRingsResource(displayMode);
				// A promo flag swaps both the remote and local background. A non-empty promoRef
				// then replaces the remote background again with the promo-variant key plus "#"
				// and the ref, and does the same for the rings only on the selected cell.
				if (items[i].promo) {
					background = descriptor.getPromoBackgroundImage();
					backgroundLocal = descriptor.getPromoBackgroundResource();
				}

				if (items[i].promoRef.length() > 0) {
					background = descriptor.getBackgroundImage(displayMode, true) + "#" + items[i].promoRef;

					if (i == selectedItem)
						rings = descriptor.getRingsImage(displayMode, true) + "#" + items[i].promoRef;
				}

				// The local resource is shown straight away while the view's tag carries the
				// remote key that loadImageOnce asks the app to fetch.
				icon.setTag(background);
				icon.setImageResource(backgroundLocal);
				loadImageOnce(background);
				icons.setTag(rings);
				icons.setImageResource(ringsLocal);
				loadImageOnce(rings);

				// Style 1 shows a single-line label; other styles show the selected labels on the
				// chosen cell and the normal labels elsewhere.
				view.setTexts(descriptor.getStyle() == 1 ?
						new String[] { items[i].singLineLabel } :
						(i == selectedItem ? items[i].selectedLabels : items[i].labels));
				// The Integer tag is how onClick tells a ticket cell from the other clicked views
				// and finds its item.
				row.setTag(i);
				row.setOnClickListener(this);

				if ((i+1) % perRow == 0) {
					currentRow = null;
				}

				// Dim items whose game is not available with the shared visibility settings.
				if (!ElmeDorApp.getInstance().sharedVisibilityGameAvailable(items[i].playMoney, items[i].siteVisibilityMask)) {
					// An unavailable item is half-transparent, its rings hidden and its ticket
					// disabled. An available one shows rings only when selected.
					row.setAlpha(0.5f);
					icons.setVisibility(View.INVISIBLE);
					view.setEnabled(false);
				} else {
					icons.setVisibility(selectedItem == i ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}

		listContainer.setSaveEnabled(false);
		if (listener != null)
			listener.onItemsRendered();
	}

	/**
	 * Fixes any issues when new items are available because spin and go index could be outside the range.
	 */
	public void resetSelectionIfOutOfRange() {
		// If it's out of bounds, then reset position.
		int selectedItem = ElmeDorApp.getInstance().getCurrentSag(sagIndex);
		// Only the upper bound is checked; a stale index past the new list resets to 0. For
		// example, index 4 with 3 items becomes 0.
		if (items != null && selectedItem >= items.length) {
			ElmeDorApp.getInstance().setCurrentSag(0, sagIndex);
		}
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.expand) {
			// Tapping expand while infoPopup is set dismisses it. Otherwise a focusable,
			// outside-touchable popup opens below the title bar, with its height half the first
			// screen resolution value.
			if (infoPopup != null) {
				infoPopup.dismiss();
			} else {
				infoPopup = new PopupWindow(popupBodyView,
						FrameLayout.LayoutParams.MATCH_PARENT,
						DeviceInfoAndroid.getInstance()._getScreenResolution()[0] / 2, true);
				infoPopup.setOutsideTouchable(true);
				infoPopup.setFocusable(true);
				infoPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				infoPopup.setOnDismissListener(new SpinAndGoDismissListener(this));
				infoPopup.showAsDropDown(popupTitleView, 0, 0);
			}
		} else if (view.getId() == R.id.register) {
			if (listener != null) {
				listener.onRegister(sagIndex);
			}
		} else if (view.getTag() instanceof Integer) {
			if (!ElmeDorApp.getInstance().sharedVisibilityGameAvailable(items[(Integer)view.getTag()].playMoney,
					items[(Integer)view.getTag()].siteVisibilityMask))
			{
				ElmeDorApp.getInstance().showSharedVisibilityWarning();
				return;
			}

			// The selection is stored first, so that updateRegisterState and renderItems both read
			// the new index.
			ElmeDorApp.getInstance().setCurrentSag((Integer)view.getTag(), sagIndex);

			updateRegisterState();
			renderItems();
		} else if (view.getId() == R.id.titleView) {
			if (isPowerUpTutorialVisible()) {
				ElmeDorApp.getInstance().openPowerUpsTutorial();
			}
		}
	}

	private native String getDefaultDescription();

	public void setDisplayMode(int mode)
	{
		displayMode = mode;
	}

	public Set<String> getLoadedImageKeys() {
		return loadedImageKeys;
	}

	private native boolean isPowerUpTutorialVisible();

	public void setListener(SpinAndGoListener listener) {
		this.listener = listener;
	}

	public void setData(SpinAndGoItem[] items, boolean forceRefresh, int sgGameToConnect)
	{
		// sagIndex must be set first because both the clamp and the register update read the
		// selection through it. The clamp must also come before updateRegisterState, which indexes
		// items with that selection.
		this.sagIndex = sgGameToConnect;
		this.items = items;
		resetSelectionIfOutOfRange();
		this.forceRefresh = forceRefresh;
		updateRegisterState();

		// Rendering is skipped when no info view was found while building.
		if (infoView != null)
			renderItems();
	}

	public void setRegisterText(String text, boolean enabled) {
		if (registerButton != null) {
			registerButton.setText(text);
			// updateRegisterState may later override this enabled state on the next setData or
			// click.
			registerButton.setEnabled(enabled);
		}
	}
}
