/*
 * Self-exclusion dialog whose behaviour depends on the app's license code. Under "IT" it shows a
 * second agree checkbox and keeps the two agree boxes mutually exclusive. It records the choice in
 * selectedState (-1 none, 0 agree_checkbox, 1 agree_national_checkbox) when the state is read, and
 * puts it back onto the boxes when content is set. Under any license except "PT", the collapsed
 * self-exclusion text sends a click event.
 */
package com.evtavio.elmedor.dialog.advanced;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

public class SelfExclusionDialog extends AdvancedDialog
{
	/**
	 * Only _getTargetState writes this field, so _setTargetContent restores whatever choice was
	 * last read. A value of -1 clears both boxes.
	 */
	private int selectedState = -1;

	@Override
	protected void onInitView(View v)
	{
		super.onInitView(v);
		if(ElmeDorApp.getInstance().getLicense().equals("IT")) {

			contentView.findViewById(R.id.comboBoxNational).setVisibility(View.VISIBLE);
			final CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.agree_checkbox);
			final CheckBox checkBoxNational = (CheckBox)contentView.findViewById(R.id.agree_national_checkbox);

			// Clicking either box forces it checked and the other unchecked, so clicking an
			// already checked box cannot clear it. Both listeners then send "agree" to the native
			// side.
			checkBox.setOnClickListener((v1) -> {
				checkBox.setChecked(true);
				checkBoxNational.setChecked(false);
				clickSourceAndRefresh(nativeHandle, "agree");
			}
			);
			checkBoxNational.setOnClickListener((v1) -> {
							checkBox.setChecked(false);
							checkBoxNational.setChecked(true);
							clickSourceAndRefresh(nativeHandle, "agree");
					}
			);
		}
		if (!ElmeDorApp.getInstance().getLicense().equals("PT")) {
			((TextView)contentView.findViewById(R.id.collapsed_selfexclusion)).setOnClickListener((v1) ->
					clickSourceAndRefresh(nativeHandle, "collapsed-selfexclusion")
			);
		}
	}

	@Override
	public int _getTargetState(String id)
	{
		if(!ElmeDorApp.getInstance().getLicense().equals("IT")) {
			return super._getTargetState(id);
		}

		// Reset on every call, even for ids other than "agree". For those ids it takes the base
		// class state.
		selectedState = -1;

		if (id.equalsIgnoreCase("agree")) {
			CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.agree_checkbox);
			CheckBox checkBoxNational = (CheckBox) contentView.findViewById(R.id.agree_national_checkbox);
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

		CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.agree_checkbox);
		CheckBox checkBoxNational = (CheckBox)contentView.findViewById(R.id.agree_national_checkbox);
		// Ids other than "agree", and a selectedState outside -1..1, fall through to the base
		// class.
		if (id.equalsIgnoreCase("agree"))
		{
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
