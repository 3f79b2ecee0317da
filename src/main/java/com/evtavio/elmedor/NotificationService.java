/*
 * Foreground service that keeps one ongoing notification, whose look follows a small priority
 * state machine. Each start command names a NotificationAction. handleAction compares that action
 * with the stored state, stores the action's target state unless it is NO_CHANGE, and reposts the
 * notification under id 1. buildNotification and getTargetActivity both read the stored state, so
 * it must be updated before they run. Table actions outrank table dialogs, table dialogs outrank
 * attention, and free chips show only over a regular or empty notification.
 */
package com.evtavio.elmedor;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.evtavio.elmedor.home.StartActivity;
import com.evtavio.elmedor.net.R;

public class NotificationService extends Service {
	/**
	 * Each action carries the state it moves the service to; NO_CHANGE keeps the current state.
	 */
	public static enum NotificationAction {
		START(NotificationState.REGULAR),
		STOP(NotificationState.NO_CHANGE),
		KILL(NotificationState.NO_CHANGE),
		SHOW_TABLE_ACTION(NotificationState.TABLE_ACTION),
		SHOW_TABLE_DIALOG(NotificationState.TABLE_DIALOG),
		SHOW_ATTENTION(NotificationState.ATTENTION),
		SHOW_FREE_CHIPS(NotificationState.FREE_CHIPS),
		UPDATE(NotificationState.NO_CHANGE),
		CLEAR_ALL(NotificationState.REGULAR),
		CLEAR_ATTENTION(NotificationState.REGULAR),
		CLEAR_FREE_CHIP(NotificationState.REGULAR);

		NotificationState state;

		NotificationAction(NotificationState inState){
			this.state = inState;
		}

		/**
		 * Returns null for a null or unknown name instead of throwing, since valueOf throws for
		 * both.
		 */
		static public NotificationAction fromAction(String action) {
			try {
				return valueOf(action);
			} catch (Throwable t) {
				return null;
			}
		}
	}

	public static enum NotificationState {
		NO_CHANGE,
		EMPTY,
		REGULAR,
		TABLE_ACTION,
		TABLE_DIALOG,
		ATTENTION,
		FREE_CHIPS
	}

	/**
	 * EMPTY means nothing has been posted yet; UPDATE is ignored while the service is in this
	 * state.
	 */
	private NotificationState state;
	public NotificationService() {
		this.state = NotificationState.EMPTY;
	}

