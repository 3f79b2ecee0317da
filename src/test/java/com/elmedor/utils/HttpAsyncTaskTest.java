package com.elmedor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The engine's fire-and-forget POST: the server's status, or the failure, goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HttpAsyncTaskTest.Engine.class)
public class HttpAsyncTaskTest {

    /** The engine's side: records each logged response. */
    @Implements(HttpAsyncTask.class)
    public static class Engine extends ShadowPausedAsyncTask<Void, Void, HttpAsyncTask.HttpResult> {
        /**
         * Static and never cleared, so it outlives each task; awaitResponse removes the entry it
         * returns, leaving the next await to see only the next response.
         */
        static final List<String> responses = new ArrayList<>();

        @Implementation
        protected void logResponse(String host, int statusCode, String statusMessage) {
            responses.add(host + " " + statusCode + " " + statusMessage);
        }
    }

    /**
     * The task works on a background thread and its result is delivered on the main looper, so
     * each round idles that looper. At most 500 rounds of 10 ms sleep (about 5 s) pass before
     * failing.
     */
    private static String awaitResponse() throws Exception {
        for (int round = 0; Engine.responses.isEmpty(); round++) {
            assertTrue("no response reached the engine", round < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return Engine.responses.remove(0);
    }

    @Test
    public void postReachesTheServerAndItsStatusOrFailureReachesTheEngine() throws Exception {
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back below; backlog 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        server.start();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        try {
            HttpAsyncTask._createAndExecute("http://" + host + ":" + server.getAddress().getPort() + "/track",
                    "event=login&id=7", "application/x-www-form-urlencoded");
            assertEquals(host + " 202 Accepted", awaitResponse());
            assertEquals(List.of("POST application/x-www-form-urlencoded event=login&id=7"), received);
        } finally {
            server.stop(0);
        }

        // The socket is opened only to learn a free port and is closed at once, so nothing listens
        // there and the POST fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpAsyncTask._createAndExecute("http://" + host + ":" + closedPort + "/track", "x", "text/plain");
        // A failed connection reaches the engine as status 0, followed by the failure's message.
        assertTrue(awaitResponse().startsWith(host + " 0 "));
    }
}
