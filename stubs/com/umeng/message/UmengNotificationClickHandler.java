// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: default click handling logs,
// and launchApp starts the app's launch activity if it has one.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    private static final String TAG = "UmengNotificationClick";

    public void openActivity(Context context, UMessage msg) {
        Log.i(TAG, "open activity: " + msg.getRaw());
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Log.i(TAG, "launch app: " + msg.getRaw());
    }

    public void dismissNotification(Context context, UMessage msg) {
        Log.i(TAG, "dismiss notification: " + msg.getRaw());
    }
}
