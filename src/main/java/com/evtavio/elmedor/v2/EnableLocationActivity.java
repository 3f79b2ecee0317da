package com.evtavio.elmedor.v2;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;

/**
 * Asks the user to turn location on, for licences that need the player's location
 * (ElmeDorApp.requestEnableLocation). Its button asks for the location permission or, once that is
 * granted, opens the location settings; the screen closes as soon as location can be used.
 */
public class EnableLocationActivity extends ElmeDorActivity implements View.OnClickListener {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.enable_location_activity);
        findViewById(R.id.enable_location).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the permission prompt or the settings
        // screen closes this screen once access is there.
        if (ElmeDorApp.getInstance().hasLocationAccess()) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The permission is asked for first, and again on each tap until it is granted.
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocationPermission();
        } else {
            // Request code 106 is the location settings screen.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 106);
        }
    }
}
