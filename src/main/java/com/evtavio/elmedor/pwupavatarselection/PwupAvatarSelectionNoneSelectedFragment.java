/*
 * Dialog fragment shown when no avatar has been chosen. Its button switches the host activity to
 * the list mode. Each time it resumes it marks the prompt as seen, so the helper will not launch
 * it again.
 */
package com.evtavio.elmedor.pwupavatarselection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.evtavio.elmedor.AlertDialogFragment;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class PwupAvatarSelectionNoneSelectedFragment extends AlertDialogFragment {
    private View selectAvatarButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwup_avatar_selection_fragment_none_selected_layout, container, false);
        this.selectAvatarButton = view.findViewById(R.id.pwup_avatar_selection_select_avatar_button);
        this.selectAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = PwupAvatarSelectionNoneSelectedFragment.this.getActivity();
                // The switch only happens when the host is the selection activity; otherwise the
                // click does nothing.
                if (activity instanceof PwupAvatarSelectionActivity) {
                    ((PwupAvatarSelectionActivity) activity).setViewMode(PwupAvatarSelectionActivity.ViewMode.LIST);
                }
            }
        });
        ElmeDorApp.getInstance().translateView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        this.selectAvatarButton.setOnClickListener(null);
        this.selectAvatarButton = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This stores the seen flag in preferences through the helper. shouldShowNoneSelected then
        // returns false, so the prompt opens at most once.
        ElmeDorApp.getInstance().getAvatarSelectionState().setNoneSelectedHidden(true);
    }
}
