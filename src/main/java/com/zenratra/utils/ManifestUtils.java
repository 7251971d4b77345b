package com.zenratra.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Manifest look-ups.
 */
public class ManifestUtils {

    /**
     * True when the app holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
