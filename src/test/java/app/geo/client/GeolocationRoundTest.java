package app.geo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * One request of the client as the app starts it: configuration, location scan, device data,
 * the engine exchange and the listener, against the loopback engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeolocationRoundTest implements EventListener {
    private LoopbackEngine engine;
    private ErrorCode error;
    private String data;

    @Before
    public void setUp() throws Exception {
        engine = new LoopbackEngine();
    }

    @After
    public void tearDown() {
        engine.stop();
    }

    @Override
    public void onTransactionError(ErrorCode errorCode, String message) {
        error = errorCode;
    }

    @Override
    public void onLocationAvailable(String geolocationData) {
        data = geolocationData;
    }

    @Test
    public void requestRunsFromConfigurationToGeolocationData() throws Exception {
        // The first answer serves the configuration request, the second the geolocation request;
        // exactly two requests are expected.
        engine.answer(200, "retry_count", "2", "send_logs", "1", "window_size", "200", "max_size", "30000")
                .answer(200, "error_code", "0", "geolocation_data", "GEO-DATA");
        NormalVelveTecClient client = new NormalVelveTecClient(RuntimeEnvironment.getApplication());
        // The license host points at the loopback engine as well.
        client.licenseValidator = LoopbackEngine.license(engine.url());
        client.setEngineUrl(engine.url());
        client.setGeolocationReason("POKER");
        client.setEventListener(this);

        client.requestGeolocation();
        // Waits until the geolocation.start timing has a timestamp before the fix is fed in.
        LoopbackEngine.await(() -> !"".equals(client.getTimings().get("geolocation.start").get("ts")));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(9.25);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LoopbackEngine.await(() -> data != null || error != null);

        assertNull(error);
        assertEquals("GEO-DATA", data);
        assertEquals(2, engine.requests());
        // The first body is the configuration request and carries the license akey.
        assertEquals("AKEY-1", LoopbackEngine.element(engine.bodies.get(0), "akey").getTextContent());
        String request = engine.bodies.get(1);
        assertEquals("POKER", LoopbackEngine.element(request, "reason").getTextContent());
        // The id attribute of session_id is the client's key.
        assertEquals(client.getKey(), LoopbackEngine.attribute(request, "session_id", "id"));
        assertTrue(request.contains("<custom_field id=\"location_services\">"));
        assertEquals("47.5", LoopbackEngine.attribute(request, "fix", "lat"));
        // The fix's provider name reaches the request as given.
        assertEquals("gps", LoopbackEngine.attribute(request, "fix", "provider"));
    }
}
