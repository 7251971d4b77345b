/*
 * Static helpers for the ad code: closing streams without throwing, checking installed packages
 * and network state, building view and store intents, copying streams and mapping a value between
 * ranges. None of them keeps state, so they can be called in any order.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

class AdUtils {

    /**
     * A null argument is ignored, and an IOException from close is printed rather than rethrown,
     * so callers can use this in finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packAgeName) {
        try {
            // A missing package throws NameNotFoundException, which is caught so the result is
            // false.
            return context.getPackageManager().getPackageInfo(packAgeName, 0) != null;
        } catch (PackageManager.NameNotFoundException ignored) { }
        return false;
    }

    public static Intent buildViewIntent(Context context, String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Reads into the caller's buffer until read returns -1 and writes exactly the n bytes read
     * each time. Neither stream is closed here. For example, 10 bytes with a 4-byte buffer go as
     * 4, 4 and 2, and 10 is returned.
     */
    public static long copyStream(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    // Prefers a system store app for the Play link; falls back to a plain view intent.
    public static Intent buildMarketIntent(Context context, String market, String ref) {
        String pkgName = context.getPackageName();
        boolean useMarket = false;
        if (TextUtils.isEmpty(ref)) {
            ref = pkgName;
        }
        // Only the last slash-separated segment of ref is kept, so "a/b/c" becomes "c". An empty
        // ref falls back to the package name.
        String[] refs = ref.split("/");
        ref = "&referrer=utm_source%3D" + pkgName + "%26utm_content%3D" + refs[refs.length - 1];
        Intent data = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + market));
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(data, 0);
        String vendingPkgName = "com.android.vending";
        if (activities != null) {
            for (ResolveInfo info : activities) {
                // The first handler whose package starts with "com.android" is taken as the store
                // app that the web link is pinned to.
                if (info.activityInfo != null && info.activityInfo.packageName != null && info.activityInfo.packageName.startsWith("com.android")) {
                    useMarket = true;
                    vendingPkgName = info.activityInfo.packageName;
                    data.setPackage(vendingPkgName);
                    break;
                }
            }
        }
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + market + ref));
        if (useMarket) {
            target.setPackage(vendingPkgName);
            // If the pinned store app cannot open the web link, an unpinned intent is built so any
            // handler can take it.
            List<ResolveInfo> activities2 = context.getPackageManager().queryIntentActivities(target, 0);
            if (activities2 == null || activities2.size() <= 0) {
                target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + market + ref));
            }
        }
        return target;
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // Maps t from the range [a, b] onto [p, q].
    public static int interpolate(double t, double a, double b, double p, double q) {
        // The cast truncates toward zero: t=0.5 mapped from [0,1] onto [3,6] gives 3+0.5*3=4.5,
        // which is returned as 4.
        return (int) (p + ((t - a) / (b - a)) * (q - p));
    }
}
