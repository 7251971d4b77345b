/*
 * Wraps a connection's input stream so that closing the stream also disconnects the
 * HttpURLConnection. Each method forwards to the wrapped stream while it is set. After close,
 * available, skip and the read methods return 0 and markSupported returns false.
 */
package com.bytedance.sdk.component.network.http.urlconnection;

import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UrlConnectionInputStream extends InputStream {
    InputStream inputStream;
    HttpURLConnection connection;

    public UrlConnectionInputStream(InputStream inputStream, HttpURLConnection connection) {
        this.inputStream = inputStream;
        this.connection = connection;
    }

    @Override
    public int available() throws IOException {
        if (inputStream != null) {
            return inputStream.available();
        }
        return 0;
    }

    /**
     * The stream is closed before the connection is disconnected. Each field is nulled, so a
     * second close does nothing.
     */
    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (connection != null) {
            PangleNetworkBridge.httpUrlConnectionDisconnect(connection);
            connection = null;
        }
    }

    @Override
    public synchronized void mark(int readLimit) {
        if (inputStream != null) {
            inputStream.mark(readLimit);
        }
    }

    @Override
    public boolean markSupported() {
        if (inputStream != null) {
            return inputStream.markSupported();
        }
        return false;
    }

    @Override
    public int read() throws IOException {
        if (inputStream != null) {
            return inputStream.read();
        }
        return 0;
    }

    @Override
    public void reset() throws IOException {
        if (inputStream != null) {
            inputStream.reset();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (inputStream != null) {
            return inputStream.skip(byteCount);
        }
        return 0;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (inputStream != null) {
            return inputStream.read(buffer);
        }
        return 0;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (inputStream != null) {
            return inputStream.read(buffer, byteOffset, byteCount);
        }
        return 0;
    }
}
