// Stand-in for the Umeng share SDK's UMShareAPI (the real SDK signs in through other apps and the
// vendor's servers): nobody is signed in unless a test sets the user info to answer with.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private static Map<String, String> platformInfo;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * Test hook: getPlatformInfo answers onComplete with a copy of this map; null means not signed
     * in. A call with no platform fails either way.
     */
    public static synchronized void setPlatformInfoResult(Map<String, String> info) {
        platformInfo = info == null ? null : new HashMap<>(info);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        Map<String, String> info;
        synchronized (UMShareAPI.class) {
            info = platformInfo == null ? null : new HashMap<>(platformInfo);
        }
        listener.onStart(media);
        if (info == null || media == null) {
            listener.onError(media, 0, new Throwable(media == null ? "no platform" : "not signed in"));
        } else {
            listener.onComplete(media, 0, info);
        }
    }

    /** Signs the platform out; the listener may be null. */
    public void deleteOauth(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(media);
            listener.onComplete(media, 1, new HashMap<String, String>());
        }
    }
}
