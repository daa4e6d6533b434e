/*
 * Runtime-permission and location-setting helpers. Below Android M, the permission checks return
 * true without asking. From M on, coarse location is checked and requested with request code
 * PERMISSIONS_REQUEST, and parseResCode recognises the matching result in the permission-result
 * callback. Missing write-settings access opens the system screen for this package.
 * showLocationAlert toasts a warning when device location is off.
 */
package minolor.biz.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

public class PermissionsUtils {
    private static final boolean DEBUG = false;
    private static final String ACCESS_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final int PERMISSIONS_REQUEST = 108;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    public static boolean getAccessLocationPermission(Activity act) {
        if (act == null) {
            return false;
        }
        if (!AppUtils.hasAndroidM()) return true;

        // Returns the current state only; the request is asynchronous, so a false here can become
        // granted later through the result callback.
        boolean permAccept = (act.checkSelfPermission(ACCESS_LOCATION) == GRANTED);
        if (!permAccept) {
            act.requestPermissions(new String[]{ACCESS_LOCATION}, PERMISSIONS_REQUEST);
        }
        return permAccept;
    }

    public static boolean getWriteSettingsPermission(Context context) {
        boolean res = true;
        if (AppUtils.hasAndroidM()) {
            res = Settings.System.canWrite(context);
            if (!res) {
                // The settings screen is opened for this package's URI. FLAG_ACTIVITY_NEW_TASK
                // lets a non-activity context start it, and a failed start is ignored with false
                // returned.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception ignore) {
                }
            }
        }
        return res;
    }

    private static Boolean isLocationEnabled(Context context) {
        // P and later ask LocationManager. M through O read LOCATION_MODE, treating a missing
        // setting as off. Older releases report location as enabled.
        if (AppUtils.isVerP()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else if (AppUtils.hasAndroidM()) {
            return (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF);
        }
        return true;
    }

    public static void showLocationAlert(Activity act) {
        if (act == null) return;
        if (!isLocationEnabled(act)) AppUtils.newToast(act, act.getString(R.string.app_name),
                "<b>" + act.getString(R.string.disabled_location) + "</b>");
    }

    /**
     * Only the first result is checked, matching the single permission that is requested.
     */
    public static boolean parseResCode(int requestCode, int[] grantResults) {
        return (requestCode == PERMISSIONS_REQUEST
                && grantResults.length > 0
                && grantResults[0] == GRANTED);
    }
}
