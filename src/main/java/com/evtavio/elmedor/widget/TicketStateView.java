package com.evtavio.elmedor.widget;

import android.view.View;

import androidx.appcompat.widget.o;

import com.evtavio.elmedor.net.R;

public class TicketStateView extends o
{
	protected TicketStateView()
	{
		super(null);
	}

	public void setState(int state)
	{
		// State 0 hides the view; only state 1 sets an image, and other states keep the current
		// one.
		setVisibility(state == 0 ? View.GONE : View.VISIBLE);
		if (state == 1)
		{
			setImageDrawable(b.e.e.e.f_2.a(getResources(), R.drawable.spingo_max_black_ticket, null));
		}
	}
}
