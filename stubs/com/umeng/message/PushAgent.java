// Stand-in for the Umeng push SDK's PushAgent (the real SDK talks to the vendor's servers): gives a
// per-install device token and hands messages a test delivers to the kept handlers.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;
    private static volatile String[] nextFailure;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per process; a new Application (as in a new Robolectric test) gets a new agent. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setDisplayNotificationNumber(int number) {
        Log.i(TAG, "display notification number " + number);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Test hook: the next register fails with this code and description (as with no network). */
    public static void failNextRegister(String code, String desc) {
        nextFailure = new String[]{code, desc};
    }

    public void register(IUmengRegisterCallback callback) {
        String[] failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            callback.onFailure(failure[0], failure[1]);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token;
        synchronized (PushAgent.class) {
            token = prefs.getString("device_token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_token", token).commit();
            }
        }
        Log.i(TAG, "registered, device token " + token);
        callback.onSuccess(token);
    }

    /** Test hook: a notification message arrives. */
    public void deliverNotification(UMessage msg) {
        messageHandler.dealWithNotificationMessage(context, msg);
    }

    /** Test hook: a custom (pass-through) message arrives. */
    public void deliverCustomMessage(UMessage msg) {
        messageHandler.dealWithCustomMessage(context, msg);
    }

    /** Test hook: the user acts on a notification: "open_activity", "go_app" or "dismiss". */
    public void click(UMessage msg, String action) {
        if ("open_activity".equals(action)) {
            clickHandler.openActivity(context, msg);
        } else if ("go_app".equals(action)) {
            clickHandler.launchApp(context, msg);
        } else if ("dismiss".equals(action)) {
            clickHandler.dismissNotification(context, msg);
        } else {
            throw new IllegalArgumentException("unknown click action: " + action);
        }
    }
}
