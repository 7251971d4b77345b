package download.core.callback.listener;

/**
 * What a download reports to its subscriber (DownloadBean.getListener, called by DownloadPool).
 */
public interface DownloadListener {

    void onProgress(String key, int progress, Object flag);

    /** Called on the download thread once the file is in place, before onComplete. */
    void onDoneOnThread(String url, String savePath, Object flag);

    void onComplete(String url, String savePath, Object flag);

    void onNetChange(String url, String savePath, Object flag);

    void onPause(String url, String savePath, Object flag);

    void onError(String url, String savePath, Throwable throwable, Object flag);
}
