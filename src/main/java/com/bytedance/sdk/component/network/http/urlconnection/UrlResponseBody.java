/*
 * Reads a response body from a connection whose input stream is opened in the constructor and
 * wrapped so that closing it also disconnects. byteStream, string and bytes all read the same
 * stream, so bytes taken by one are gone for the others. string closes the body after reading, but
 * bytes leaves it open.
 */
package com.bytedance.sdk.component.network.http.urlconnection;

import com.bytedance.sdk.component.network.http.ResponseBody;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class UrlResponseBody extends ResponseBody {
    HttpURLConnection connection;

    InputStream inputStream;

    /**
     * If the input stream cannot be obtained, the IOException propagates; UrlResponse.body catches
     * it and returns null.
     */
    UrlResponseBody(HttpURLConnection connection_) throws IOException {
        connection = connection_;
        inputStream = new UrlConnectionInputStream(PangleNetworkBridge.urlConnectionGetInputStream(connection), connection);
    }

    @Override
    public long contentLength() {
        // HttpURLConnection reports -1 when the length is unknown. This method returns 0 only if
        // that call throws.
        try {
            return connection.getContentLength();
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public InputStream byteStream() {
        return inputStream;
    }

    /**
     * readLine drops each line terminator and appends "\n", so "a\r\nb" becomes "a\nb\n". Decoding
     * uses the platform default charset. Any failure gives "" and leaves the stream open.
     */
    @Override
    public String string() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            StringBuffer result = new StringBuffer();
            while ((line = in.readLine()) != null) {
                result.append(line + "\n");
            }
            String resultString = result.toString();
            close();
            return resultString;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Reads in 1024-byte chunks until end of stream. On failure, any bytes already read are
     * discarded and an empty array is returned.
     */
    @Override
    public byte[] bytes() {
        try {
            byte[] data = new byte[1024];
            int length = 0;
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            while ((length = inputStream.read(data)) != -1) {
                byteArrayOut.write(data, 0, length);
            }
            return byteArrayOut.toByteArray();
        } catch (Exception e) {
        }
        return new byte[0];
    }

    /**
     * Exceptions are ignored, so close can be called after string has already closed the body.
     */
    @Override
    public void close() {
        try {
            inputStream.close();
            PangleNetworkBridge.httpUrlConnectionDisconnect(connection);
        } catch (Exception e) {
        }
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
