/*
 * Reads and writes single SharedPreferences values in a named private file, choosing the typed
 * getter or setter from the runtime class of the value passed.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefsUtils {

    /**
     * defaultVal decides the type read; null or any other class, such as Double, returns null. The
     * stored value must be of that same type, or SharedPreferences throws ClassCastException.
     */
    public static Object getValue(Context context, String SPName, String key, Object defaultVal) {
        SharedPreferences pre = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        if (defaultVal instanceof String) {
            String sVal = (String) defaultVal;
            if (TextUtils.isEmpty(sVal))
                return pre.getString(key, "");
            return pre.getString(key, sVal);
        } else if (defaultVal instanceof Integer) {
            return pre.getInt(key, (Integer) defaultVal);
        } else if (defaultVal instanceof Boolean) {
            return pre.getBoolean(key, (Boolean) defaultVal);
        } else if (defaultVal instanceof Float) {
            return pre.getFloat(key, (Float) defaultVal);
        } else if (defaultVal instanceof Long) {
            return pre.getLong(key, (Long) defaultVal);
        }
        return null;
    }

    /**
     * Values of other classes are stored as their toString() text, so a Double written here must
     * be read back with a String default. commit writes synchronously and reports success.
     */
    public static boolean putValue(Context context, String SPName, String key, Object val) {
        SharedPreferences pre = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();

        if (val instanceof String) {
            String str = (String) val;
            if (TextUtils.isEmpty(str))
                editor.putString(key, "");
            else
                editor.putString(key, str);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else
            editor.putString(key, val.toString());
        return editor.commit();
    }
}