	private Notification buildNotification(Intent intent) {
		Class<? extends ElmeDorActivity> activityClass = getTargetActivity();
		Intent notificationIntent =
				new Intent(this, activityClass).putExtra("fromNotification", true);

		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(ElmeDorApp.getInstance().getApplicationContext(),
				"general_notification_channel");
		builder.setAutoCancel(false);
		builder.setContentTitle(ElmeDorApp.getInstance()._getAppName());
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon));
		builder.setOngoing(true);

		String notificationText = null;
		String messageText = null;
		// In REGULAR the icon and text are set only once the engine has started; other states not
		// listed here get no text.
		switch (state) {
			case REGULAR:
				if (ElmeDorApp.getInstance().isEngineStarted()) {
					builder.setDefaults(0);
					builder.setSmallIcon(R.drawable.notification_regular);
					notificationText = ElmeDorApp.getInstance().translateTag1("TXTCLI_Logged_In_as_N0", ElmeDorApp.getInstance().getUserName()).trim();
				}
				break;
			case FREE_CHIPS:
				applyAttentionStyle(builder);
				notificationIntent.putExtra("SWITCH_TO_PM", false);
				notificationText = intent.getStringExtra("NOTIFICATION_TEXT");
				break;
			case ATTENTION:
			case TABLE_ACTION:
			case TABLE_DIALOG:
				applyAttentionStyle(builder);
				messageText = "TXTMOB_Action_required";
				break;
		}

		// If translation returns the tag unchanged (for example "TXTMOB_Action_required" comes
		// back as itself), this throws. handleAction swallows the exception, and since the old
		// notification was already removed, none is shown.
		if ((notificationText == null) && (messageText != null) && ElmeDorApp.getInstance().isEngineStarted()) {
			notificationText = ElmeDorApp.getInstance().translate(messageText).trim();
			if (notificationText.equalsIgnoreCase(messageText)) {
				throw new java.lang.RuntimeException();
			}
		}	
		// FLAG_CANCEL_CURRENT replaces the earlier PendingIntent, so new extras such as
		// SWITCH_TO_PM take effect.
		builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		builder.setContentText(notificationText);
		builder.setTicker(notificationText);
		return builder.build();
	}

	/**
	 * Free chips open the poker home while the engine runs and the start activity otherwise; every
	 * other state opens the home activity.
	 */
	private Class<? extends ElmeDorActivity> getTargetActivity() {
		switch (state) {
			case FREE_CHIPS:
				return ElmeDorApp.getInstance().isEngineStarted() ? ElmeDorApp.getInstance().getPokerHomeClass() : StartActivity.class;
			default:
				return ElmeDorApp.getInstance().getHomeActivityClass();
		}
	}

	private void handleAction(Intent intent) {
		if (intent == null) {
			return;
		}
		NotificationAction action = NotificationAction.fromAction(intent.getAction());
		if (action == null) {
			return;
		}
		boolean shouldUpdate = false;
		switch (action) {
			case START:
				shouldUpdate = true;
				break;
			case STOP:
				stopForeground(true);
				stopSelf();
				break;
			case KILL:
				stopForeground(true);
				stopSelf();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case SHOW_TABLE_ACTION:
				shouldUpdate = state != NotificationState.TABLE_ACTION;
				break;
			case SHOW_TABLE_DIALOG:
				shouldUpdate = state != NotificationState.TABLE_ACTION && state != NotificationState.TABLE_DIALOG;
				break;
			case SHOW_ATTENTION:
				// Example: SHOW_ATTENTION while in TABLE_ACTION leaves shouldUpdate false, so the
				// higher-priority table notification stays.
				shouldUpdate = state != NotificationState.TABLE_ACTION && state != NotificationState.TABLE_DIALOG
						&& state != NotificationState.ATTENTION;
				break;
			case SHOW_FREE_CHIPS:
				if ((state == NotificationState.REGULAR || state == NotificationState.EMPTY) && isSameUser(intent)) {
					shouldUpdate = true;
				}
				break;
			case UPDATE:
				// Rebuilds with the current state, for example to refresh the logged-in user text.
				shouldUpdate = state != NotificationState.EMPTY;
				break;
			case CLEAR_ALL:
				shouldUpdate = state != NotificationState.REGULAR;
				break;
			case CLEAR_ATTENTION:
				if (state == NotificationState.ATTENTION) {
					shouldUpdate = true;
				}
				break;
			case CLEAR_FREE_CHIP:
				if (state == NotificationState.FREE_CHIPS) {
					shouldUpdate = true;
				}
				break;
		}

		if (shouldUpdate) {
			if (action.state != NotificationState.NO_CHANGE) {
				this.state = action.state;
			}
			// remove the current notification before posting the new one
			stopForeground(true);
			// Failures while building or posting are ignored.
			try {
				startForeground(1, buildNotification(intent));
			} catch (Exception ex) {
				//do nothing
			}
		}
	}

	/**
	 * Returns false only when the engine is started, the user is logged in, the intent names a
	 * creating user, and that name differs from the current web id. Any missing piece counts as
	 * the same user.
	 */
	private boolean isSameUser(Intent intent) {
		if (ElmeDorApp.getInstance().isEngineStarted()) {
			String userNameWhenCreated = intent.getStringExtra("USER_NAME_WHEN_CREATED");
			if (userNameWhenCreated != null && ElmeDorApp.getInstance().isLoggedIn()) {
				return userNameWhenCreated.equals(ElmeDorApp.getInstance().getUserWebId());
			}
		}
		return true;
	}

	private void applyAttentionStyle(androidx.core.app.NotificationCompat.Builder n) {
		n.setSmallIcon(R.drawable.notification_attention);
		// Defaults 3 combines sound (1) and vibrate (2); the lights blink dark red for 300 ms on
		// and 3000 ms off.
		n.setDefaults(3);
		n.setLights(0xFF800000, 300, 3000);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null; // service cannot be bounded
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleAction(intent);
		// START_STICKY has the system restart the service after it is killed; a restart may
		// deliver a null intent, which handleAction ignores.
		return START_STICKY;
	}
}
