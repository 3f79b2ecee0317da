package app.root;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: every line goes to logcat and to an in-memory text that requests carry, and,
 * while file logging is on, to the transaction's "geocomplylog_" file in the private files
 * directory.
 */
public final class Logger {
    private static final String TAG = "VelveTec";
    private static final String FILE_PREFIX = "geocomplylog_";
    /**
     * This text is shared by all threads. Every read and write goes through a synchronized method.
     */
    private static final StringBuilder text = new StringBuilder();
    private static boolean fileLogging = false;
    private static String fileId = null;

    private Logger() {
    }

    public static void info(String message) {
        log(Log.INFO, "INFO", message, fileId);
    }

    public static void warning(String message) {
        log(Log.WARN, "WARNING", message, fileId);
    }

    public static void error(String message) {
        log(Log.ERROR, "ERROR", message, fileId);
    }

    public static void exception(String message) {
        log(Log.ERROR, "EXCEPTION", message, fileId);
    }

    public static void critical(String message) {
        log(Log.ERROR, "CRITICAL", message, fileId);
    }

    /**
     * "{n}" in the pattern is replaced by the n-th argument: "Code {0}" with 5 gives "Code 5".
     * Apostrophes stay as they are.
     */
    public static void infoArgs(String pattern, Object... args) {
        info(format(pattern, args));
    }

    public static void exceptionArgs(String pattern, Object... args) {
        exception(format(pattern, args));
    }

    /**
     * Logs "tag: message" as a warning; no placeholders are replaced.
     */
    public static void warningArgs(String tag, String message) {
        warning(tag + ": " + message);
    }

    public static void infoIf(boolean condition, String message) {
        if (condition) {
            info(message);
        }
    }

    /**
     * The line is written to the log file of the transaction named by tag, whichever file is
     * current.
     */
    public static void infoWithTag(String tag, String message) {
        log(Log.INFO, "INFO", message, tag);
    }

    /**
     * Turns file logging on or off; lines then go to the file of the given transaction id.
     */
    public static synchronized void setFileLogging(boolean enabled, String id) {
        fileLogging = enabled;
        // A null id stops file output even when enabled is set, because log() writes only with an
        // id.
        fileId = id;
    }

    /**
     * Empties the in-memory text and ends file logging of the current transaction.
     */
    public static synchronized void clear() {
        // Log files already written are kept; only the in-memory text is emptied.
        text.setLength(0);
        fileLogging = false;
        fileId = null;
    }

    public static synchronized String getLogText() {
        return text.toString();
    }

    private static String format(String pattern, Object... args) {
        String text = pattern;
        // Placeholders are replaced in index order. One without a matching argument stays as
        // written, e.g. "{2}" with two arguments.
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    private static synchronized void log(int priority, String level, String message, String id) {
        // Logcat gets the message without a timestamp. String.valueOf turns a null message into
        // "null", which Log.println would reject.
        Log.println(priority, TAG, String.valueOf(message));
        // The formatter is local to this call, so it is never shared between threads. Times are in
        // the device's local zone.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + " " + message;
        // The text grows with every line until clear() empties it.
        text.append(line).append('\n');
        Context context = AppContext.getContext();
        // Without a context the line still reaches logcat and the in-memory text.
        if (fileLogging && id != null && context != null) {
            // The file is opened in append mode and closed again for every line. A write failure
            // is reported only to logcat, never through log() itself.
            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_PREFIX + id), true)) {
                writer.write(line);
                writer.write('\n');
            } catch (Exception e) {
                Log.w(TAG, "Can not write the log file. Details: " + e.getMessage());
            }
        }
    }
}
