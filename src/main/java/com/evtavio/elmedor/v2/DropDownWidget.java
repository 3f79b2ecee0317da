package com.evtavio.elmedor.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Field that shows the chosen value of a list of (code, label) pairs and, when tapped, offers the
 * labels in a dialog headed by the title. Until something is chosen the title is shown as a hint.
 */
public class DropDownWidget extends TextView implements View.OnClickListener, DialogInterface.OnClickListener {

    public interface ItemSelectionListener {
        void onItemSelected(DropDownWidget widget, Tuples.Pair<String, String> item);
    }

    List<Tuples.Pair<String, String>> values = new ArrayList<>();
    /**
     * -1 means nothing chosen; passed as the checked item, it makes the dialog check none.
     */
    int selectedIndex = -1;
    String title;
    ItemSelectionListener listener;
    AlertDialog dialog;

    public DropDownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Replaces the list; any earlier choice is dropped.
     */
    public void setValues(List<Tuples.Pair<String, String>> values) {
        // The list is kept, not copied, so changing it afterwards changes what the dialog offers.
        this.values = values;
        selectedIndex = -1;
        setText("");
        // An empty list disables the field, so a tap can't open an empty dialog.
        setEnabled(!values.isEmpty());
    }

    public void setTitle(String title) {
        this.title = title;
        setHint(title);
    }

    public void setItemSelectionListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    public boolean hasSelection() {
        return selectedIndex >= 0;
    }

    /**
     * Shows the value at index as chosen without telling the listener.
     */
    public void selectIndex(int index) {
        // index is not checked; outside values, get throws.
        selectedIndex = index;
        setText(values.get(index).getSecond());
    }

    @Override
    public void onClick(View view) {
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = values.get(i).getSecond();
        }
        // Kept so onDetachedFromWindow can dismiss it; each tap builds a new dialog.
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setSingleChoiceItems(labels, selectedIndex, this)
                .show();
    }

    /**
     * A tap on a label of the dialog chooses it and tells the listener, even when it was already
     * chosen.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        dialog = null;
        // The choice is set before the listener runs, so hasSelection and the text already show it
        // there.
        selectIndex(which);
        if (listener != null) {
            listener.onItemSelected(this, values.get(which));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here keeps the dialog from outliving the view's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDetachedFromWindow();
    }
}
