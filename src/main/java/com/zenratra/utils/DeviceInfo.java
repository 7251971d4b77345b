/*
 * Reads device, screen, locale and network facts from Android system services, resources, Build
 * fields and /proc/meminfo. All methods are static and keep no state. Their only links are these:
 * getNetworkTypeName maps getNetworkType's numeric code to a label, getNavigationBarHeight
 * consults hasNavigationBar, and getTotalMemory delegates to readMemInfoValue. The network methods
 * check ACCESS_NETWORK_STATE first and report no network without it. The resource lookups catch
 * their exceptions and fall back to 0 or false.
 */
package com.zenratra.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * Counts only Wi-Fi, mobile and WiMAX as usable: the active network must be one of these and
     * report connected. A missing permission, service or active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityMgr != null) {
                    NetworkInfo activeInfo = connectivityMgr.getActiveNetworkInfo();
                    if (activeInfo == null) {
                        return false;
                    }

                    int netType = activeInfo.getType();
                    if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_WIMAX) {
                        return activeInfo.isConnected();
                    }
                    return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception is caught in the checks above; that case is reported as
        // available.
        return true;
    }

    /**
     * Maps the codes from getNetworkType to labels; code 0 (no permission, no service or no
     * connection) yields an empty string.
     */
    public static String getNetworkTypeName(Context context) {
        int networkType = getNetworkType(context);
        switch (networkType) {
            case 1:
                return "wifi";
            case 5:
                return "5g";
            case 4:
                return "4g";
            case 3:
                return "3g";
            case 2:
                return "2g";
            default:
                return "";
        }
    }

    /**
     * Returns 0 for none, 1 for Wi-Fi, 2 to 4 for 2G to 4G, and 5 for any other connected mobile
     * subtype. Wi-Fi is tested first, so with both Wi-Fi and mobile up the result is 1.
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;
        boolean permission = ManifestUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (!permission) {
            return networkType;
        } else {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return networkType;
            } else {
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isAvailable()) {
                    // CONNECTING counts as connected here, so a Wi-Fi link that is still being set
                    // up already yields 1.
                    NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo != null) {
                        NetworkInfo.State wifiState = wifiInfo.getState();
                        if ((wifiState != null)
                                && ((wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING))) {
                            networkType = 1;
                            return networkType;
                        }
                    }
                    NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (mobileInfo != null) {
                        NetworkInfo.State mobileState = mobileInfo.getState();
                        String sType = mobileInfo.getSubtypeName();
                        if ((mobileState != null)
                                && (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {
                            // The generation comes from the active network's subtype, while the
                            // fallback below reads mobileInfo's subtype name.
                            switch (activeNetwork.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    networkType = 2;
                                    return networkType;
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    networkType = 3;
                                    return networkType;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    networkType = 4;
                                    return networkType;
                                // Unknown
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                // Unlisted or unknown subtypes count as 3G only when the subtype
                                // name is one of the three names checked. Anything else, including
                                // radio types newer than LTE, is reported as 5.
                                default:
                                    if ("TD-SCDMA".equalsIgnoreCase(sType) || "WCDMA".equalsIgnoreCase(sType) || "CDMA2000".equalsIgnoreCase(sType)) {
                                        networkType = 3;
                                        return networkType;
                                    } else {
                                        networkType = 5;
                                        return networkType;
                                    }
                            }
                        }
                    }
                }
                // Reached when no active network is available, or when neither Wi-Fi nor mobile is
                // connected or connecting; returns 0.
                return networkType;
            }
        }
    }

    public static boolean isTablet(Context context) {
        // The size bits are ordered small < normal < large < xlarge, so both large and xlarge
        // screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 把dp转换成px
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5 px rather than 4.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    public static String getScreenSize(Context context) {
        // Formats the pixel width and height as "WIDTHxHEIGHT", e.g. "1080x2340".
        return context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {

        if(context == null){
            return 0;
        }
        int statusBarHeight = 0;
        try{
            // getIdentifier returns 0 when the platform has no such dimen, which leaves the height
            // at 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {

        if(context == null){
            return 0;
        }

        int navigationBarHeight = 0;
        try{
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // The height is taken only when hasNavigationBar reports a bar; otherwise 0 is
                // returned even though the dimen exists.
                if (hasNavigationBar(context)) {
                    navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return navigationBarHeight;
    }

    /**
     * 判断是否有虚拟按键
     */
    public static boolean hasNavigationBar(Context context) {

        boolean hasNavigationBar = false;
        try{
            Resources rs = context.getResources();
            // Starts from the framework's config_showNavigationBar flag; a missing resource leaves
            // false.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // SystemProperties is reached through reflection. A qemu.hw.mainkeys value of "1"
            // forces no bar, "0" forces a bar, and any other value keeps the resource answer.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;

    }


    public static String getCountry2() {
        // Country of the default locale, such as "US", or empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Short name with daylight time excluded (the false argument), e.g. "GMT+08:00" or a zone
        // abbreviation.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static int getTotalMemory(Context context) {
        // The context is unused; the value comes straight from /proc/meminfo.
        return readMemInfoValue("MemTotal");
    }

    /**
     * Matches by substring and stops at the first matching line. If no line matches, line is null
     * and the parse below throws; that is logged and leaves 0.
     */
    public static int readMemInfoValue(String name) {
        int value = 0;
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String line;
            while ((line = in.readLine()) != null) {
                if (line.contains(name)) {
                    break;
                }
            }
            in.close();
            // /proc/meminfo reports kB, so dividing by 1000 twice gives roughly gigabytes, rounded
            // up: "MemTotal: 3800000 kB" gives 3.8 and then 4.
            value = (int) Math.ceil((Long.valueOf(line.split("\\s+")[1]) / 1000.0f / 1000.0f));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return value;
    }
}
