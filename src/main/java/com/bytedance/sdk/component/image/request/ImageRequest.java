/*
 * Turns builder options into one running image load and reports the outcome. The builder collects
 * settings, and load or into builds an ImageRequest from them and calls start, which submits one
 * worker to the RequestManager's executor. That worker drains a queue of QueuedTask steps, seeded
 * with an EmptyTask, running each against this request until the queue is empty or the request is
 * cancelled. Steps read the request's getters and may enqueue more steps through addTask. Results
 * pass through MainThreadCallback, which may show a bitmap in the still-tagged view, applies the
 * optional transformation and then calls the user callback on the chosen thread.
 */
package com.bytedance.sdk.component.image.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.CacheConfig;
import com.bytedance.sdk.component.image.CacheStrategy;
import com.bytedance.sdk.component.image.CallbackThread;
import com.bytedance.sdk.component.image.ErrorListener;
import com.bytedance.sdk.component.image.ImageCallback;
import com.bytedance.sdk.component.image.ImageResponseInterface;
import com.bytedance.sdk.component.image.ImageTask;
import com.bytedance.sdk.component.image.LoadConfig;
import com.bytedance.sdk.component.image.RequestBuilder;
import com.bytedance.sdk.component.image.Transformation;
import com.bytedance.sdk.component.imagecache.ImageCache;
import com.bytedance.sdk.component.image.task.EmptyTask;
import com.bytedance.sdk.component.image.task.ErrorDispatcher;
import com.bytedance.sdk.component.image.task.QueuedTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * request
 */
public class ImageRequest implements ImageTask {

    /**
     * Held weakly so a pending load does not keep the view alive; get() returns null once the view
     * is collected, and every use checks for that.
     */
    private WeakReference<ImageView> targetView;

    /**
     * Always a MainThreadCallback wrapper set in the constructor, never null, even when the
     * builder had no callback.
     */
    private ImageCallback callback;
    private ErrorListener errorListener;

    /**
     * Steps still to run, in FIFO order. The queue is unbounded, so add succeeds, and it may be
     * filled by a step on the worker thread.
     */
    private Queue<QueuedTask> pendingTasks = new LinkedBlockingQueue<QueuedTask>();

    private ImageView.ScaleType scaleType;
    private CacheConfig requestKey;
    private Transformation transformation;
    private CallbackThread callbackThread;
    private BitmapProcessor bitmapProcessor;

    private String url;
    private Bitmap.Config bitmapConfig;
    private RequestManager manager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String key;
    private boolean ignoreMemory;
    private int height;
    private int width;
    private CacheStrategy cacheStrategy;
    private int placeholderRes;
    private LoadConfig loadConfig;
    private boolean skipCache;
    private boolean networkAllowed = true;
    private String tag;
    private int retryCount;
    private int errorRes;
    /**
     * Read by the worker before each step and by addTask; volatile so a change made on another
     * thread is seen without locking.
     */
    private volatile boolean cancelled;

    /**
     * Future of the worker submitted in start; stays null if there is no manager or no executor.
     */
    Future<?> task;

    /**
     * Chooses the cache config in order of preference: an explicit key on the builder, then a
     * cache built for the builder's file path when that path is non-empty, then the shared default
     * ImageCache instance.
     */
    private CacheConfig resolveRequestKey(ImageRequestBuilder builder) {
        if (builder.requestKey != null) {
            return builder.requestKey;
        } else if (!TextUtils.isEmpty(builder.filePath)) {
            return ImageCache.create(new File(builder.filePath));
        } else {
            return ImageCache.getInstance();
        }
    }

    /**
     * Hands the error to an ErrorDispatcher run against this request, then empties the queue so no
     * later step runs after a failure or cancellation.
     */
    private void notifyError(int code, String message, Throwable e) {
        new ErrorDispatcher(code, message, e).execute(this);
        pendingTasks.clear();
    }

