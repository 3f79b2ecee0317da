/*
 * Lets the user pick an amount between a minimum and a maximum in four ways: dragging a seek bar,
 * tapping plus or minus, typing into an inline editor opened by tapping the value text, or, in
 * shortcut mode, tapping one of four shortcut buttons that are forwarded to the owning
 * TableDisplay. The slider, plus/minus and editor inputs all go through applyValue, which clamps
 * and rounds the amount, reports it to the TableDisplay and then moves the seek bar and label
 * through setSliderPos. Seek bar progress counts steps above minValue, while amounts are rounded
 * to unit, so the two grids can differ.
 */
package com.evtavio.elmedor.room;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.SoundHandler;
import com.evtavio.elmedor.net.R;

public class TableSliderView
		extends FrameLayout
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	TableDisplay 	tableDisplay;
	long			minValue;
	long			maxValue;
	/**
	 * Amount per seek bar notch, so progress p stands for minValue + p*step; it must be nonzero
	 * because setRange and setSliderPos divide by it.
	 */
	long			step;
	/**
	 * Granularity that in-range amounts are rounded down to; it must be nonzero because the
	 * rounding divides by it.
	 */
	long			unit;
	boolean			decimal;
	boolean			shortcutMode;
	SeekBar 		slider;
	TextView		valueText;
	ViewGroup 		editContainer;
	EditText		editText;
	InputMethodManager	inputMethodManager;
	
	public TableSliderView(TableDisplay tableDisplay)
	{
		super( tableDisplay.getContext() );
		this.tableDisplay = tableDisplay;
		
		// Get the IME service in order to be able to hide the native keyboard when no longer needed.
		this.inputMethodManager = (InputMethodManager)tableDisplay.getContext().getSystemService( android.content.Context.INPUT_METHOD_SERVICE );
		
		// Set up the UI
		buildLayout( null, false, null, false, null, false, null, false );
	}
	
	/**
	 * Discards the current views and inflates the shortcut or full layout according to
	 * shortcutMode; the action texts and enabled flags are only used in shortcut mode, and the new
	 * seek bar and label do not keep the previous range or value.
	 */
	private void buildLayout( String action0, boolean enabled0, String action1, boolean enabled1, String action2, boolean enabled2, String action3, boolean enabled3 )
	{
		removeAllViews();
		View sliderContainer = FrameLayout.inflate( getContext(), shortcutMode?R.layout.tableslider_shortcut_layout:R.layout.tableslider_full_layout, null );
		sliderContainer.findViewById( R.id.plus ).setOnClickListener( this );
		sliderContainer.findViewById( R.id.minus ).setOnClickListener( this );
		if( shortcutMode )
		{
			Button b = (Button)sliderContainer.findViewById( R.id.shortcut0 );
			b.setText( action0 );
			b.setEnabled( enabled0 );
			b.setOnClickListener( this );
			b = (Button)sliderContainer.findViewById( R.id.shortcut1 );
			b.setText( action1 );
			b.setEnabled( enabled1 );
			b.setOnClickListener( this );
			b = (Button)sliderContainer.findViewById( R.id.shortcut2 );
			b.setText( action2 );
			b.setEnabled( enabled2 );
			b.setOnClickListener( this );
			b = (Button)sliderContainer.findViewById( R.id.shortcut3 );
			b.setText( action3 );
			b.setEnabled( enabled3 );
			b.setOnClickListener( this );
			ElmeDorApp.getInstance().translateView( sliderContainer );
		}
		slider  = (SeekBar)sliderContainer.findViewById( R.id.seekbar );
		slider.setOnSeekBarChangeListener( this );
		
		editContainer = (ViewGroup)sliderContainer.findViewById( R.id.edit );
		valueText = (TextView)sliderContainer.findViewById( R.id.text );
		valueText.setOnClickListener( this );
		
		addView( sliderContainer );
	}
	
	public void setRange( long minValue, long maxValue, long step, long unit, boolean decimal )
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		this.unit = unit;
		this.decimal = decimal;
		// The notch count rounds up so that maxValue stays reachable: min 10, max 105, step 10
		// gives 95/10 = 9, and 9*10+10 = 100 < 105, so max becomes 10; the last notch maps to 110,
		// which applyValue clamps to 105.
		int max = (int)((maxValue-minValue)/step);
		if( (max * step) + minValue < maxValue )
			max ++;
		slider.setMax( max );
		slider.setProgress( 0 );
		valueText.setText( tableDisplay.formatAmount( minValue, unit, decimal ) );
	}
	
	/**
	 * hideEditor must run first because it uses inputMethodManager, which is cleared here along
	 * with the TableDisplay reference, so most other methods cannot be used afterwards.
	 */
	public void release()
	{
		hideEditor();
		tableDisplay = null;
		inputMethodManager = null;
	}
	
	/**
	 * Closes the inline editor without applying its text by hiding the soft keyboard, removing the
	 * EditText and showing the label again; it does nothing when no editor is open.
	 */
	public void hideEditor()
	{
		if( editText != null )
		{
			inputMethodManager.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
			editContainer.removeView( editText );
			editText = null;
			valueText.setVisibility( View.VISIBLE );
		}
	}

	@Override
	public boolean dispatchKeyEventPreIme( KeyEvent event )
	{
		// Back is consumed on both down and up before the IME sees it, and any open edit is
		// committed on the up event; commitEdit does nothing without an editor, so Back is
		// swallowed here either way.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
		{
			if( event.getAction() == KeyEvent.ACTION_UP )
				commitEdit();
			return true;
		}
		else return super.dispatchKeyEventPreIme( event );
	}
	
	public boolean isShortcutMode() { return shortcutMode; }
	
	public void commitEdit()
	{
		if( editText != null )
		{
			CharSequence text = editText.getText();
			// The text is read before hideEditor clears editText; null text becomes 0, which
			// applyValue then raises to minValue.
			long value = (text == null) ? 0 : tableDisplay.parseAmount( text.toString(), decimal );
			hideEditor();
			applyValue( value );
		}
	}
	
	public void updateShortcuts( boolean shortcutMode, String action0, boolean enabled0, String action1, boolean enabled1, String action2, boolean enabled2, String action3, boolean enabled3 )
	{
		this.shortcutMode = shortcutMode;
		buildLayout( action0, enabled0, action1, enabled1, action2, enabled2, action3, enabled3 );
	}
	
	/**
	 * Reports the clamped, rounded amount to the TableDisplay with its native handle, then syncs
	 * the seek bar and label; for example, min 10, unit 5 and value 23 give 10 + (13/5)*5 = 20.
	 */
	public void applyValue( long value )
	{
		// Clamp to the range and round down to a multiple of the unit
		if( value <= minValue )
			value = minValue;
		else if( value >= maxValue )
			value = maxValue;
		else
			value = minValue + ((value-minValue)/unit)*unit;
		
		tableDisplay.updateSliderAction( tableDisplay.nativeHandle, value );
		setSliderPos( value );
	}

	@Override
	public void onClick( View view )
	{
		if( view.getId() == R.id.shortcut0 )
			tableDisplay.clickSliderShortcut( 0 );
		
		else if( view.getId() == R.id.shortcut1 )
			tableDisplay.clickSliderShortcut( 1 );
		
		else if( view.getId() == R.id.shortcut2 )
			tableDisplay.clickSliderShortcut( 2 );
		
		else if( view.getId() == R.id.shortcut3 )
			tableDisplay.clickSliderShortcut( 3 );
		
		else if( (view.getId() == R.id.minus) && (slider.getProgress() > 0) )
		{
			hideEditor();
			// Moves one notch below the current progress; the guard skips this at progress 0, and
			// plus likewise stops at the seek bar's max.
			applyValue( minValue + step*(slider.getProgress()-1) );
			SoundHandler.getInstance().playDefaultSound();
		}
		
		else if( (view.getId() == R.id.plus) && (slider.getProgress() < slider.getMax()) )
		{
			hideEditor();
			applyValue( minValue + step*(slider.getProgress()+1) );
			SoundHandler.getInstance().playDefaultSound();
		}
		
		else if( view.getId() == R.id.text )
		{
			// Swaps the label for a freshly inflated EditText; Done or an Enter key-down commits
			// it, and gaining focus shows the soft keyboard.
			valueText.setVisibility( View.INVISIBLE );
			editText = (EditText)FrameLayout.inflate( getContext(), R.layout.tableslider_edit, null );
			editText.setOnEditorActionListener( new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
				{
					if( (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )
					{
						commitEdit();
						return true;
					}
					else return false;
				}});
			editText.setOnFocusChangeListener( new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange( View v, boolean hasFocus )
				{
					if( hasFocus )
						inputMethodManager.showSoftInput( v, 0 );
				}});
			// Decimal entry is allowed only for decimal amounts whose unit is below 100; otherwise
			// only digits can be typed.
			editText.setInputType( (InputType.TYPE_CLASS_NUMBER | ((decimal && unit < 100) ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0)) );
			editContainer.addView( editText );
			editText.requestFocus();
		}
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Only user drags apply a value, because setSliderPos calls setProgress itself and
		// reacting to that would report the amount again.
		if( fromUser )
		{
			hideEditor();
			applyValue( minValue + step*progress );
		}
	}
	
	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) {}
	
	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) {}
	
	public void setSliderPos( long value )
	{
		// Clamp to the range and round down to a multiple of the unit
		if( value <= minValue )
			value = minValue;
		else if( value >= maxValue )
			value = maxValue;
		else
			value = minValue + ((value-minValue)/unit)*unit;
		
		// Progress rounds up so that an amount between notches shows on the next notch: min 10,
		// step 10 and value 105 give p = 9, and 105 > 100 makes it 10.
		int p = (int)((value-minValue)/step);
		if( value > (minValue + (p*step)) )
			p++;
		
		slider.setProgress( p );
		valueText.setText( tableDisplay.formatAmount( value, unit, decimal ) );
	}
}
