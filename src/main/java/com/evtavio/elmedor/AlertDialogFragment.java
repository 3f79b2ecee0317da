package com.evtavio.elmedor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/**
 * Fragment that owns one AlertDialog so it can be dismissed when the fragment is destroyed instead
 * of leaking its window.
 */
public class AlertDialogFragment extends Fragment {

    /**
     * Argument keys, shared with code that fills in this fragment's arguments.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String HINT = "hint";
    public static final String ORIENTATION = "orientation";
    public static final String URL = "url";
    public static final String RELOAD = "reload";

    Dialog alertDialog;

    protected void buildAndShow(AlertDialog.Builder builder)
    {
        // Create the dialog instance, and save it in an attribute. We
        // will need to dismiss the dialog in a life-cycle event.
        alertDialog = builder.create();

        // Now that we have a Dialog instance, we can listen for an onDismiss
        // event. This is how we will clear our Dialog instance once
        // the dialog gets dismissed.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            // Clear our Dialog instance.
            // onDismiss is called for both dismiss() and cancel() events.
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertDialog = null;
            }
        });

        // Finally, we will show the dialog
        alertDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            // Dismissing here fires the dismiss listener too, which already clears the field;
            // setting null again is harmless.
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
