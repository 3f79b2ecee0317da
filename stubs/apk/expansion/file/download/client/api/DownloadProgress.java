// Stand-in for Google's Play APK expansion downloader library (play_apk_expansion/downloader_library,
// com.google.android.vending.expansion.downloader), which is served by no registry reachable here,
// under the one set of readable names that the app uses. Stands in for DownloadProgressInfo.
package apk.expansion.file.download.client.api;

/** Progress of a download: bytes done of the total, time left and speed. */
public class DownloadProgress {

    public final long overallTotal;
    public final long overallProgress;
    public final long timeRemaining;
    public final float currentSpeed;

    public DownloadProgress(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
        this.timeRemaining = timeRemaining;
        this.currentSpeed = currentSpeed;
    }
}
