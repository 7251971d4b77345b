package com.zenratra.utils.http;

import java.io.IOException;

/**
 * Result of an asynchronous HttpClient request.
 */
public interface HttpCallback {

    void onFailure(HttpRequest request, IOException e);

    void onResponse(HttpResponse response);
}
