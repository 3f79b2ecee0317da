/*
 * Spinner that shows its choices in an AlertDialog single-choice list, sized to its longest label,
 * instead of the standard popup. An optional placeholder entry built from the prompt sits at
 * adapter position 0 until a pick removes it. Dialog positions leave it out, so placeholderShown
 * shifts indexes in both directions. Programmatic selections go through setSelectionSilent, which
 * parks the current listener in pendingListeners and installs the spinner itself, so the resulting
 * callback is swallowed and the saved listener restored.
 */
package com.evtavio.elmedor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.Styleables;
import com.evtavio.elmedor.net.R;

import java.util.ArrayList;
import java.util.List;

public class ComboBox extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
    /**
     * Saved listeners, most recent first; the first one is restored by onItemSelected or by a
     * dialog click.
     */
    List<AdapterView.OnItemSelectedListener> pendingListeners = new ArrayList<AdapterView.OnItemSelectedListener>();
    int itemLayout = R.layout.simple_spinner_dropdown_item;
    int valueLayout = R.layout.simple_spinner_item;
    AlertDialog dialog;
    boolean displayPopupTitle = true;
    /**
     * placeholderShown means the placeholder is in the adapter now. placeholderNeeded means it was
     * added by setItems, so setSelectedItem may put it back after removal.
     */
    boolean placeholderShown;
    boolean placeholderNeeded;
    /**
     * Set by setSelectedItem until its posted selection runs, and cleared by setSelectionSilent.
     */
    Object pendingSelection;

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void addPlaceholder() {
        // The placeholder's label is the prompt text, or an empty string when no prompt is set.
        getArrayAdapter().insert(new MultiLineText(getPrompt() != null ? getPrompt().toString() : "", "", null), 0);
        placeholderNeeded = true;
        placeholderShown = true;
    }

    private void removePlaceholder() {
        // Removing item 0 is only valid while the placeholder is there, hence the flag check.
        if (placeholderShown) {
            ArrayAdapter<MultiLineText> adapter = getArrayAdapter();
            ((ArrayAdapter)getArrayAdapter()).remove(adapter.getItem(0));
            adapter.notifyDataSetChanged();
            placeholderShown = false;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Elmedor);
            int N = a.getIndexCount();
            for (int i = 0; i < N; ++i)
            {
                int attr = a.getIndex(i);
                switch (attr)
                {
                    // prompt text key
                    case 5:
                        setPrompt(ElmeDorApp.getInstance().translate(a.getString(attr)));
                        break;
                }
            }
            a.recycle();
        }
    }

    public void setItems(String[] values, String[] text, String[] html) {
        ArrayAdapter<MultiLineText> adapter = getArrayAdapter();
        adapter.clear();

        // A placeholder is added only when both the first text and the first value are non-blank;
        // for example, values {"a","b"} with text {"A","B"} give the adapter [prompt, a, b].
        if (text.length > 0 && text[0] != null && !text[0].trim().equals("")) {
            if (values[0] != null && !values[0].trim().equals("")) {
                addPlaceholder();
            } else {
                placeholderShown = false;
            }
        } else {
            placeholderShown = false;
        }

        // text, and html when it is not empty, need at least as many entries as values.
        for (int i = 0; i < values.length; i++) {
            adapter.add(new MultiLineText(values[i], text[i], html.length > 0 ? html[i] : null));
        }
        adapter.notifyDataSetChanged();

        // An empty item list disables the box.
        setEnabled(values.length > 0);

        // Position 0 is the placeholder when one was added, otherwise the first item. Selecting it
        // silently keeps listeners from seeing the refill.
        setSelectionSilent(0);

    }

    public ArrayAdapter<MultiLineText> getArrayAdapter() {
        // The adapter is created lazily on first use, so setValueLayout only takes effect before
        // the first call.
        ArrayAdapter<MultiLineText> valueAdapter = (ArrayAdapter<MultiLineText>)super.getAdapter();
        if (valueAdapter == null) {
            valueAdapter = new ArrayAdapter<MultiLineText>(getContext(), valueLayout) {
                /*
                 * Translate each newly created row view
                 */
                @Override public View getView(int position, View convertView, ViewGroup parent) {
                    View rowView = super.getView(position, convertView, parent);
                    ElmeDorApp.getInstance().translateView(rowView);

                    return rowView;
                }
            };
            setAdapter(valueAdapter);
        }
        return valueAdapter;
    }

    @Override
    public Object getSelectedItem() {
        // Reports the item chosen by setSelectedItem before its posted selection has been applied.
        return pendingSelection != null ? pendingSelection : super.getSelectedItem();
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        // which indexes the dialog list, which has no placeholder. Removing the placeholder first
        // makes it a matching adapter position.
        removePlaceholder();
        post (new Runnable() {
            public void run() {
                if (getSelectedItemPosition() == which) {
                    // Selected the same item - need to pass this on to the current listener if it exists
                    AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
                    if (listener != null) {
                        listener.onItemSelected(ComboBox.this, getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
                    }
                } else {
                    // If we have a listener pending (saved from setSelectionSilent) then remove it so we get the first standard call
                    if (pendingListeners.size() > 0) {
                        // Restoring the saved listener before setSelection lets the user's pick
                        // reach it instead of being swallowed by the interceptor.
                        setOnItemSelectedListener(pendingListeners.remove(0));
                        pendingListeners.clear();
                    }
                    setSelection(which);
                }
            }
        });
        dialog.dismiss();
        this.dialog = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here keeps the dialog from outliving the window the spinner is attached to.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only installed as the listener by setSelectionSilent. The call it receives is not passed on,
     * and the saved listener takes over for later selections.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Remove any pending listener once we've made the first real item selected call
        if (pendingListeners.size() > 0)
            setOnItemSelectedListener(pendingListeners.remove(0));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean performClick() {
        // Returns true without calling super, so the default Spinner popup never opens and the
        // dialog replaces it.
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        List<String> items = new ArrayList<String>();
        // Dialog rows use each item's first line and skip the placeholder.
        for (int i = placeholderShown ? 1 : 0; i < getArrayAdapter().getCount(); i++) {
            items.add(getArrayAdapter().getItem(i).lines[0]);
        }

        CharSequence popupTitle = displayPopupTitle ? getPrompt() : null;

        // The checked row moves down by one when a placeholder is shown. With the placeholder
        // selected this gives -1, so no row is checked.
        dialog = builder.setSingleChoiceItems(new ArrayAdapter<String>(getContext(), itemLayout, items) {
            /*
             * Translate each newly created row view
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = super.getView(position, convertView, parent);
                ElmeDorApp.getInstance().translateView(rowView);

                return rowView;
            }
        }, placeholderShown ? getSelectedItemPosition() - 1 : getSelectedItemPosition(), this).setTitle(popupTitle).show();
        WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
        params.x=0;//x position
        params.y=0;//y position

        params.height=LayoutParams.WRAP_CONTENT;
        final Resources resources = context.getResources();
        /*
         * Extra width added to the widest item
         */
        int dropDownWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        /*
         * Calculate the largest size required, widest element plus extra width or spinner width plus margin
         */
        TextView testChild = (TextView)Spinner.inflate(getContext(), itemLayout, null);
        // Text is measured with the item layout's text size, so the widths match the dialog rows.
        Paint lPaint = new Paint();
        lPaint.setTextSize(testChild.getTextSize());
        int lMaxLength = 0;
        int lCalcLength;
        for(String item : items) {
            if(item != null){
                lCalcLength = (int)lPaint.measureText(item);
                lMaxLength = lCalcLength > lMaxLength ? lCalcLength : lMaxLength;
            }
        }
        // Example at density 2: a widest label of 200 px becomes 320 px, a 300 px spinner gives a
        // floor of 360 px, so 360 px is used, then capped at the visible frame width.
        lMaxLength += dropDownWidth;
        int lComboWidth = getWidth() + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
        /*
         * lMaxLength is the max of the longest item length or the combo box width with some margin
         */
        lMaxLength = lMaxLength < lComboWidth ? lComboWidth : lMaxLength;
        /*
         * Clamp to the visible display frame width
         */
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        params.width=lMaxLength < frame.width() ? lMaxLength : frame.width();
        params.horizontalMargin=0;
        params.verticalMargin=0;
        dialog.getWindow().setAttributes(params);
        return true;
    }

    public void setDisplayPopupTitle(boolean displayPopupTitle) {
        this.displayPopupTitle = displayPopupTitle;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setSelectedItem(String label) {

        int extraPos = placeholderShown ? 1 : 0;

        for (int i = extraPos; i < getCount(); i++) {
            MultiLineText lines = (MultiLineText) getItemAtPosition(i);
            if (lines.label.equals(label)) {
                // Adapter position once the placeholder is removed. With [prompt, a, b] and a
                // match on b at i = 2, finalIndex 1 is b's position in [a, b].
                final int finalIndex = i - extraPos;
                removePlaceholder();
                // Recorded right away because the actual selection only runs later from the posted
                // task.
                pendingSelection = getItemAtPosition(finalIndex);
                post(new Runnable() {
                    public void run() {
                        setSelectionSilent(finalIndex);
                    }
                });
                return;
            }
        }

        // With no match, the placeholder comes back if setItems added one. Position 0 is then
        // selected, which is the placeholder or else the first item.
        if (placeholderNeeded && !this.placeholderShown) {
            addPlaceholder();
            getArrayAdapter().notifyDataSetChanged();
        }
        final int finalIndex = 0;
        final Runnable task = new Runnable() {
            public void run() {
                setSelectionSilent(finalIndex);
            }
        };
        post (task);
    }

    public void setSelectionSilent(int position) {
        pendingSelection = null;
        // An unchanged position or an empty adapter produces no selection callback, so the
        // interceptor is installed only when one will come. Otherwise it would stay in place and
        // swallow a later real selection.
        if (position != getSelectedItemPosition() && getArrayAdapter().getCount() > 0) {
            /*
                Storing the current listener and registering this as an interceptor to prevent selection notifications
                until the selection has finished.
             */
            AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            if (listener != null) {
                pendingListeners.add(0, listener);
                setOnItemSelectedListener(this);
            }
        }
        setSelection(position);
    }

    /**
     * Only used when getArrayAdapter first creates the adapter.
     */
    public void setValueLayout(int valueLayout) {
        this.valueLayout = valueLayout;
    }
}
