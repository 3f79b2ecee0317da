/*
 * Shows every avatar thumbnail in a grid of NUMBER_OF_COLUMNS columns and translates the texts in
 * its layout. Picking a thumbnail switches the hosting activity back to LIST mode, which replaces
 * this fragment.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class PwupAvatarSelectionGridFragment extends PwupAvatarSelectionFragment {
	@Override
	protected int getFragmentLayoutId() {
		return R.layout.pwup_avatar_selection_fragment_grid_layout;
	}

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		return new GridLayoutManager(PwupAvatarSelectionGridFragment.this.getContext(), NUMBER_OF_COLUMNS);
	}

	@Override
	protected int getRecyclerViewId() {
		return R.id.pwup_avatar_selection_grid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = super.onCreateView(inflater, container, savedInstanceState);

		// Set after super.onCreateView, because the adapter only exists from then on. It acts only
		// when the host is a PwupAvatarSelectionActivity.
		avatarThumbAdapter.setOnSelectedCallback(new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();
				if (activity instanceof PwupAvatarSelectionActivity) {
					((PwupAvatarSelectionActivity) activity).setViewMode(PwupAvatarSelectionActivity.ViewMode.LIST);
				}
			}
		});

		ElmeDorApp.getInstance().translateView(fragView);

		return fragView;
	}

	@Override
	public void onDestroyView() {
		// Must come before super.onDestroyView, which sets avatarThumbAdapter to null. Clearing it
		// also stops the adapter from holding a Runnable that refers to this fragment.
		avatarThumbAdapter.setOnSelectedCallback(null);
		super.onDestroyView();
	}
}