    /**
     * Always returns this, so callers get a task handle even when nothing was started. Without a
     * manager the failure is reported at once with code 1005. Any exception while obtaining the
     * executor or submitting is only logged.
     */
    private ImageTask start() {
        ExecutorService executorService;
        try {
            if (manager == null) {
                if (callback != null) {
                    callback.onFailure(1005, "not init !", null);
                }
                return this;
            }
            executorService = manager.getExecutor();
            if (executorService != null) {
                task = executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Loops until the queue is empty, so a step that calls addTask before
                            // returning extends the same run; a step added after the loop has
                            // broken is not run by this worker.
                            while (!cancelled) {
                                QueuedTask task = pendingTasks.poll();
                                if (task != null) {
                                    if (errorListener != null) {
                                        // The step listener is told the step name before and after
                                        // each step, giving it a per-step trace of this request.
                                        errorListener.onStepStart(task.getName(), ImageRequest.this);
                                    }
                                    task.execute(ImageRequest.this);
                                    if (errorListener != null) {
                                        errorListener.onStepEnd(task.getName(), ImageRequest.this);
                                    }
                                } else {
                                    break;
                                }
                            }
                            // Cancellation seen between steps is reported as error 1003 and the
                            // remaining steps are dropped.
                            if (cancelled) {
                                notifyError(1003, "canceled", null);
                            }
                        } catch (Throwable t) {
                            notifyError(2000, t.getMessage(), t);
                            if (errorListener != null) {
                                errorListener.onStepEnd("exception", ImageRequest.this);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ImageRequest", e.getMessage());
        }
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public LoadConfig getLoadConfig() {
        return loadConfig;
    }

    @Override
    public int getWidth() {
        return width;
    }


    /**
     * Rejects new steps once the request is cancelled; otherwise queues the step behind any that
     * are already waiting.
     */
    public boolean addTask(QueuedTask task) {
        if(cancelled){
            return false;
        }
        return pendingTasks.add(task);
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setLoadConfig(LoadConfig loadConfig) {
        this.loadConfig = loadConfig;
    }

    /**
     * Stores the tag on the target view under a fixed tag id as well as on the request.
     * MainThreadCallback later compares the two, so a view that has since been given another
     * request's tag will not get this request's bitmap.
     */
    public void setTag2(String tag) {
        if (targetView != null && targetView.get() != null) {
            targetView.get().setTag(1094453505, tag);
        }
        this.tag = tag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    public boolean isIgnoreMemory() {
        return ignoreMemory;
    }

    public void setNetworkAllowed(boolean networkAllowed) {
        this.networkAllowed = networkAllowed;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public CacheConfig getRequestKey() {
        return requestKey;
    }

    public void setBitmapProcessor(BitmapProcessor bitmapProcessor) {
        this.bitmapProcessor = bitmapProcessor;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    public boolean isNetworkAllowed() {
        return networkAllowed;
    }

    /**
     * Concatenates the tag with the strategy's string form, so the same tag under two strategies
     * yields two ids. A null tag contributes the text "null".
     */
    public String getCacheId() {
        return getTag() + getCacheStrategy();
    }

    public ImageCallback getCallback() {
        return callback;
    }

    public BitmapProcessor getBitmapProcessor() {
        return bitmapProcessor;
    }

    public String getKey() {
        return key;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public RequestManager getManager() {
        return manager;
    }

    /**
     * Copies a snapshot of the builder, so changing the builder afterwards does not affect this
     * request. A missing cache strategy falls back to AUTO and a missing callback thread to MAIN.
     */
    private ImageRequest(ImageRequestBuilder b) {
        this.url = b.url;
        this.callback = new MainThreadCallback(b.callback);
        // Must be set before setTag2 below, which tags the view through this reference.
        this.targetView = new WeakReference<ImageView>(b.targetView);
        this.scaleType = b.scaleType;
        this.bitmapConfig = b.bitmapConfig;
        this.width = b.width;
        this.height = b.height;
        this.cacheStrategy = b.cacheStrategy == null ? CacheStrategy.AUTO : b.cacheStrategy;
        this.callbackThread = b.callbackThread == null ? CallbackThread.MAIN : b.callbackThread;
        this.errorListener = b.errorListener;
        this.requestKey = resolveRequestKey(b);
        // Only a non-empty key tags the view. Without one the tag stays null and the success path
        // never puts the bitmap in the view.
        if (!TextUtils.isEmpty(b.key)) {
            setTag2(b.key);
            setKey(b.key);
        }
        this.ignoreMemory = b.ignoreMemory;

        this.skipCache = b.skipCache;
        this.manager = b.manager;
        this.transformation = b.transformation;
        this.errorRes = b.errorRes;
        this.placeholderRes = b.placeholderRes;
        // Seeds the queue so the worker has a first step to run as soon as start submits it.
        pendingTasks.add(new EmptyTask());
    }

    /**
     * Wraps the user callback so that the view update, the transformation and the thread on which
     * the user is called are handled in one place for every result.
     */
    private class MainThreadCallback implements ImageCallback {
        private ImageCallback delegate;

        public MainThreadCallback(ImageCallback callback) {
            delegate = callback;
        }

        /**
         * True only when the view still carries this request's tag under the shared tag id. A null
         * view, a missing tag or a different tag all give false.
         */
        private boolean isTagMatch(ImageView container) {
            if (container != null) {
                Object value = container.getTag(1094453505);
                if (value != null) {
                    return value.equals((tag));
                }
            }
            return false;
        }

        @Override
        public void onSuccess(final ImageResponseInterface response) {
            final ImageView imageView = targetView.get();
            // RAW results are never put in the view; for the other strategies the bitmap is shown
            // only if the view still exists and still carries this request's tag.
            if (imageView != null && cacheStrategy != CacheStrategy.RAW) {
                if (isTagMatch(imageView)) {
                    if (response.getData() instanceof Bitmap) {
                        final Bitmap bitmapToShow = (Bitmap) response.getData();
                        // The bitmap is posted to the main looper because the worker thread that
                        // delivers the result may not touch the view.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmapToShow);
                            }
                        });
                    }
                }
            }
            // Replaces the data with the transformed bitmap only when the transformation returns
            // non-null. Any Throwable it throws is dropped and the untransformed data is kept;
            // setData also keeps the old bitmap as previous data.
            try {
                if (transformation != null && response.getData() instanceof Bitmap) {
                    Bitmap newBitmap = transformation.transform((Bitmap) response.getData());
                    if (newBitmap != null) {
                        response.setData(newBitmap);
                    }
                }
            } catch (Throwable ignored) {
            }
            // MAIN posts the user callback to the main looper. Any other setting calls it directly
            // on the thread that delivered the result.
            if (callbackThread == CallbackThread.MAIN) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onSuccess(response);
                        }
                    }
                });
            } else {
                if (delegate != null) {
                    delegate.onSuccess(response);
                }
            }

        }

        @Override
        public void onFailure(final int code, final String message, final Throwable cause) {
            if (callbackThread == CallbackThread.MAIN) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onFailure(code, message, cause);
                        }
                    }
                });
            } else {
                if (delegate != null) {
                    delegate.onFailure(code, message, cause);
                }
            }
        }
    }

    /**
     * Collects options with no validation. Each load or into call builds a new ImageRequest from
     * the current fields and starts it, so one builder can launch several requests.
     */
    public static class ImageRequestBuilder implements RequestBuilder {
        private ImageView targetView;

        private CallbackThread callbackThread;
        private ErrorListener errorListener;
        private ImageCallback callback;
        private ImageView.ScaleType scaleType;
        private String url;

        private Bitmap.Config bitmapConfig;
        private RequestManager manager;
        private String key;
        private boolean ignoreMemory;
        private int width;
        private int height;
        private CacheStrategy cacheStrategy;
        private Transformation transformation;
        private int placeholderRes;
        private boolean skipCache;
        private String filePath;
        private int errorRes;
        private CacheConfig requestKey;

        /**
         * The manager supplies the executor when the request starts; a null manager makes start
         * fail with code 1005.
         */
        public ImageRequestBuilder(RequestManager manager) {
            this.manager = manager;
        }

        @Override
        public RequestBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        public RequestBuilder setHeight(int heightPx) {
            this.height = heightPx;
            return this;
        }


        @Override
        public RequestBuilder setPlaceholderRes(int resId) {
            this.placeholderRes = resId;
            return this;
        }

        @Override
        public RequestBuilder setBitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        /**
         * Not part of RequestBuilder, so it is reachable only through this concrete type.
         */
        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }


        @Override
        public RequestBuilder setErrorRes(int resId) {
            this.errorRes = resId;
            return this;
        }


        @Override
        public RequestBuilder setLoadListener(ErrorListener listener) {
            errorListener = listener;
            return this;
        }

        @Override
        public ImageTask load(ImageCallback callback) {
            this.callback = callback;
            return new ImageRequest(this).start();
        }


        @Override
        public RequestBuilder setCacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }


        @Override
        public ImageTask into(ImageView imageView) {
            this.targetView = imageView;
            return new ImageRequest(this).start();
        }


        @Override
        public RequestBuilder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        @Override
        public RequestBuilder setTransformation(Transformation bitmapTransformation) {
            this.transformation = bitmapTransformation;
            return this;
        }

        @Override
        public RequestBuilder setWidth(int widthPx) {
            this.width = widthPx;
            return this;
        }

        @Override
        public RequestBuilder setFilePath(String imagePath) {
            filePath = imagePath;
            return this;
        }


        @Override
        public RequestBuilder setSkipCache(boolean skipDiskCache) {
            this.skipCache = skipDiskCache;
            return this;
        }


    }

}
