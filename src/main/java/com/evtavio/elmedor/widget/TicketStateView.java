/*
 * An image view whose visibility follows an integer state: 0 hides it and any other value shows
 * it. Only state 1 sets the max black ticket drawable, and other states keep the current image.
 */
package com.evtavio.elmedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.evtavio.elmedor.net.R;

public class TicketStateView extends AppCompatImageView
{
	protected TicketStateView()
	{
		super(null);
	}

	public TicketStateView(Context context)
	{
		super(context);
	}

	public TicketStateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setState(int state)
	{
		setVisibility(state == 0 ? View.GONE : View.VISIBLE);
		if (state == 1)
		{
			setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.spingo_max_black_ticket, null));
		}
	}
}
