/*
 * Holds one queued download: the target path, the source URL, the handler to notify and the
 * autoName flag. Each field is set once in the constructor and only read afterwards. None is
 * checked, so any of them may be null.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * A download request waiting in Downloader's queue.
 */
public class DownloadInfo {
    private String path;
    private String url;
    private CompletionHandler<String> handler;
    /**
     * Boxed, so it may be null; unboxing it without a check would throw.
     */
    private Boolean autoName;

    public DownloadInfo(String path, String url, CompletionHandler<String> handler, Boolean autoName) {
        this.path = path;
        this.url = url;
        this.handler = handler;
        this.autoName = autoName;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public CompletionHandler<String> getHandler() {
        return handler;
    }

    public Boolean getAutoName() {
        return autoName;
    }
}
