/*
 * Reports the app's version name through the package manager, plus the device manufacturer and OS
 * release from Build. init must run before getVersionName or getPackageVersionName, because both
 * read the stored application context.
 */
package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class AppInfoUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static String getVersionName() {
        return getPackageVersionName(appContext.getPackageName());
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Any failure, such as a package that is not installed, is swallowed and yields an empty
     * string; flags 0 asks for no extra package details.
     */
    public static String getPackageVersionName(String packageName) {
        String version = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null)
                version = packageInfo.versionName;
        } catch (Exception ignored) {
        }

        return version;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
