/*
 * Static shortcuts that build an HttpRequest with the default timeouts and three attempts, then
 * queue it on HttpClient's pool. Each returns before the request runs, and results arrive only
 * through the callback.
 */
package com.zenratra.utils.http;

import java.util.Map;

public class HttpRequests {

    public static void get(String url, HttpCallback callback){
        HttpRequest request = new HttpRequest(url);
        HttpClient.getAsync(request, callback);
    }

    public static void getWithHeaders(String url, Map<String, String> headers,
            HttpCallback callback){
        HttpRequest request = new HttpRequest(url);
        request.setHeaders(headers);
        HttpClient.getAsync(request, callback);
    }

    public static void postWithHeaders(String url, Map<String, String> headers, String data,
            HttpCallback callback){
        HttpRequest request = new HttpRequest(url);
        // Same effect as setHeaders.
        request.headers = headers;
        HttpClient.postAsync(request, data, callback);
    }

}
