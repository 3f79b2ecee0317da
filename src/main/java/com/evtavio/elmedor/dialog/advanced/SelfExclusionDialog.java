package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class SelfExclusionDialog extends AdvancedDialog
{
	/**
	 * This stays -1 until an "agree" state is read; _setTargetContent uses it to restore the two
	 * exclusive boxes.
	 */
	private int selectedState = -1;

	@Override
	protected void onViewInflated(View v)
	{
		super.onViewInflated(v);
		// Under the IT license the two checkboxes behave like radio buttons. A click always leaves
		// the clicked box checked and the other one cleared.
		if(ElmeDorApp.getInstance().getLicense().equals("IT")) {

			dialogView.findViewById(R.id.comboBoxNational).setVisibility(View.VISIBLE);
			final CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.agree_checkbox);
			final CheckBox checkBoxNational = (CheckBox)dialogView.findViewById(R.id.agree_national_checkbox);

			checkBox.setOnClickListener((v1) -> {
				checkBox.setChecked(true);
				checkBoxNational.setChecked(false);
				sendTargetClick(dialogHandle, "agree");
			}
			);
			checkBoxNational.setOnClickListener((v1) -> {
							checkBox.setChecked(false);
							checkBoxNational.setChecked(true);
							sendTargetClick(dialogHandle, "agree");
					}
			);
		}
		// Every license except PT has the collapsed self-exclusion link.
		if (!ElmeDorApp.getInstance().getLicense().equals("PT")) {
			((TextView)dialogView.findViewById(R.id.collapsed_selfexclusion)).setOnClickListener((v1) ->
					sendTargetClick(dialogHandle, "collapsed-selfexclusion")
			);
		}
	}

	@Override
	public int _getTargetState(String id)
	{
		if(!ElmeDorApp.getInstance().getLicense().equals("IT")) {
			return super._getTargetState(id);
		}

		// This resets on every query, so an id other than "agree" overwrites the stored selection
		// with the base state.
		selectedState = -1;

		// The result is 0 for the standard box, 1 for the national box, and -1 when neither is
		// checked.
		if (id.equalsIgnoreCase("agree")) {
			CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.agree_checkbox);
			CheckBox checkBoxNational = (CheckBox) dialogView.findViewById(R.id.agree_national_checkbox);
			if (checkBox.isChecked())
				selectedState = 0;
			else if(checkBoxNational.isChecked())
				selectedState = 1;
		}
		else
			selectedState = super._getTargetState(id);

		return selectedState;
	}

	@Override
	public void _setTargetContent(String id, String text)
	{
		if(!ElmeDorApp.getInstance().getLicense().equals("IT")) {
			super._setTargetContent(id, text);
			return;
		}

		CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.agree_checkbox);
		CheckBox checkBoxNational = (CheckBox)dialogView.findViewById(R.id.agree_national_checkbox);
		if (id.equalsIgnoreCase("agree"))
		{
			// Any other stored value falls through to the base class.
			if (selectedState == -1) {
				checkBox.setChecked(false);
				checkBoxNational.setChecked(false);
				return;
			}
			else if (selectedState == 0) {
				checkBox.setChecked(true);
				checkBoxNational.setChecked(false);
				return;
			}
			else if (selectedState == 1) {
				checkBox.setChecked(false);
				checkBoxNational.setChecked(true);
				return;
			}
		}
		super._setTargetContent(id, text);
	}
}
