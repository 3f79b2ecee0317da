package com.evtavio.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.evtavio.elmedor.dialog.advanced.RestartExitDialog;
import com.evtavio.elmedor.home.StartFlow;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.v2.EnableLocationActivity;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import libelmedor.ShadowElmeDorApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The UK licence's geofence: the fused location's country is checked, a fix abroad shows the
 * location-failed dialog, and location switched off leads the user to the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = LicenceGeofenceTest.Engine.class)
public class LicenceGeofenceTest {

    /** The engine's licence: UK, which needs the player's location. */
    @Implements(ElmeDorApp.class)
    public static class Engine extends ShadowElmeDorApp {
        @Implementation
        protected String getLicense() {
            return "UK";
        }

        @Implementation
        protected boolean needsLocation() {
            return true;
        }
    }

    private final ElmeDorApp app = (ElmeDorApp) RuntimeEnvironment.getApplication();
    private final String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
    private ElmeDorActivity home;

    private Object field(String name) throws Exception {
        Field field = ElmeDorApp.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(app);
    }

    /** Play services' fused provider answers the request the app made. */
    private LocationCallback fusedProvider() throws Exception {
        return (LocationCallback) field("locationCallback");
    }

    private Geocoder geocoder() throws Exception {
        Method method = ElmeDorApp.class.getDeclaredMethod("getGeocoder");
        method.setAccessible(true);
        return (Geocoder) method.invoke(app);
    }

    private void fixIn(String countryCode) throws Exception {
        Address address = new Address(Locale.ENGLISH);
        address.setCountryCode(countryCode);
        shadowOf(geocoder()).setFromLocation(List.of(address));
        Location fix = new Location("fused");
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fusedProvider().onLocationResult(LocationResult.create(List.of(fix)));
        // The check's task sets the result before it posts the dialog, so both are waited for.
        for (int round = 0; "UNKNOWN".equals(field("locationVerification").toString()) || home.dialogs.get(5) == null; round++) {
            assertTrue("the country was not checked", round < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The start: the first screen's resume checks the location, the user allows it, and the app
     * asks the fused provider for updates.
     */
    @Before
    public void start() throws Exception {
        StartFlow.mountStorage();
        StartFlow.placeExpansionFile();
        home = (ElmeDorActivity) StartFlow.launch();
        assertTrue(app.isLocationCheckRequired());
    }

    @Test
    public void fixOutsideTheLicenceCountryShowsTheLocationFailedDialog() throws Exception {
        fixIn("FR");
        assertEquals("FAILED", field("locationVerification").toString());
        assertTrue(home.dialogs.get(5) instanceof RestartExitDialog);
    }

    @Test
    public void fixWithoutACountryCodeCannotBeVerified() throws Exception {
        fixIn(null);
        assertEquals("FAILED_TO_VERIFY", field("locationVerification").toString());
        assertTrue(home.dialogs.get(5) instanceof RestartExitDialog);
    }

    @Test
    public void locationSwitchedOffLeadsToTheSettingsAndTheEnableScreenAsksForIt() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Constructor<LocationAvailability> unavailable = LocationAvailability.class.getDeclaredConstructor(
                int.class, int.class, int.class, long.class, Class.forName("com.google.android.gms.location.zzaj").arrayType());
        unavailable.setAccessible(true);
        fusedProvider().onLocationAvailability(unavailable.newInstance(1000, 1000, 1000, 0L, null));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(106, settings.requestCode);

        // Without the permission the app sends the user to the enable-location screen, which asks
        // for it and closes once location can be used.
        shadowOf(app).denyPermissions(fine);
        app.requestEnableLocation(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EnableLocationActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<EnableLocationActivity> enable = Robolectric.buildActivity(EnableLocationActivity.class, next).setup();
        enable.get().findViewById(R.id.enable_location).performClick();
        assertEquals(126, shadowOf(enable.get()).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(fine);
        enable.pause().resume();
        assertTrue(enable.get().isFinishing());
        assertFalse(home.isFinishing());
    }
}
