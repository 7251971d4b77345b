/*
 * Holds one load result together with a copy of the request fields that produced it, and
 * implements ImageResponseInterface for callbacks. populate fills it from an ImageRequest,
 * populateWithHeaders adds headers and the cache flag first, and setData swaps in new data while
 * keeping the previous value.
 */
package com.bytedance.sdk.component.image.request;

import androidx.annotation.Nullable;

import com.bytedance.sdk.component.image.ImageResponseInterface;
import com.bytedance.sdk.component.image.LoadConfig;

import java.util.Map;

/**
 * response
 */

public class ImageResponse<T> implements ImageResponseInterface {
    private T data;

    private String url;
    private String tag;
    private int width;
    private int retryCount;
    private int height;
    private boolean fromCache;
    /**
     * Stays null unless populateWithHeaders supplied a map, which is why the getter is marked
     * nullable.
     */
    private Map<String, String> headers;
    private T previousData;
    private boolean networkAllowed;
    private LoadConfig loadConfig;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public T getPreviousData() {
        return previousData;
    }

    @Override
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Copies the request's current values, so later changes to the request are not reflected here;
     * returns this for chaining.
     */
    public ImageResponse populate(final ImageRequest request, final T data) {
        this.data = data;
        this.tag = request.getTag();
        this.url = request.getUrl();
        this.width = request.getWidth();
        this.height = request.getHeight();
        this.networkAllowed = request.isNetworkAllowed();
        this.loadConfig = request.getLoadConfig();
        this.retryCount = request.getRetryCount();
        return this;
    }

    @Override
    public boolean isNetworkAllowed() {
        return networkAllowed;
    }

    @Override
    public LoadConfig getLoadConfig() {
        return loadConfig;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Stores the headers and cache flag, then fills the rest through populate.
     */
    public ImageResponse populateWithHeaders(final ImageRequest request, final T data, Map<String, String> headers, boolean fromCache) {
        this.headers = headers;
        this.fromCache = fromCache;
        return populate(request, data);
    }

    /**
     * Keeps only one level of history: with data A, setData(B) leaves previous A, and a further
     * setData(C) leaves previous B, so A is lost. The unchecked cast means a value of the wrong
     * type is not rejected here.
     */
    @Override
    public void setData(Object data) {
        previousData = this.data;
        this.data = (T) data;
    }
}
