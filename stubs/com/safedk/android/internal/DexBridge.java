// Stand-in for SafeDK's build-time instrumentation hook (no package is served): a no-op.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
