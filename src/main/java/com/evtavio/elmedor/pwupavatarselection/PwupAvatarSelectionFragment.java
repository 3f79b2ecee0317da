/*
 * Base for the avatar list and grid fragments. Each subclass supplies the layout, the RecyclerView
 * id and the layout manager. onCreateView inflates the layout, creates a thumbnail adapter sized
 * from the display width, and attaches both to the RecyclerView. onDestroyView drops those
 * references. getData reads the avatars from the app-wide selection state.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.net.R;

public abstract class PwupAvatarSelectionFragment extends AlertDialogFragment {
	/**
	 * The number of columns used in the grid view.
	 */
	public static final int NUMBER_OF_COLUMNS = 4;

	public static final double PWUP_THUMB_IMAGE_TO_SCREEN_RATIO = 4.0;

	public static final double PWUP_THUMB_SCALE_UP_ON_SELECTED_RATIO = 0.1;
	protected PwupAvatarThumbAdapter avatarThumbAdapter;
	protected RecyclerView recyclerView;

	protected _PwupAvatarData[] getData() {
		return getPwupAvatarHelper().getAvatars();
	}

	protected abstract int getFragmentLayoutId();

	protected abstract RecyclerView.LayoutManager getLayoutManager();

	protected PwupAvatarHelper getPwupAvatarHelper() {
		return ElmeDorApp.getInstance().getAvatarSelectionState();
	}

	protected abstract int getRecyclerViewId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(getFragmentLayoutId(), container, false);

		avatarThumbAdapter = new PwupAvatarThumbAdapter();

		// itemSize stays 0 when the context is not a ElmeDorActivity.
		int itemSize = 0;
		Context context = getContext();
		if (context instanceof ElmeDorActivity) {
			// Item size is the display width minus the combined padding on both sides. For
			// example, width 1080 with paddings 32 and 16 gives 1080 - 2*48 = 984.
			int width = ((ElmeDorActivity) context).getDisplaySize().x;
			int padding = context.getResources().getDimensionPixelSize(R.dimen.pwup_avatar_activity_padding) +
					context.getResources().getDimensionPixelSize(R.dimen.pwup_avatar_fragment_list_padding);
			itemSize = width - padding * 2;
		}

		avatarThumbAdapter.setItemSize(itemSize);

		recyclerView = fragView.findViewById(getRecyclerViewId());
		recyclerView.setLayoutManager(getLayoutManager());
		recyclerView.setAdapter(avatarThumbAdapter);
		return fragView;
	}

	@Override
	public void onDestroyView() {
		// Subclasses that touch the adapter while their view is being destroyed must do so before
		// calling this, because both references are null afterwards.
		recyclerView = null;
		avatarThumbAdapter = null;
		super.onDestroyView();
	}
}
