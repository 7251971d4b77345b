/*
 * Shared hub that supplies each ImageRequest with its collaborators. The executor, downloader,
 * response handler and bitmap cache are created lazily, once per manager, taking the configured
 * implementation if present and otherwise a factory default. Transformers, decoders and loader
 * responses are created lazily per cache config and keyed by its cache directory path, so configs
 * that share a directory share one instance. A null config falls back to the shared default
 * ImageCache instance.
 */
package com.bytedance.sdk.component.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.BitmapCache;
import com.bytedance.sdk.component.image.CacheConfig;
import com.bytedance.sdk.component.image.Decoder;
import com.bytedance.sdk.component.image.Downloader;
import com.bytedance.sdk.component.image.ImageConfig;
import com.bytedance.sdk.component.image.ImageLoaderResponse;
import com.bytedance.sdk.component.image.ResponseHandler;
import com.bytedance.sdk.component.image.Transformer;
import com.bytedance.sdk.component.image.download.DownloaderFactory;
import com.bytedance.sdk.component.imagecache.ImageCache;
import com.bytedance.sdk.component.image.request.cache.codec.DecoderFactory;
import com.bytedance.sdk.component.image.request.cache.codec.TransformerFactory;
import com.bytedance.sdk.component.image.request.cache.loader.ImageResponseFactory;
import com.bytedance.sdk.component.image.request.options.ImageOptions;
import com.bytedance.sdk.component.image.thread.BitmapCacheFactory;
import com.bytedance.sdk.component.image.thread.ThreadPoolFactory;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Request Manager
 */

public class RequestManager {

    private ExecutorService executor;
    private final ImageConfig config;

    /**
     * The only concurrent map here; it is exposed through getRequestsByUrl for other code to group
     * requests by URL.
     */
    private Map<String, List<ImageRequest>> requestsByUrl = new ConcurrentHashMap<String, List<ImageRequest>>();
    private Downloader downloader;

    /**
     * Keyed by the cache directory path string from getTransformer.
     */
    private Map<String, Transformer> transformers = new HashMap<String, Transformer>();
    private Map<String, Decoder> decoders = new HashMap<String, Decoder>();
    private Map<String, ImageLoaderResponse> responses = new HashMap<String, ImageLoaderResponse>();

    private ResponseHandler responseHandler;
    private BitmapCache bitmapCache;


    /**
     * Initializes the shared image cache with the configuration's cache options. This must happen
     * before any getter that falls back to ImageCache.getInstance().
     */
    public RequestManager(Context context, ImageConfig configuration) {
        config = ConfigWrapper.wrap(configuration);
        ImageCache.init(context, configuration.getCacheOptions());
    }


    /**
     * A configured transformer is wrapped by the factory; otherwise a default is sized from the
     * config's memory cache size.
     */
    private Transformer createTransformer(CacheConfig cacheConfig) {
        Transformer userTransformer = config.getTransformer();
        if (userTransformer != null) {
            return TransformerFactory.wrap(userTransformer);
        } else {
            return TransformerFactory.create(cacheConfig.getMemoryCacheSize());
        }
    }


    private Decoder createDecoder(CacheConfig cacheConfig) {
        Decoder userDecoder = config.getDecoder();
        if (userDecoder != null) {
            return userDecoder;
        } else {
            return DecoderFactory.create(cacheConfig.getMemoryCacheSize());
        }
    }

    /**
     * The default response is tied to the config's cache directory and disk cache size, and it
     * shares this manager's executor.
     */
    private ImageLoaderResponse createResponse(CacheConfig cacheConfig) {
        ImageLoaderResponse response = config.getResponse();
        if (response != null) {
            return response;
        } else {
            return new ImageResponseFactory(cacheConfig.getCacheDir(), cacheConfig.getDiskCacheSize(), getExecutor());
        }
    }

    private ExecutorService createExecutor() {
        ExecutorService service = config.getExecutor();
        if (service != null) {
            return service;
        } else {
            return ThreadPoolFactory.create();
        }
    }

