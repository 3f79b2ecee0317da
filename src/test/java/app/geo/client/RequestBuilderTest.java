package app.geo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import app.root.AppContext;
import app.root.Logger;

/**
 * The request the client posts to the engine, built from collected device data, the license, the
 * configuration and what the app set on the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBuilderTest {
    private NormalVelveTecClient client;
    private DeviceRequestBuilder builder;
    private boolean collected;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        client = new NormalVelveTecClient(app);
        client.licenseValidator = LoopbackEngine.license("unused");
        client.setConfiguration(LoopbackEngine.config("url_list", "OTHER, DEVICE-7"));
        builder = client.engineRequester;
        collect();
    }

    private void collect() throws Exception {
        collected = false;
        builder.collectDeviceInfo(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                collected = msg.what == 116;
            }
        }, 0);
        LoopbackEngine.await(() -> collected);
    }

    private String build(int retry, boolean initial) {
        return builder.buildRequest("", retry, false, null, 0, initial, 44, "S-1", false, -1, "S-1", 5);
    }

    @Test
    public void initialRequestCarriesTimeoutPlusOneAndNoSequence() throws Exception {
        client.setGeolocationReason("POKER");
        client.setUserPhone("");

        String initial = build(0, true);
        String later = build(0, false);

        assertEquals("45", LoopbackEngine.element(initial, "initial_req").getTextContent());
        assertFalse(LoopbackEngine.element(initial, "session_id").hasAttribute("seq"));
        assertNull(LoopbackEngine.element(later, "initial_req"));
        assertEquals("5", LoopbackEngine.attribute(later, "session_id", "seq"));
        assertEquals("45", LoopbackEngine.element(later, "geolocation_timeout").getTextContent());
        assertEquals("AKEY-1", LoopbackEngine.element(later, "akey").getTextContent());
        assertEquals("TOKEN-1", LoopbackEngine.element(later, "token").getTextContent());
        assertEquals("POKER", LoopbackEngine.element(later, "reason").getTextContent());
        assertNull(LoopbackEngine.element(later, "phone"));
    }

    @Test
    public void ipErrorOfServerCommunicationIsSentAs203AndPinningLeavesTheIpOut() throws Exception {
        builder.setIpStatus(ErrorCode.SERVER_COMMUNICATION.getCode(), "");
        assertEquals("203", LoopbackEngine.attribute(build(0, false), "ip", "err"));

        builder.setIpStatus(ErrorCode.NETWORK_CONNECTION.getCode(), "");
        assertEquals("602", LoopbackEngine.attribute(build(0, false), "ip", "err"));

        client.setConfiguration(LoopbackEngine.config("pinning_enabled", "1"));
        assertNull(LoopbackEngine.element(build(0, false), "ip"));
    }

    @Test
    public void listedDeviceSendsItsLogGzippedOnFirstAttemptAndPlainOnRetries() throws Exception {
        Logger.info("marker-4711");

        String first = build(0, false);
        String retry = build(1, false);

        byte[] gzipped = Base64.decode(LoopbackEngine.element(first, "sys_log").getTextContent(), Base64.NO_WRAP);
        String log = new String(new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(log.contains("marker-4711"));
        assertNull(LoopbackEngine.element(first, "log"));
        assertNull(LoopbackEngine.element(retry, "sys_log"));
        assertTrue(LoopbackEngine.element(retry, "log").getTextContent().contains("marker-4711"));
    }

    @Test
    public void rootScanKeepsAFoundProcessesWholeFirstLineAndOnlyInstalledConfiguredNames() throws Exception {
        PackageInfo rooter = new PackageInfo();
        rooter.packageName = "com.example.rooter";
        rooter.applicationInfo = new ApplicationInfo();
        rooter.applicationInfo.packageName = rooter.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rooter);
        client.setConfiguration(LoopbackEngine.config("device_id", "uname", "country", "com.example.rooter, com.example.absent"));

        collect();

        assertEquals("Linux", builder.systemInfo.rootedInfo.get("9")[1].split("/")[0]);
        assertEquals("com.example.rooter", builder.systemInfo.rootedInfo.get("11")[0]);
    }
}
