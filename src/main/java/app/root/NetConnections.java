/*
 * Reads the kernel socket tables /proc/net/tcp, tcp6, udp and udp6 and turns each row whose state
 * matches a filter into a Connection tagged with the owning app's process name. getConnections
 * first builds a uid-to-app map from the PackageManager. It then splits each row of each table
 * into whitespace tokens and decodes the little-endian hex address and port fields through
 * parseIpBytes, parsePort and the byte-swap helpers. ipToString then formats the decoded addresses
 * as text. Rows that fail to parse are skipped, and rows whose endpoint and process text hashes to
 * an already seen value are dropped; the list keeps table order, then row order.
 */
package app.root;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetConnections {
    /**
     * One installed package's process name and display label, grouped per uid by buildUidAppMap.
     */
    private static class AppEntry {
        public String processName;
        public String label;
    }

    /**
     * Used for the uid column; a non-numeric token gives the default, so the uid lookup in
     * getConnections finds nothing for it.
     */
    private static int parseIntOrDefault(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static class Connection {
        /**
         * Holds the raw two-digit hex state code from the table, not the name from stateName.
         */
        private String state = "07"; // CLOSED
        private byte[] localIpBytes;
        private int localPort = -1; // 1 - 65535
        private String localAddress; // e.g. 192.168.0.43

        private byte[] remoteIpBytes;
        /**
         * Stays -1 when setRemoteEndpoint is never called, so getRemoteEndpoint then yields
         * "null:-1".
         */
        private int remotePort = -1;
        private String remoteAddress;

        private String processName;

        public Connection(String protocol, String ipVersion, String state, byte[] localIpBytes, int localPort, int uid, String processName, String label) throws UnknownHostException {
            stateName(this.state);
            this.processName = processName;

            this.state = state;
            stateName(this.state);
            this.localPort = localPort;
            this.localIpBytes = localIpBytes;
            // parseIpBytes returns null for a field that is neither 8 nor 32 hex characters, and
            // ipToString then throws UnknownHostException, so such a row never becomes a
            // Connection.
            localAddress = ipToString(localIpBytes);
        }

        public String getRemoteAddress() {
            return remoteAddress;
        }

        public void setRemoteEndpoint(byte[] remoteIpBytes, int remotePort) throws UnknownHostException {
            this.remotePort = remotePort;
            this.remoteIpBytes = remoteIpBytes;
            this.remoteAddress = ipToString(remoteIpBytes);
        }

        public String getProcessName() {
            return processName;
        }

        public String getLocalEndpoint() {
            return localAddress + ":" + localPort;
        }

        public String getRemoteEndpoint() {
            return remoteAddress + ":" + remotePort;
        }

        public boolean hasRemoteEndpoint() {
            // Only CLOSED ("07") and LISTEN ("0A") rows, compared case-insensitively, are treated
            // as having no peer worth decoding.
            return !state.equalsIgnoreCase("07") && !state.equalsIgnoreCase("0A");
        }
    }

    /**
     * filterState is a two-digit hex state code such as "01" or "0A"; the value "00" matches every
     * row.
     */
    public static List<Connection> getConnections(Context context, String filterState) {
        final String PATTERN_PROC_LINE = "\\s+";
        // i.e. "  sl   local address         remote address        st   tx_queue rx_queue ..."
        final String PATTERN_PROC_FIRST_LINE = "sl";

        List<Connection> connList = new LinkedList<>();
        // Detect duplicate
        Set<Integer> filter = new HashSet<>();
        // Each entry is protocol, IP version and the table path; all four tables are read in this
        // order.
        String[][] params = {
                {"tcp", "IPv4", "/proc/net/tcp"},
                {"tcp", "IPv6", "/proc/net/tcp6"},
                {"udp", "IPv4", "/proc/net/udp"},
                {"udp", "IPv6", "/proc/net/udp6"}
        };
        String[] param;
        FileReader fr = null;
        BufferedReader bu = null;

        // Built once per call and shared by all four tables.
        Map<Integer, List<AppEntry>> uidApps = buildUidAppMap(context);
        for (int i = 0; i < params.length; i++) {
            param = params[i];

            try {
                fr = new FileReader(new File(param[2]));
                bu = new BufferedReader(fr);

                while (true) {
                    try {
                        String line = bu.readLine();
                        if (line == null) {
                            break;
                        }

                        int localPort, uid;
                        String socketStatus;
                        String ipVersion, protocol;

                        byte[] localIpBytes;

                        AppEntry appEntry;
                        line = line.trim();

                        // Skips the column header row, which starts with "sl" after trimming.
                        if (!line.startsWith(PATTERN_PROC_FIRST_LINE)) {
                            String[] tokens = line.split(PATTERN_PROC_LINE);  // line,  e.g. "   20: 0101A8C0:0059 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 211844792 1 cdb7dbc0 100 0 0 10 0 "

                            // With the example row, tokens[1] is the local address, tokens[2] the
                            // remote address, tokens[3] the state "0A" and tokens[7] the uid
                            // "1000".
                            if (tokens.length >= 8) {
                                protocol = param[0];
                                ipVersion = param[1];
                                socketStatus = tokens[3].trim();
                                if (socketStatus.equalsIgnoreCase(filterState) || "00".equalsIgnoreCase(filterState)) {
                                    localIpBytes = parseIpBytes(tokens[1].trim());
                                    // For "0101A8C0:0059" the port is hex 0059, which is 89.
                                    localPort = parsePort(tokens[1].trim());
                                    uid = parseIntOrDefault(tokens[7].trim(), -1);
                                    // Only the first package sharing the uid is used; a uid with
                                    // no entry makes this throw, and the catch below skips the
                                    // row.
                                    appEntry = uidApps.get(uid).get(0);
                                    Connection conn = new Connection(protocol, ipVersion, socketStatus, localIpBytes, localPort, uid, appEntry.processName, appEntry.label);
                                    if (conn.hasRemoteEndpoint()) {
                                        conn.setRemoteEndpoint(parseIpBytes(tokens[2].trim()), parsePort(tokens[2].trim()));
                                    }

                                    // Two rows are treated as the same connection when this
                                    // combined text has an equal hash; the first one seen is kept.
                                    String similar = conn.getLocalEndpoint() + conn.getRemoteEndpoint() + conn.getProcessName() + conn.getRemoteAddress();
                                    int sHash = similar.hashCode();
                                    if (filter.add(sHash)) {
                                        connList.add(conn);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A read error skips the rest of this file
                        if (e instanceof IOException) {
                            // parsePort and parseIpBytes report malformed fields as IOException as
                            // well, so a bad address field also ends reading of the current table.
                            throw (IOException) e;
                        }
                        // Ignore problems with this line and go on with the next one
                    }
                }
            } catch (IOException e) {
                // The failure is only logged; the loop goes on with the next table and the
                // connections already collected are kept.
                e.printStackTrace();
            } finally {
                // Both readers are closed in finally so each table's file is released even when
                // reading stops early.
                closeQuietly(fr);
                closeQuietly(bu);
            }
        }
        return connList;
    }

    private static Map<Integer, List<AppEntry>> buildUidAppMap(Context context) {
        Map<Integer, List<AppEntry>> uidApps = new HashMap<>();

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // Each package adds one entry to its uid's list, so packages with a shared uid end up
            // in the same list.
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
            List<AppEntry> packageList;
            AppEntry appEntry;
            for (PackageInfo pi : packages) {
                packageList = uidApps.get(pi.applicationInfo.uid);
                if (packageList == null) {
                    packageList = new ArrayList<>();
                    uidApps.put(pi.applicationInfo.uid, packageList);
                }
                appEntry = new AppEntry();
                appEntry.processName = pi.applicationInfo.processName;
                // loadLabel resolves the user-visible app name through the PackageManager; it is
                // stored but the Connection constructor does not keep it.
                appEntry.label = pi.applicationInfo.loadLabel(pm).toString();
                packageList.add(appEntry);

            }
        }
        return uidApps;
    }

    /**
     * Close a closable. No-op if null.  Ignore exceptions.
     */
    private static void closeQuietly(Reader thing) {
        // Errors from close are swallowed so closing one reader cannot stop the other from being
        // closed.
        try {
            if (thing != null)
                thing.close();
        } catch (IOException e) {
            // Ignore
        }
    }


    /**
     * Reverses the four bytes starting at p, so p + 3 must be inside the array; for example 01 01
     * A8 C0 becomes C0 A8 01 01.
     */
    private static void swapBytesAt(byte[] b, int p) {
        byte temp = b[p];
        b[p] = b[p + 3];
        b[p + 3] = temp;
        temp = b[p + 1];
        b[p + 1] = b[p + 2];
        b[p + 2] = temp;
    }

    private static String stateName(String state) {
        // The map is rebuilt on each call; any code not listed, including lowercase hex such as
        // "0a", returns null.
        Map<String, String> netstatList = new HashMap<>();
        netstatList.put("01", "ESTABLISHED");
        netstatList.put("02", "SYN_SENT");
        netstatList.put("03", "SYN_RECVD");
        netstatList.put("04", "FIN_WAIT_1");
        netstatList.put("05", "FIN_WAIT_2");
        netstatList.put("06", "TIME_WAIT");
        netstatList.put("07", "CLOSED");
        netstatList.put("08", "CLOSE_WAIT");
        netstatList.put("09", "LAST_ACK");
        netstatList.put("0A", "LISTEN");
        netstatList.put("0B", "CLOSING");
        return (String) netstatList.get(state);
    }

    private static String ipToString(byte[] ipAddress) throws UnknownHostException {
        String hostName;
        String ip;

        if (ipAddress == null) {
            throw new UnknownHostException("ipAddress bytes is null");
        }
        // A 4-byte array is formatted as dotted decimal, for example C0 A8 01 01 as 192.168.1.1.
        if (ipAddress.length == 4) {
            InetAddress addr = Inet4Address.getByAddress(ipAddress);
            hostName = addr.getHostAddress();
            ip = hostName;
            return ip;
        }
        if (ipAddress.length != 16) {
            throw new UnknownHostException("Address is neither 4 bytes or 16 bytes");
        }
        // A 16-byte array is formatted as IPv6 text with no host name and scope id 0.
        Inet6Address addr = Inet6Address.getByAddress(null, ipAddress, 0);
        hostName = addr.getHostAddress();
        ip = hostName;
        return ip;
    }

    /**
     * Returns null when the text is not exactly 8 characters, which lets parseIpBytes fall back to
     * the IPv6 parser.
     */
    private static byte[] parseIpv4Hex(String hex) {
        byte[] bytes = null;
        hex = hex.trim();

        // should be 8 hex-characters long
        if (hex.length() != 8)
            return bytes;

        // Convert into byte representation
        bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of hex characters becomes one byte, in text order, before the swap.
            String parseLong = hex.substring(i * 2, i * 2 + 2);
            try {
                int b = Integer.parseInt(parseLong, 16);
                bytes[i] = (byte) b;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        // Swap bytes - convert little to big endian
        swapBytesAt(bytes, 0);

        return bytes;
    }

    /**
     * Returns null when the text is not exactly 32 characters; the table stores the address as
     * four 32-bit words, each in little-endian order.
     */
    private static byte[] parseIpv6Hex(String hex) {
        byte[] bytes = null;

        hex = hex.trim();

        // should be 32 hex-characters long
        if (hex.length() != 32)
            return bytes;

        // Convert into byte representation
        bytes = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            String parseLong = hex.substring(i * 2, i * 2 + 2);
            try {
                int b = Integer.parseInt(parseLong, 16);
                bytes[i] = (byte) b;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        // Swap bytes of each 4-byte word - convert little to big endian
        swapBytesAt(bytes, 0);
        // Each 4-byte word is reversed on its own; the order of the words is left as it is.
        swapBytesAt(bytes, 4);
        swapBytesAt(bytes, 8);
        swapBytesAt(bytes, 12);

        return bytes;
    }

    private static int parsePort(String procNetTcpLine) throws IOException {
        int port;
        try {
            String single = procNetTcpLine.trim();
            // The field has the form ADDRESS:PORT; a missing colon or non-hex port throws and is
            // rethrown as IOException.
            String[] ss = single.split(":");
            port = Integer.parseInt(ss[1], 16);
        } catch (Exception e) {
            throw new IOException("Extract Port error: " + e);
        }

        return port;
    }

    private static byte[] parseIpBytes(String procNetTcpLine) throws IOException {
        byte[] ip;

        try {
            String single = procNetTcpLine.trim();
            String[] ss = single.split(":");
            String ipAddress = ss[0];
            // The field length decides the family: 8 characters give IPv4, 32 give IPv6, and any
            // other length leaves ip null.
            ip = parseIpv4Hex(ipAddress);
            if (ip == null) {
                ip = parseIpv6Hex(ipAddress);
            }
        } catch (Exception e) {
            throw new IOException("Extract IP address bytes error: " + e);
        }

        return ip;
    }

}
