package app.geo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps that request the mock-location permission, other than this app.
 */
public final class MockAppDetector {
    private static final String MOCK_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION";

    private MockAppDetector() {
    }

    public static List<String> getMockLocationApps(Context context) {
        List<String> apps = new ArrayList<>();
        // A null context gives an empty list, not null.
        if (context == null) {
            return apps;
        }
        PackageManager pm = context.getPackageManager();
        // Without GET_PERMISSIONS, requestedPermissions stays null for every package and nothing
        // would be found.
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // Packages requesting no permissions have a null array; this app is skipped even if it
            // requests the permission.
            if (info.requestedPermissions == null || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            for (String permission : info.requestedPermissions) {
                if (MOCK_PERMISSION.equals(permission)) {
                    apps.add(info.packageName);
                    // Stops at the first match, so each package is listed once.
                    break;
                }
            }
        }
        return apps;
    }
}
