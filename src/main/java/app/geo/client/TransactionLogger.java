/*
 * Wraps a location client as its EventListener. For each result or error, it first releases and
 * stops the client, then finishes the transaction's log files, then forwards the event to the
 * outer listener. startTransaction opens a transaction under a fresh UUID, marks it active, turns
 * on file logging and queues the writing of an 11-line metadata file, whose URL slot updateUrls
 * can fill in later. On completion, processTransaction writes the error into the metadata
 * placeholders, removes the id from the active list and queues an upload of every finished pair of
 * log and metadata files. All file and network work runs as actions on the shared
 * SerialDispatcher, so it happens after the calling method has returned.
 */
package app.geo.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.http.ApiClient;
import app.root.AppContext;
import app.root.FileUtils;
import app.root.Logger;
import flux.action.Action;
import flux.action.SerialDispatcher;

public class TransactionLogger implements EventListener {
	private LocationClientBase state;
    private EventListener listener;
    /**
     * Holds -1 while a transaction is open and 1 once processTransaction has run; startTransaction
     * reads it to decide whether the previous id is still active.
     */
    int status;
    private String transactionId;
    private String sessionTag;
    private String updatedUrls;
    /**
     * Upload target for finished logs; startTransaction puts in a default when it is given none.
     */
    private String endpoint;
    /**
     * Ids whose files must not be uploaded or pruned yet; the dispatcher actions read this list as
     * well as the synchronized methods.
     */
    List<String> activeTransactions;

    public TransactionLogger(LocationClientBase locationUnit) {
        this.status = -1;
        this.activeTransactions = new ArrayList<String>();
        this.state = locationUnit;
    }

	public EventListener getListener() {
		return this.listener;
	}

