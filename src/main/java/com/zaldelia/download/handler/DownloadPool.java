/*
 * Queues and runs HTTPS file downloads keyed by a string, resuming partial files and reporting
 * progress to each bean's listener. addTask places a key in mDownloadQueue by priority, and
 * submitTask hands queued keys to a thread pool, recording running ones in mDownloadingTask up to
 * mMaxPoolCount. Worker threads write into the save path plus ".dl", rename it on completion and
 * post Messages to mHandler. HandlerCallback then calls the listener and, through downloadNext,
 * drops the key and starts the next one. When the map empties, a timer tears the pool down after
 * 90 seconds unless a new download cancels it first.
 */
package com.zaldelia.download.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import download.core.callback.listener.DownloadListener;

import com.zaldelia.download.model.DownloadBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class DownloadPool {

  /**
   * Message codes that worker threads post to mHandler; HandlerCallback switches on them, and an
   * unknown code falls to its default and is ignored.
   */
  private static final int HANDLER_PROGRESS = 0;
  private static final int HANDLER_COMPLETE = 1;
  private static final int HANDLER_NET_CHANGE = 2;
  private static final int HANDLER_FILE_EXISTS = 3;
  private static final int HANDLER_PAUSE = 4;
  private static final int HANDLER_THROWABLE = -1;
  /**
   * The executor keeps one core thread, mMaxPoolCount is its ceiling, and extra threads left idle
   * are dropped after ALIVE_TIME_SECONDS.
   */
  private static final int CODE_POOL_SIZE = 1;
  private static final long ALIVE_TIME_SECONDS = 300L;
  /**
   * Delay in milliseconds, 90 000, between checkTask finding the map empty and the timer tearing
   * the pool down.
   */
  private static final long ALIVE_SERVER_TIME = 90 * 1000L;
  private static final int DEFAULT_MAX_POOL_NUM = 4;
  /**
   * Suffix of the partial file; its three characters are what the renames in downloadFile and
   * writeToFile strip with length() - 3, so changing its length breaks completion.
   */
  private static final String FILE_FLAG = ".dl";
  /**
   * Static, so setMaxPoolCount changes the limit for every instance; the running-count check reads
   * it on each submit, while the executor picks it up only when initExecutor builds a new one.
   */
  private static int mMaxPoolCount = DEFAULT_MAX_POOL_NUM;
  /**
   * Beans by key for queued, running and paused tasks; HandlerCallback ignores messages whose key
   * is no longer here.
   */
  private final Map<String, DownloadBean> mDownloadMap = Collections.synchronizedMap(new Hashtable<String, DownloadBean>());
  /**
   * Keys in start order; a key stays here while it runs and leaves for good only through removeKey
   * or a pause in addTask.
   */
  private final List<String> mDownloadQueue = Collections.synchronizedList(new LinkedList<String>());
  /**
   * Keys handed to the executor and not yet finished; workers poll it between blocks, so removing
   * a key is how a running download is paused.
   */
  private final List<String> mDownloadingTask = Collections.synchronizedList(new LinkedList<String>());
  private static final String KEY_NAME = "key_name";
  private static final String KEY_PROGRESS = "key_progress";
  private static final String KEY_THROWABLE = "key_throwable";
  private Handler mHandler;
  private ThreadPoolExecutor mExecutor;
  private TimerTask mTimerTask;
  private Timer mTimer;
  private Context mContext;
  private DownloadPoolListener mEndListener;

  /**
   * The Handler built here binds to the Looper of the calling thread, so the listener callbacks in
   * HandlerCallback run on that thread, which must have a Looper.
   */
  DownloadPool(Context context) {
    mContext = context;
    mTimer = new Timer();
    mHandler = new Handler(new HandlerCallback());
    initExecutor();
  }

  private void initExecutor() {
    mExecutor = new ThreadPoolExecutor(
        CODE_POOL_SIZE,//核心线程数
        mMaxPoolCount,//最大线程数
        ALIVE_TIME_SECONDS,//空闲线程生存时间
        TimeUnit.SECONDS,//时间单位
        new LinkedBlockingDeque<Runnable>(),//工作队列
        new ThreadPoolExecutor.CallerRunsPolicy()//线程池拒绝任务的处理策略
    );
  }

  /**
   * shutdownNow interrupts running workers; clearing the map makes HandlerCallback ignore any
   * message they still post.
   */
  private void stop() {
    if (!mExecutor.isShutdown()) {
      mExecutor.shutdownNow();
    }
    mDownloadMap.clear();
  }

  /**
   * Called from the idle TimerTask; a cancelled Timer cannot be reused, so mTimer is nulled and
   * checkTask builds a new one.
   */
  private void destroy() {
    stop();
    if (mTimerTask != null) {
      mTimerTask.cancel();
      mTimerTask = null;
    }

    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  /**
   * Returns true when the bean should be queued, and false when the finished file is already on
   * disk, in which case completion is reported here or through getFileExistsTask instead.
   */
  private boolean pushDownload(DownloadBean bean) {
    // With reload set, a finished file is deleted first so the download starts over instead of
    // short-circuiting below.
    if (bean.isReload() && new File(bean.getSavePath()).exists()) {
      new File(bean.getSavePath()).delete();
    }
    if (new File(bean.getSavePath()).exists()) {
      // A key already in the map gets the worker-thread callback and a FILE_EXISTS message, which
      // HandlerCallback turns into onComplete and downloadNext; an unknown key gets onComplete at
      // once on the caller's thread with no queue bookkeeping.
      if (mDownloadMap.containsKey(bean.getKey())) {
        mExecutor.submit(getFileExistsTask(bean));
      } else {
        if (bean.getListener() != null) {
          bean.getListener().onComplete(bean.getKey(), bean.getSavePath(), bean.getFlag());
        }
      }
      return false;
    }

    // A new download cancels any pending idle teardown.
    stopTimerTask();
    mDownloadMap.remove(bean.getKey());
    // The new bean replaces any earlier one with the same key, so a re-added task uses its latest
    // settings and listener.
    mDownloadMap.put(bean.getKey(), bean);
    return true;
  }

  private void removeKey(String key) {
    mDownloadMap.remove(key);
    mDownloadQueue.remove(key);
    mDownloadingTask.remove(key);
  }

  private void sendMessage(int what, String key, int progress, Throwable throwable) {
    Message message = createMessage(what, key, progress, throwable);
    mHandler.sendMessage(message);
  }

  /**
   * The key, progress and throwable travel in the Bundle; progress is -1 where it does not apply,
   * and the throwable is null on success.
   */
  private Message createMessage(int code, String key, int progress, Throwable throwable) {
    Message message = new Message();
    message.what = code;
    Bundle bundle = new Bundle();
    bundle.putString(KEY_NAME, key);
    bundle.putInt(KEY_PROGRESS, progress);
    bundle.putSerializable(KEY_THROWABLE, throwable);
    message.setData(bundle);
    return message;
  }

  /**
   * Synchronized and cleared after use, so the end listener fires at most once per
   * setDownloadPoolListener call.
   */
  private synchronized void onEndCall() {
    if (mEndListener != null) {
      mEndListener.onDownloadEnd();
      mEndListener = null;
    }
  }

  private synchronized void stopTimerTask() {
    if (mTimerTask != null) {
      mTimerTask.cancel();
      mTimerTask = null;
    }
  }

  /**
   * Double-checked so that concurrent callers create a single task; the task tears the pool down,
   * then reports the end.
   */
  private void initTimerTask() {
    if (mTimerTask == null) {
      synchronized (this) {
        if (mTimerTask == null) {
          mTimerTask = new TimerTask() {
            @Override
            public void run() {
              destroy();
              cancel();
              onEndCall();
            }
          };
        }
      }
    }
  }

  /**
   * Runs after each finished task; only an empty map schedules teardown, and a fresh TimerTask is
   * made each time because a cancelled one cannot be scheduled again.
   */
  private void checkTask() {
    if (mDownloadMap.size() == 0) {
      if (mTimerTask != null) {
        mTimerTask.cancel();
        mTimerTask = null;
      }
      initTimerTask();
      if (mTimer == null) {
        mTimer = new Timer();
      }
      mTimer.schedule(mTimerTask, ALIVE_SERVER_TIME);
    }
  }

  /** 更改队列顺序 */
  private void sortQueue(DownloadBean bean) {
    // The queue holds HIGH keys first, then LOW. HIGH with moveFirst goes to the head; HIGH
    // without it and LOW with moveFirst both go just before the first LOW key; plain LOW goes to
    // the tail. For example, with [H1, H2, L1] a new HIGH lands at index 2, giving [H1, H2, Hn,
    // L1].
    mDownloadQueue.remove(bean.getKey());
    if (bean.getLevel() == DownloadBean.LEVEL.HIGH) {
      if (bean.isMoveFirst()) {
        mDownloadQueue.add(0, bean.getKey());
      } else {
        int i = 0;
        for (String key : mDownloadQueue) {
          DownloadBean linkedBean = mDownloadMap.get(key);
          // Keys without a bean in the map count as HIGH here.
          if (linkedBean != null && linkedBean.getLevel() == DownloadBean.LEVEL.LOW) { break; }
          i++;
        }
        mDownloadQueue.add(i, bean.getKey());
      }
    } else {
      if (bean.isMoveFirst()) {
        int i = 0;
        for (String key : mDownloadQueue) {
          DownloadBean linkedBean = mDownloadMap.get(key);
          if (linkedBean != null && linkedBean.getLevel() == DownloadBean.LEVEL.LOW) { break; }
          i++;
        }
        mDownloadQueue.add(i, bean.getKey());
      } else if (mDownloadQueue.size() > 0) {
        mDownloadQueue.add(mDownloadQueue.size(), bean.getKey());
      } else {
        mDownloadQueue.add(0, bean.getKey());
      }
    }
  }

  /**
   * Runs on a worker thread so that onDoneOnThread is called off the handler thread, then reports
   * 100% through FILE_EXISTS.
   */
  private Runnable getFileExistsTask(final DownloadBean bean) {
    return () -> {
      if (bean != null) {
        doOnThreadMethod(bean.getKey());
        sendMessage(HANDLER_FILE_EXISTS, bean.getKey(), 100, null);
      }
    };
  }

  /**
   * Ends a task for good: frees its slot, starts queued work and arms the idle timer if nothing
   * remains.
   */
  private void downloadNext(String key) {
    removeKey(key);
    submitDownload();
    checkTask();
  }

  private void submitDownload() {
    if (mDownloadQueue.size() == 0) { return; }
    if (mDownloadingTask.size() < mMaxPoolCount) {
      submitTask();
    }
  }

  /**
   * Runs on a pool thread; its result reaches HandlerCallback as a message, and that is what frees
   * the key's slot in mDownloadingTask.
   */
  private Runnable getTask(final DownloadBean bean) {
    return () -> {
      // A bean restricted to Wi-Fi is not started off Wi-Fi; NET_CHANGE makes HandlerCallback drop
      // it from the queue.
      if (DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(bean.getNetType()) && !DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(DownloadBean.getNetworkType(mContext))) {
        sendMessage(HANDLER_NET_CHANGE, bean.getKey(), -1, null);
        return;
      }
      File parentFile = new File(bean.getSavePath());
      String parentPath = parentFile.getParent();
      File file = new File(parentPath);
      boolean parentReady;
      // an existing parent is kept unless it is a directory that could be deleted; otherwise it is (re)created
      if (file.exists() && !(file.isDirectory() && file.delete())) {
        parentReady = true;
      } else {
        parentReady = file.mkdirs();
      }
      if (!parentReady) {
        sendMessage(HANDLER_THROWABLE, bean.getKey(), -1, new Throwable("parentPath mkdirs fail!!"));
        return;
      }
      // Reload removes both the finished and the partial file, so downloadFile starts from byte
      // zero instead of resuming.
      if (bean.isReload()) {
        if (!deleteFile(bean)) {
          sendMessage(HANDLER_THROWABLE, bean.getKey(), -1, new Throwable("delete old file fail!!"));
          return;
        }
      }
      // Bytes go to the .dl file and only a complete download is renamed to the save path, so an
      // existing save path means a finished file.
      File downloadFile = new File(bean.getSavePath() + FILE_FLAG);
      Message message = downloadFile(bean.getKey(), bean.getNetType(), bean.getDownloadUrl(), downloadFile);
      mHandler.sendMessage(message);
    };
  }

  /**
   * Returns false only if an existing file could not be deleted; missing files count as success.
   */
  private boolean deleteFile(DownloadBean bean) {
    File downloadFile = new File(bean.getSavePath() + FILE_FLAG);
    File completeFile = new File(bean.getSavePath());
    if (completeFile.exists()) {
      if (!completeFile.delete()) {
        return false;
      }
    }
    if (downloadFile.exists()) {
      return downloadFile.delete();
    }
    return true;
  }

  /**
   * Called on worker threads before the completion message is posted, so the listener can work on
   * the finished file off the handler thread.
   */
  private void doOnThreadMethod(String key) {
    DownloadBean bean = mDownloadMap.get(key);
    if (bean == null) { return; }
    if (bean.getListener() != null) {
      bean.getListener().onDoneOnThread(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
    }
  }

  /**
   * Walks the queue in order and starts keys until mMaxPoolCount are running, skipping ones
   * already running. With a maximum of 2, A running and queue [A, B, C], only B starts. A key
   * whose finished file exists takes no slot and goes through getFileExistsTask. The executor is
   * rebuilt here if the idle teardown shut it down.
   */
  private void submitTask() {
    for (String key : mDownloadQueue) {
      if (mDownloadingTask.size() >= mMaxPoolCount) { break; }
      if (mDownloadingTask.contains(key)) { continue; }
      DownloadBean bean = mDownloadMap.get(key);
      if (bean != null) {
        if (mExecutor.isShutdown()) {
          initExecutor();
        }
        if (new File(bean.getSavePath()).exists()) {
          mExecutor.submit(getFileExistsTask(bean));
          continue;
        }
        mDownloadingTask.add(bean.getKey());
        mExecutor.submit(getTask(bean));
      }
    }

  }

  /**
   * Works out where to start from the server's length and the partial file: a missing file starts
   * at zero, an empty or oversized one is recreated, a full-length one is renamed and reported
   * done, and a shorter one is resumed with a Range request. Failures, exceptions included, come
   * back as THROWABLE messages for the caller to post.
   */
  private Message downloadFile(String key, DownloadBean.NET_TYPE netType, String url, File localFile) {
    long downloadLength = 0;
    HttpsURLConnection connection = null;
    try {
      URL mUrl = new URL(url);
      //打开网络连接
      connection = (HttpsURLConnection) mUrl.openConnection();
      connection.setConnectTimeout(8000);//设置请求超时时间
      connection.setRequestMethod("GET");//设置请求方式为GET请求
      int code = connection.getResponseCode();
      // The length check below needs a full 200 response; any other status ends the attempt.
      if (code != 200) { return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("200 -> code:" + code + ",Response fail!!" + connection.getResponseMessage())); }
      int count = connection.getContentLength();//数据源的总容量
      // A length of zero or less, including -1 when the server sends none, is treated as an error,
      // since progress and resume both divide by it or compare with it.
      if (count > 0) {
        InputStream mInputStream;
        if (!localFile.exists()) {
          if (localFile.createNewFile()) {
            downloadLength = 0;
            mInputStream = connection.getInputStream();
          } else {
            return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("createNewFile fail!!"));
          }
        } else {
          downloadLength = localFile.length();//已下载下来的长度
          // Example: with count 1000, 400 bytes on disk resume at byte 400 in the last branch,
          // while 1200 bytes cannot belong to this resource and the file is restarted.
          if (downloadLength == 0 || downloadLength > count) {
            if (localFile.delete() && localFile.createNewFile()) {
              downloadLength = 0;
              mInputStream = connection.getInputStream();
            } else {
              return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("createNewFile or delete fail!!"));
            }
          } else if (downloadLength == count) {
            //修改后缀，表示下载完成
            String fileName = localFile.getAbsolutePath();
            boolean isSuccess = localFile.renameTo(new File(fileName.substring(0, fileName.length() - 3)));
            if (isSuccess) {
              doOnThreadMethod(key);
              return createMessage(HANDLER_COMPLETE, key, 100, null);
            } else {
              return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("renameTo fail!!"));
            }
          } else {
            // The first response was a full 200 body, so a second request is opened for the
            // remainder, and the server must answer 206 or the attempt fails.
            connection.disconnect();
            connection = (HttpsURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(8000);//设置请求超时时间
            connection.setRequestMethod("GET");//设置请求方式为GET请求
            //关键代码==设置断点续传，设置起始位置
            connection.setRequestProperty("Range", "bytes=" + downloadLength + "-" + count);
            mInputStream = connection.getInputStream();//已经设置了请求的起始位置，此时获得的输入流是从指定位置开始的
            int mCode = connection.getResponseCode();
            if (mCode != 206) { return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("206 -> code:" + mCode + ",Response fail!!" + connection.getResponseMessage())); }
          }
        }
        // A pause that arrived while connecting is honored before any bytes are written.
        synchronized (mDownloadingTask) {
          if (!mDownloadingTask.contains(key)) { return createMessage(HANDLER_PAUSE, key, -1, new Throwable("download pause!!")); }
        }
        // writeToFile runs inside this try, so the finally below disconnects only after the body
        // has been read.
        return writeToFile(key, netType, mInputStream, downloadLength, count, localFile);
      } else {
        return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("Response false data err!"));
      }
    } catch (Exception e) {
      return createMessage(HANDLER_THROWABLE, key, -1, e);
    } finally {//最后关闭连接
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Appends to the partial file 512 bytes at a time, starting the count at downloadLength so that
   * percentages cover the whole file.
   */
  private Message writeToFile(String key, DownloadBean.NET_TYPE netType, InputStream mInputStream, long downloadLength, long count, File localFile) {
    byte[] intBuffer = new byte[512];//分批接收文件，每次接收512个字节
    BufferedInputStream mBuffInputStream = null;
    BufferedOutputStream mBuffOutputStream = null;
    try {//读取数据，并写入本地文件
      mBuffInputStream = new BufferedInputStream(mInputStream, intBuffer.length);
      mBuffOutputStream = new BufferedOutputStream(new FileOutputStream(localFile, true), intBuffer.length);
      int currentBlock;
      int lastPre = 0;
      while ((currentBlock = mBuffInputStream.read(intBuffer)) != -1) {
        mBuffOutputStream.write(intBuffer, 0, currentBlock);
        downloadLength += currentBlock;
        // Example: count 2000 with 1024 bytes in gives 51%; a PROGRESS message is posted only when
        // this whole-number percent changes, so there are at most about a hundred per download.
        int percent = (int) (downloadLength * 100 / count);
        // More bytes than announced means the file cannot be relied on, so it is deleted and the
        // attempt reported as an error.
        if (downloadLength > count) {
          return localFile.delete() ? createMessage(HANDLER_THROWABLE, key, -1, new Throwable("download file err and delete success!!")) : createMessage(HANDLER_THROWABLE, key, -1, new Throwable("download file err and delete fail!!"));
        } else {
          if (percent != lastPre) {
            sendMessage(HANDLER_PROGRESS, key, (percent > 100 ? 100 : percent), null);
            lastPre = percent;
          }
        }
        // The Wi-Fi rule is rechecked for each block; flushing keeps the written bytes so a later
        // attempt can resume from them.
        if (DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(netType) && !DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(DownloadBean.getNetworkType(mContext))) {
          mBuffOutputStream.flush();
          return createMessage(HANDLER_NET_CHANGE, key, -1, null);
        }
        // Locking on the list keeps this check from interleaving with its other operations;
        // addTask removing the key stops the download here after the current block, leaving the
        // partial file for a later resume.
        synchronized (mDownloadingTask) {
          if (!mDownloadingTask.contains(key)) {
            mBuffOutputStream.flush();
            return createMessage(HANDLER_PAUSE, key, (percent > 100 ? 100 : percent), new Throwable("download pause!!"));
          }
        }
      }
      // Reaching the end of the stream counts as complete, and stripping the .dl suffix makes the
      // save path exist.
      mBuffOutputStream.flush();
      //下载完成 修改后缀
      String fileName = localFile.getAbsolutePath();
      boolean isSuccess = localFile.renameTo(new File(fileName.substring(0, fileName.length() - 3)));
      if (isSuccess) {
        doOnThreadMethod(key);
        return createMessage(HANDLER_COMPLETE, key, 100, null);
      } else {
        return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("renameTo fail!!"));
      }
    } catch (Exception e) {
      return createMessage(HANDLER_THROWABLE, key, -1, e);
    } finally {
      // Streams are closed on every return path; close failures are only printed.
      try {
        if (mBuffInputStream != null) {
          mBuffInputStream.close();
        }
        if (mInputStream != null) {
          mInputStream.close();
        }
        if (mBuffOutputStream != null) {
          mBuffOutputStream.flush();
          mBuffOutputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A paused bean is removed from the queue and the downloading list, and from the map only when
   * it is not running. A running task sees its key gone and stops after its current block.
   */
  public void addTask(DownloadBean bean) {
    // Re-adding a paused bean later resumes from its partial file, because downloadFile picks up
    // the .dl length.
    if (bean.isPause()) {
      if (!mDownloadingTask.remove(bean.getKey())) {
        mDownloadMap.remove(bean.getKey());
      }
      mDownloadQueue.remove(bean.getKey());
      return;
    }
    // Only a bean with no finished file is queued and started; the others were already reported by
    // pushDownload.
    if (pushDownload(bean)) {
      sortQueue(bean);
      submitDownload();
    }
  }

  /**
   * The listener is dropped after onDownloadEnd fires, so it must be set again for the next idle
   * teardown.
   */
  public void setDownloadPoolListener(DownloadPoolListener endListener) {
    mEndListener = endListener;
  }

  /**
   * Demotes each known key to LOW and re-adds it, which sortQueue places at the tail; keys not in
   * the map are skipped, and running keys keep running and only change place in the queue.
   */
  public void moveToEnd(List<String> keyList) {
    for (String key : keyList) {
      DownloadBean bean = mDownloadMap.get(key);
      if (bean != null) {
        bean.setLevel(DownloadBean.LEVEL.LOW);
        bean.setMoveFirst(false);
        addTask(bean);
      }
    }
  }

  protected static void setMaxPoolCount(int maxPoolCount) {
    DownloadPool.mMaxPoolCount = maxPoolCount;
  }

  /**
   * Runs on the handler's thread for every message a worker posts.
   */
  private class HandlerCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      String key = bundle.getString(KEY_NAME);
      if (TextUtils.isEmpty(key)) { return false; }
      // onHasDownDone fires for any message with a key, progress included, even if the bean has
      // since left the map.
      if (mEndListener != null) {
        mEndListener.onHasDownDone(key);
      }
      DownloadBean bean = mDownloadMap.get(key);
      // After stop clears the map, late messages from interrupted workers end here.
      if (bean == null) { return false; }
      DownloadListener listener = bean.getListener();
      switch (msg.what) {
        case HANDLER_PROGRESS://进度更新
          int progress = bundle.getInt(KEY_PROGRESS);
          if (listener != null) {
            listener.onProgress(key, progress, bean.getFlag());
          }
          break;
        case HANDLER_COMPLETE: // 完成
        case HANDLER_FILE_EXISTS: // 文件已存在
          if (listener != null) {
            listener.onComplete(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
          }
          downloadNext(key);
          break;
        // A network change drops the task entirely, so it must be added again to retry.
        case HANDLER_NET_CHANGE: // 网络改变
          if (listener != null) {
            listener.onNetChange(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
          }
          downloadNext(key);
          break;
        case HANDLER_PAUSE: // 暂停
          if (listener != null) {
            listener.onPause(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
          }
          // The pause already removed the key from mDownloadingTask, so this only fills the freed
          // slot, and the bean stays in the map.
          submitDownload();
          break;
        case HANDLER_THROWABLE: // 失败
          Throwable throwable = (Throwable) bundle.get(KEY_THROWABLE);
          if (listener != null) {
            String savePath = bean.getSavePath();
            listener.onError(bean.getDownloadUrl(), savePath, throwable, bean.getFlag());
          }
          downloadNext(key);
          break;
        default: // 其他消息不处理
          break;
      }
      // Returning false lets the Handler's own handleMessage run as well.
      return false;
    }
  }

  /**
   * onHasDownDone is called for every keyed message, and onDownloadEnd once when the idle timer
   * has torn the pool down.
   */
  public interface DownloadPoolListener {

    void onDownloadEnd();

    void onHasDownDone(String key);
  }
}
