/*
 * Checks runtime permissions and asks the user only for those not yet granted.
 */
package com.zaldelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Returns true when a request was started and false when all were already granted. context
     * must be an Activity or the cast throws; the answer arrives in that activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static boolean requestPermissions(Context context, int requestCode, String... permissions) {
        String[] denies = getDeniedPermissions(context, permissions);
        if (denies.length > 0) {
            ActivityCompat.requestPermissions((Activity) context, denies, requestCode);
            return true;
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the input order, so the request lists the denied permissions as given.
     */
    private static String[] getDeniedPermissions(Context context, String... needPermission) {
        List<String> deniesList = new ArrayList<>();
        for (String permission : needPermission) {
            if (!hasPermission(context, permission))
                deniesList.add(permission);
        }

        return deniesList.toArray(new String[]{});
    }
}
