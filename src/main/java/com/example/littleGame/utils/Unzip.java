package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.FileInputStream;

import wendu.dsbridge.CompletionHandler;

/**
 * Unpacks a zip file off the main thread: execute(zipPath, destDir). The handler completes on the
 * main thread with null on success and the error text on failure.
 */
public class Unzip extends AsyncTask<String, Void, String> {
    private CompletionHandler<String> mHandler;

    public Unzip(CompletionHandler<String> handler) {
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // params[0] is the zip and params[1] the target folder; unZipByStream closes the
            // stream.
            ZipUtils.unZipByStream(new FileInputStream(params[0]), params[1]);
            return null;
        } catch (Exception e) {
            // Never null, so the handler can tell failure from the null of success.
            return String.valueOf(e);
        }
    }

    @Override
    protected void onPostExecute(String error) {
        // onPostExecute runs on the main thread.
        mHandler.complete(error);
    }
}
