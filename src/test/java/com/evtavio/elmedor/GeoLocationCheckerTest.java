package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evtavio.elmedor.home.StartFlow;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The engine's _geoLocate round: the checker made by the program once location is allowed runs the
 * geolocation client against a loopback server, and the outcome reaches the engine's natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = {GeoLocationCheckerTest.Engine.class, GeoLocationCheckerTest.DecryptedLicence.class})
public class GeoLocationCheckerTest {

    /** The engine's side of GeoLocationChecker: records what reaches it. */
    @Implements(GeoLocationChecker.class)
    public static class Engine {
        /**
         * Shadow state is static, so setUp clears it before each test.
         */
        static final List<String> data = new ArrayList<>();
        static final List<Integer> errors = new ArrayList<>();
        static int messages;

        @Implementation
        protected void sendLocationDataToServer(String locationData) {
            data.add(locationData);
        }

        @Implementation
        protected void sendLocationErrorToServer(int errCode, String description) {
            errors.add(errCode);
        }

        @Implementation
        protected void showLocationMessage() {
            messages++;
        }
    }

    /** The licence keys are hidden strings not in the tree: the engine's licence is given decrypted. */
    @Implements(className = "app.geo.client.LicenseParser")
    public static class DecryptedLicence {
        /**
         * The real parser this shadow stands beside; returning its license field unchanged lets
         * the XML built by licence() be read as is.
         */
        @RealObject
        private Object parser;

        @Implementation
        protected String decryptLicense() throws Exception {
            Field license = parser.getClass().getDeclaredField("license");
            license.setAccessible(true);
            return (String) license.get(parser);
        }
    }

    // Filled by the test thread and drained by the server's thread, so both sides lock it.
    private final Deque<Object[]> answers = new ArrayDeque<>();
    private HttpServer server;
    private String url;
    private GeoLocationChecker checker;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        Engine.data.clear();
        Engine.errors.clear();
        Engine.messages = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            Object[] answer;
            synchronized (answers) {
                // Once the queued answers run out, every further request gets 500 with an empty
                // body.
                answer = answers.isEmpty() ? new Object[] {500, ""} : answers.poll();
            }
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, meaning no body at all.
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/geo";
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        // As the program starts it: after the start, the checker asks for location, the user
        // allows it, and the granted permission creates the geolocation client.
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        Activity activity = StartFlow.launch();
        ElmeDorApp.getInstance().startGeoLocationChecker();
        // The checker asks for location with request code 126, and the result below is delivered
        // with the same code.
        assertEquals(126, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The permission is granted in the shadow application first, so the result and the granted
        // state agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(126, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Set only once the grant has created the geolocation client.
        checker = ElmeDorApp.getInstance().geoChecker;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // Fields alternate name and value; an unpaired trailing name is dropped. For example,
    // answer(200, "retry_count", "1") queues <response><retry_count>1</retry_count></response>.
    private void answer(int status, String... fields) {
        StringBuilder xml = new StringBuilder("<response>");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            xml.append('<').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(fields[i]).append('>');
        }
        synchronized (answers) {
            answers.add(new Object[] {status, xml.append("</response>").toString()});
        }
    }

    private String licence() {
        // Both the host and the log endpoint point at the loopback server, so every request the
        // client makes is answered from the queue.
        return "<license v=\"2\"><akey>AKEY-1</akey><host timeout=\"5\">" + url
                + "</host><https_ca>CA</https_ca><token>TOKEN-1</token><log_endpoint>" + url
                + "</log_endpoint></license>";
    }

    /** Runs the main looper, with the device reporting a GPS fix, until the engine hears back. */
    private void awaitEngine() throws Exception {
        // At most 2000 rounds, each advancing the looper by 100 ms and sleeping 10 ms.
        for (int round = 0; Engine.data.isEmpty() && Engine.errors.isEmpty(); round++) {
            assertTrue("no answer reached the engine", round < 2000);
            // The device's clock moves on, so each fix is a new one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A fix is reported on rounds 5, 15, 25 and so on.
            if (round % 10 == 5) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(51.5);
                fix.setLongitude(-0.12);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                shadowOf(locations).simulateLocation(fix);
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void geoLocateSendsTheServersGeolocationDataToTheEngine() throws Exception {
        // Answers are taken in the order requests arrive: first the retry count, then the result.
        answer(200, "retry_count", "1");
        answer(200, "error_code", "0", "geolocation_data", "GEO-DATA");

        // 0 only means the round started; the outcome reaches the engine later.
        assertEquals(0, checker._geoLocate(url, licence(), "POKER", "+44700900000"));
        awaitEngine();

        assertEquals(List.of("GEO-DATA"), Engine.data);
        assertEquals("GEO-DATA", checker.locationData);
        assertTrue(Engine.errors.isEmpty());
    }

    @Test
    public void withProvidersOffTheCheckWaitsThenARefusingServerEndsInTheClientsErrorCode() throws Exception {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        assertEquals(0, checker._geoLocate(url, licence(), "POKER", ""));
        // With both providers off, the user gets the location message once and nothing is sent to
        // the engine.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.messages);
        assertTrue(Engine.data.isEmpty() && Engine.errors.isEmpty());

        // The user turns GPS on: the waiting check runs, and the server refuses the licence.
        // (An unreachable server is not used here: that path pings outside hosts.)
        answer(200, "retry_count", "1");
        answer(200, "error_code", "13", "error_message", "License expired");
        // Enabling GPS is what sets the waiting check running.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        awaitEngine();

        // The server's error_code arrives at the engine as the client's code for an expired
        // licence.
        assertEquals(List.of(app.geo.client.ErrorCode.LICENSE_EXPIRED.getCode()), Engine.errors);
        assertTrue(Engine.data.isEmpty());
    }
}
