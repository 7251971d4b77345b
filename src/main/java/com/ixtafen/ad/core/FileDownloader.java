/*
 * Queues and runs HTTP file downloads into one local directory, and reuses a file already present
 * under the name derived from its URL. download checks the URL and applies the optional cache
 * filter, then either reports a cached result at once or pushes a task. scheduleNext hands the
 * newest task whose URL is not already running to a shared pool, keeping to maxThreads at a time.
 * Each runnable reports through its callback and the listener delegate, frees its URL and
 * schedules the next task. The queue, running list, pool and home path are static and shared by
 * all instances, and init must set the path first.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    /**
     * Pending tasks for all instances. scheduleNext scans from the top, so the most recently added
     * task that can run starts first. This object is also the lock for queue changes.
     */
    private static final Stack<DownloadTask> taskStack = new Stack<>();
    /**
     * Cached pool shared by all instances. It has no size limit of its own, so only scheduleNext
     * holds down the number of concurrent downloads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory());
    // 工作目录
    private static String homePath = "";
    /**
     * URLs currently handed to the pool, across all instances. A URL is added before its runnable
     * starts and removed when it ends, so one URL never downloads twice at once, and size() is the
     * count checked against maxThreads.
     */
    private final static List<String> runningUrls = Collections.synchronizedList(new ArrayList<>());
    /**
     * When null, an existing file is always reused.
     */
    private CacheFilter cacheFactory;
    // 最大线程数量
    private int maxThreads = 3;
    /**
     * Internal code calls this delegate without null checks; it forwards to externalListener only
     * when one was given.
     */
    private final DownloadListener listener = new ListenerDelegate();
    @Nullable
    private final DownloadListener externalListener;
    /**
     * Set by stop and cleared by every download call. While it is set, no queued task is started,
     * and a runnable that has not begun its HTTP transfer ends quietly.
     */
    private boolean stopped = false;

    public FileDownloader() {
        this(null);
    }

    public FileDownloader(@Nullable DownloadListener listener) {
        this.externalListener = listener;
    }

    // 给出下载项，判断文件是否存在

    /**
     * 判断文件是否存在，参数参考{@link #getFileName(String)}
     *
     * @param url 下载链接
     */
    public static boolean exists(String url) {
        // Checks the path directly, so unlike download it never applies the cache filter or
        // deletes a stale file.
        return getFile(url).exists();
    }

    public static File getFile(String url) {
        String name = getFileName(url);
        String prefix = getPrefix(url);
        String path;
        path = homePath + name + "." + prefix;
        return new File(path);
    }

    /**
     * 根据文件名和后缀获取文件
     *
     * @param name 文件名
     */
    public static File getFileByHash(String name, String extension) {
        // The extension is appended as given, so it must carry its own dot: name abc with .png
        // gives homePath + abc.png.
        String path = homePath + name + extension;
        return new File(path);
    }

    /**
     * 获取文件的存放路径，如果要清除本地下载文件删除对应路径即可
     *
     * @return 本地文件存放路径
     */
    public static String getHomePath() {
        // Empty until init has run.
        return homePath;
    }

    // 获取文件后缀
    public static String getPrefix(@Nullable String url) {
        String str = null;
        if (url != null && !url.isEmpty()) {
            int lastIndex = url.lastIndexOf(".");
            if (lastIndex != -1 && url.length() > lastIndex + 1) {
                str = url.substring(lastIndex + 1);
                if (str.contains("/")) {
                    return null;
                } else if (str.contains("?")) {
                    return str.substring(0, str.indexOf("?"));
                }
            }
        }
        // Null for a null or empty URL, a URL without a dot, or one ending in a dot.
        return str;
    }

    private File getCacheFile(String url) {
        File file = getFile(url);
        // When the filter asks, the existing file is deleted, so the caller sees it missing and
        // downloads it again. The same File is returned either way.
        if (cacheFactory != null && file.exists() && cacheFactory.shouldDelete(url, file)) {
            file.delete();
            IxtafenLog.i("删除超时缓存文件:" + file.getName());
        }
        return file;
    }

    // 指定工作目录
    public static void init(@NonNull Context context) {
        // Only the first call sets the path, to filesDir/ixtafenAd/; later calls keep it.
        if (homePath.isEmpty()) {
            homePath = context.getFilesDir().getPath() + File.separator + "ixtafenAd" + File.separator;
            FileUtil.mkdirs(homePath);
            IxtafenLog.i(homePath);
        }
    }

    /**
     * 获取文件名称
     *
     * @param url 文件地址
     * @return 文件名称
     */
    @Nullable
    private static String getFileName(String url) {
        try {
            int lastPathIndex = url.lastIndexOf("/");
            int index1 = url.indexOf("?");
            int index2 = url.indexOf("\\");
            int lastSplit = url.lastIndexOf(".");
            if (lastSplit > 0) {
                if (lastPathIndex > 0) {
                    return url.substring(lastPathIndex + 1, lastSplit);
                } else if (index2 > 0) {
                    return url.substring(index2 + 1, lastSplit);
                }
            } else if (index1 > 0) {
                if (lastPathIndex > 0) {
                    return url.substring(lastPathIndex + 1, index1);
                } else if (index2 > 0) {
                    return url.substring(index2 + 1, index1);
                }
            } else {
                if (lastPathIndex > 0) {
                    return url.substring(lastPathIndex + 1);
                } else if (index2 > 0) {
                    return url.substring(index2 + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no slash or backslash sits past index 0, or when a substring call threw;
        // the URL hash then serves as the name.
        return HashUtil.hash(url);
    }

    /**
     * Sends a cached result on the caller's thread before download returns, first to the listener
     * and then to the callback.
     */
    private void notifyCached(String url, String filePath, @Nullable DownloadCallback callback) {
        FileInfo fileInfo = createInfo(url, filePath);
        DownloadResult result = new DownloadResult(DownloadResult.TYPE_CACHED);
        listener.onResult(fileInfo, result);
        if (callback != null) {
            callback.onComplete(fileInfo, result);
        }
    }

    /**
     * Sends a failed result with no file path on the caller's thread.
     */
    private void notifyInvalid(String url, String message, @Nullable DownloadCallback callback) {
        FileInfo fileInfo = createInfo(url, null);
        DownloadResult result = new DownloadResult(DownloadResult.TYPE_FAILED, new ErrorInfo(message));
        listener.onResult(createInfo(url, null), result);
        if (callback != null) {
            callback.onComplete(fileInfo, result);
        }
    }

    /**
     * Starts tasks while fewer than maxThreads URLs run. It takes the topmost queued task whose
     * URL is not running, marks the URL, submits the task and recurses. With maxThreads 3 and two
     * URLs running, one task starts and the next pass finds the limit reached. A task whose URL is
     * running stays queued until that download ends and calls this again.
     */
    private synchronized void scheduleNext() {
        if (stopped) return;
        synchronized (taskStack) {
            int max = maxThreads;
            // The count covers running URLs of all instances, but the limit is this instance's; a
            // limit of zero or less starts nothing.
            if (!taskStack.isEmpty() && runningUrls.size() < max) {
                DownloadTask task = null;
                for (int i = taskStack.size() - 1; i >= 0; i--) {
                    if (!runningUrls.contains(taskStack.get(i).url)) {
                        task = taskStack.remove(i);
                        break;
                    }
                }
                if (task != null) {
                    String url = task.url;
                    // Marked before execute so the recursive call below cannot pick another task
                    // with the same URL.
                    runningUrls.add(url);
                    executor.execute(new DownloadRunnable(task));
                    scheduleNext();
                }
            }
        }
    }

    public void download(String url) {
        download(url, null);
    }

    public void download(String url, @Nullable DownloadCallback callback) {
        // Any new request undoes an earlier stop for this instance.
        stopped = false;
        // Only URLs starting with http, which includes https, are downloaded; null, empty or other
        // schemes fail at once.
        if (url == null || url.isEmpty() || !url.startsWith("http")) {
            notifyInvalid(url, "非法url:" + url, callback);
            return;
        }

        // The filter may delete the file here, which turns a cached hit into a fresh download.
        File file = getCacheFile(url);
        if (!file.exists()) {
            startDownloadThread(url, file.getAbsolutePath(), callback);
        } else {
            notifyCached(url, file.getAbsolutePath(), callback);
        }
    }

    public void setCacheFactory(CacheFilter cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    /**
     * 设置最大同时下载数量
     *
     * @param threadMaxSize 最大同时下载数量
     */
    public void setThreadMaxSize(int threadMaxSize) {
        // Read on the next scheduling pass; downloads already running go on.
        this.maxThreads = threadMaxSize;
    }

    /**
     * Decides for each URL whether an existing local file is stale and must be deleted before
     * download.
     */
    public interface CacheFilter {
        boolean shouldDelete(String url, File file);
    }

    /**
     * One queued download: the source URL, the absolute target path and the callback for progress
     * and the final result.
     */
    public static class DownloadTask {
        public String url;
        public String path;
        @Nullable
        public DownloadCallback callback;

        public DownloadTask(String url, String path, @Nullable DownloadCallback callback) {
            this.url = url;
            this.path = path;
            this.callback = callback;
        }
    }

    public static class FileInfo {
        public String url;
        public String filePath;
    }

    public static class DownloadResult {
        /**
         * Equal to TYPE_COMPLETE (both 2), so a receiver that tests type against TYPE_COMPLETE
         * handles cached results the same way.
         */
        public static final int TYPE_CACHED = 2;

        public static final int TYPE_COMPLETE = 2;

        public static final int TYPE_PROGRESS = 1;

        public static final int TYPE_FAILED = -1;

        /**
         * {@link #TYPE_COMPLETE}下载完成,
         * {@link #TYPE_PROGRESS}下载中,
         * {@link #TYPE_FAILED}下载失败，存在错误
         * {@link #TYPE_CACHED}缓存
         */
        public int type;
        /**
         * Set only by the progress constructor; zero otherwise.
         */
        public float progress;
        @Nullable
        public ErrorInfo error;

        public DownloadResult(int type) {
            this.type = type;
        }

        public DownloadResult(int type, float progress) {
            this.type = type;
            this.progress = progress;
        }

        public DownloadResult(int type, @Nullable ErrorInfo error) {
            this.type = type;
            this.error = error;
        }
    }

    public static class ErrorInfo {
        @Nullable
        public String message;

        public ErrorInfo(@Nullable String message) {
            this.message = message;
        }
    }

    /**
     * Receives every result for the instance, including cached and invalid ones sent on the
     * caller's thread, along with progress from pool threads.
     */
    public interface DownloadListener {
        @WorkerThread
        void onProgress(@NonNull FileInfo fileInfo, float progress);

        @WorkerThread
        void onResult(@NonNull FileInfo fileInfo, @NonNull DownloadResult result);
    }

    /**
     * Per-request receiver: through this one method it gets TYPE_PROGRESS results and then one
     * final result.
     */
    public abstract static class DownloadCallback {
        @WorkerThread
        public abstract void onComplete(@NonNull FileInfo fileInfo, @NonNull DownloadResult result);
    }

    /**
     * A queued task for the same URL is removed first, so its callback is replaced by this one.
     * The new task goes on top of the stack, and scheduling runs at once.
     */
    public synchronized void startDownloadThread(String url, String path, @Nullable DownloadCallback callback) {
        synchronized (taskStack) {
            for (int i = taskStack.size() - 1; i >= 0; i--) {
                DownloadTask task = taskStack.get(i);
                if (task.url.equals(url)) {
                    taskStack.remove(task);
                }
            }
            DownloadTask task = new DownloadTask(url, path, callback);
            taskStack.push(task);
            scheduleNext();
        }
    }

    public void stop() {
        // Only stops new work: a transfer already inside HTTP runs to its end and reports as
        // usual.
        stopped = true;
    }

    private FileInfo createInfo(String url, String filePath) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.url = url;
        fileInfo.filePath = filePath;
        return fileInfo;
    }

    private class DownloadRunnable implements Runnable {
        private final DownloadTask task;

        DownloadRunnable(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            FileDownloader.DownloadCallback callback = task.callback;
            String url = task.url;
            FileInfo fileInfo = createInfo(url, task.path);
            // The file may have appeared since queuing. It is then reported as cached to the
            // listener and the task callback.
            if (new File(fileInfo.filePath).exists()) {
                runningUrls.remove(url);
                DownloadResult cachedResult = new DownloadResult(DownloadResult.TYPE_CACHED);
                if (callback != null) {
                    callback.onComplete(fileInfo, cachedResult);
                }
                listener.onResult(fileInfo, cachedResult);
                scheduleNext();
                return;
            }

            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void onProgress(float progress, boolean interrupt) {
                    // Progress goes to both the callback and the listener only when the task has a
                    // callback and the update is not marked interrupted.
                    if (callback != null && !interrupt) {
                        // 进度回调
                        FileInfo info = createInfo(task.url, task.path);
                        callback.onComplete(info, new DownloadResult(DownloadResult.TYPE_PROGRESS, progress));
                        listener.onProgress(info, progress);
                    }
                }
            };

            // Checked after the cached case: a stopped task frees its URL, but it sends no result
            // and does not schedule the next task.
            if (stopped) {
                runningUrls.remove(url);
                return;
            }

            DownloadResult result;
            // Blocks this pool thread for the whole transfer, with progress arriving through
            // progressListener along the way.
            if (HttpDownloader.download(url, task.path, progressListener)) {
                // 下载成功
                result = new DownloadResult(DownloadResult.TYPE_COMPLETE);
                IxtafenLog.i("下载文件成功:" + task.url);
            } else {
                // 下载失败
                result = new DownloadResult(DownloadResult.TYPE_FAILED, new ErrorInfo("下载失败:" + task.url));
                IxtafenLog.i("下载文件失败:" + task.url);
            }
            if (callback != null) {
                callback.onComplete(fileInfo, result);
            }
            listener.onResult(fileInfo, result);
            // The URL is freed before scheduling so its slot counts as free and a queued task for
            // the same URL can run.
            runningUrls.remove(url);
            scheduleNext();
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all threads of the one static pool, starting at 1.
         */
        AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Gives names like "IxtafenAd-01". Past 99 the number gets three digits.
            thread.setName(String.format(Locale.getDefault(), "IxtafenAd-%02d", counter.getAndIncrement()));
            return thread;
        }
    }

    private class ListenerDelegate implements DownloadListener {

        @Override
        public void onProgress(@NonNull FileInfo fileInfo, float progress) {
            if (externalListener != null) {
                externalListener.onProgress(fileInfo, progress);
            }
        }

        @Override
        public void onResult(@NonNull FileInfo fileInfo, @NonNull DownloadResult result) {
            if (externalListener != null) {
                externalListener.onResult(fileInfo, result);
            }
        }
    }
}