    private ResponseHandler createResponseHandler() {
        ResponseHandler handler = config.getResponseHandler();
        return handler != null ? handler : new DefaultResponseHandler();
    }

    private Downloader createDownloader() {
        Downloader downloader = config.getDownloader();
        return downloader != null ? downloader : DownloaderFactory.create();
    }

    private BitmapCache createBitmapCache() {
        BitmapCache cache = config.getBitmapCache();
        if (cache != null) {
            return cache;
        } else {
            return BitmapCacheFactory.create();
        }

    }

    public Collection<ImageLoaderResponse> getResponses() {
        return responses.values();
    }

    /**
     * Created on first call; later calls return the same executor, which ImageRequest.start uses
     * to run its worker.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = createExecutor();
        }
        return executor;
    }

    /**
     * Null scale type and null bitmap config become the ImageOptions defaults, while width, height
     * and the placeholder and error resources pass through unchanged.
     */
    public ImageOptions buildOptions(ImageRequest currentImageRequest) {
        ImageView.ScaleType type = currentImageRequest.getScaleType();
        Bitmap.Config bitmapConfig = currentImageRequest.getBitmapConfig();
        return new ImageOptions(currentImageRequest.getWidth(),
                currentImageRequest.getHeight(),
                type == null ? ImageOptions.DEFAULT_SCALE_TYPE : type,
                bitmapConfig == null ? ImageOptions.DEFAULT_BITMAP_CONFIG : bitmapConfig,
                currentImageRequest.getPlaceholderRes(),
                currentImageRequest.getErrorRes());
    }

    /**
     * Looks up by the cache directory's string form and creates and stores a response on a miss.
     * For example, two configs whose getCacheDir() both give the same path return the same
     * response.
     */
    public ImageLoaderResponse getResponse(CacheConfig configKey) {
        if (configKey == null) {
            configKey = ImageCache.getInstance();
        }
        String key = configKey.getCacheDir().toString();
        ImageLoaderResponse response = responses.get(key);
        if (response == null) {
            response = createResponse(configKey);
            responses.put(key, response);
        }
        return response;
    }

    /**
     * Builds a cache config for the file and resolves it through getResponse, so repeated calls
     * for one path reuse the stored response.
     */
    public ImageLoaderResponse getResponseForFile(String imagePath) {
        CacheConfig key = ImageCache.create(new File(imagePath));
        return getResponse(key);
    }

    /**
     * Returns the map's live values view, which shows decoders added later by getDecoder.
     */
    public Collection<Decoder> getDecoders() {
        return decoders.values();
    }

    public ResponseHandler getResponseHandler() {
        if (responseHandler == null) {
            responseHandler = createResponseHandler();
        }
        return responseHandler;
    }

    public BitmapCache getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = createBitmapCache();
        }
        return bitmapCache;
    }

    public Map<String, List<ImageRequest>> getRequestsByUrl() {
        return requestsByUrl;
    }

    public Downloader getDownloader() {
        if (downloader == null) {
            downloader = createDownloader();
        }
        return downloader;
    }

    /**
     * Same keying and create-on-miss rule as getResponse, applied to transformers.
     */
    public Transformer getTransformer(CacheConfig configKey) {
        if (configKey == null) {
            configKey = ImageCache.getInstance();
        }
        String key = configKey.getCacheDir().toString();
        Transformer transformer = transformers.get(key);
        if (transformer == null) {
            transformer = createTransformer(configKey);
            transformers.put(key, transformer);
        }
        return transformer;
    }

    /**
     * Same keying and create-on-miss rule as getResponse; a configured decoder is used as is,
     * without wrapping.
     */
    public Decoder getDecoder(CacheConfig configKey) {
        if (configKey == null) {
            configKey = ImageCache.getInstance();
        }
        String key = configKey.getCacheDir().toString();
        Decoder decoder = decoders.get(key);
        if (decoder == null) {
            decoder = createDecoder(configKey);
            decoders.put(key, decoder);
        }
        return decoder;
    }


}
