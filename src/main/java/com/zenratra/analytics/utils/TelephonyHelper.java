/*
 * Reads per-slot SIM and network operator details by calling TelephonyManager methods through
 * reflection with an int argument. Each public getter first asks isSimReady, which calls
 * getSimState with the slot index. It then maps the slot to a subscription id with getSubId and
 * passes that id to the named method. Any reflection failure or null result comes back as null, so
 * callers see null both for an empty slot and for a method that cannot be called.
 */
package com.zenratra.analytics.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenratra.utils.AppLogger;

import java.lang.reflect.Method;

/**
 * Reflection helpers over TelephonyManager and SubscriptionManager, in order to support dual SIM card
 */
public class TelephonyHelper {

    private static final String logTag = "f";

    public static String getSimOperatorName(Context context, int slotId) {
        if (isSimReady(context, slotId)) {
            // Below API 22 getSubId returns -1, and that value is what gets passed as the
            // argument.
            return (String) invokeTelephony(context, "getSimOperatorName", getSubId(context, slotId));
        } else {
            return null;
        }
    }

    public static String getSimCountryIso(Context context, int slotId) {
        if (isSimReady(context, slotId)) {
            return (String) invokeTelephony(context, "getSimCountryIso",
                    getSubId(context, slotId));
        } else {
            return null;
        }
    }

    public static String getSimOperator(Context context, int slotId) {
        if (isSimReady(context, slotId)) {
            return (String) invokeTelephony(context, "getSimOperator", getSubId(context, slotId));
        } else {
            return null;
        }
    }


    public static String getNetworkOperatorName2(Context context, int slotId) {
        try {
            // Below API 22 the slot is ignored and the default TelephonyManager's network operator
            // name is returned directly.
            if (Build.VERSION.SDK_INT < 22) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getNetworkOperatorName();
            }
            if (isSimReady(context, slotId)) {
                return (String) invokeTelephony(context, "getNetworkOperatorName",
                        getSubId(context, slotId));
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    public static String getNetworkCountryIso(Context context, int slotId) {
        if (isSimReady(context, slotId)) {
            return (String) invokeTelephony(context, "getNetworkCountryIso",
                    getSubId(context, slotId));
        } else {
            return null;
        }
    }

    public static String getNetworkOperator(Context context, int slotId) {
        if (isSimReady(context, slotId)) {
            return (String) invokeTelephony(context, "getNetworkOperator",
                    getSubId(context, slotId));
        } else {
            return null;
        }
    }


    public static boolean isSimReady(Context context, int slotId) {
        Object obj = invokeTelephony(context, "getSimState", slotId);
        if (obj != null) {
            // The state is parsed from the returned value's string form; only unknown and absent
            // count as not ready, so every other state, such as PIN required, is treated as ready.
            int simState = Integer.parseInt(obj.toString());
            return !(simState == TelephonyManager.SIM_STATE_UNKNOWN
                    || simState == TelephonyManager.SIM_STATE_ABSENT);
        }
        return false;
    }


    public static Object invokeTelephony(Context context, String method, int slotId) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks the method up on the manager's runtime class, so any public method it declares
            // or inherits with a single int parameter is found; a missing name throws and yields
            // null.
            Class<?> clz = Class.forName(telephonyManager.getClass().getName());
            Method meth = clz.getMethod(method, int.class);
            Object ret = meth.invoke(telephonyManager, slotId);
            if (ret != null) {
                return ret;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getSubId(Context context, int slotID) {
        if (Build.VERSION.SDK_INT < 22) {
            // Below API 22 the subscription lookup is skipped and -1 returned.
            return -1;
        }
        try {
            Object obj_subscriptionManager = context.getSystemService("telephony_subscription_service");
            Class<?> clz = Class.forName("android.telephony.SubscriptionManager");
            Method getidbyslot = clz.getMethod("getSubId", int.class);
            // The reflected getSubId(int) returns an int array, and only its first element is
            // used; a null result, an exception or an empty array all fall through to -1.
            Object subidIntgers = getidbyslot.invoke(obj_subscriptionManager, slotID);
            if (subidIntgers != null) {
                int[] subIdIntArray = (int[]) subidIntgers;
                if (AppLogger.isDebugEnabled()) {
                    Log.d(logTag, "slotId:" + slotID + ";" + subIdIntArray[0]);
                }
                return subIdIntArray[0];
            }
        } catch (Exception e) {
            AppLogger.logError("getSubidBySlotId error", e);
        }
        return -1;
    }

}
