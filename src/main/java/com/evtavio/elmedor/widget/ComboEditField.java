/*
 * Wraps a ComboBox and an EditText in one frame and keeps only one of them visible: the combo box
 * when it has items, the text field otherwise. Reads and writes of the selected value check the
 * combo box's visibility to choose which child to use. Both child fields are dereferenced without
 * checks, so they must be set before any method runs.
 */
package com.evtavio.elmedor.widget;

import android.widget.EditText;
import android.widget.FrameLayout;

public class ComboEditField extends FrameLayout
{
	ComboBox comboBox;
	EditText editText;	
	CharSequence hint;
	
	protected ComboEditField()
	{
		super(null);
	}
	
	public void updateVisibility()
	{
		// Visibility follows the items already in the adapter, not a newly passed array.
		if (this.comboBox.getArrayAdapter().getCount()>0)
		{
			this.comboBox.setVisibility(VISIBLE);
			this.editText.setVisibility(GONE);
		}
		else
		{
			this.comboBox.setVisibility(GONE);
			this.editText.setVisibility(VISIBLE);
		}	
	}
	
	public void setItems(String[] items, String[] itemSymbols, String[] drawables)
	{
		// An empty array only switches to the text field, and the combo box keeps whatever items
		// it held before.
		if (items.length>0)
		{
			this.comboBox.setVisibility(VISIBLE);
			this.editText.setVisibility(GONE);
			this.comboBox.setItems(items, itemSymbols, drawables);			
		}
		else
		{
			this.comboBox.setVisibility(GONE);
			this.editText.setVisibility(VISIBLE);			
		}
	}
	
	public ComboBox getComboBox()
	{
		return this.comboBox;
	}
	
	public EditText getEditText()
	{
		return this.editText;
	}
	
	public CharSequence getHint()
	{ 
		return this.hint; 
	}
	
	public String getSelectedItem()
	{
		return ((comboBox.getVisibility()==VISIBLE) ? this.comboBox.getSelectedItem(): this.editText.getText()).toString();
	}
	
	public int getSelectedItemPosition()
	{
		// The position always comes from the combo box, even while the text field is the visible
		// child.
		return this.comboBox.getSelectedItemPosition();		
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		this.comboBox.setEnabled(enabled);
		this.editText.setEnabled(enabled);		
	}

	
	public void setHint(CharSequence hint)
	{ 
		this.hint = hint;
		this.editText.setHint(hint);
		this.comboBox.setPrompt(hint);
	}
	
	public void setSelectedItem(String item)
	{
		if (comboBox.getVisibility()==VISIBLE)
		{
			this.comboBox.setSelectedItem(item);
		}			
		else
		{			
			this.editText.setText(item);
		}		
	}
	
	public void setSelectionSilent(int position)
	{
		this.comboBox.setSelectionSilent(position);
	}	
	
	
}
