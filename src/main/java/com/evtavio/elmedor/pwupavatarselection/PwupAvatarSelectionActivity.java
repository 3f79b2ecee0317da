/*
 * A full-screen screen that shows one of three fragments in one container, chosen by ViewMode. The
 * see-more button switches between LIST and GRID, and its label and icon follow the mode. The
 * activity keeps its own selected avatar id, apart from the app-wide selection; fragments can read
 * it through getSelectedAvatarId, and GRID mode clears it. The first mode is NONE_SELECTED only
 * when the intent flag and the helper both allow it; otherwise it is LIST, with the app-wide
 * selection copied in.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class PwupAvatarSelectionActivity extends ElmeDorActivity {

	/**
	 * Inside this activity it returns the activity's own id, which is INVALID_ID in GRID mode. Any
	 * other context falls back to the app-wide selection.
	 */
	public static long getSelectedAvatarId(Context context) {
		if (context instanceof PwupAvatarSelectionActivity) {
			PwupAvatarSelectionActivity activity = (PwupAvatarSelectionActivity) context;
			return activity.getCurrentAvatarId();
		} else {
			return getAvatarRepository().getSelectedAvatarId();
		}
	}

	private static PwupAvatarHelper getAvatarRepository() {
		return ElmeDorApp.getInstance().getAvatarSelectionState();
	}

	private View seeMoreButton;

	private ViewMode viewMode = ViewMode.LIST;

	/**
	 * Starts as INVALID_ID and is still that in NONE_SELECTED mode, because initContent sets it
	 * only on the other branch.
	 */
	private long selectedAvatarId = PwupAvatarHelper.INVALID_ID;

	private TextView seeMoreText;
	private ImageView seeMoreImage;

	@Override
	protected boolean usesFullscreenLayout() {
		return true;
	}

	@Override
	protected void setupActionBar() {
		// intentionally empty
	}

	@Override
	protected void initContent(Bundle savedInstance) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.pwup_avatar_selection_activity, null);
		setContentView(vg);

		dismissActionMode();

		ImageView close = findViewById(R.id.pwup_avatar_selection_close_button);
		close.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		seeMoreButton = findViewById(R.id.pwup_avatar_selection_button_see_more_avatars);
		seeMoreText = seeMoreButton.findViewById(R.id.pwup_avatar_selection_button_see_more_avatars_text);
		seeMoreImage = seeMoreButton.findViewById(R.id.pwup_avatar_selection_button_see_more_avatars_image);
		seeMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewMode == ViewMode.LIST) {
					PwupAvatarHelper avatarState = getAvatarRepository();
					setSelectedAvatarId(avatarState.getSelectedAvatarId());
				}
				// Only LIST goes to GRID. GRID and NONE_SELECTED both go to LIST.
				setViewMode((viewMode == ViewMode.LIST) ? ViewMode.GRID : ViewMode.LIST);
			}
		});

		ViewMode activeViewMode = ViewMode.LIST;

		PwupAvatarHelper avatarHelper = getAvatarRepository();
		long curAvatarId = avatarHelper.getSelectedAvatarId();

		Intent intent = getIntent();
		// A missing extra reads as false, so the none-selected screen appears only when the caller
		// asks for it.
		boolean showNoneSelected = intent.getBooleanExtra("PwupAvatarSelectionActivity_SHOW_NONE_SELECTED_KEY", false);

		if (showNoneSelected && avatarHelper.shouldShowNoneSelected()) {
			activeViewMode = ViewMode.NONE_SELECTED;
		} else {
			setSelectedAvatarId(curAvatarId);
		}

		setViewMode(activeViewMode);
	}

	public Fragment createFragment(ViewMode viewMode) {
		Fragment f;
		switch (viewMode) {
			case NONE_SELECTED:
				f = new PwupAvatarSelectionNoneSelectedFragment();
				break;
			case GRID:
				f = new PwupAvatarSelectionGridFragment();
				break;
			case LIST:
				f = new PwupAvatarSelectionListFragment();
				break;
			default:
				f = null;
				break;
		}
		return f;
	}

	public long getCurrentAvatarId() {
		return selectedAvatarId;
	}

	public void setSelectedAvatarId(long id) {
		selectedAvatarId = id;
	}

	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;

		if (viewMode == ViewMode.GRID) {
			// The id is cleared before the new fragment is created and shown.
			selectedAvatarId = PwupAvatarHelper.INVALID_ID;
		}

		Fragment f = createFragment(viewMode);
		showFragment(f);
		// Button text and icon come from the new mode's enum constant. NONE_SELECTED has icon id
		// 0.
		seeMoreText.setText(ElmeDorApp.getInstance().translate(viewMode.labelKey));
		seeMoreImage.setImageResource(viewMode.iconResId);
	}

	public enum ViewMode {
		/**
		 * Each constant holds a translation key for the button label and a drawable id for its
		 * icon.
		 */
		NONE_SELECTED("TXTCLI_Avatar_Selection", 0),
		LIST("TXTCLI_See_more", R.drawable.pwup_button_see_more_avatars),
		GRID("TXTCLI_See_less", R.drawable.pwup_button_see_less_avatars);

		public String labelKey;
		public int iconResId;

		ViewMode(String labelKey, int icon) {
			this.labelKey = labelKey;
			this.iconResId = icon;
		}
	}

	private void showFragment(Fragment fragment) {
		final FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.pwup_avatar_selection_fragment_container, fragment);
		transaction.commit();
		// Runs the replace at once rather than later, so the new fragment is attached before
		// setViewMode returns.
		fm.executePendingTransactions();
	}

}
