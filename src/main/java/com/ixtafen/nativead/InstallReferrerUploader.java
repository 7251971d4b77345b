/*
 * Sends a stored install referrer URL, read from the ".installRef" preferences under key "s", by
 * requesting it on a new thread. A static flag blocks further attempts while one runs and
 * afterwards decides whether a later call may retry. A 200 response removes the stored URL. A 500
 * keeps the flag false, so no further attempt is made in this process, and any other code or
 * exception sets it back to true.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

class InstallReferrerUploader {
    private static AtomicBoolean uploadAllowed = new AtomicBoolean(true);

    private static String readReferrer(Context context) {
        return context.getSharedPreferences(".installRef", 0).getString("s", null);
    }

    public static void reportInstall(Context context) {
        // The flag is cleared before the thread starts, so calls arriving meanwhile return at
        // once; when no referrer is stored, it stays cleared.
        if (uploadAllowed.get()) {
            uploadAllowed.set(false);
            String referrer = readReferrer(context);
            if (!TextUtils.isEmpty(referrer)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(referrer).openConnection();
                            int code = connection.getResponseCode();
                            switch (code) {
                                case HttpURLConnection.HTTP_OK:
                                    Logger2.logError("reUpload install successfully");
                                    clearReferrer(context);
                                    break;
                                case 500:
                                    break;
                                default:
                                    uploadAllowed.set(true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadAllowed.set(true);

                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private static void clearReferrer(Context context) {
        context.getSharedPreferences(".installRef", 0).edit().remove("s").apply();
    }
}
