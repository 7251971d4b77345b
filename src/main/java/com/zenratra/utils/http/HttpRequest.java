/*
 * Holds the settings for one HttpClient call: the target URL, optional headers, timeouts in
 * milliseconds and an attempt limit.
 */
package com.zenratra.utils.http;

import com.zenratra.utils.AppLogger;

import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {
    public String url;
    public Map<String, String> headers;
    public int connectTimeout;
    public int readTimeout;

    public int maxRetries;

    public HttpRequest(String url) {
        connectTimeout = 30 * 1000;
        readTimeout = 30 * 1000;
        maxRetries = 3;
        if (url.contains(" ")) {
            try {
                int query = url.indexOf('?');
                int end = query < 0 ? url.length() : query;
                int start = url.lastIndexOf("/", end - 1) + 1;
                String encodeString = URLEncoder.encode(url.substring(start, end), "UTF-8");
                encodeString = encodeString.replaceAll("\\+", "%20");
                url = url.substring(0, start) + encodeString + url.substring(end).replace(" ", "%20");
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        this.url = url;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

}
