/*
 * Runs one HTTP request over HttpURLConnection, either synchronously through execute or on the
 * dispatcher's executor through enqueue. A call is put in the dispatcher's running list when the
 * client creates it. Execute moves it to the ready list and returns null when running plus ready
 * calls exceed the dispatcher's limit. Client interceptors, if any, are copied and run before a
 * final interceptor that calls getResponse; otherwise getResponse runs directly. The returned
 * UrlResponse keeps the open connection, which is released by closing the response or its body.
 */
package com.bytedance.sdk.component.network.http.urlconnection;

import android.text.TextUtils;

import com.bytedance.sdk.component.network.http.Call;
import com.bytedance.sdk.component.network.http.Callback;
import com.bytedance.sdk.component.network.http.Dispatcher;
import com.bytedance.sdk.component.network.http.Interceptor;
import com.bytedance.sdk.component.network.http.Request;
import com.bytedance.sdk.component.network.http.Response;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UrlCall implements Call {
    /**
     * Static, so one flag covers every call in the process; while it is true, execute returns null
     * before connecting and getResponse disconnects after the status line and returns null.
     */
    private static AtomicBoolean canceled = new AtomicBoolean(false);

    Request request;

    Dispatcher dispatcher;

    UrlCall(Request request_, Dispatcher dispatcher_) {
        request = request_;
        dispatcher = dispatcher_;
    }

    private boolean hasContentType() {
        if (request.headers() == null) {
            return false;
        }

        return request.headers().containsKey("Content-Type");
    }

    /**
     * Moving this call from running to ready before the limit check counts it once. With
     * maxRequests 4, three other running calls and one other ready call, the total is 3 + 2 = 5
     * and the call is refused with null.
     */
    @Override
    public Response execute() throws IOException {//新增或请求缓存数超限
        dispatcher.runningCalls().remove(this);
        dispatcher.readyCalls().add(this);
        if ((dispatcher.runningCalls().size() + dispatcher.readyCalls().size() > dispatcher.maxRequests()) || canceled.get()) {
            dispatcher.readyCalls().remove(this);
            return null;
        }
        try {
            Request request = this.request;
            // The appended interceptor ends the chain by passing whatever request the chain
            // carries to getResponse, so earlier interceptors can replace the request before it is
            // sent.
            if (request.client != null && request.client.interceptors != null && request.client.interceptors.size() > 0) {
                List<Interceptor> interceptors = new ArrayList<>(this.request.client.interceptors);
                interceptors.add(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return getResponse(chain.request());
                    }
                });
                return interceptors.get(0).intercept(new RealChain(interceptors, request));
            }
            return getResponse(request);
        } catch (Throwable e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } finally {
            // Runs on success, failure and exception alike, so a finished call never stays counted
            // against the limit.
            dispatcher.readyCalls().remove(this);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return newCall();
    }

    /**
     * Opens a connection to the request URL and copies each header value separately, which keeps
     * multi-valued headers. It uses GET when there is no body and the request's method otherwise,
     * and writes the body only for POST. It then applies timeouts and waits for the status line
     * before wrapping the connection in a UrlResponse.
     */
    public Response getResponse(Request requestEntry) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestEntry.url().url().toString()).openConnection();
            if (requestEntry.headers() != null) {
                if (requestEntry.headers().size() > 0) {
                    for (Map.Entry<String, List<String>> entry : requestEntry.headers().entrySet()) {
                        List<String> value = entry.getValue();
                        for (String str : value) {
                            connection.addRequestProperty(entry.getKey(), str);
                        }
                    }
                }
            }
            if (requestEntry.body() == null) {
                connection.setRequestMethod("GET");
            } else {
                // This checks the headers of the call's own request, not requestEntry, and adds
                // the body's content type only when that request has no Content-Type header.
                if (!hasContentType()) {
                    if (requestEntry.body() != null) {
                        if (requestEntry.body().contentType != null && !TextUtils.isEmpty(requestEntry.body().contentType.value())) {
                            connection.addRequestProperty("Content-Type", requestEntry.body().contentType.value());
                        }
                    }
                }
                connection.setRequestMethod(requestEntry.method());
                if ("POST".equalsIgnoreCase(requestEntry.method())) {
                    OutputStream outputStream = PangleNetworkBridge.urlConnectionGetOutputStream(connection);
                    // String.getBytes with no argument encodes the body in the platform default
                    // charset.
                    outputStream.write(requestEntry.body().content.getBytes());
                    outputStream.flush();
                    outputStream.close();
                }
            }
            if (requestEntry.client != null) {
                if (requestEntry.client.connectTimeoutUnit != null) {
                    // The client's timeout is converted to milliseconds and cast to int; for
                    // example, 10 with SECONDS gives 10000.
                    connection.setConnectTimeout((int) (requestEntry.client.connectTimeoutUnit.toMillis(requestEntry.client.connectTimeout)));
                }
                if (requestEntry.client.readTimeoutUnit != null) {
                    connection.setReadTimeout((int) (requestEntry.client.readTimeoutUnit.toMillis(requestEntry.client.readTimeout)));
                }
            }
            connection.connect();
            // Sends the request and waits for the status line.
            PangleNetworkBridge.httpUrlConnectionGetResponseCode(connection);
            if (canceled.get()) {
                PangleNetworkBridge.httpUrlConnectionDisconnect(connection);
                return null;
            }
            return new UrlResponse(connection, requestEntry);
        } catch (Exception e) {
            if (connection != null) {
                PangleNetworkBridge.httpUrlConnectionDisconnect(connection);
            }
            throw new IOException(e);
        } finally {
            dispatcher.readyCalls().remove(this);
        }
    }

    /**
     * The new call shares the request and dispatcher but is not added to the running list, unlike
     * calls created by UrlClient.newCall.
     */
    public Call newCall() {
        return new UrlCall(request, dispatcher);
    }

    @Override
    public void enqueue(final Callback callback) {
        dispatcher.executorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = execute();
                    if (response == null) {
                        callback.onFailure(UrlCall.this, new IOException("response is null"));
                    } else {
                        callback.onResponse(UrlCall.this, response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(UrlCall.this, e);
                }
            }
        });
    }
}
