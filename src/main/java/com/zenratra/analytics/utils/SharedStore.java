/*
 * Wraps one process-wide KeyValueStore bound to the application context. init must run before
 * values can be read, since getValue returns null until then, and each putValue is submitted as a
 * task to TaskExecutor.
 */
package com.zenratra.analytics.utils;

import android.content.Context;

import com.zenratra.analytics.statistics.TaskExecutor;
import com.zenratra.utils.KeyValueStore;

import java.io.Serializable;

public class SharedStore {

    private static KeyValueStore store;

    public static synchronized void init(Context context) {
        if (store == null) {
            store = KeyValueStore.getInstance(context.getApplicationContext());
        }
    }

    public static void putValue(String key, Serializable value) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                store.put(key, value);
            }
        });
    }

    public static Object getValue(String key) {
        if (store == null) {
            return null;
        }
        return store.get(key);
    }
}
