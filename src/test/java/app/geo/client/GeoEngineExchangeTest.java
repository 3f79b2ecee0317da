package app.geo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import app.root.AppContext;
import c.d.engine.GeoEngineClient;

/**
 * The engine exchange as GeoEngineClient runs it: the request posted to the (loopback) engine and
 * the answer handed to the client's handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoEngineExchangeTest {
    private LoopbackEngine engine;
    private Message received;

    @Before
    public void setUp() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        engine = new LoopbackEngine();
    }

    @After
    public void tearDown() {
        engine.stop();
    }

    private HashMap<String, String> exchange() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the message once handleMessage returns.
                received = Message.obtain(msg);
            }
        };
        GeoEngineClient client = new GeoEngineClient(handler, null);
        client.setUrl(engine.url());
        // The body is posted as given; answerFieldsReachTheHandler checks that it arrives
        // unchanged.
        client.sendRequest("<data cache_elapse=\"-1\"/>", false);
        LoopbackEngine.await(() -> received != null);
        // Success and failure both come with what 100; arg1 holds the error code, obj the fields
        // or null on failure.
        assertEquals(100, received.what);
        @SuppressWarnings("unchecked")
        HashMap<String, String> answer = (HashMap<String, String>) received.obj;
        return answer;
    }

    @Test
    public void answerFieldsReachTheHandler() throws Exception {
        // The spaces around 60 check that field values are trimmed.
        engine.answer(200, "error_code", "0", "geolocation_data", "GEO-DATA", "geolocate_in", " 60 ");

        HashMap<String, String> answer = exchange();

        assertEquals(0, received.arg1);
        assertEquals("0", answer.get("error_code"));
        assertEquals("GEO-DATA", answer.get("geolocation_data"));
        assertEquals("60", answer.get("geolocate_in"));
        // request_type is added by the client; the engine never sends it.
        assertEquals("send_data", answer.get("request_type"));
        assertEquals("<data cache_elapse=\"-1\"/>", engine.bodies.get(0));
        assertEquals("text/xml;charset=UTF-8", engine.contentTypes.get(0));
    }

    @Test
    public void noClientAnswerAsksForNewKeys() throws Exception {
        engine.answer(200, "error_code", "1", "error_message", "no_client");

        // A no_client error turns the request type into new_keys.
        assertEquals("new_keys", exchange().get("request_type"));
    }

    @Test
    public void httpErrorIsAServerCommunicationFailure() throws Exception {
        engine.answer(503);

        assertNull(exchange());
        assertEquals(ErrorCode.SERVER_COMMUNICATION.getCode(), received.arg1);
    }

    @Test
    public void answerWithoutErrorCodeIsAServerCommunicationFailure() throws Exception {
        // A 200 answer without error_code is treated like an HTTP error.
        engine.answer(200, "geolocation_data", "GEO-DATA");

        assertNull(exchange());
        assertEquals(ErrorCode.SERVER_COMMUNICATION.getCode(), received.arg1);
    }
}
