/*
 * A Task whose event shows a banner ad on its activity's UI thread once its time is up.
 */
package com.example.littleGame.operation;

import android.app.Activity;
import android.util.Log;

import com.example.littleGame.game.GameUtil;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

/**
 * 横幅广告任务
 */
class BannerAdTask extends Task {
    public BannerAdTask(Activity mActivity, String taskName, long taskTime) {
        super(mActivity, taskName, taskTime);
    }

    @Override
    public void onEvent() {
        try {
            //是否开启横幅广告
            if (!GameUtil.getInstance().isOpenBIAds()) return;
            // A null or finishing activity gets no banner, since the time may run out after the
            // screen is closed.
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReflectionCallUtil.showBannerAd(mActivity, "YOUR_BANNER_PLACEMENT_ID", GameUtil.getInstance().isUseToponAds());
                    }
                });
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so Task.update's caller never sees them.
            Log.w("Task", "onEvent: ", e);
        }
    }
}
