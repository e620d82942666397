// Stand-in for the ad SDK bridge ReflectionCallUtil (ads are a cloud service): it shows
// nothing, records every call and answers through the given handlers.
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class ReflectionCallUtil {
    private static final String TAG = "ReflectionCallUtil";
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, CompletionHandler<String>> ON_LOAD = new HashMap<>();
    private static final Map<String, CompletionHandler<String>> ON_ERROR = new HashMap<>();

    /**
     * Every call, oldest first, as "name" or "name:arg:arg..." (Activity and handler arguments
     * left out), e.g. "showVideoAd:YOUR_VIDEO_AD_PORTRAIT_ID", "nativeAdShow:DEFAULT:true".
     * The live list, so a test may clear() it.
     */
    public static List<String> calls() {
        return CALLS;
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(':').append(arg);
        }
        CALLS.add(sb.toString());
        Log.i(TAG, sb.toString());
    }

    public static void loadVideoAd(Activity activity, String placementId) {
        record("loadVideoAd", placementId);
    }

    /** No ad to show: the video counts as not watched, so the handler gets "0". */
    public static void showVideoAd(Activity activity, String placementId, CompletionHandler<String> handler) {
        record("showVideoAd", placementId);
        handler.complete("0");
    }

    /** No ad to show: the video counts as not watched, so the handler gets "0". */
    public static void OPShowVideoAd(Activity activity, CompletionHandler<String> handler) {
        record("OPShowVideoAd");
        handler.complete("0");
    }

    public static void loadInterstitialAd(Activity activity, String placementId) {
        record("loadInterstitialAd", placementId);
    }

    public static void showInterstitialAd(Activity activity, String placementId) {
        record("showInterstitialAd", placementId);
    }

    public static void OPShowInterstitialAd(Activity activity) {
        record("OPShowInterstitialAd");
    }

    public static void showBannerAd(Activity activity, String placementId, boolean isTopOn) {
        record("showBannerAd", placementId, isTopOn);
    }

    public static void createNaviteAd(Activity activity, String adId, int top, int left, boolean isTopOn) {
        record("createNaviteAd", adId, top, left, isTopOn);
    }

    /** Loading finishes at once with nothing to show: the onLoad handler set for adId gets complete(). */
    public static void loadNaviteAd(Activity activity, String adId, boolean isTopOn) {
        record("loadNaviteAd", adId, isTopOn);
        // A load finishes later on the main thread, so an onLoad handler set right after still hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CompletionHandler<String> handler;
                synchronized (ON_LOAD) {
                    handler = ON_LOAD.get(adId);
                }
                if (handler != null) {
                    handler.complete();
                }
            }
        });
    }

    public static void updateNaviteAd(String adId, int top, int left, boolean isTopOn) {
        record("updateNaviteAd", adId, top, left, isTopOn);
    }

    /** Kept per ad id; nothing calls it, as no ad ever errors here. */
    public static void setNaviteAdOnError(String adId, CompletionHandler<String> handler, boolean isTopOn) {
        record("setNaviteAdOnError", adId, isTopOn);
        synchronized (ON_ERROR) {
            ON_ERROR.put(adId, handler);
        }
    }

    /** Kept per ad id; called when a load for that id finishes. */
    public static void setNaviteAdOnLoad(String adId, CompletionHandler<String> handler, boolean isTopOn) {
        record("setNaviteAdOnLoad", adId, isTopOn);
        synchronized (ON_LOAD) {
            ON_LOAD.put(adId, handler);
        }
    }

    public static void nativeAdShow(String adId, boolean isTopOn) {
        record("nativeAdShow", adId, isTopOn);
    }

    public static void nativeAdHide(String adId, boolean isTopOn) {
        record("nativeAdHide", adId, isTopOn);
    }

    public static void destoryNativeAd(String adId, boolean isTopOn) {
        record("destoryNativeAd", adId, isTopOn);
    }
}
