/*
 * Parses NMEA 0183 sentences into a GpsLocation, one comma-separated sentence at a time. A static
 * table maps each supported $GP sentence id to a handler that checks the field count and required
 * fields, then writes only the values that sentence carries, so successive sentences build up one
 * location. Ids from other talkers such as $GN are not in the table; isSupportedSentence lets
 * callers filter before parseSentence, which also tries to stamp the time after every sentence
 * starting with $.
 */
package app.location.scan;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SentenceParser {
    /**
     * Returns true only when the sentence supplied every value the handler needs and they were
     * written to the location.
     */
    public static interface SentenceHandler {
        boolean parse(String[] data, GpsLocation l);
    }

    /**
     * Keys are upper-case ids and lookups upper-case the first field, so "$gpgga" also matches.
     */
    private static final Map<String, SentenceHandler> handlers = new LinkedHashMap<>();

    static {
        handlers.put("$GPGGA", new GgaHandler());
        handlers.put("$GPGLL", new GllHandler());
        handlers.put("$GPRMC", new RmcHandler());
        handlers.put("$GPRMZ", new RmzHandler());
        handlers.put("$GPVTG", new VtgHandler());
    }

    public static boolean isSupportedSentence(String sentence) {
        if (TextUtils.isEmpty(sentence)) return false;
        // Only the text before the first comma is compared, so the remaining fields do not affect
        // the match.
        String[] elements = sentence.split(",");
        return 0 < elements.length && handlers.containsKey(elements[0].toUpperCase());
    }

    public static boolean parseSentence(String sentence, GpsLocation gpsLocation) {
        boolean result = false;
        // Anything not starting with $ is ignored and leaves the location untouched, its stamp
        // included.
        if (sentence.startsWith("$")) {
            // String.split drops trailing empty fields, so the handlers' length checks count only
            // up to the last non-empty field.
            String[] elements = sentence.split(",");
            if (elements.length == 0) return false;

            String key = elements[0].toUpperCase();
            if (handlers.containsKey(key)) {
                // An unknown id leaves result false but still reaches stampTime below.
                result = handlers.get(key).parse(elements, gpsLocation);
            }

            // The time is stamped only when the quality of data is more than zero,
            // see method GpsLocation.stampTime().
            gpsLocation.stampTime();
        }
        return result;
    }

    /**
     * GGA fields: 1 UTC time, 2-3 latitude and hemisphere, 4-5 longitude and hemisphere, 6 fix
     * quality, 9 altitude. All must be non-empty, and both coordinates are checked before anything
     * is written.
     */
    private static class GgaHandler implements SentenceHandler {
        @Override
        public boolean parse(String[] data, GpsLocation gpsLocation) {
            if (data.length < 10) return false;

            boolean hasUTC = !isBlank(data[1]),
                    hasLatitude = !isBlank(data[2]),
                    hasLatitudeDirection = !isBlank(data[3]),
                    hasLongitude = !isBlank(data[4]),
                    hasDirection = !isBlank(data[5]),
                    hasQuality = !isBlank(data[6]),
                    hasAltitude =  !isBlank(data[9]);
            if (hasUTC && hasLatitude && hasLatitudeDirection && hasLongitude && hasDirection && hasQuality && hasAltitude) {
                float latitude = parseLatitude(data[2], data[3]);
                // Float.MAX_VALUE is the failure value returned by parseLatitude.
                if (latitude >= Float.MAX_VALUE) {
                    return false;
                }

                float longitude = parseLongitude(data[4], data[5]);
                if (longitude >= Float.MAX_VALUE) {
                    return false;
                }

                gpsLocation.setLatitude(latitude);
                gpsLocation.setLongitude(longitude);
                gpsLocation.setUtcTime(Float.parseFloat(data[1]));
                // Setting the quality here is what lets stampTime record the time; in NMEA,
                // quality 0 means no fix.
                gpsLocation.setQuality(Integer.parseInt(data[6]));
                gpsLocation.setAltitude(Float.parseFloat(data[9]));
                return true;
            }
            return false;
        }
    }

    /**
     * GLL fields: 1-4 latitude and longitude with hemispheres, 5 UTC time. It carries no quality,
     * so it cannot by itself enable time stamping.
     */
    private static class GllHandler implements SentenceHandler {
        @Override
        public boolean parse(String[] data, GpsLocation gpsLocation) {
            if (data.length < 6) return false;

            boolean hasLatitude = !isBlank(data[1]),
                    hasLatitudeDirection = !isBlank(data[2]),
                    hasLongitude = !isBlank(data[3]),
                    hasDirection = !isBlank(data[4]),
                    hasUTC = !isBlank(data[5]);
            if (hasLatitude && hasLatitudeDirection && hasLongitude && hasDirection && hasUTC) {
                float latitude = parseLatitude(data[1], data[2]);
                if (latitude >= Float.MAX_VALUE) {
                    return false;
                }

                float longitude = parseLongitude(data[3], data[4]);
                if (longitude >= Float.MAX_VALUE) {
                    return false;
                }

                gpsLocation.setLatitude(latitude);
                gpsLocation.setLongitude(longitude);
                gpsLocation.setUtcTime(Float.parseFloat(data[5]));
                return true;
            }
            return false;
        }
    }

    /**
     * RMC fields: 1 UTC time, 3-6 position, 7 speed over ground, 8 course, stored as speed and
     * bearing without unit conversion. Field 2, the status, is not checked.
     */
    private static class RmcHandler implements SentenceHandler {
        @Override
        public boolean parse(String[] data, GpsLocation gpsLocation) {
            if (data.length < 9) return false;

            boolean hasUTC = !isBlank(data[1]),
                    hasLatitude = !isBlank(data[3]),
                    hasLatitudeDirection = !isBlank(data[4]),
                    hasLongitude = !isBlank(data[5]),
                    hasDirection = !isBlank(data[6]),
                    hasSpeed = !isBlank(data[7]),
                    hasBearing = !isBlank(data[8]);
            if (hasUTC && hasLatitude && hasLatitudeDirection && hasLongitude && hasDirection && hasSpeed && hasBearing) {
                float latitude = parseLatitude(data[3], data[4]);
                if (latitude >= Float.MAX_VALUE) {
                    return false;
                }

                float longitude = parseLongitude(data[5], data[6]);
                if (longitude >= Float.MAX_VALUE) {
                    return false;
                }

                gpsLocation.setLatitude(latitude);
                gpsLocation.setLongitude(longitude);
                gpsLocation.setUtcTime(Float.parseFloat(data[1]));

                gpsLocation.setSpeed(Float.parseFloat(data[7]));
                gpsLocation.setBearing(Float.parseFloat(data[8]));
                return true;
            }
            return false;
        }
    }

    /**
     * RMZ carries altitude in field 1; only that field is read.
     */
    private static class RmzHandler implements SentenceHandler {
        @Override
        public boolean parse(String[] data, GpsLocation gpsLocation) {
            if (data.length < 2) return false;

            boolean hasAltitude = !isBlank(data[1]);
            if (hasAltitude) {
                gpsLocation.setAltitude(Float.parseFloat(data[1]));
                return true;
            }
            return false;
        }
    }

    /**
     * Only the speed field is read; the course fields are ignored.
     */
    private static class VtgHandler implements SentenceHandler {
        @Override
        public boolean parse(String[] data, GpsLocation gpsLocation) {
            if (data.length < 6) return false;

            boolean hasSpeed = !isBlank(data[5]);
            if (hasSpeed) {
                // Index 5 is the speed in knots; the value is stored unconverted, as in RMC.
                gpsLocation.setSpeed(Float.parseFloat(data[5]));
                return true;
            }
            return false;
        }
    }

    // 5231.9893,N
    private static float parseLatitude(String valueL, String valueDir) {
        // NMEA latitude is ddmm.mmmm: two degree digits, then minutes, so 5231.9893,N gives 52 +
        // 31.9893 / 60 ≈ 52.5332; S negates it. Any parse error, including a string shorter than
        // two characters, returns Float.MAX_VALUE.
        try {
            float x = Float.parseFloat(valueL.substring(2)) / 60.0f;
            float latitude = Float.parseFloat(valueL.substring(0, 2)) + x;
            return valueDir.startsWith("S") ? -latitude : latitude;
        } catch (Exception e) {
            return Float.MAX_VALUE;
        }
    }

    // 00527.7122,W
    private static float parseLongitude(String valueL, String valueDir) {
        // Longitude is dddmm.mmmm with three degree digits: 00527.7122,W gives 5 + 27.7122 / 60 ≈
        // 5.4619, negated to -5.4619 for W.
        try {
            float x = Float.parseFloat(valueL.substring(3)) / 60.0f;
            float longitude = Float.parseFloat(valueL.substring(0, 3)) + x;
            return valueDir.startsWith("W") ? -longitude : longitude;
        } catch (Exception e) {
            return Float.MAX_VALUE;
        }
    }

    /**
     * Only null or empty counts as blank; a field of spaces counts as present.
     */
    private static boolean isBlank(String s) { return TextUtils.isEmpty(s); }
}
