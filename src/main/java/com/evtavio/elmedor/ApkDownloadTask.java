/*
 * Downloads an update package over HTTP in the background and writes it to install.apk in the
 * app's external cache directory, reporting percentage progress to a progress dialog that
 * onPreExecute opens through the activity. Once the stream ends, the file is checked with
 * UpdateChecker.verifyApk. A passing file is handed to the system viewer for package archives
 * through a content URI from RootFileProvider, and a failing one is deleted. Cancelling the dialog
 * cancels the task, dismisses the dialog, logs and calls _kill(0).
 */
package com.evtavio.elmedor;

import android.content.Intent;
import android.os.AsyncTask;

import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.dialog.fragment.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ApkDownloadTask extends AsyncTask<Void, Integer, File> implements GenericDialog.OnDialogCancelListener {

    ElmeDorActivity activity;
	ProgressDialog progressDialog;
	/**
	 * Set on the first onCancelled run. onDialogCancel calls onCancelled directly, and
	 * cancel(true) makes the framework call it again, so the flag keeps the teardown to a single
	 * pass.
	 */
	boolean cancelHandled;
	/**
	 * Stays 0 when the Content-Length header is missing or is not a number, and then no progress
	 * is published.
	 */
	long contentLength;

	BufferedInputStream input;

	String url;

	public ApkDownloadTask(ElmeDorActivity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	private void dismissProgressDialog() {
		if ( activity.isFinishing() == false && progressDialog != null ) {
			activity.dismissSimpleDialog(3);
			progressDialog = null;
		}
	}

	@Override
	protected File doInBackground(Void... params) {
        ElmeDorApp.getInstance().logMessage( 5, "Starting update: " + url );
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// The connect limit is 5 s and the read limit is 10 s; hitting either ends in the
			// catch below with a null result.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet get = new HttpGet(new URI(url));

			HttpResponse httpResponse = httpClient.execute(get);
			HttpEntity responseEntity = httpResponse.getEntity();
			
			input = new BufferedInputStream(responseEntity.getContent(), 8192);

			try {
				contentLength = Long.parseLong(httpResponse.getLastHeader("Content-Length").getValue());
			} catch (Exception ignored) {
			}

			File file = new File(ElmeDorApp.getInstance().getExternalCacheDir() + File.separator + "install.apk");
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file), 8192);

			long totalBytesDownloaded = 0;
			int len = 0;
			byte buffer[] = new byte[8192];

			while ((len = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, len); // write the data to the file
				totalBytesDownloaded += len;
				if (contentLength != 0) {
					// Computed in double and truncated, so 4096 of 16384 bytes gives 25.
					int percentageDownloaded = (int) ((double) totalBytesDownloaded * 100 / (double) contentLength);
					publishProgress(percentageDownloaded);
				}
			}
			output.flush();
			output.close();

			// A file that fails verification is removed and null is returned, so onPostExecute
			// starts nothing.
			if (UpdateChecker.verifyApk(file)) {
				return file;
			} else {
				file.delete();
				return null;
			}
		} catch (Exception error) {
            // Any failure, including a malformed URL, lands here and the method falls through to
            // return null.
            ElmeDorApp.getInstance().logMessage( 3, "Download failed: " + error.getMessage() );
		}
		return null;
	}

	@Override
	protected void onPostExecute(File resultFile) {
		dismissProgressDialog();

		if (resultFile != null) {
            ElmeDorApp.getInstance().logMessage( 5, "Update launched" );
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The read grant lets the receiving activity open the content URI. NEW_TASK is needed
			// because the start goes through the application object, not an activity.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setDataAndType(RootFileProvider.getUri(ElmeDorApp.getInstance(), resultFile), "application/vnd.android.package-archive");
			ElmeDorApp.getInstance().startActivity(intent);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
			// The dialog is only opened in onPreExecute when the activity was not finishing.
			if ( progressDialog != null ) {
				progressDialog.setProgress(progress[0].intValue());
			}
	}

	@Override
	protected void onCancelled() {
		if ( cancelHandled ) return;
		cancelHandled = true;
		dismissProgressDialog();
        ElmeDorApp.getInstance().logMessage( 3, "Update cancelled" );
        ElmeDorApp.getInstance()._kill(0);
	}

	@Override
    public void onDialogCancel( GenericDialog dialog ) {
		cancel(true);
		onCancelled();
	}

	@Override
	protected void onPreExecute() {
		if ( activity.isFinishing() == false ) {
			progressDialog = (ProgressDialog)activity.showSimpleDialog(3);
            progressDialog.setOnDialogCancelListener(this);
		}
	}
}
