/*
 * Runs at most six file downloads at once through the FileDownloader library and queues any
 * further requests. load either starts a task and registers it in downloadList, or stores its
 * arguments in loadTaskInfo; clanDownloadTask frees a slot and starts the oldest queued request.
 * Completion, error, a size refusal in connected and stopDownloadTask all go through
 * clanDownloadTask, so each one lets the next request in. The caller's CompletionHandler travels
 * on each task as a tag and receives progress percentages, then the downloaded file name or null.
 */
package com.example.littleGame.utils;

import android.util.Log;

import com.example.littleGame.game.GameUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.exception.PathConflictException;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

public class Downloader {

    /**
     * Requests waiting for a free slot, served first in, first out from index 0.
     */
    private static List<DownloadInfo> loadTaskInfo = new ArrayList<>();
    /**
     * Tasks started and not yet cleaned up; its size is what MAX_DOWNLOAD_COUNT limits.
     */
    private static List<DownloadTask> downloadList = new ArrayList<>();
    private static final String TAG = "Downloader";
    private static final int MAX_DOWNLOAD_COUNT = 6;


    /**
     * Delegates to load unchanged, so a call either starts at once or is queued.
     */
    public static void addLoadTask(String filePath, String url, final CompletionHandler<String> handler, Boolean autoName) {
        load(filePath, url, handler, autoName);
    }

    public static void load(String filePath, final String url, final CompletionHandler<String> handler, Boolean autoName) {
        // With six tasks running, the request is stored whole and later replayed by
        // clanDownloadTask through this same method, so it passes the limit check again.
        if (downloadList.size() >= MAX_DOWNLOAD_COUNT) {
            loadTaskInfo.add(new DownloadInfo(filePath, url, handler, autoName));
            return;
        }

        DownloadTask task = (DownloadTask) FileDownloader.getImpl().create(url);
        // The handler is stored on the task under tag key 3 so every listener callback, which only
        // receives the task, can find it again.
        task.setTag(3, handler);
        // With autoName true the library treats filePath as a directory and chooses the file name
        // itself.
        task.setPath(filePath, autoName);
        // Limits progress callbacks to at most one every 15 ms, so the handler is not flooded with
        // updates.
        task.setCallbackProgressMinInterval(15);
        task.setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.d(TAG, "pending: " + soFarBytes + " " + totalBytes);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                Log.d(TAG, "connected: " + totalBytes + "bytes");
                // 5<<20 is 5 × 1,048,576 = 5,242,880 bytes; smaller files download without
                // consulting GameUtil, and only files at or above this size must pass
                // checkDownload.
                int loadLimit = 5<<20;
                if(totalBytes>=loadLimit&&!GameUtil.getInstance().checkDownload(task, totalBytes)) {
                    // 不允许下载，终止当前下载，启动下一个
                    task.pause();
                    // Pausing does not reach error or completed, so the slot is freed and the
                    // handler completed with null here.
                    clanDownloadTask(task);
                    CompletionHandler<String> mHandler = (CompletionHandler<String>) task.getTag(3);
                    if (mHandler != null) {
                        mHandler.complete(null);
                    }
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                // Casting before dividing keeps the fraction: 1,310,720 of 5,242,880 bytes gives
                // 25.0, which reaches the handler as the string "25.0".
                float percent = (float) soFarBytes / totalBytes * 100;
                CompletionHandler<String> mHandler = (CompletionHandler<String>) task.getTag(3);
                if (mHandler != null) {
                    mHandler.setProgressData(String.valueOf(percent));
                }

                Log.e(TAG, "progress: " + String.valueOf(percent));
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                Log.e(TAG, "blockComplete:  " + task.toString());

            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                Log.e(TAG, "retry: " + task.toString());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                task.getTargetFilePath();
                // The handler receives the library's file name rather than the full target path.
                String path = task.getFilename();
                CompletionHandler<String> mHandler = (CompletionHandler<String>) task.getTag(3);
                if (mHandler != null) {
                    mHandler.complete(path);
                }
                // The slot is freed only after the handler has the result, and freeing it may
                // start the next queued download at once.
                clanDownloadTask(task);
                Log.e(TAG, "completed: ");
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e(TAG, "paused: " + task.toString());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Only these four exception types record a failure code through GameUtil, and only
                // the HTTP case passes the url; any other error records nothing but still frees
                // the slot and completes with null.
                if (e instanceof FileDownloadNetworkPolicyException) {
                    // 网络状态错误
                    GameUtil.getInstance().saveDownLoadFailInfo(4);
                } else if (e instanceof FileDownloadOutOfSpaceException) {
                    //手机存储空间不足
                    GameUtil.getInstance().saveDownLoadFailInfo(3);
                } else if (e instanceof PathConflictException) {
                    // 文件路径冲突
                    GameUtil.getInstance().saveDownLoadFailInfo(2);
                } else if (e instanceof FileDownloadHttpException) {
                    //http错误
                    GameUtil.getInstance().saveDownLoadFailInfo(1, url);
                }
                clanDownloadTask(task);
                CompletionHandler<String> mHandler = (CompletionHandler<String>) task.getTag(3);
                if (mHandler != null) {
                    mHandler.complete(null);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.e(TAG, "warn: " + task.toString());
            }
        });
        task.start();
        downloadList.add(task);
    }

    /**
     * 下载完成，或者出错时，清理当前下载列表，加入新的下载链接
     */
    private static void clanDownloadTask(BaseDownloadTask downloader) {
        // If the task is no longer listed, the list is left unchanged, but a queued request is
        // still started below.
        int downloadIndex = downloadList.indexOf(downloader);
        if (downloadIndex > -1) {
            downloadList.remove(downloadIndex);
        }

        if (loadTaskInfo.size() > 0) {
            // Only one queued request is started per freed slot; load rechecks the limit, so if
            // the list is still full the request goes back to the end of the queue.
            DownloadInfo infoDown = loadTaskInfo.remove(0);
            load(infoDown.getPath(), infoDown.getUrl(), infoDown.getHandler(), infoDown.getAutoName());
        }
    }

    /**
     * 下载队列里是否有指定链接
     */
    public static boolean isDownloading(String url) {
        // Only running tasks are searched; a url still waiting in loadTaskInfo returns false.
        for (DownloadTask task : downloadList) {
            if (task.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 停止下载队列里指定链接的下载任务
     */
    public static void stopDownloadTask(String url) {
        DownloadTask loadTask = null;
        // The loop does not stop at a match, so with duplicate urls the last running one is
        // chosen.
        for (DownloadTask task : downloadList) {
            if (task.getUrl().equals(url)) {
                loadTask = task;
            }
        }

        if (loadTask != null) {
            loadTask.pause();
            clanDownloadTask(loadTask);
        }
    }

}
