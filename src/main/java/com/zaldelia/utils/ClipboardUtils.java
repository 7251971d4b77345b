/*
 * Puts plain text on the system clipboard as the primary clip, labelled "simple text", going
 * through the application context so any Context can be passed.
 */
package com.zaldelia.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text", text);
        clipboard.setPrimaryClip(clipData);
    }
}
