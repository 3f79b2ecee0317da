/*
 * Builds a section heading by inflating a fixed layout into a table whose first and third columns
 * stretch, and takes the title text from an XML attribute.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evtavio.elmedor.Styleables;
import com.evtavio.elmedor.net.R;

//******************************************************************************
public class SectionTitle extends TableLayout {

	private TextView titleView;

	//--------------------------------------------------------------------------
	public SectionTitle(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context, attrs);
	}

	//--------------------------------------------------------------------------
	private void init(Context context, AttributeSet attrs) {

		// Columns 0 and 2 take up any leftover width.
		setColumnStretchable(0, true);
		setColumnStretchable(2, true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.widget_sectiontitle, null);
		addView(view);

		titleView = view.findViewById(R.id.title);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Elmedor);
			int indexCount = a.getIndexCount();
			for (int ii = 0; ii < indexCount; ++ii) {
				int attr = a.getIndex(ii);
				// Only the attribute at index 12 of Styleables.Elmedor is read; every other
				// attribute in the set is ignored.
				if (attr == 12) {
					titleView.setText(a.getString(attr));
				}
			}
			// Recycling must come after the last read from the array.
			a.recycle();
		}
	}

	//--------------------------------------------------------------------------
    public TextView getTextView() {

        // Lets callers change the heading's text or style after inflation.
        return titleView;
    }
}