	@Override
	public void onTransactionError(ErrorCode errorCode, String transactionId) {
		Logger.info("AT_RETURN_ERROR=" + errorCode.getCode());
		Logger.error(errorCode.getMessage());
		// The client is unlocked and stopped before the logs are handled, and the outer listener
		// hears of the error last. A failure while pushing logs is only logged, so the listener is
		// still called.
		this.state.releaseLock();
		// An indoor client with Wi-Fi scanning on is also told to stop updating, with the same
		// code and id.
		if (this.state instanceof IndoorVelveTecClient && this.state.isWifiScanOn()) {
			((IndoorVelveTecClient) this.state).onStopUpdating(errorCode, transactionId);
		}
		this.state.stop();
		try {
			pushLogs(errorCode);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
		if (this.listener != null) {
			this.listener.onTransactionError(errorCode, transactionId);
		}
	}

	@SuppressLint({"LongLogTag"})
	private void clearLogs(Context context, String id) {
		FileUtils.delete(context, "geocomplylog_" + id);
		FileUtils.delete(context, "geocomplymetadata_" + id);
	}

	@SuppressLint({"LongLogTag"})
	private void pushLogs(ErrorCode errorCode) {
		try {
			// Passes the files present in the app's files directory at this moment, so files
			// written afterwards wait for a later upload pass.
			processTransaction(errorCode, AppContext.get().getFilesDir().listFiles(), this.transactionId);
		} catch (Exception e) {
			Log.w("VelveTecClientListenerWrapper", "Can not push log. Details: " + e.getMessage());
			e.printStackTrace();
		}
	}

	@SuppressLint({"LongLogTag"})
	private synchronized void processTransaction(ErrorCode errorCode, File[] files, String id) {
		// Marks the current transaction as finished, so the next startTransaction does not remove
		// its id again.
		this.status = 1;
		Context context = AppContext.get();
		if (context != null) {
			// On success this transaction's log and metadata files are deleted at once, so it
			// leaves nothing for the upload pass.
			if (errorCode == ErrorCode.NONE) {
				clearLogs(context, id);
				Logger.info("End transaction " + transactionId);
				Logger.clear();
			} else {
				Logger.info("Transaction error, add error code " + String.valueOf(errorCode.getCode()) + " to geocomplymetadata_" + id);
				try {
					// Fills the three placeholders that startTransaction writes at indexes 7 to 9:
					// the -1 code line, the message line and the retry line.
					FileUtils.replaceLinesStartingWith(context, "geocomplymetadata_" + id, "-1", String.valueOf(errorCode.getCode()));
					FileUtils.replaceLinesStartingWith(context, "geocomplymetadata_" + id, "ERROR_MSG_N_A", errorCode.getMessage());
					FileUtils.replaceLinesStartingWith(context, "geocomplymetadata_" + id, "RETRY_N_A", String.valueOf(errorCode.getRetry()));
				} catch (Exception e) {
					Logger.exceptionArgs("An exception occurred while parsing error code to string. Details: {0}", e.getMessage());
				}
				// For a server communication error, the end-of-transaction calls are made by the
				// ping action instead, so Logger.clear runs only after the probe results have been
				// logged.
				if (errorCode == ErrorCode.SERVER_COMMUNICATION) {
					pingServers(context, id);
				} else {
					Logger.info("End transaction " + transactionId);
					Logger.clear();
				}
			}

			// Removing the id lets the upload pass below, and later prune passes, pick up this
			// transaction's files.
			if (activeTransactions.contains(id)) {
				activeTransactions.remove(id);
			}

			if (AppContext.get() != null) {
				SerialDispatcher instance = SerialDispatcher.getInstance();
				// The single parameter is the current transaction id. The file list is set through
				// setFiles immediately after construction, because the anonymous class has no
				// constructor that can take it.
				Action<String> pushLog = new Action<String>(new String[]{this.transactionId}) {
					private File[] files;

					@Override
					public Result execute() {
						try {
							Context context = AppContext.get();
							System.currentTimeMillis();
							if (this.files != null) {
								for (File file : this.files) {
									String name = file.getName();
									if (!name.contains(this.params[0])) {
										name.contains("velvetec");
									}
								}
							}
							for (File file : this.files) {
								String logName = file.getName();
								if (logName.contains("geocomplylog_")) {
									String metadataName = logName.replace("geocomplylog_", "geocomplymetadata_");
									// The metadata name comes from swapping the prefix, and the id
									// is the text after the first underscore, which is the UUID
									// written by startTransaction.
									String id = logName.split("_")[1];
									if (FileUtils.exists(context, metadataName) && FileUtils.exists(context, logName)
											&& !TransactionLogger.this.activeTransactions.contains(id)) {
										String[] logLines = FileUtils.readLines(context, logName);
										String[] metadata = FileUtils.readLines(context, metadataName);
										String endpoint = TransactionLogger.this.endpoint;
										// With an endpoint set, the eleven metadata lines map in
										// order onto sendEventLog's arguments, and the NA
										// placeholder at index 6 is sent as an empty string. A
										// metadata file shorter than eleven lines throws here and
										// ends the whole pass.
										if (endpoint != null && endpoint.length() > 0) {
											Object sendEventLog = new ApiClient(context, null).sendEventLog(endpoint,
													metadata[0],
													metadata[1],
													metadata[2],
													metadata[3],
													metadata[4],
													metadata[5],
													metadata[6].equals("NA") ? "" : metadata[6],
													metadata[7],
													metadata[8],
													metadata[9],
													metadata[10],
													logLines);
											// A null response keeps both files for a later pass. A
											// response whose JSON code equals the
											// network-connection error also keeps them, while any
											// other response, including one that is not JSON,
											// deletes the pair.
											if (sendEventLog != null) {
												try {
													// Keep the files for a later try when the network was down.
													try {
														if (new JSONObject((String) sendEventLog).optInt("code", -1) == ErrorCode.NETWORK_CONNECTION.getCode()) {
															continue;
														}
													} catch (JSONException e2) {
														e2.printStackTrace();
													}
													FileUtils.delete(context, logName);
													FileUtils.delete(context, metadataName);
												} catch (Exception e) {
													Logger.error(e.toString());
												}
											}
											continue;
										}
										// Without an endpoint, a pair is kept when its metadata
										// has eleven or more lines or its first line is still an
										// active id. Otherwise the log is deleted here and the
										// metadata is deleted at the end of the loop body.
										if (metadata != null && (metadata.length >= 11
												|| TransactionLogger.this.activeTransactions.contains(metadata[0]))) {
											continue;
										}
										FileUtils.delete(context, logName);
									} else {
										// Remove a log or metadata file that has lost its pair.
										if (!FileUtils.exists(context, metadataName) && FileUtils.exists(context, logName)) {
											FileUtils.delete(context, logName);
											continue;
										}
										// Reaching here means the pair is incomplete or its id is
										// active. The loop skips when both files exist or when
										// neither does, and otherwise falls through to delete a
										// metadata file that has no log.
										if (!FileUtils.exists(context, metadataName) || FileUtils.exists(context, logName)) {
											continue;
										}
									}
									FileUtils.delete(context, metadataName);
								}
							}
						} catch (Exception e) {
						}
						// Any exception above ends the pass silently, and the files it did not
						// reach stay for the next upload.
						return null;
					}

					Action<String> setFiles(File[] files) {
						this.files = files;
						return this;
					}
				}.setFiles(files);
				pushLog.setName("PushLog@" + toString());
				// The upload pass is allowed up to 300000 ms, which is five minutes.
				pushLog.setTimeout(300000);
				instance.post(pushLog);
			}
		}
	}

	@SuppressLint({"LongLogTag"})
	private void pingServers(Context context, final String uuid) {
		// Two public sites are probed with HEAD requests after a server communication error, and
		// each response code or exception is logged under the transaction id.
		String[] urls = new String[]{"https://www.google.com", "https://www.bing.com"};
		SerialDispatcher instance = SerialDispatcher.getInstance();
		Action<String> pingAction = new Action<String>(urls) {
			@Override
			public Result execute() {
				for (String url : this.params) {

					if (url != null && url.length() > 0) {
						Logger.info("Pinging " + url + " uuid: " + uuid);
						HttpURLConnection httpURLConnection = null;
						try {
							httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
							httpURLConnection.setRequestMethod("HEAD");
							// Each host gets 30 s to connect and 30 s to read, while the action's
							// own timeout is also 30000 ms.
							httpURLConnection.setConnectTimeout(30000);
							httpURLConnection.setReadTimeout(30000);
							int responseCode = httpURLConnection.getResponseCode();
							Logger.infoWithTag(uuid, url + " - " + responseCode);
						} catch (IOException e) {
							Logger.infoWithTag(uuid, url + " - " + e.toString());
						} finally {
							if (httpURLConnection != null) {
								try {
									httpURLConnection.disconnect();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					} else {
						Logger.info("Both config and engine server are null in " + uuid);
					}
				}
				// Ends the transaction's logging only after both probes, standing in for the calls
				// that processTransaction skipped.
				Logger.info("End transaction " + TransactionLogger.this.transactionId);
				Logger.clear();
				return null;
			}
		};
		pingAction.setName("PingServer");
		pingAction.setTimeout(30000);
		instance.post(pingAction);
	}

	@Override
	public void onLocationAvailable(String transactionId) {
		boolean z;
		Logger.info("AT_DID_GEOLOCATION_AVAILABLE");
		// Follows the same order as onTransactionError: unlock and stop the client, then finish
		// the logs with NONE, which deletes this transaction's files.
		this.state.releaseLock();
		this.state.stop();
		try {
			pushLogs(ErrorCode.NONE);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
		if (this.listener != null) {
			// For an indoor client the callback is withheld unless its config allows cellular or
			// submitRetryDelay equals 1, and a null config counts as allowing it. For example,
			// allowCellular false with submitRetryDelay 0 returns without calling the listener.
			if (this.state instanceof IndoorVelveTecClient) {
				try {
					z = this.state.requestConfig.isAllowCellular();
				} catch (NullPointerException e2) {
					z = true;
					Logger.warning("Null config. Details: " + e2.getMessage());
				}
				if (!(z || this.state.submitRetryDelay == 1)) {
					return;
				}
				Logger.info("AT_PERFORM_CALLBACK_WITH_DATA");
			}
			this.listener.onLocationAvailable(transactionId);
		}
	}

	@SuppressLint({"LongLogTag"})
	protected synchronized String startTransaction(String firstValue, String secondValue, String tag, String logEndpoint, String extra, int count) {
		// If the previous transaction never reached processTransaction (status is not 1), its id
		// is removed from the active list, so its leftover files become eligible for upload and
		// pruning.
		if (!(this.status == 1 || this.transactionId == null || !this.activeTransactions.contains(this.transactionId))) {
			this.activeTransactions.remove(this.transactionId);
		}
		this.status = -1;
		// A fresh UUID is made on each call; it names both the log file and the metadata file, and
		// it is the value returned.
		this.transactionId = UUID.randomUUID().toString();
		this.sessionTag = tag;
		this.updatedUrls = null;
		this.endpoint = logEndpoint;
		// A null or empty endpoint falls back to the built-in logging service address.
		if (TextUtils.isEmpty(this.endpoint)) {
			this.endpoint = "https://logger.service.example/logs";
		}
		this.activeTransactions.add(this.transactionId);
		Logger.setFileLogging(true, this.transactionId);
		Logger.info("Start transaction " + this.transactionId);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The metadata lines, in order, are the id, the two caller values, a platform string, the
		// UTC start time, the tag, the URLs or NA, the -1, message and retry placeholders, and the
		// count, eleven lines in all. updatedUrls was just set to null, so index 6 always starts
		// as NA.
		String[] metadata = new String[]{this.transactionId, firstValue, secondValue, "Android 2.3.0", simpleDateFormat.format(Long.valueOf(System.currentTimeMillis())), this.sessionTag, this.updatedUrls == null ? "NA" : this.updatedUrls, "-1", "ERROR_MSG_N_A", "RETRY_N_A", "" + count};
		SerialDispatcher instance = SerialDispatcher.getInstance();
		Action<String> storeMetadata = new Action<String>(metadata) {
			@Override
			public Result execute() {
				if (AppContext.get() != null) {
					try {
						// Written on the dispatcher thread, so the file may not exist yet when
						// startTransaction returns.
						FileUtils.writeLines(AppContext.get(), "geocomplymetadata_" + this.params[0], this.params);
					} catch (Exception e) {
					}

					// Keep only the ten oldest finished logs.
					try {
						File[] listFiles = AppContext.get().getFilesDir().listFiles();
						TreeSet<TimestampedFile> treeSet = new TreeSet<TimestampedFile>();
						for (File file : listFiles) {
							String name = file.getName();
							if (name.contains("geocomplylog_") && !TransactionLogger.this.activeTransactions.contains(name.split("_")[1])) {
								treeSet.add(new TimestampedFile(name));
							}
						}

						// treeSet.first() is the earliest-modified log, so each pass deletes that
						// log and its metadata until ten remain; for example, 13 finished logs
						// lose their three earliest. Logs of active transactions are never counted
						// or deleted.
						while (treeSet.size() > 10) {
							File f = treeSet.first();
							String name = f.getName();
							FileUtils.delete(AppContext.get(), name);
							FileUtils.delete(AppContext.get(), name.replace("geocomplylog_", "geocomplymetadata_"));
							treeSet.remove(f);
						}
					} catch (Exception e2) {
					}

				}
				return null;
			}
		};

		storeMetadata.setName("storeMetadata@" + toString());
		instance.post(storeMetadata);
		return this.transactionId;
	}

	public void setListener(EventListener eventListener) {
		this.listener = eventListener;
	}

	@SuppressLint({"LongLogTag"})
	protected synchronized void updateUrls(String urls) {
		Logger.infoIf(false, "updateUrls(): " + urls);
		// Does nothing until storeMetadata has written this transaction's file, so a call made
		// before that action runs leaves the URLs unrecorded.
		if (!FileUtils.exists(AppContext.get(), "geocomplymetadata_" + this.transactionId)) {
			return;
		}
		this.updatedUrls = urls;
		if (AppContext.get() != null) {
			SerialDispatcher instance = SerialDispatcher.getInstance();
			Action<String> updateAction = new Action<String>(new String[]{this.transactionId, urls}) {
				@Override
				public Result execute() {
					try {
						// Targets the NA text that startTransaction writes at index 6.
						FileUtils.replaceInFile(AppContext.get(), "geocomplymetadata_" + this.params[0], "NA", this.params[1]);
					} catch (Exception e) {
					}
					return null;
				}
			};
			updateAction.setName("updateUrls@" + toString());
			instance.post(updateAction);
		}
	}

    /**
     * Log file that sorts by its stored timestamp.
     */
    private static class TimestampedFile extends File {

        public TimestampedFile(String path) {
            super(path);
        }

        @Override
		public int compareTo(File another) {
			// Orders files by the modification time FileUtils reports for each name rather than by
			// path, so the TreeSet in startTransaction runs from earliest to latest and equal
			// times compare as 0.
			long startTime1 = FileUtils.getLastModified(AppContext.get(), getName());
			long startTime2 = FileUtils.getLastModified(AppContext.get(), another.getName());
            if (startTime1 < startTime2) { 
                return -1;
			} else if (startTime1 == startTime2)
			return 0;
			return 1;
		}
    }

	public String getTransactionId() {
		return this.transactionId;
	}
}
