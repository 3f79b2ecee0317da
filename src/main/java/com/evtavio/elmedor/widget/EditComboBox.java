/*
 * Wraps a ComboBox and an EditText stacked in one frame and shows exactly one of them: the combo
 * when it has items, the text field otherwise. Reads and writes of the selected value go to
 * whichever child is currently visible, so setItems or refreshVisibility must run first to choose
 * the mode. The hint is kept in a field and pushed to both children, so switching modes keeps the
 * same prompt.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evtavio.elmedor.net.R;

public class EditComboBox extends FrameLayout {

    ComboBox comboBox;
    EditText editText;
    CharSequence hint;

    public EditComboBox( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        initViews( context, attrs );
    }

    public EditComboBox( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initViews( context, attrs );
    }

    public EditComboBox( Context context ) {
        super( context );
        initViews( context, null );
    }

    private void initViews( Context context, AttributeSet attrs ) {
        comboBox = (ComboBox) FrameLayout.inflate( context, R.layout.editcombobox_combo, null );
        // Both children are added with MATCH_PARENT width and height, so they occupy the same area
        // and visibility alone decides which one is seen.
        addView( comboBox, -1, -1 );
        editText = (EditText) EditText.inflate( context, R.layout.editcombobox_edit, null );
        addView( editText, -1, -1 );
        // Starts in text mode: the combo stays hidden until items arrive.
        comboBox.setVisibility( GONE );
        if ( attrs != null ) {
            // Only the attributes actually set in the XML are visited, so when no hint is given
            // the children keep their defaults.
            TypedArray array = context.obtainStyledAttributes( attrs, com.evtavio.elmedor.Styleable.Elmedor );
            int N = array.getIndexCount();
            for ( int i = 0; i < N; ++i ) {
                int attr = array.getIndex( i );
                switch ( attr ) {
                    // hint attribute
                    case 5:
                        setHint( array.getString( attr ) );
                        break;
                }
            }
            array.recycle();
        }
    }

    public ComboBox getComboBox() { return comboBox; }

    public EditText getEditText() { return editText; }

    public CharSequence getHint() { return hint; }

    public String getSelectedItem() {
        // Visibility serves as the mode flag; for example, after setItems with an empty array the
        // edit is shown and its typed text is returned.
        if ( comboBox.getVisibility() == VISIBLE )
            return comboBox.getSelectedItem().toString();
        else
            return editText.getText().toString();
    }

    public int getSelectedItemPosition() { return comboBox.getSelectedItemPosition(); }

    @Override
    public void setEnabled( boolean val ) {
        super.setEnabled( val );
        comboBox.setEnabled( val );
        editText.setEnabled( val );
    }

    public void setHint( CharSequence val ) {
        hint = val;
        editText.setHint( val );
        comboBox.setPrompt( val );
    }

    public void setSelectedItem( String value ) {
        if ( comboBox.getVisibility() == VISIBLE )
            comboBox.setSelectedItem( value );
        else
            editText.setText( value );
    }

    public void setSelectionSilent( int pos ) {
        comboBox.setSelectionSilent( pos );
    }

    public void setItems( String[] displayTexts, String[] realVals, String[] onBoardVals ) {
        // An empty array switches to free text without calling the combo's setItems, so any items
        // it already held stay in its adapter.
        if ( displayTexts.length > 0 ) {
            comboBox.setVisibility( VISIBLE );
            editText.setVisibility( GONE );
            comboBox.setItems( displayTexts, realVals, onBoardVals );
        }
        else {
            comboBox.setVisibility( GONE );
            editText.setVisibility( VISIBLE );
        }
    }

    public void refreshVisibility() {
        // Unlike setItems, the mode here comes from the adapter's current count, so it reflects
        // items placed in the combo by any route.
        if ( comboBox.getArrayAdapter().getCount() > 0 ) {
            comboBox.setVisibility( VISIBLE );
            editText.setVisibility( GONE );
        }
        else {
            comboBox.setVisibility( GONE );
            editText.setVisibility( VISIBLE );
        }
    }
}
