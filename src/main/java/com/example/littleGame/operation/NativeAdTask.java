/*
 * A timed task that creates, loads and then shows a native ad in the "DEFAULT" slot through
 * ReflectionCallUtil when its event fires and GameUtil has native ads enabled. GameUtil also
 * decides whether TopOn ads are used.
 */
package com.example.littleGame.operation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.littleGame.game.GameUtil;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

/**
 * 原生广告任务
 */
class NativeAdTask extends Task {
    public NativeAdTask(Activity mActivity, String taskName, long taskTime) {
        super(mActivity, taskName, taskTime);
    }

    @Override
    public void onEvent() {
        try {
            //是否开启原生广告
            if (!GameUtil.getInstance().isOpenNativeAd()) return;
            // The ad calls run later on the UI thread. The surrounding try covers only the checks
            // and the posting, not the posted code.
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                        //是否使用TopOn广告
                        boolean isTopOnAds = GameUtil.getInstance().isUseToponAds();
                        // The ad is placed 210 pixels in from the screen's height and width, so a
                        // 1920x1080 screen passes 1710 and 870.
                        ReflectionCallUtil.createNaviteAd(mActivity, "DEFAULT", mDisplayMetrics.heightPixels - 210, mDisplayMetrics.widthPixels - 210, isTopOnAds);
                        ReflectionCallUtil.loadNaviteAd(mActivity, "DEFAULT", isTopOnAds);
                        ReflectionCallUtil.setNaviteAdOnLoad("DEFAULT", new CompletionHandler<String>() {
                            @Override
                            public void complete(String retValue) {
                            }

                            // Only the no-argument completion shows the ad; the string completion
                            // and the progress callback do nothing.
                            @Override
                            public void complete() {
                                ReflectionCallUtil.nativeAdShow("DEFAULT", isTopOnAds);
                            }

                            @Override
                            public void setProgressData(String value) {

                            }
                        }, isTopOnAds);
                    }
                });
            }
        } catch (Exception e) {
            Log.w("Task", "onEvent: ", e);
        }
    }
}
