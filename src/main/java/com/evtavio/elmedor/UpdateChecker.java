/*
 * Checks whether a newer build of the app is available and leads the user to update it, either
 * through an installed app store or by downloading and installing an APK directly.
 * startUpdateCheck works on a worker thread: it runs optional native pre-checks, then
 * loadUpdateInfo probes location URLs from native code, parses the first valid one into version
 * rules and store versions, and probes download URLs for a usable APK. The outcome either tells
 * the UpdateCheckerListener to continue or exit, shows a toast, or opens UpdateDialog, whose
 * buttons route back to onClick. UpdateDialog reads its state through the static instance set by
 * the constructor, so it reflects the most recently built checker. UrlProbeTask runs parallel URL
 * tests whose results go to native code, and ApkDownloadTask downloads, signature-checks and
 * installs the chosen APK.
 */
package com.evtavio.elmedor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtavio.elmedor.dialog.DialogScroll;
import com.evtavio.elmedor.dialog.GenericDialog;
import com.evtavio.elmedor.dialog.fragment.BaseDialog;
import com.evtavio.elmedor.dialog.fragment.ProgressDialog;
import com.evtavio.elmedor.net.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UpdateChecker implements DialogInterface.OnCancelListener, View.OnClickListener
{
	/**
	 * Builds its view from the static instance, so a checker must be constructed before the dialog
	 * is shown; it shows either store buttons or a direct-download button, plus a header marking
	 * the update as optional or mandatory.
	 */
	public static class UpdateDialog extends BaseDialog
	{
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Both layouts must contain the exit, none, locations and header views used below,
			// since those lookups are not null-checked.
			DialogScroll view = (DialogScroll)inflater.inflate(instance.startMode ? R.layout.dialog__start : R.layout.dialog__update, null);
			ElmeDorApp.getInstance().translateView(view);
			view.applyStyle();

			boolean visible = false;

			// There is an update available
			if (instance.storeUpdateAvailable)
			{
				// Show a button for every store offering an allowed newer version
				for (StoreSource store : instance.stores)
				{
					// A store whose advertised version fails the version rules gets no button;
					// e.g. with minVersion 100, a store offering 100 is skipped even though it is
					// newer than a current 95.
					if (!instance.isVersionAllowed(store.versionCode)) continue;
					if (store.versionCode > instance.currentVersionCode)
					{
						Button button = (Button)view.findViewById(store.viewId);
						button.setText(ElmeDorApp.toUpperNormalized(store.label.toString()));
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(instance);
						visible = true;
					}
				}
			}
			else
			{
				// The direct button appears only when no store update is shown and either no store
				// reported a version or the running version is no longer allowed; with store
				// versions known and the current build allowed it stays hidden even if
				// directUpdateAvailable is set.
				if ((!instance.storeVersionKnown || !instance.isVersionAllowed(instance.currentVersionCode)) && instance.directUpdateAvailable)
				{
					Button button = (Button)view.findViewById(R.id.direct);
					button.setText(ElmeDorApp.isFullTiltVertical() ? "Full Tilt" : "ELMEDOR");
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(instance);
					visible = true;
				}
			}

			// Stays on the ok view when no update button was made visible, so the plain ok button
			// shows beside the none panel.
			int header = R.id.ok;

			Button okButton = (Button)view.findViewById(R.id.ok);
			if (okButton != null)
			{
				okButton.setText(ElmeDorApp.toUpperNormalized(okButton.getText().toString()));
				okButton.setOnClickListener(instance);
			}

			Button cancelButton = (Button)view.findViewById(R.id.cancel);
			if (cancelButton != null)
			{
				cancelButton.setText(ElmeDorApp.toUpperNormalized(cancelButton.getText().toString()));
				cancelButton.setOnClickListener(instance);
			}

			Button exitButton = (Button)view.findViewById(R.id.exit);
			exitButton.setText(ElmeDorApp.toUpperNormalized(exitButton.getText().toString()));
			exitButton.setOnClickListener(instance);

			if (!visible)
			{
				// No locations found
				view.findViewById(R.id.none).setVisibility(View.VISIBLE);
			}
			else
			{
				// At least one source found
				view.findViewById(R.id.locations).setVisibility(View.VISIBLE);
				(instance.isVersionAllowed(instance.currentVersionCode) ? view.findViewById(R.id.cancel) : view.findViewById(R.id.exit)).setVisibility(View.VISIBLE);
				// An allowed current version gets the cancel button and the optional header; a
				// disallowed one gets exit and the mandatory header.
				header = instance.isVersionAllowed(instance.currentVersionCode) ? R.id.optional : R.id.mandatory;
			}

			view.findViewById(header).setVisibility(View.VISIBLE);

			return view;
		}
	}

	/**
	 * One app store the update may come from: viewId ties it to its dialog button and to onClick,
	 * url opens the store listing, packageName is the store app looked up on the device, and
	 * clientSource must match the app's own download source for an '@' line to apply.
	 */
	static class StoreSource
	{
		public StoreSource(int viewId, String storeName, String url, String packageName, String clientSource)
		{
			this.viewId = viewId;
			this.storeName = storeName;
			this.url = url;
			this.packageName = packageName;
			this.clientSource = clientSource;
		}
		int viewId;
		String storeName;
		String url;
		String packageName;
		String clientSource;
		/**
		 * Stays 0, with label null, until an '@' line names this store and the store app is
		 * installed; loadUpdateInfo treats 0 as no version known.
		 */
		int versionCode;
		CharSequence label;
	}

	/**
	 * Downloads downloads[selectedIndex] with a progress dialog, verifies its signature and starts
	 * the package installer; success, install failure and cancellation each end in notifyListener,
	 * with exit set when the current version is not allowed.
	 */
	public class ApkDownloadTask extends AsyncTask<Void, Integer, File> implements GenericDialog.OnDialogCancelListener
	{
		BufferedInputStream input;
		/**
		 * Stays 0 when the response has no parseable Content-Length, which turns progress
		 * reporting off.
		 */
		long totalLength;
		/**
		 * onCancelled can be reached twice, from onDialogCancel and from AsyncTask after
		 * cancel(true); this flag makes the listener hear it once.
		 */
		boolean cancelHandled;

		/**
		 * Uses the same dialog id that onPreExecute shows, and touches it only while the activity
		 * is alive.
		 */
		private void dismissProgress()
		{
			if (UpdateChecker.this.isActivityAlive())
			{
				UpdateChecker.this.activity.dismissSimpleDialog(3);
				UpdateChecker.this.progressDialog = null;
			}
		}

		@Override
		protected File doInBackground(Void ... params)
		{
			try
			{
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				// selectedIndex was set by loadUpdateInfo to the download URL that passed
				// probeUrls; downloadUrl is kept so onPostExecute can record it.
				int selected = UpdateChecker.this.selectedIndex;
				downloadUrl = UpdateChecker.this.downloads[selected];
				HttpGet request = new HttpGet(new URI(downloadUrl));
				HttpResponse response = httpClient.execute(request);

				input = new BufferedInputStream(response.getEntity().getContent(), 8192);

				try
				{
					totalLength = Long.parseLong(response.getLastHeader("Content-Length").getValue());
				}
				catch (Exception e)
				{
				}

				// A fixed name in the external cache directory, so each download overwrites the
				// previous one.
				File file = new File(ElmeDorApp.getInstance().getExternalCacheDir() + File.separator + "install.apk");
				BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file), 8192);
				byte[] data = new byte[8192];
				int count;
				long total = 0;

				while ((count = input.read(data, 0, 8192)) != -1)
				{
					output.write(data, 0, count);
					total += count;

					if (totalLength != 0)
					{
						// Percentage of bytes received, e.g. 5,000,000 of 20,000,000 gives 25.
						double d = ((total * 100d) / totalLength);
						publishProgress((int) d);
					}
				}

				output.flush();
				output.close();

				// A file failing verifyApk is deleted and reported as null, sending onPostExecute
				// down the error-alert path.
				if (!UpdateChecker.verifyApk(file))
				{
					file.delete();
					file = null;
				}

				return file;
			}
			catch (Exception e)
			{
			}

			// Any network, parse or file error ends here with null.
			return null;
		}

		protected void onPostExecute(File file)
		{
			dismissProgress();

			// The labelled block lets a failure break out past the return and fall through to the
			// final notifyListener at the end.
			if (file != null)
				install: {
				Intent intent;

				try
				{
					intent = new Intent(Intent.ACTION_VIEW);
					// READ_URI permission lets the installer read the content URI; NEW_TASK is
					// needed because the intent starts from the application context rather than an
					// activity.
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Uri apkUri = RootFileProvider.getUri(ElmeDorApp.getInstance(), file);
					intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				}
				catch (IllegalArgumentException e)
				{
					break install;
				}

				try
				{
					// Records the URL being installed before the installer starts; write errors
					// are ignored so they never block installation.
					FileWriter writer = new FileWriter(ElmeDorApp.getInstance().getLadnFilePath());
					writer.append(downloadUrl);
					writer.flush();
					writer.close();
				}
				catch (Exception e)
				{
				}

				try
				{
					ElmeDorApp.getInstance().startActivity(intent);
				}
				catch (IllegalArgumentException e)
				{
					break install;
				}

				UpdateChecker.this.notifyListener(!isVersionAllowed(currentVersionCode));
				return;
			}
			else
			{
				// An alert appears only with a live, current activity; the listener is notified
				// when its OK button is tapped.
				if (isActivityAlive() && ElmeDorApp.getInstance().getCurrentActivity() != null)
				{
					String message = ElmeDorApp.getInstance().getResources().getString(R.string.TXTMOB_There_is_a_problem_with_downlo_ELL);
					new AlertDialog.Builder(UpdateChecker.this.activity).setTitle(null).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							UpdateChecker.this.notifyListener(!isVersionAllowed(currentVersionCode));
							return;
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
				}
				return;
			}

			UpdateChecker.this.notifyListener(!isVersionAllowed(currentVersionCode));
			return;
		}

		@Override
		protected void onProgressUpdate(Integer ... values)
		{
			// progressDialog is null when the activity was gone in onPreExecute, so progress is
			// then dropped.
			if (progressDialog != null)
				progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onCancelled()
		{
			if (cancelHandled) return;
			cancelHandled = true;
			dismissProgress();
			UpdateChecker.this.notifyListener(!isVersionAllowed(currentVersionCode));
		}

		@Override
		public void onDialogCancel(GenericDialog dialog)
		{
			// cancel(true) interrupts the background thread; calling onCancelled directly closes
			// the progress dialog and notifies the listener at once instead of waiting for a
			// blocked read to end.
			cancel(true);
			onCancelled();
		}

		@Override
		protected void onPreExecute()
		{
			if (isActivityAlive())
			{
				// The task registers itself as the dialog's cancel listener, so cancelling the
				// progress dialog cancels the download.
				progressDialog = (ProgressDialog)activity.showSimpleDialog(3);
				progressDialog.setOnDialogCancelListener(this);
			}
		}
	}

	/**
	 * Fetches one URL with a timeout, measures latency in milliseconds and optionally keeps the
	 * body, then reports through onTestFinished from onPostExecute or from the watchdog set up in
	 * onPreExecute.
	 */
	class UrlProbeTask extends AsyncTask<Void, Void, Void>
	{
		String url;
		boolean keepBody;
		int timeoutSeconds;
		boolean succeeded = false;
		int latency;
		byte[] body = null;
		/**
		 * Kept as fields so closeConnections can tear them down from outside doInBackground when a
		 * test is cancelled or times out.
		 */
		HttpURLConnection connection = null;
		InputStream input = null;
		ByteArrayOutputStream buffer = null;
		/**
		 * Set in onPostExecute so the watchdog knows the task already reported.
		 */
		boolean finished = false;

		/**
		 * Each resource is nulled after closing, so repeated calls skip it; close errors are
		 * swallowed.
		 */
		private void closeConnections()
		{
			try
			{
				if (connection != null)
				{
					InputStream is = connection.getErrorStream();
					if (is != null) is.close();
					is = connection.getInputStream();
					if (is != null) is.close();
					connection.disconnect();
					connection = null;
				}
				if (keepBody)
				{
					if (buffer != null)
					{
						buffer.flush();
						buffer.close();
						buffer = null;
					}
				}
				if (input != null)
				{
					input.close();
					input = null;
				}
			}
			catch (Exception e)
			{
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			long start = System.nanoTime();
			try
			{
				connection = (HttpURLConnection)(new URL(url)).openConnection();
				// The timeout applies separately to connecting and to each read, e.g. 5 seconds
				// gives 5000 ms for each.
				connection.setConnectTimeout(timeoutSeconds * 1000);
				connection.setReadTimeout(timeoutSeconds * 1000);
				connection.connect();

				input = new BufferedInputStream(connection.getInputStream(), 8192);

				ByteArrayOutputStream stream = keepBody ? new ByteArrayOutputStream() : null;

				byte data[] = new byte[8192];
				int count;

				// The body is drained even when not kept, so latency covers the full transfer.
				while ((count = input.read(data)) != -1)
				{
					if (keepBody) stream.write(data, 0, count);
				}

				if (keepBody) body = stream.toByteArray();
				// Nanoseconds to milliseconds, e.g. 250,000,000 ns gives 250; on failure latency
				// stays 0.
				latency = (int)((System.nanoTime() - start) / 1000000);

				succeeded = true;
			}
			catch (Exception e)
			{

			}
			finally
			{
				closeConnections();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			finished = true;
			// AsyncTask skips onPostExecute for a cancelled task, so a task the watchdog cancelled
			// never reports twice.
			onTestFinished(url, succeeded, latency, body);
			closeConnections();
		}

		public void setUrl(String url)
		{
			this.url = url;
		}

		public void setKeepBody(boolean keepBody)
		{
			this.keepBody = keepBody;
		}

		public void setTimeoutSeconds(int timeoutSeconds)
		{
			this.timeoutSeconds = timeoutSeconds;
		}

		@Override
		protected void onPreExecute()
		{
			// The watchdog is armed only while the activity is alive; creating the Handler inside
			// runOnUiThread binds it to the main looper.
			if (isActivityAlive())
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								// Fires after timeoutSeconds; an unfinished task is cancelled and
								// reported with its fields as they stand.
								if (finished) return;
								cancel(true);
								onTestFinished(url, succeeded, latency, body);
								closeConnections();
							}
						}, timeoutSeconds * 1000);
					}

				});
			}
		}
	}

	/**
	 * Opens the APK as a jar with verification on; returns true only if each entry outside
	 * META-INF is signed and its first signer's first certificate has an RSA key whose modulus
	 * native verifySignature accepts, while any exception, including a non-RSA key, gives false.
	 */
	public static boolean verifyApk(File file)
	{
		JarFile jarFile = null;

		try
		{
			jarFile = new JarFile(file, true);
			Enumeration<JarEntry> entries = jarFile.entries();
			byte[] buffer = new byte[8192];

			while (entries.hasMoreElements())
			{
				JarEntry e = entries.nextElement();

				// META-INF holds the signature files themselves, which carry no signers.
				if (e.getName().startsWith("META-INF/"))
					continue;

				InputStream is = jarFile.getInputStream(e);

				// JarFile checks an entry's signature and fills getCodeSigners only once the entry
				// has been read to its end, so the data is drained first.
				while (is.read(buffer, 0, buffer.length) != -1)
				{
				}

				is.close();

				if (e.getCodeSigners() == null)
				{
					throw new Exception(e.getName() + " not signed");
				}

				CodeSigner cs = e.getCodeSigners()[0];

				Certificate cer = cs.getSignerCertPath().getCertificates().get(0);

				// The modulus goes to the native check as a decimal string.
				String key = ((RSAPublicKey)cer.getPublicKey()).getModulus().toString();

				if (!UpdateChecker.verifySignature(key))
				{
					throw new Exception(e.getName() + " signed with invalid key");
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (jarFile != null) jarFile.close();
			}
			catch (IOException e)
			{
			}
		}

		return true;
	}

	private static native boolean verifySignature(String key);

	/**
	 * The most recently constructed checker; UpdateDialog reads all its state through this field.
	 */
	static UpdateChecker instance;

	/**
	 * From '^' lines: versions isVersionAllowed rejects and shouldOfferDirectUpdate treats as
	 * needing a direct update.
	 */
	final List<Integer> deferredVersions = new ArrayList<Integer>();
	/**
	 * From '=' lines: versions always allowed, overriding minVersion and the deferred list.
	 */
	final List<Integer> acceptedVersions = new ArrayList<Integer>();
	/**
	 * Stays 0 if the package lookup fails.
	 */
	int currentVersionCode;
	String downloadUrl;
	/**
	 * Filled from the '#' line or the getDownload fallback; while empty, probeUrls returns -1.
	 */
	String[] downloads = new String[0];
	boolean startMode;
	UpdateDialog dialog;
	StoreSource[] stores;
	ElmeDorActivity activity;
	boolean storeUpdateAvailable;
	boolean storeVersionKnown;
	boolean directUpdateAvailable;
	ApkDownloadTask downloadTask;
	int selectedIndex;
	/**
	 * From the '-' line; versions at or below it are not allowed, and at its default 0 every
	 * positive version passes that test.
	 */
	int minVersion;
	/**
	 * From the '*' line; still 0 after parsing means loadUpdateInfo fails.
	 */
	int latestVersion;
	com.evtavio.elmedor.dialog.fragment.ProgressDialog progressDialog;

	private native int getLocationCount();
	private native String getDefinition(int index, int appVer);
	private native int getDownloadsCount();
	private native String getDownload(int index, int appVer);
	private native void initLogFile(String filename);
	private native void doPreUpdateChecks(String regionName, String profileName, String operatorId);
	private native boolean needPreUpdateChecks();
	private native boolean ignoreUpdates();

	String[] locations = new String[0];
	/**
	 * Ensures native pre-checks are requested once per checker; the rerun from
	 * _preUpdateChecksDone skips them.
	 */
	boolean preChecksStarted;

	/**
	 * A non-empty message ends the flow in an alert whose OK tells the listener to exit; otherwise
	 * any new static data is saved and startUpdateCheck runs again, now past the pre-check branch.
	 */
	private void _preUpdateChecksDone(final String message, final String staticData)
	{
		if (message != null && message.length() > 0)
		{
			if (isActivityAlive())
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						new AlertDialog.Builder(activity).setTitle(null).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								UpdateChecker.this.notifyListener(true);
								return;
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
					}
				});
			}
		}
		else
		{
			// Save new static data
			if (staticData.length() > 0)
			{
				PrefManager.getInstance()._saveRegionIni(staticData);
				ElmeDorApp.getInstance().logMessage(Log.DEBUG, "Saving new region.ini");
			}
			startUpdateCheck();
		}
	}

	/**
	 * Keyed by URL, so a second test for the same URL replaces the first entry.
	 */
	Map<String, UpdateChecker.UrlProbeTask> activeTests = new HashMap<String, UpdateChecker.UrlProbeTask>();

	/**
	 * A new thread per task lets probes run concurrently instead of on AsyncTask's serial default
	 * executor.
	 */
	Executor testExecutor = new Executor()
	{
		public void execute(Runnable command)
		{
			(new Thread(command)).start();
		}
	};

	private void _startDownloadTest(String url, int timeoutSeconds, boolean free)
	{
		UpdateChecker.UrlProbeTask task = new UpdateChecker.UrlProbeTask();
		task.setUrl(url);
		task.setTimeoutSeconds(timeoutSeconds);
		task.setKeepBody(free);
		task.executeOnExecutor(testExecutor);
		activeTests.put(url, task);
	}

	/**
	 * Closing the connections first makes a blocked read in doInBackground fail right away; an
	 * unknown URL is ignored.
	 */
	private void _cancelDownloadTest(String url)
	{
		UpdateChecker.UrlProbeTask task = activeTests.get(url);
		if (task != null)
		{
			task.closeConnections();
			task.cancel(true);
		}
	}

	private native void testCompleteImpl(String url, boolean success, int latencyMilliseconds, byte[] data);

	/**
	 * Probes finish from the UI thread and from the watchdog; the lock serialises removal and the
	 * native report.
	 */
	private synchronized void onTestFinished(String url, boolean success, int latencyMilliseconds, byte[] data)
	{
		activeTests.remove(url);
		testCompleteImpl(url, success, latencyMilliseconds, data);
	}

	/**
	 * Returns the index of the first URL that passes, or -1 if none does; each failing URL is
	 * simply skipped. With checkStart the first line must be exactly "[ElmeDor]". Otherwise the
	 * body must be at least 10,000,000 bytes by Content-Length and start with the ZIP local-header
	 * signature "PK\3\4", which an APK always has.
	 */
	private int probeUrls(String urls[], boolean checkStart)
	{
		// URLs are tried in order, each with a new client using 5 s connect and 10 s socket
		// timeouts.
		for (int i = 0; i < urls.length; ++i)
		{
			try
			{
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 5000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				HttpClient client = new DefaultHttpClient(params);
				HttpGet get = new HttpGet(new URI(urls[i]));
				HttpResponse response = client.execute(get);
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				if (checkStart)
				{
					// Only the first line is read; on a match the rest of the body is released
					// through consumeContent.
					String line = br.readLine();
					if (line != null && line.matches("^\\[PokerStars\\]$"))
					{
						response.getEntity().consumeContent();
						return i;
					}
				}
				else
				{
					// A missing Content-Length throws here and the URL is skipped by the catch
					// below.
					long contentLength = Long.parseLong(response.getLastHeader("Content-Length").getValue());
					if (contentLength >= 10000000)
					{
						char buffer[] = new char[4];
						try
						{
							// The reader decodes with the platform default charset; a read error
							// leaves zeros, which fail the check.
							br.read(buffer, 0, 4);
						}
						catch (IOException e)
						{

						}
						if (buffer[0] == 'P' && buffer[1] == 'K' && buffer[2] == 3 && buffer[3] == 4)
						{
							return i;
						}
					}
				}
			}
			catch (Exception e)
			{

			}
		}

		return -1;
	}

	public UpdateChecker(ElmeDorActivity act, UpdateCheckerListener listener, boolean start)
	{
		instance = this;
		activity = act;
		this.listener = listener;
		startMode = start;

		try
		{
			// Left at 0 if the package cannot be found.
			currentVersionCode = ElmeDorApp.getInstance().getPackageManager().getPackageInfo(ElmeDorApp.getInstance().getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}

		String packageName = ElmeDorApp.getInstance().getPackageName();

		// Four fixed stores; order matters only as the search order in onClick and loadUpdateInfo.
		stores = new StoreSource[4];
		stores[0] = new StoreSource(R.id.android, "android", String.format("market://details?id=%s", packageName), "com.android.vending", "GooglePlay");
		stores[1] = new StoreSource(R.id.amazon, "amazon", String.format("amzn://apps/android?p=%s", packageName), "com.amazon.venezia", "Amazon");
		stores[2] = new StoreSource(R.id.samsung, "samsung", String.format("samsungapps://ProductDetail/%s", packageName), "com.sec.android.app.samsungapps", "Samsung");
		stores[3] = new StoreSource(R.id.yandex, "yandex", String.format("yastore://details?id=%s", packageName), "com.yandex.store", "Yandex");
	}

	UpdateCheckerListener listener;

	/**
	 * Accepted versions win, then anything at or below minVersion or deferred is rejected; e.g.
	 * minVersion 100, accepted [95], deferred [120]: 95 true, 100 false, 120 false, 130 true.
	 */
	private boolean isVersionAllowed(int versionCode)
	{
		for (Integer v : acceptedVersions)
		{
			if (v.intValue() == versionCode)
			{
				return true;
			}
		}
		if (versionCode <= minVersion) return false;
		for (Integer v : deferredVersions)
		{
			if (v.intValue() == versionCode)
			{
				return false;
			}
		}
		return true;
	};

	/**
	 * E.g. latest 130: current 125 gives true; current 130 deferred gives true; current 130
	 * accepted or not deferred gives false.
	 */
	private boolean shouldOfferDirectUpdate()
	{
		// accepted version - no direct update
		for (Integer v : acceptedVersions)
		{
			if (v.intValue() == currentVersionCode) return false;
		}

		if (currentVersionCode < latestVersion) return true;

		// deferred update - direct update
		for (Integer v : deferredVersions)
		{
			if (v.intValue() == currentVersionCode)
			{
				return true;
			}
		}

		// up-to-date - no update
		return false;
	}

	/**
	 * Returns true only when a location file was found and parsed with a latest version and some
	 * download URL passed the APK probe; it also fills the version rules, store versions and the
	 * three availability flags.
	 */
	private boolean loadUpdateInfo()
	{
		int locCount = getLocationCount();
		int dlCount = getDownloadsCount();

		// With either count at 0 there is nothing to probe.
		if (locCount == 0 || dlCount == 0) return false;

		if (locCount != dlCount)
		{
			try
			{
				StringBuilder builder = new StringBuilder();
				builder.append("Update checker item size mismatch: " + locCount + " vs " + dlCount);
				builder.append(" locations: | ");
				for (int i = 0; i < locCount; ++i)
				{
					builder.append(getDefinition(i, 0));
					builder.append(" | ");
				}
				builder.append(" downloads: | ");
				for (int j = 0; j < dlCount; ++j)
				{
					builder.append(getDownload(j, 0));
					builder.append(" | ");
				}
			}
			catch (Exception e)
			{

			}
			// Truncating keeps both lists in step, e.g. 3 locations and 2 downloads gives 2.
			locCount = Math.min(locCount, dlCount);
		}

		locations = new String[locCount];

		for (int i = 0; i < locations.length; ++i)
		{
			locations[i] = getDefinition(i, currentVersionCode);
		}

		// The first location passing the header check is fetched again below, since probeUrls
		// discards its response.
		int index = probeUrls(locations, true);
		if (index < 0) return false;

		String line;
		String value;
		BufferedReader br;

		try
		{
			PackageManager pm = ElmeDorApp.getInstance().getPackageManager();
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			get.setURI(new URI(locations[index]));
			HttpResponse response = client.execute(get);
			InputStream is = response.getEntity().getContent();
			br = new BufferedReader(new InputStreamReader(is));

			while ((line = br.readLine()) != null)
			{
				line = line.trim();

				if (line.length() == 0) continue;

				// Lines are keyed by their first character; '#' lists download URLs, and each
				// other key takes the text before any '=', e.g. "*130=x" sets latestVersion to
				// 130.
				switch (line.charAt(0))
				{
				case '#':
					downloads = line.substring(1).split(",");
					break;
				case '*':
					value = line.substring(1).split("=")[0].trim();
					latestVersion = Integer.parseInt(value);
					break;
				case '-':
					value = line.substring(1).split("=")[0].trim();
					minVersion = Integer.parseInt(value);
					break;
				case '=':
					value = line.substring(1).split("=")[0].trim();
					acceptedVersions.add(Integer.parseInt(value));
					break;
				case '^':
					value = line.substring(1).split("=")[0].trim();
					deferredVersions.add(Integer.parseInt(value));
					break;
				case '@':
					// "@name=131" applies only to the store with that name whose clientSource
					// matches the app's download source; if the store app is missing, its label
					// and version stay unset.
					String valuePair[] = line.substring(1).split("=");
					for (StoreSource store : stores)
					{
						if (store.storeName.equalsIgnoreCase(valuePair[0].trim()) && store.clientSource.equals(ElmeDorApp.getInstance()._getClientDownloadSource()))
						{
							try
							{
								ApplicationInfo applicationInfo = pm.getApplicationInfo(store.packageName, 0);
								store.label = applicationInfo.loadLabel(pm);
								store.versionCode = Integer.parseInt(valuePair[1].trim());
							}
							catch (PackageManager.NameNotFoundException e)
							{

							}
							break;
						}
					}
				}
			}
			br.close();
			response.getEntity().consumeContent();
		}
		catch (Exception e)
		{
			// Any network or number-format error fails the whole load, possibly leaving lists
			// partly filled.
			return false;
		}

		if (latestVersion == 0) return false;

		directUpdateAvailable = shouldOfferDirectUpdate();

		// storeVersionKnown turns on for any store reporting a version, even a disallowed one;
		// storeUpdateAvailable only for an allowed, newer one.
		for (StoreSource store : stores)
		{
			int detectedCode = store.versionCode;

			if (detectedCode > 0)
			{
				storeVersionKnown = true;

				if (!isVersionAllowed(detectedCode)) continue;

				if (store.versionCode > currentVersionCode)
				{
					storeUpdateAvailable = true;
				}
			}
		}

		selectedIndex = probeUrls(downloads, false);

		if (selectedIndex >= 0)
		{
			return true;
		}

		// The fallback builds one URL per location from native code for latestVersion.
		downloads = new String[locCount];

		for (int i = 0; i < downloads.length; ++i)
		{
			downloads[i] = getDownload(i, latestVersion);
		}

		selectedIndex = probeUrls(downloads, false);

		return selectedIndex >= 0;
	}

	public void startUpdateCheck()
	{
		// Runs on a new thread because the native calls and URL probes block on the network.
		new Thread(new Runnable()
		{
			public void run()
			{
				if (!isActivityAlive()) return;

				initLog();

				// When pre-checks are needed this pass ends after requesting them; the rerun comes
				// from _preUpdateChecksDone.
				if (!preChecksStarted && needPreUpdateChecks())
				{
					preChecksStarted = true;

					String profile = PrefManager.getInstance().getUserProfileBase64();
					String region = ElmeDorApp.getInstance().getRegionName();
					String operatorId = BrandingManager.getInstance().getOperatorId();

					doPreUpdateChecks(region, profile, operatorId);

					return;
				}

				if (ignoreUpdates())
				{
					notifyListener(false);
					return;
				}

				if (!loadUpdateInfo())
				{
					// In start mode a failed load continues silently; otherwise the dialog shows
					// its none panel.
					if (startMode)
					{
						notifyListener(false);
					}
					else
					{
						showUpdateDialog();
					}
				}
				else
				{
					// At start, an allowed current version only gets a toast about an optional
					// update, then continues.
					if (startMode && isVersionAllowed(currentVersionCode))
					{
						if (storeUpdateAvailable || (!storeVersionKnown && directUpdateAvailable))
						{
							if (isActivityAlive())
							{
								activity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										String message = ElmeDorApp.getInstance().getResources().getString(R.string.TXTMOB_An_optional_update_is_availabl_ELL_1);
										Toast.makeText(ElmeDorApp.getInstance(), message, Toast.LENGTH_LONG).show();
									}
								});
							}
						}

						notifyListener(false);
					}
					else
					{
						showUpdateDialog();
					}
				}
			}
		}).start();
	}

	public void initLog()
	{
		initLogFile(activity.getExternalFilesDir(null) + File.separator + "log.txt");
	}

	/**
	 * Does nothing once the listener is cleared, e.g. after detach; exit true selects
	 * onUpdateCheckerExit.
	 */
	public synchronized void notifyListener(boolean exit)
	{
		if (listener != null)
		{
			if (exit)
			{
				listener.onUpdateCheckerExit();
			}
			else
			{
				listener.onUpdateCheckerContinue();
			}
		}
	}

	public void onCancel(DialogInterface dialog)
	{
		this.dialog = null;
		notifyListener(!isVersionAllowed(currentVersionCode));
	}

	@Override
	public void onClick(View v)
	{
		// The dialog is removed before acting on the click.
		if (dialog != null) dismissDialog();

		switch (v.getId())
		{
		case R.id.ok:
		case R.id.exit:
		case R.id.cancel:
			notifyListener(!isVersionAllowed(currentVersionCode));
			break;

		case R.id.direct:
			downloadTask = new ApkDownloadTask();
			downloadTask.execute();
			break;
		case R.id.android:
		case R.id.amazon:
		case R.id.samsung:
		case R.id.yandex:
			int index = 0;
			// Finds the store whose viewId matches the clicked button; the four ids in the switch
			// are all in stores.
			while (index < stores.length && stores[index].viewId != v.getId())
			{
				index++;
			}

			Intent storeIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(stores[index].url));
			ElmeDorApp.getInstance().startActivity(storeIntent);
			notifyListener(!isVersionAllowed(currentVersionCode));
			break;
		}
	}

	private boolean isActivityAlive()
	{
		return activity != null && !activity.isFinishing();
	}

	private void showUpdateDialog()
	{
		// Posted to the UI thread because it is called from the worker thread of startUpdateCheck.
		if (isActivityAlive() && ElmeDorApp.getInstance().getCurrentActivity() != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					dialog = new UpdateDialog();
					dialog.setOnDialogCancelListener(new GenericDialog.OnDialogCancelListener()
					{
						public void onDialogCancel(GenericDialog dialog)
						{
							UpdateChecker.this.dialog = null;
							notifyListener(!isVersionAllowed(currentVersionCode));
						}
					});
					FragmentManager fm = activity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					fragmentTransaction.add(dialog, null);
					// commitAllowingStateLoss avoids throwing after the activity saved its state;
					// executePendingTransactions adds the dialog right away.
					fragmentTransaction.commitAllowingStateLoss();
					fm.executePendingTransactions();

					ElmeDorApp.getInstance().updateLastActivityTime();
				}
			});
		}
	}

	private void dismissDialog()
	{
		if (isActivityAlive())
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(dialog);
			fragmentTransaction.commitAllowingStateLoss();
			fm.executePendingTransactions();

			ElmeDorApp.getInstance().updateLastActivityTime();
			dialog = null;
		}
	}

	/**
	 * Clears the activity and listener so later callbacks neither touch the UI nor notify, and
	 * cancels a running download.
	 */
	public synchronized void detach()
	{
		activity = null;
		listener = null;

		if (dialog != null) dismissDialog();
		if (downloadTask != null) downloadTask.cancel(true);
	}

	public interface UpdateCheckerListener
	{
		public void onUpdateCheckerExit();

		public void onUpdateCheckerContinue();
	}
}
