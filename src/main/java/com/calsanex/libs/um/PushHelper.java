/*
 * Sets up Umeng push. preInit configures the ACCS client and pre-initialises the Umeng SDK, and
 * init does the full initialisation, installs the message and click handlers from
 * pushAdvancedFunction and registers the device for a token. preInit has to run before init:
 * outside the main process preInit calls init itself, while the main process stays pre-initialised
 * until init is called. Every callback installed here lets the SDK's default handling run first
 * and then only logs the raw message.
 */
package com.calsanex.libs.um;

import android.content.Context;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushHelper {
    private static final String TAG = "PushHelper";

    public static void preInit(Context context, String appKey, String UMAppSecret, String channel) {
        // ACCS setup failures are only printed, so the Umeng pre-init below still runs.
        try {
            // 配置应用管理后台获得的appKey和appSecret
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            // The ACCS app key is the Umeng key with a "umeng:" prefix, so key abc becomes
            // umeng:abc.
            builder.setAppKey("umeng:" + appKey);
            builder.setAppSecret(UMAppSecret);
            // The config is built under the tag "default", and TaobaoRegister is pointed at that
            // same tag two lines down.
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMConfigure.preInit(context, appKey, channel);
        // Non-main processes finish initialisation right here, and the main process is left
        // pre-initialised.
        if (!isMainProcess(context)) {
            init(context, appKey, UMAppSecret, channel);
        }
    }

    public static void init(Context context, String appKey, String messageSecret, String channel) {
        //初始化sdk
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        // The handlers are installed before register is called, so they are already in place when
        // registration finishes.
        PushAgent mPushAgent = PushAgent.getInstance(context);
        /**
         * 以下是负责接收消息和点击后的回调内容处理
         */
        pushAdvancedFunction(context);

        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i(TAG, "deviceToken --> " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // The two failure strings are logged as code and description, and no caller is
                // told about the failure.
                Log.e(TAG, "register failure：--> " + "code:" + s + ",desc:" + s1);
            }
        });
        // Vendor channel registration is tied to the main process only.
        if (isMainProcess(context)) {
            registerDeviceChannel(context);
        }
    }


    private static void registerDeviceChannel(Context context) {
    }


    public static boolean isMainProcess(Context context) {
        // Delegates to Umeng's own process check.
        return UMUtils.isMainProgress(context);
    }

    public static void pushAdvancedFunction(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //设置通知栏显示通知的最大个数，设置为0表示不开启最大数目的限制功能
        mPushAgent.setDisplayNotificationNumber(0);
        //自定义消息的回调方法
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            /**
             * 通知的回调方法（通知送达时会回调）
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                // Each override calls super first, so the SDK still shows, opens, launches or
                // dismisses as it normally would, and then logs the raw payload.
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(TAG, "notification receiver:" + uMessage.getRaw().toString());
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                Log.i(TAG, "custom receiver:" + msg.getRaw().toString());
            }
        });
        //自定义通知打开动作  回调
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                Log.i(TAG, "click openActivity: " + uMessage.getRaw().toString());
            }

            /**
             * 用户点击通知后默认行为会走这里
             */
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                Log.i(TAG, "click launchApp: " + uMessage.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                super.dismissNotification(context, uMessage);
                Log.i(TAG, "click dismissNotification: " + uMessage.getRaw().toString());
            }
        });
    }

}
