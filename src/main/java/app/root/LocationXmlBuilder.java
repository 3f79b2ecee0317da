package app.root;

import android.location.Location;
import android.text.TextUtils;

import app.location.scan.CellRecord;
import app.location.scan.WifiRecord;
import app.location.scan.GpsLocation;
import c.d.location.FixSortedSet;
import c.d.location.LocationFix;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Writes the location part of a geolocation request and reads the engine's answer.
 */
public class LocationXmlBuilder {
    /**
     * Set by the USB state receiver once a connected state was seen.
     */
    public static boolean usbConnected = false;

    /**
     * An element holding the text; a null text leaves the element empty.
     */
    public static Element createTextElement(Document document, String name, String text) {
        Element element = document.createElement(name);
        if (text != null) {
            element.appendChild(document.createTextNode(text));
        }
        return element;
    }

    public static String joinWithCommas(List<String> items) {
        return items == null ? "" : TextUtils.join(",", items);
    }

    /**
     * The engine answers with one XML element whose child elements are the fields, e.g.
     * &lt;response&gt;&lt;error_code&gt;0&lt;/error_code&gt;&lt;geolocation_data&gt;...&lt;/geolocation_data&gt;&lt;/response&gt;.
     * Each child's name maps to its trimmed text; a repeated name keeps the last value.
     */
    public HashMap<String, String> parseServerResponse(InputStream stream) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parsers without this feature keep their defaults
        }
        Document document = factory.newDocumentBuilder().parse(stream);
        HashMap<String, String> fields = new HashMap<>();
        NodeList children = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                fields.put(child.getNodeName(), child.getTextContent().trim());
            }
        }
        return fields;
    }

    /**
     * Appends the "location" element: the best fix of every provider, the cached fixes when
     * lookback is on, the GNSS fix once stamped, cell towers, Wi-Fi access points, the timings and
     * the USB/ADB state. Fixes less accurate than minAccuracy (when above 0) are left out, and so
     * are mocked fixes unless mocking is allowed.
     */
    public void appendLocationData(Document document, Element root, Map<String, Location> locations,
            Map<String, FixSortedSet> scanResults, GpsLocation gps, String key, Map<String, Map<String, Object>> timings,
            String engineOption, List<NetConnections.Connection> hosts, int minAccuracy, boolean silent, long cacheElapse,
            boolean hasDelay, boolean hasLookback, List<CellRecord> cellTowers, boolean collecting, int sequence,
            boolean sendLogs, String sysTime, boolean mockAllowed) {
        Element location = document.createElement("location");
        location.setAttribute("key", key == null ? "" : key);
        location.setAttribute("seq", String.valueOf(sequence));
        location.setAttribute("engine", engineOption == null ? "" : engineOption);
        location.setAttribute("silent", silent ? "1" : "0");

        Element fixes = document.createElement("fixes");
        if (scanResults != null) {
            for (Map.Entry<String, FixSortedSet> entry : scanResults.entrySet()) {
                FixSortedSet set = entry.getValue();
                if (set == null || set.isEmpty()) {
                    continue;
                }
                LocationFix best = set.getBestFix();
                if (accepted(best.getLocation(), minAccuracy, mockAllowed)) {
                    Element fix = fixElement(document, "fix", best.getLocation());
                    fix.setAttribute("provider", entry.getKey());
                    if (hasDelay) {
                        fix.setAttribute("delay", String.valueOf(best.getTime()));
                    }
                    if (best.getSource() != null) {
                        fix.setAttribute("source", best.getSource());
                        fix.setAttribute("label", best.getLabel());
                        fix.setAttribute("rank", String.valueOf(best.getRank()));
                    }
                    fixes.appendChild(fix);
                }
            }
        }
        location.appendChild(fixes);

        if (hasLookback && locations != null) {
            Element cached = document.createElement("cached");
            for (Map.Entry<String, Location> entry : locations.entrySet()) {
                if (accepted(entry.getValue(), minAccuracy, mockAllowed)) {
                    Element fix = fixElement(document, "fix", entry.getValue());
                    fix.setAttribute("provider", entry.getKey());
                    cached.appendChild(fix);
                }
            }
            location.appendChild(cached);
        }

        if (gps != null && gps.isStamped()) {
            Element gnss = fixElement(document, "gps", gps);
            gnss.setAttribute("utc", String.valueOf(gps.getUtcTime()));
            location.appendChild(gnss);
        }

        if (cellTowers != null) {
            Element cells = document.createElement("cell_towers");
            for (CellRecord record : cellTowers) {
                Element cell = document.createElement("cell");
                cell.setAttribute("cid", String.valueOf(record.getCid()));
                cell.setAttribute("lac", String.valueOf(record.getLac()));
                cell.setAttribute("mcc", record.hasMcc() ? String.valueOf(record.getMcc()) : "");
                cell.setAttribute("mnc", record.hasMnc() ? String.valueOf(record.getMnc()) : "");
                cell.setAttribute("signal", record.hasSignal() ? String.valueOf(record.getSignalStrength()) : "");
                cells.appendChild(cell);
            }
            location.appendChild(cells);
        }

        // Access points are read from the last Wi-Fi scan; cache_elapse is how long that scan took
        // (-1 when unknown) and collecting tells whether device data was being gathered meanwhile.
        Element wifi = document.createElement("wifi_aps");
        wifi.setAttribute("cache_elapse", String.valueOf(cacheElapse));
        wifi.setAttribute("collecting", collecting ? "1" : "0");
        List<WifiRecord> aps = null;
        try {
            aps = com.pellatec.root.DeviceInfo.getWifiScanResults();
        } catch (Exception e) {
            Logger.warning("Can not read Wi-Fi scan results. Details: " + e.getMessage());
        }
        if (aps != null) {
            for (WifiRecord ap : aps) {
                Element element = createTextElement(document, "ap", ap.getText());
                element.setAttribute("bssid", ap.getLabel());
                element.setAttribute("rssi", String.valueOf(ap.getId()));
                element.setAttribute("freq", String.valueOf(ap.getCode()));
                element.setAttribute("age", String.valueOf(ap.getTimestamp()));
                wifi.appendChild(element);
            }
        }
        location.appendChild(wifi);

        Element times = document.createElement("timings");
        if (timings != null) {
            for (Map<String, Object> event : timings.values()) {
                if (event == null) {
                    continue;
                }
                Element timing = document.createElement("timing");
                for (Map.Entry<String, Object> field : event.entrySet()) {
                    timing.setAttribute(field.getKey(), String.valueOf(field.getValue()));
                }
                times.appendChild(timing);
            }
        }
        location.appendChild(times);

        Element usb = document.createElement("usb");
        usb.setAttribute("connected", usbConnected ? "1" : "0");
        try {
            usb.setAttribute("adb", com.pellatec.root.DeviceInfo.isAdbEnabled() ? "1" : "0");
            usb.setAttribute("adb_tcp", hosts != null
                    && com.pellatec.root.DeviceInfo.isAdbProcessRunning(hosts, com.pellatec.root.DeviceInfo.getAdbTcpPort()) ? "1" : "0");
        } catch (Exception e) {
            Logger.warning("Can not read the ADB state. Details: " + e.getMessage());
        }
        location.appendChild(usb);

        if (sendLogs && sysTime != null) {
            location.appendChild(createTextElement(document, "sys_time", sysTime));
        }
        root.appendChild(location);
    }

    private static boolean accepted(Location location, int minAccuracy, boolean mockAllowed) {
        if (location == null) {
            return false;
        }
        if (minAccuracy > 0 && location.getAccuracy() > minAccuracy) {
            return false;
        }
        return mockAllowed || !location.isFromMockProvider();
    }

    private static Element fixElement(Document document, String name, Location location) {
        Element fix = document.createElement(name);
        fix.setAttribute("lat", String.valueOf(location.getLatitude()));
        fix.setAttribute("lon", String.valueOf(location.getLongitude()));
        fix.setAttribute("acc", String.valueOf(location.getAccuracy()));
        fix.setAttribute("alt", String.valueOf(location.getAltitude()));
        fix.setAttribute("time", String.valueOf(location.getTime()));
        return fix;
    }
}
