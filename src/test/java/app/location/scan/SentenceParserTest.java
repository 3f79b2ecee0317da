package app.location.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** NMEA sentences as the GNSS listener hands them to the parser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SentenceParserTest {

    @Test
    public void gllGivesThePositionAndVtgTheSpeedInKnots() {
        GpsLocation location = new GpsLocation();

        assertTrue(SentenceParser.parseSentence("$GPGLL,4916.45,N,12311.12,W,225444,A,*1D", location));
        assertEquals(49.274, location.getLatitude(), 0.001);
        assertEquals(-123.185, location.getLongitude(), 0.001);

        assertTrue(SentenceParser.parseSentence("$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K*48", location));
        assertEquals(5.5f, location.getSpeed(), 0.001f);
    }
}
