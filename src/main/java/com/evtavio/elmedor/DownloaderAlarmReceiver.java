package com.evtavio.elmedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Passes each alarm to c_2.d along with the downloader service class. A NameNotFoundException is
 * only printed.
 */
public class DownloaderAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context,Intent intent) {
		try {
			c.e.a.e.a.a.c_2.d(context, intent, ExpansionFileDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
