/*
 * Keeps a single process-wide LocalStorage for the current game and user, and forwards every
 * storage call to it. getInstance reuses the held instance while both ids match; when either
 * differs it closes the old database and builds a new one. The constructor opens the database
 * straight away. Every call to getInstance also updates the context held by both objects.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.text.TextUtils;

public class LocalStorageHelp {
    private static LocalStorageHelp _instance = null;

    private Context mContext;
    private String gameId;
    private String userId;

    private LocalStorage mLocalStorage;

    private LocalStorageHelp(Context context, String gameId, String userId) {
        mContext = context;
        this.gameId = gameId;
        this.userId = userId;

        mLocalStorage = new LocalStorage(context, this.gameId, this.userId);
        mLocalStorage.init();
    }

    public static LocalStorageHelp getInstance(Context context, String gameId, String userId) {
        if(_instance == null) {
            _instance = new LocalStorageHelp(context, gameId, userId);
        }else {
            // TextUtils.equals treats two nulls as equal, so switching from ("g1","u1") to
            // ("g1","u2") closes the file and reopens it with table data_u2.
            if (!TextUtils.equals(_instance.gameId, gameId) || !TextUtils.equals(_instance.userId, userId)) {
                _instance.mLocalStorage.destroy();
                _instance = null;
                _instance = new LocalStorageHelp(context, gameId, userId);
            }
        }

        // The latest context replaces the stored one even when the instance is reused, so a later
        // lazy init in setItem uses it.
        _instance.mContext = context;
        _instance.mLocalStorage.setContext(context);
        return _instance;
    }

    public void setItem(String key, String value){ mLocalStorage.setItem(key, value); }
    public String getItem(String key) { return mLocalStorage.getItem(key); }
    public void removeItem(String key){
        mLocalStorage.removeItem(key);
    }
    public void clear() {
        mLocalStorage.clear();
    }
    public String getKey(int index) {
        return mLocalStorage.getKey(index);
    }
    public int getLength() {  return mLocalStorage.getLength();  }


}
