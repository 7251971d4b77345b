/*
 * Presents an HttpURLConnection whose status line has already been read as a Response. The status,
 * message and headers are read from the connection on each call and are not stored here. Each
 * body() call builds a new UrlResponseBody over the connection's input stream. The protocol is
 * always HTTP/1.1, and both timestamps are always 0.
 */
package com.bytedance.sdk.component.network.http.urlconnection;

import android.text.TextUtils;

import com.bytedance.sdk.component.network.http.Headers;
import com.bytedance.sdk.component.network.http.Protocol;
import com.bytedance.sdk.component.network.http.Request;
import com.bytedance.sdk.component.network.http.Response;
import com.bytedance.sdk.component.network.http.ResponseBody;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlResponse extends Response {
    HttpURLConnection connection;

    Request request;

    public UrlResponse(HttpURLConnection connection_, Request request_) {
        connection = connection_;
        request = request_;
    }

    @Override
    public Protocol protocol() {
        return Protocol.HTTP_1_1;
    }

    /**
     * Returns -1 when the status cannot be read.
     */
    @Override
    public int code() {
        try {
            return PangleNetworkBridge.httpUrlConnectionGetResponseCode(connection);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public boolean isSuccessful() {
        // True only for 2xx codes, for example 204; code() is read twice.
        return code() >= 200 && code() < 300;
    }

    @Override
    public String message() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public ResponseBody body() {
        try {
            return new UrlResponseBody(connection);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Flattens the fields into an alternating name, value array. For example, two Set-Cookie
     * values add four entries. Content-Range values are dropped when the status is 206.
     */
    @Override
    public Headers headers() {
        List<String> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            List<String> values = entry.getValue();
            for (String str : values) {
                if ("Content-Range".equalsIgnoreCase(entry.getKey()) && code() == 206) {
                    continue;
                }
                headers.add(entry.getKey());
                headers.add(str);
            }
        }
        return new Headers(headers.toArray(new String[headers.size()]));
    }

    public String header(String name) {
        return connection.getHeaderField(name);
    }

    /**
     * A missing or empty value gives defaultValue. The header is looked up twice.
     */
    @Override
    public String header(String name, String defaultValue) {
        if (!TextUtils.isEmpty(header(name))) {
            return header(name);
        }
        return defaultValue;
    }

    /**
     * Closes through a fresh body, which closes the stream and disconnects. When no body can be
     * built, the connection is disconnected directly. Failures are ignored.
     */
    @Override
    public void close() {
        try {
            ResponseBody responseBody = body();
            if (responseBody != null) {
                responseBody.close();
            } else {
                connection.disconnect();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public long sentRequestAtMillis() {
        return 0;
    }

    @Override
    public long receivedResponseAtMillis() {
        return 0;
    }

    @Override
    public String toString() {
        return "";
    }

    // XORs each character with its index.
    public static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i;
        }
        return new String(chars);
    }
}
