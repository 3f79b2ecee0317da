package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.evtavio.elmedor.home.StartActivity;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.home.StartSetupTest;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.LoginFullscreenActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import libelmedor.ShadowUpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Update check, direct APK update and security update, with the test acting as the engine
 * (ShadowUpdateChecker's getters, _preUpdateChecksDone, _startUpdater) and a loopback HTTP server
 * serving the update definitions and a signed APK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = ShadowUpdateChecker.class)
public class UpdateJobsTest {
    /**
     * Compared with the offered versions: latest 200 with minimum 50 is optional (100 ≥ 50), and
     * minimum 150 makes it mandatory (100 < 150).
     */
    private static final int INSTALLED_VERSION = 100;
    private static File apk;
    private static String publisherKey;

    private Application app;
    private HttpServer server;
    private String definitions;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowUpdateChecker.reset();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode =
                INSTALLED_VERSION;
        // Signing is slow (keytool and jarsigner), so one APK is made per JVM and kept in statics.
        if (apk == null) {
            signApk(Files.createTempDirectory("apk").toFile());
        }
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool, not the default single thread, so the probe and the download can be served at
        // once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/update.txt", exchange -> {
            // Read on each request, so engineOffers must run before the launch that fetches the
            // file.
            byte[] body = definitions.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(apk.toPath(), out);
            } catch (IOException closedByProbe) {
                // The probe reads only the first bytes and drops the connection.
            }
        });
        server.start();
        // FileProvider keeps the roots it read for the process; a test's cache dir is its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
    }

    @After
    public void stopServerAndClearStorage() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
        StartSetupTest.clearStorage();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The engine names the definitions file and the download; the file sets latest and minimum
     * versions and a Play Store version, which a build from the direct source (assets/cds) ignores.
     */
    private void engineOffers(int latest, int minimum) {
        // For 200 and 150, the lines after the section header are *200, -150 and @android=201. The
        // Play Store version is newer than latest, so using it would change the result.
        definitions = "[PokerStars]\n*" + latest + "\n-" + minimum + "\n@android=" + (latest + 1) + "\n";
        ShadowUpdateChecker.definitions = new String[] { url("/update.txt") };
        ShadowUpdateChecker.downloads = new String[] { url("/app.apk") };
    }

    @Test
    public void optionalUpdateShowsItsToastAndGoesOnToSetup() throws Exception {
        engineOffers(200, 50);

        Activity activity = StartFlow.launch();

        assertEquals(app.getString(R.string.TXTMOB_An_optional_update_is_availabl_ELL_1),
                ShadowToast.getTextOfLatestToast());
        // An optional update does not hold the start, which goes on to login.
        assertEquals(LoginFullscreenActivity.class, activity.getClass());
    }

    @Test
    public void preUpdateChecksHoldTheStartUntilTheEngineReportsThem() throws Exception {
        ShadowUpdateChecker.preUpdateChecks = true;

        Activity activity = StartFlow.launch();
        assertEquals(StartActivity.class, activity.getClass());
        // While pre-update checks are pending, the start waits and the engine stays stopped.
        assertFalse(ElmeDorApp.getInstance().isEngineStarted());

        Method done = UpdateChecker.class.getDeclaredMethod("_preUpdateChecksDone", String.class, String.class);
        done.setAccessible(true);
        // An empty message means the checks passed.
        done.invoke(UpdateChecker.instance, "", "");
        Intent[] next = new Intent[1];
        // A one-slot array because the lambda can only capture effectively final locals; the
        // intent is saved by the same check that waits for it.
        awaitMain(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertTrue(ElmeDorApp.getInstance().isEngineStarted());
        assertEquals(LoginFullscreenActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void preUpdateCheckMessageFromTheEngineEndsTheStart() throws Exception {
        ShadowUpdateChecker.preUpdateChecks = true;
        Activity activity = StartFlow.launch();

        Method done = UpdateChecker.class.getDeclaredMethod("_preUpdateChecksDone", String.class, String.class);
        done.setAccessible(true);
        // A non-empty message is shown to the user, and dismissing it ends the start.
        done.invoke(UpdateChecker.instance, "Not available in your region", "");
        awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not available in your region", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(ElmeDorApp.getInstance().isEngineStarted());
    }

    @Test
    public void mandatoryUpdateOffersTheDirectDownloadAndARefusedSignatureRejectsIt() throws Exception {
        engineOffers(200, 150);

        StartActivity activity = (StartActivity) StartFlow.launch();
        // One check, one dialog, though the start both resumes and gets the storage permission.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof UpdateChecker.UpdateDialog).count());
        // Mandatory: exit is shown and cancel hidden; the Play Store button is hidden because this
        // build uses the direct source.
        View dialog = UpdateChecker.instance.dialog.getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mandatory).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.exit).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.android).getVisibility());
        assertFalse(ElmeDorApp.getInstance().isEngineStarted());

        dialog.findViewById(R.id.direct).performClick();
        // The fragment under this tag appears on the click and is gone once the download fails.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("_dialog_0_0_"));
        awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // No publisher key is set in this test, so the signature is refused and no install.apk is
        // left behind.
        assertEquals(app.getString(R.string.TXTMOB_There_is_a_problem_with_downlo_ELL),
                shadowOf(alert).getMessage().toString());
        assertFalse(new File(app.getExternalCacheDir(), "install.apk").exists());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("_dialog_0_0_"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void directDownloadSignedByThePublisherGoesToTheInstaller() throws Exception {
        engineOffers(200, 150);
        // The signing key's RSA modulus as a decimal string, as signApk stores it.
        ShadowUpdateChecker.publisherKey = publisherKey;

        StartActivity activity = (StartActivity) StartFlow.launch();
        UpdateChecker.instance.dialog.getView().findViewById(R.id.direct).performClick();
        Intent[] install = new Intent[1];
        awaitMain(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertInstallerGets(install[0]);
        assertEquals(url("/app.apk"),
                new String(Files.readAllBytes(new File(ElmeDorApp.getInstance().getLadnFilePath()).toPath())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityUpdateFromTheEngineDownloadsAndInstallsOnceTheAppIsVisible() throws Exception {
        ShadowUpdateChecker.publisherKey = publisherKey;
        Activity activity = StartFlow.launch();

        // The security update is only offered when the app becomes visible again, so pausing and
        // resuming is what brings up the offer.
        ElmeDorApp.getInstance()._startUpdater(url("/app.apk"));
        // The user leaves the app and comes back to it.
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("There is a security update available"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        awaitMain(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertInstallerGets(install[0]);
    }

    private void assertInstallerGets(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The FileProvider authority is the package name plus ".com.evtavio.provider", and the
        // file is under its external_cache root.
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".com.evtavio.provider/external_cache/install.apk"),
                intent.getData());
        // The installer reads the APK through the content URI, so it needs the read grant.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The whole APK was copied, byte for byte in length.
        assertEquals(apk.length(), new File(app.getExternalCacheDir(), "install.apk").length());
    }

    /** Runs the main looper while background work (checker thread, AsyncTasks) goes on. */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms puts an upper bound of about 10 s on background work.
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("still waiting after 1000 rounds");
    }

    /**
     * A jar as an APK is one: over 10 MB (what the download probe asks for), every entry signed by
     * the publisher's RSA key, made with the JDK's keytool and jarsigner.
     */
    private static void signApk(File dir) throws Exception {
        dir.deleteOnExit();
        File file = new File(dir, "app.apk");
        file.deleteOnExit();
        // STORED entries need their size and CRC before writing, so the CRC is taken over the
        // zeros first. Storing instead of deflating keeps the file above ten million bytes.
        byte[] zeros = new byte[10_000_000];
        CRC32 crc = new CRC32();
        crc.update(zeros);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file), manifest)) {
            ZipEntry resources = new ZipEntry("resources.arsc");
            resources.setMethod(ZipEntry.STORED);
            resources.setSize(zeros.length);
            resources.setCrc(crc.getValue());
            jar.putNextEntry(resources);
            jar.write(zeros);
            jar.closeEntry();
        }
        File keystore = new File(dir, "publisher.p12");
        keystore.deleteOnExit();
        String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
        // A 2048-bit RSA key valid for 3650 days, in a PKCS12 store with the same store password
        // that jarsigner and the KeyStore load use.
        run(bin + "keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                "-storepass", "publisher", "-alias", "publisher", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=Publisher", "-validity", "3650");
        run(bin + "jarsigner", "-keystore", keystore.getPath(), "-storepass", "publisher", file.getPath(), "publisher");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "publisher".toCharArray());
        }
        // Only the modulus, as a decimal string, is handed to ShadowUpdateChecker.publisherKey.
        publisherKey = ((RSAPublicKey) store.getCertificate("publisher").getPublicKey()).getModulus().toString();
        // Set last, so a failed signing leaves apk null and the next setUp tries again.
        apk = file;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is drained before waitFor so a full pipe cannot block the tool; on a non-zero
        // exit it becomes the assertion message.
        byte[] output = process.getInputStream().readAllBytes();
        assertEquals(new String(output), 0, process.waitFor());
    }
}
