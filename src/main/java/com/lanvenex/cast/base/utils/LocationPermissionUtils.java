/*
 * Asks the user for fine and coarse location access. It shows the permission dialog or opens the
 * settings screen, depending on the kind of context.
 */
package com.lanvenex.cast.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class LocationPermissionUtils {
    /**
     * The request code the activity receives in onRequestPermissionsResult for this request.
     */
    private static final int REQUEST_CODE = 0x10c;

    /**
     * Asks for the location permissions: from an activity with the system dialog, otherwise by
     * opening this app's settings page. Does nothing when they are granted.
     */
    public static void requestLocationPermission(Context context) {
        // If either permission is missing, both are requested. A null context does nothing.
        if (context == null || (PackageUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && PackageUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // A context that is not an activity needs NEW_TASK to start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
