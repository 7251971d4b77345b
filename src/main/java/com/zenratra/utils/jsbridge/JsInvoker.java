/*
 * Holds what is needed to run a single JavaScript callback in a WebView.
 */
package com.zenratra.utils.jsbridge;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * 用于通知Js端客户端的一些事件， 可完成一次单次Js Callback调用
 */
public class JsInvoker {

    private WeakReference<WebView> webViewRef;
    private BridgeMethod bridge;
    private String script;
    private String callbackId;

    public JsInvoker(WebView webView, BridgeMethod bridge, String callbackId) {
        this.callbackId = callbackId;
        // Held weakly so a pending callback does not keep the WebView alive.
        this.webViewRef = new WeakReference<>(webView);
        this.bridge = bridge;

        this.script = String.format("javascript:%s[%s]();", bridge.getReadyFunctionName(), callbackId);
    }
}
