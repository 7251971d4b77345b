/*
 * Runs HTTP GET and POST calls over HttpURLConnection, either blocking on the caller's thread
 * through request and post, or queued on a shared pool through getAsync and postAsync. The async
 * methods wrap the blocking call in a retry loop and pass the outcome to an HttpCallback on a pool
 * thread. Both blocking calls share the same connection setup and read the body only for status
 * 200, decompressing it when the server sends gzip. Their finally blocks close streams and
 * disconnect before returning.
 */
package com.zenratra.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class HttpClient {
    /**
     * Three fixed worker threads share an unbounded queue, so at most three requests run at once
     * and any further tasks wait without limit. Callbacks run on these worker threads, not on the
     * caller's thread.
     */
    public static ExecutorService executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Queues one GET and returns at once. Status 200 goes to onResponse, and any other returned
     * status goes to onFailure with no retry. An IOException is retried until maxRetries attempts
     * in total have failed.
     */
    public static void getAsync(final HttpRequest request, final HttpCallback callback){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // trys counts attempts made. With maxRetries 3: attempt 1 fails and trys becomes
                // 2, so it retries; attempt 2 fails and trys becomes 3, so it retries; attempt 3
                // fails and trys becomes 4, which is greater than 3, so onFailure runs. maxRetries
                // is therefore the total attempt count, and 0 or 1 gives a single attempt.
                int trys = 1;
                while (true) {
                    try {
                        HttpResponse response = HttpClient.request(request);
                        if (response.statusCode == 200) {
                            callback.onResponse(response);
                        } else {
                            callback.onFailure(request, new IOException("Server Side is Error!"));
                        }
                        return;
                    } catch (IOException e1) {
                        trys++;
                        if (trys <= request.maxRetries) {
                            continue;  // 继续重试
                        }
                        callback.onFailure(request, e1);  // 达到最大重试次数，调用失败回调
                        return;
                    }
                }
            }
        };
        executor.execute(task);
    }


    /**
     * Blocking GET. A malformed URL is rethrown as an IOException, so callers handle one exception
     * type. A non-200 status below 400 throws, which the async path retries. A status of 400 or
     * above returns a response with headers and a null body.
     */
    public static HttpResponse request(HttpRequest request) throws IOException {
        URL url = null;
        try{
            url = new URL(request.url);
        }catch (MalformedURLException e){
            throw new IOException("Create Url object error! url=" + request.url);
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Connection", "close");

            // Caller headers are applied after the defaults, so a caller can replace
            // Accept-Encoding or Connection.
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            int statusCode = conn.getResponseCode();
            HttpResponse response = new HttpResponse();
            response.statusCode = statusCode;
            response.headers = conn.getHeaderFields();
            if(statusCode == HttpURLConnection.HTTP_OK) {
                String encoding = conn.getHeaderField("Content-Encoding");
                is = conn.getInputStream();
                // Decompression happens only for the exact lower-case value gzip; a body with any
                // other encoding is returned as received.
                if(encoding != null && "gzip".equals(encoding)) {
                    is = new GZIPInputStream(is);
                }
                response.body = readStream(is);
            }else if(statusCode < HttpURLConnection.HTTP_BAD_REQUEST){
                throw new IOException("Server Side is Error!");
            }
            return response;
        } finally {
            // Close failures are swallowed so they cannot replace the returned response or an
            // exception already being thrown.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if(conn != null){ conn.disconnect(); }
        }
    }

    /**
     * Follows the same flow as getAsync but posts data: it retries only on IOException and reports
     * any non-200 returned status as a failure.
     */
    public static void postAsync(final HttpRequest request, final String data,
                                       final HttpCallback callback){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int trys = 1;
                while (true) {
                    try {
                        HttpResponse response = HttpClient.post(request, data);
                        if (response.statusCode == 200) {
                            callback.onResponse(response);
                        } else {
                            callback.onFailure(request, new IOException("Server Side is Error!"));
                        }
                        return;
                    } catch (IOException e1) {
                        trys++;
                        if (trys <= request.maxRetries) {
                            continue;  // 继续重试
                        }
                        callback.onFailure(request, e1);  // 达到最大重试次数，调用失败回调
                        return;
                    }
                }
            }
        };
        executor.execute(task);
    }


    /**
     * Blocking POST with the same setup and status handling as request. The body must be written
     * and flushed before getResponseCode, because asking for the status completes the request.
     */
    public static HttpResponse post(HttpRequest request, String data) throws IOException {
        URL url = null;
        try{
            url = new URL(request.url);
        }catch (MalformedURLException e){
            throw new IOException("Create Url object error! url=" + request.url);
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        DataOutputStream dos = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            //允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            //使用POST请求
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Connection", "close");

            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            dos = new DataOutputStream(conn.getOutputStream());
            // writeBytes sends only the low eight bits of each char, one byte per character, and a
            // null data string throws here.
            dos.writeBytes(data);
            dos.flush();

            int statusCode = conn.getResponseCode();
            HttpResponse response = new HttpResponse();
            response.statusCode = statusCode;
            response.headers = conn.getHeaderFields();
            if(statusCode == HttpURLConnection.HTTP_OK) {
                String encoding = conn.getHeaderField("Content-Encoding");
                is = conn.getInputStream();
                if(encoding != null && "gzip".equals(encoding)) {
                    is = new GZIPInputStream(is);
                }
                response.body = readStream(is);
            }else if(statusCode < HttpURLConnection.HTTP_BAD_REQUEST){
                throw new IOException("Server Side is Error!");
            }
            return response;
        } finally {
            // The output stream closes first, then the input stream, then the connection is
            // dropped; close errors are ignored for the same reason as in request.
            if(dos != null){
                try {
                    dos.close();
                } catch (Exception e) {
                }
            }
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if(conn != null){
                conn.disconnect();
            }
        }
    }


    /**
     * Drains the stream into memory in 4096-byte chunks until read returns -1. An empty stream
     * yields a zero-length array, not null.
     */
    private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (true) {
            int len = is.read(buf);
            if (-1 == len) {
                break;
            }
            baos.write(buf, 0, len);
        }
        return baos.toByteArray();
    }

}
