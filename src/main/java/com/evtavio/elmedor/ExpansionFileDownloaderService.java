/*
 * Configures the expansion-file downloader service with a fixed salt, the app's service key as the
 * public key, and DownloaderAlarmReceiver as its alarm receiver.
 */
package com.evtavio.elmedor;

public class ExpansionFileDownloaderService extends apk.expansion.file.download.client.api.DownloaderService {

	public static final byte[] salt = new byte[] {
		1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20
	};
	
	@Override
	public byte[] getSALT() {
		return ExpansionFileDownloaderService.salt;
	}

	@Override
	public String getPublicKey() {
		return ElmeDorApp.getInstance().getServiceKey();
	}

	@Override
	public String getAlarmReceiverClassName() {
		return DownloaderAlarmReceiver.class.getName();
	}
	
}
