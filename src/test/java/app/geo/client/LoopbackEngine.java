package app.geo.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Loopback stand-in of the geolocation server for tests: answers each POST with the next queued
 * status and body (an XML element with one child per field, as the client's parser reads it) and
 * keeps the bodies and content types it received.
 */
final class LoopbackEngine {
    final List<String> bodies = new ArrayList<>();
    final List<String> contentTypes = new ArrayList<>();
    private final Deque<Object[]> answers = new ArrayDeque<>();
    private final HttpServer server;

    LoopbackEngine() throws Exception {
        // Port 0 takes any free port; url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Object[] answer;
            // Inside the lambda, this is the engine, so this lock is the one answer() and
            // requests() hold.
            synchronized (this) {
                bodies.add(body.toString(StandardCharsets.UTF_8));
                contentTypes.add(exchange.getRequestHeaders().getFirst("Content-Type"));
                // With no answer queued the request gets 500 and an empty body, so a test that
                // sends too many still gets a failure reply.
                answer = answers.isEmpty() ? new Object[]{500, ""} : answers.poll();
            }
            byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // -1 sends no body; 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/engine";
    }

    synchronized LoopbackEngine answer(int status, String... fields) {
        StringBuilder xml = new StringBuilder("<response>");
        // Fields go in name-value pairs; an odd last name is dropped, and values go in without XML
        // escaping.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            xml.append('<').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(fields[i]).append('>');
        }
        // Only a 200 answer carries the XML, e.g. answer(200, "a", "1") gives
        // "<response><a>1</a></response>"; any other status has an empty body.
        answers.add(new Object[]{status, status == 200 ? xml.append("</response>").toString() : ""});
        return this;
    }

    /**
     * Counts every request received, those answered with the default 500 included.
     */
    synchronized int requests() {
        return bodies.size();
    }

    /**
     * A license as LicenseParser reads it once decrypted (the decryption keys are hidden strings).
     */
    static LicenseParser license(final String host) {
        LicenseParser license = new LicenseParser() {
            @Override
            protected String decryptLicense() {
                // The tests read back AKEY-1, TOKEN-1 and the host timeout of 45 from this
                // license.
                return "<license v=\"2\"><akey>AKEY-1</akey><host timeout=\"45\">" + host
                        + "</host><https_ca>CA</https_ca><token>TOKEN-1</token></license>";
            }
        };
        // Any text will do: the overridden decryptLicense never reads it.
        license.setLicense("encrypted");
        return license;
    }

    /**
     * A configuration answer with the given settings, read by the client's configuration parser.
     */
    static SessionConfig config(String... settings) {
        Map<String, String> fields = new HashMap<>();
        // Same pairing as answer(): an odd last name is dropped.
        for (int i = 0; i + 1 < settings.length; i += 2) {
            fields.put(settings[i], settings[i + 1]);
        }
        return ConfigRequester.toConfig(fields);
    }

    /**
     * Attribute of the first element with that name in a request body; null without the element.
     */
    static String attribute(String xml, String element, String name) throws Exception {
        Element e = element(xml, element);
        return e == null ? null : e.getAttribute(name);
    }

    static Element element(String xml, String name) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // item(0) is null when no element has that name, and the cast keeps it null.
        return (Element) document.getElementsByTagName(name).item(0);
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition holds; background tasks post to it.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs what background tasks posted to the main looper; the short sleep gives
            // them time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
