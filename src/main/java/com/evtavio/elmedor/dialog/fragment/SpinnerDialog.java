/*
 * Shows an indeterminate progress spinner as the whole content of a frameless dialog, with no
 * layout file.
 */
package com.evtavio.elmedor.dialog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SpinnerDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code on the activity; indeterminate, so it animates without any progress value.
        ProgressBar progress = new ProgressBar(getActivity());
        progress.setIndeterminate(true);
        return progress;
    }

}
