package app.geo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.root.AppContext;

/**
 * A submit of the (indoor) client to the loopback engine: how engine answers map to error codes,
 * and which failures are sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineRetryTest implements EventListener {
    private LoopbackEngine engine;
    private IndoorVelveTecClient client;
    private ErrorCode error;
    private String message;
    private String data;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.set(app);
        engine = new LoopbackEngine();
        client = new IndoorVelveTecClient();
        client.licenseValidator = LoopbackEngine.license("unused");
        client.setEngineUrl(engine.url());
        client.setConfiguration(LoopbackEngine.config("retry_count", "3"));
        client.sendConfigLoad();
        client.initTimings();
        client.callbackHandler = new LocationClientBase.CallbackHandler(this);
    }

    @After
    public void tearDown() {
        engine.stop();
    }

    @Override
    public void onTransactionError(ErrorCode errorCode, String message) {
        this.error = errorCode;
        this.message = message;
    }

    @Override
    public void onLocationAvailable(String geolocationData) {
        this.data = geolocationData;
    }

    @Test
    public void transportFailureAndBusyEngineAreSentAgainUntilData() throws Exception {
        engine.answer(503)
                .answer(200, "error_code", "15", "error_code_retry_time", "0")
                .answer(200, "error_code", "0", "geolocation_data", "GEO-DATA", "geolocate_in", "0");

        client.submitToEngine(0);
        LoopbackEngine.await(() -> data != null || error != null);

        assertEquals("GEO-DATA", data);
        assertNull(error);
        assertEquals(3, engine.requests());
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i), LoopbackEngine.attribute(engine.bodies.get(i), "session_id", "retry"));
        }
    }

    @Test
    public void lastTransportFailureEndsWithServerCommunicationAndDropsTheConfiguration() throws Exception {
        engine.answer(503).answer(503).answer(503);

        client.submitToEngine(0);
        LoopbackEngine.await(() -> error != null);

        assertEquals(ErrorCode.SERVER_COMMUNICATION, error);
        assertEquals("Server is unreachable", message);
        assertEquals(3, engine.requests());
        assertNull(client.requestConfig);
    }

    @Test
    public void engineErrorIsMappedAndKeepsTheEngineMessage() throws Exception {
        engine.answer(200, "error_code", "13", "error_message", "License expired on 2020-01-01", "geolocation_data", "GEO-DATA");

        client.submitToEngine(0);
        LoopbackEngine.await(() -> error != null || data != null);

        assertEquals(ErrorCode.LICENSE_EXPIRED, error);
        assertEquals("License expired on 2020-01-01", message);
        assertEquals(1, engine.requests());
    }

    @Test
    public void repeatingRoundsSkipTheSessionWorkOnlyForTheIBeaconOnlyRoundAboutToRun() {
        client.setConfiguration(LoopbackEngine.config("single_shot", "false", "indoor_enabled", "true",
                "scan_mode", "1", "beacon_interval", "20000"));
        client.hasIndoorBeacons = true;
        client.nextDataType = 2;            // a full round has just been answered
        client.geolocateIntervalMs = 60000; // longer than the beacon interval: iBeacon only next

        client.scheduleNextScan();
        assertEquals(1, client.nextDataType);
        assertTrue(client.skipScan);

        client.geolocateIntervalMs = 20000; // fits one beacon interval: a full round next
        client.scheduleNextScan();
        assertEquals(2, client.nextDataType);
        assertFalse(client.skipScan);
    }
}
