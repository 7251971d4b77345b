/*
 * Stores and reads single SharedPreferences entries in a named private file, choosing the typed
 * setter or getter from the runtime type of the value or of the default.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtils {

    /**
     * 在SharedPreferences保存一个基本类型键值对
     *
     * @param pFileName SharedPreferences文件名
     * @param pKey      键
     * @param pValue    值
     * @return 成功true
     */
    public static boolean putValue(Context pContext, String pFileName, String pKey, Object pValue) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences(pFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null pValue matches no instanceof test and reaches toString in the last branch, so
        // pValue must be non-null.
        if (pValue instanceof String) {
            String temp = (String) pValue;
            if (TextUtils.isEmpty(temp)) {
                editor.putString(pKey, "");
            } else {
                editor.putString(pKey, temp);
            }
        } else if (pValue instanceof Integer) {
            int temp = (int) pValue;
            editor.putInt(pKey, temp);
        } else if (pValue instanceof Boolean) {
            boolean temp = (boolean) pValue;
            editor.putBoolean(pKey, temp);
        } else if (pValue instanceof Float) {
            float temp = (float) pValue;
            editor.putFloat(pKey, temp);
        } else if (pValue instanceof Long) {
            long temp = (long) pValue;
            editor.putLong(pKey, temp);
        } else {
            // Types without a dedicated setter are stored as text, so a Double 1.5 is saved as the
            // string "1.5" and can only be read back with a String default.
            editor.putString(pKey, pValue.toString());
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * 在SharedPreferences读基本类型对应的键值对
     *
     * @param pFileName     SharedPreferences文件名
     * @param pKey          键
     * @param pDefaultValue 值不存在时返回默认值
     * @return 保存的value转回原本类型
     */
    public static Object getValue(Context pContext, String pFileName, String pKey, Object pDefaultValue) {
        SharedPreferences sharedPreferences = pContext.getSharedPreferences(pFileName,
                Context.MODE_PRIVATE);
        // The type of the default decides which getter runs, so it must match the type the value
        // was saved with. After putValue(..., 3L), an Integer default 0 calls getInt on a long and
        // throws ClassCastException, while a Long default 0L returns 3.
        if (pDefaultValue instanceof String) {
            String temp = (String) pDefaultValue;
            if (TextUtils.isEmpty(temp)) {
                return sharedPreferences.getString(pKey, "");
            } else {
                return sharedPreferences.getString(pKey, temp);
            }
        } else if (pDefaultValue instanceof Integer) {
            int temp = (int) pDefaultValue;
            return sharedPreferences.getInt(pKey, temp);
        } else if (pDefaultValue instanceof Boolean) {
            boolean temp = (boolean) pDefaultValue;
            return sharedPreferences.getBoolean(pKey, temp);
        } else if (pDefaultValue instanceof Float) {
            float temp = (float) pDefaultValue;
            return sharedPreferences.getFloat(pKey, temp);
        } else if (pDefaultValue instanceof Long) {
            long temp = (long) pDefaultValue;
            return sharedPreferences.getLong(pKey, temp);
        }
        // A null default, or a type outside these five, returns null even when the key holds a
        // value.
        return null;
    }
}
