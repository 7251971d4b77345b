/*
 * Builds UrlCall objects that all share one UrlDispatcher owned by this client, which tracks their
 * running and ready state and the request limit.
 */
package com.bytedance.sdk.component.network.http.urlconnection;

import android.text.TextUtils;

import com.bytedance.sdk.component.network.http.Dispatcher;
import com.bytedance.sdk.component.network.http.HttpClient;
import com.bytedance.sdk.component.network.http.Request;
import com.bytedance.sdk.component.network.http.Call;

public class UrlClient extends HttpClient {

    public UrlDispatcher dispatcher = new UrlDispatcher();

    public UrlClient(HttpClient.HttpClientBuilder builder) {
        super(builder);
    }

    @Override
    public Call newCall(Request request) {
        // Returns null when the URL is missing or empty. Otherwise the call is registered as
        // running before it is returned, and execute later moves it to the ready list.
        request.attachTo(this);
        if (request.url() == null || request.url().url() == null || TextUtils.isEmpty(request.url().url().toString())) {
            return null;
        }
        UrlCall call = new UrlCall(request, dispatcher);
        dispatcher.runningCalls().add(call);
        return call;
    }

    @Override
    public Dispatcher dispatcher() {
        return dispatcher;
    }
}
