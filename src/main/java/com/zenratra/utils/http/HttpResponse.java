/*
 * Result of one HttpClient call; body is filled only when statusCode is 200.
 */
package com.zenratra.utils.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    public int statusCode = 200;
    public int errorCode = -1;
    public String errorMessage = null;
    public Map<String, List<String>> headers = null;
    public byte[] body = null;

}
