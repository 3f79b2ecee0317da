/*
 * A bar that leads back to the tables, backed by a native object whose handle is created in
 * initView, paused and resumed with the view's visibility, and destroyed in finalize. On
 * construction it inflates its layout, syncs once with the app's current table notification state
 * and then registers with ElmeDorActivity for later changes. onStateChanged shows or hides the
 * bar, tells certain host activities whether their own panel may show, and updates the nudge
 * badge. The context must be an Activity, since it is cast to one.
 */
package com.evtavio.elmedor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.sports.SportsLobbyActivity;
import com.evtavio.elmedor.utils.AnalyticsHelperAndroid;
import com.evtavio.elmedor.v2.HomeActivityV2;

public class TableBarView extends LinearLayout implements ElmeDorActivity.StateListener {

	/**
	 * Native handle; 0 means none was created, and finalize then skips destruction.
	 */
	private long cppFacade;

	private View barView;
	private TextView nudgeView;
	private TextView sessionTimeView;
	private TextView backLabel;

	//--------------------------------------------------------------------------
	public TableBarView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView();
	}

	//--------------------------------------------------------------------------
	private void initView() {

		cppFacade = createCPPFacade();
		ViewGroup parent = (ViewGroup)((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_bar, this);
		barView = parent.findViewById(R.id.table_bar);
		// Every touch is consumed, but only lifting the finger reports the analytics event and
		// opens the room activity.
		barView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					AnalyticsHelperAndroid.reportEvent(AnalyticsHelperAndroid.Categories.PokerNavClicks(),
							AnalyticsHelperAndroid.Actions.ActionTables(), "");
					ElmeDorApp.getInstance().openRoomActivity(false);
				}
				return true;
			}
		});

		sessionTimeView = parent.findViewById(R.id.session_time_tv);
		backLabel = (TextView)parent.findViewById(R.id.table_bar_tv);
		updateBackLabel();

		nudgeView = (TextView)parent.findViewById(R.id.nudge);

		// Syncs once before registering, so the bar shows the current state even if no change ever
		// arrives.
		onStateChanged(ElmeDorApp.getInstance().getTableNotificationState(),
				ElmeDorApp.getInstance().getTableActionValue());
		ElmeDorActivity.registerListener(this);

		setVisibility(View.VISIBLE);
		// The timer row is hidden on HomeActivityV2 whatever the native side reports.
		boolean showTimer = isSessionTimerVisible() && !(((Activity)getContext()) instanceof HomeActivityV2);
		(parent.findViewById(R.id.session_timer_bar)).setVisibility(showTimer ? View.VISIBLE : View.GONE);
	}

	//--------------------------------------------------------------------------
	@Override
	public void onStateChanged(int state, int notifyNudgeCount) {

		// State 0 hides the bar; any other value shows it.
		if ( state == 0 )
		{
			barView.setVisibility(View.GONE);
		}
		else
		{
			barView.setVisibility(View.VISIBLE);
		}
		if(getContext()!= null){
            // On these two activities, the host's own panel is shown exactly when the bar is
            // hidden, so the two never appear together.
            if (((Activity)getContext()) instanceof HomeActivityV2)
            {
                ((HomeActivityV2)getContext()).setNewsVisible(barView.getVisibility() == VISIBLE ? false : true);
            }
            else  if (((Activity)getContext()) instanceof SportsLobbyActivity)
            {
                ((SportsLobbyActivity)getContext()).setFrenchGambleVisible(barView.getVisibility() == VISIBLE ? false : true);
            }
        }

		// A count of zero or less hides the badge; a count of 4 shows the text 4.
		if (notifyNudgeCount > 0) {
			nudgeView.setText("" + notifyNudgeCount);
			nudgeView.setVisibility(View.VISIBLE);
		} else {
			nudgeView.setVisibility(View.GONE);
		}

	}

	//--------------------------------------------------------------------------
	public void updateBackLabel() {

		if (backLabel != null) {
			backLabel.setText(ElmeDorApp.getInstance().translate("TXTMOB_Back_to_Tables"));
		}
	}

	//--------------------------------------------------------------------------
	protected void _sessionTimeUpdated(String sessionTime) {

		// Needs initView to have run, since the view is looked up there.
		sessionTimeView.setText(sessionTime);
	}

	//--------------------------------------------------------------------------
	@Override
	public void finalize() throws Throwable {
		// Skips destruction when no native handle exists.
		if (cppFacade != 0) {
			destroyCPPFacade(cppFacade);
		}
		super.finalize();
	}

	//--------------------------------------------------------------------------
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {

		super.onVisibilityChanged(changedView, visibility);
		// Any visibility other than VISIBLE, INVISIBLE and GONE included, pauses the native side.
		if (visibility == View.VISIBLE) {
			resumeCPPFacade(cppFacade);
		} else {
			pauseCPPFacade(cppFacade);
		}
	}

	//--------------------------------------------------------------------------
	private native long createCPPFacade();

	//--------------------------------------------------------------------------
	private native void destroyCPPFacade(long cppFacade);

	//--------------------------------------------------------------------------
	private native boolean isSessionTimerVisible();

	//--------------------------------------------------------------------------
	private native void pauseCPPFacade(long cppFacade);

	//--------------------------------------------------------------------------
	private native void resumeCPPFacade(long cppFacade);
}
