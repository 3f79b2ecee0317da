/*
 * Builds the questionnaire rows from the question table that native code returns for the dialog
 * handle. Each question's first element, a String, becomes the row label and its second becomes
 * the radio's tag. A divider goes before the first row and after every row, and the base
 * initialisation runs only once all rows are in place.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class DepositLimitQuestionaireDialog extends AdvancedDialog  {
	
	@Override
	protected void onInitView(View view) {
		ViewGroup content = (ViewGroup)contentView.findViewById(R.id.items);
		Object[][] questions = getQuestions(nativeHandle);
		
		// Add divider
		content.addView(inflater.inflate(R.layout.dialog_depositlimit_questionaire_div, null));

		for( Object[] question: questions) {
			View v = inflater.inflate(R.layout.dialog_depositlimit_questionaire_row, null);
			TextView t = (TextView)v.findViewById(R.id.label);
			t.setText((String)question[0]);
			v.findViewById(R.id.radio).setTag(question[1]);
			// Each row is translated on its own before being added to the container.
			ElmeDorApp.getInstance().translateView(v);
			content.addView(v);
			content.addView(inflater.inflate(R.layout.dialog_depositlimit_questionaire_div, null));
		}

		super.onInitView(view);
	}
	
	protected native Object[][] getQuestions(long c);
	
}
