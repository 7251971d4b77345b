// Stand-in for the YFData acquisition SDK (no package is served): no data collection here, every call is a no-op.
package com.zenratra.sdk.dataacqu;

import android.content.Context;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;

public class YFDataAgent {
    public static void init(Context context, AcquInitCallBack callBack) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }
}
