/*
 * Sends one request to a stored install address on a background thread. A static flag gates each
 * attempt: it is cleared before any work starts and set again only on an exception or a response
 * other than 200 and 500. Once a 200 or 500 is received, no further attempt runs until the process
 * restarts. A 200 also deletes the stored address.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

class ReinstallUploader {
    private static AtomicBoolean canUpload = new AtomicBoolean(true);

    public static void upload(final Context context) {
        if (!canUpload.get()) return;
        canUpload.set(false);

        String url = readInstallRef(context);
        // A missing or empty address returns without restoring the flag, so no later call in this
        // process tries again.
        if (TextUtils.isEmpty(url)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        Logger.logInfo("reUpload install successfully");
                        // Deleting the address after success means a later process start finds
                        // nothing to send.
                        clearInstallRef(context);
                    } else if (code != 500) {
                        canUpload.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    canUpload.set(true);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * 读取保存的安装推广地址
     * @param context Context
     * @return 保存的安装地址
     */
    private static String readInstallRef(Context context) {
        // A missing key yields null, which upload treats as nothing to send.
        return context.getSharedPreferences(".installRef", Context.MODE_PRIVATE).getString("s",
                null);
    }

    /**
     * 清除已保存的安装推广地址
     * @param context Context
     */
    private static void clearInstallRef(Context context) {
        context.getSharedPreferences(".installRef", Context.MODE_PRIVATE).edit().remove("s").apply();
    }
}
