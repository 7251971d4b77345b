// Stand-in for the YFData acquisition SDK's init callback (no package is served).
package com.zenratra.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitError(String errMsg);
}
