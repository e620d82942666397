// Stand-in for the Umeng push SDK's UmengMessageHandler (the real SDK shows notifications sent by
// the vendor's servers): the default handling only logs the message.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static final String TAG = "UmengMessageHandler";

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.i(TAG, "notification: " + msg.getRaw());
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i(TAG, "custom message: " + msg.getRaw());
    }
}
