package com.evtavio.elmedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Passes each alarm to DownloadClientHelper.startDownloadServiceIfNeeded along with the downloader service class. A NameNotFoundException is
 * only printed.
 */
public class DownloaderAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context,Intent intent) {
		try {
			apk.expansion.file.download.client.api.DownloadClientHelper.startDownloadServiceIfNeeded(context, intent, ExpansionFileDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
