/*
 * Connects Umeng sharing, third-party login, one-tap phone login and push registration to callers
 * that answer through dsbridge CompletionHandler objects. State is kept in static fields. Init or
 * stepContex stores the Activity that login, logout and phone login use, and each pending
 * operation's handler is stored so the shared listeners can answer it. A new call replaces the
 * stored handler, so the result of an earlier pending share or third-party login reaches the newer
 * caller. Logins report a JSON string whose "status" is success or fail, and shares report a
 * boolean.
 */
package com.calsanex.libs.um;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.heytap.msp.push.HeytapPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.calsanex.libs.um.utils.ReflectionCallUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;

import wendu.dsbridge.CompletionHandler;

/**
 * 工具类
 */
public class ShareUtil {

    /**
     * Set by Init or stepContex. getThirdAuth, logout and oneClickLogin all read it, so one of
     * those setters has to run first.
     */
    private static Activity mActivity;
    private static ProgressDialog dialog;
    private static String LOGIN_KEY;
    /**
     * Holds the handler from the latest getThirdAuth call, and sendAuthData completes it.
     */
    private static CompletionHandler<String> loginHandler;
    /**
     * Holds the handler from the latest openShareBoard call, and CustomShareListener answers it
     * with the share result.
     */
    private static CompletionHandler<Boolean> mHandler;
    private static UMVerifyHelper umVerifyHelper;
    private static ShareAction mShareAction;

    private static UMShareListener mShareListener;
    /**
     * Shared by every getThirdAuth call. Each outcome closes the dialog, answers loginHandler
     * through sendAuthData and logs a register event with a platform label.
     */
    private static UMAuthListener authListener = new UMAuthListener() {
        /**
         * onStart 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        /**
         * onComplete 授权完成的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            sendAuthData(data);
            // Maps WEIXIN to 微信, QQ to QQ, SINA to 微博 and anything else to other. onError and
            // onCancel repeat the same mapping.
            String event = platform == SHARE_MEDIA.WEIXIN ? "微信" : platform == SHARE_MEDIA.QQ ? "QQ" : platform == SHARE_MEDIA.SINA ? "微博" : "other";
            ReflectionCallUtil.onEventRegister(event, true);
        }

        /**
         * onError 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            // onError and onCancel both send a fail status and log the event as unsuccessful.
            Toast.makeText(mActivity, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            sendAuthData(null);
            String event = platform == SHARE_MEDIA.WEIXIN ? "微信" : platform == SHARE_MEDIA.QQ ? "QQ" : platform == SHARE_MEDIA.SINA ? "微博" : "other";
            ReflectionCallUtil.onEventRegister(event, false);
        }

        /**
         * onCancel 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(mActivity, "取消了", Toast.LENGTH_LONG).show();
            sendAuthData(null);
            String event = platform == SHARE_MEDIA.WEIXIN ? "微信" : platform == SHARE_MEDIA.QQ ? "QQ" : platform == SHARE_MEDIA.SINA ? "微博" : "other";
            ReflectionCallUtil.onEventRegister(event, false);
        }
    };

    public static void initUM(Context context, String mainAppKey, String channel, String messageSecret) {
        // Does a full init without the pre-init step, turns on SDK logging and automatic page
        // collection, and installs PushHelper's push handlers. The device is not registered here;
        // regsterUMPush does that.
        UMConfigure.init(context, mainAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        UMConfigure.setLogEnabled(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        PushHelper.pushAdvancedFunction(context);
    }

    public static void registerDeviceChannel(Context context, String XIAOMI_ID, String XIAOMI_KEY, String OPPO_KEY, String OPPO_SECRET) {
        // All vendor registrations run in order inside one try, so an exception in one skips the
        // rest and is only printed.
        try {
            //厂商通道
            MiFixPushRegister.register(context, XIAOMI_ID, XIAOMI_KEY);
            // The cast requires the context to be an Application. Any other context throws
            // ClassCastException, which the catch swallows along with the registrations after it.
            HuaWeiRegister.register((Application) context);
            VivoRegister.register(context);
            OppoRegister.register(context, OPPO_KEY, OPPO_SECRET);
            HeytapPushManager.requestNotificationPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is completed on each register callback, with the token on success and with no
     * value on failure.
     */
    public static void regsterUMPush(Context context, CompletionHandler<String> handler) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //注册推送服务 每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Success hands on the token; a failure is logged and ends the call with no value.
                handler.complete(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("PUSH", "注册失败：-------->  s:" + s + ",s1:" + s1);
                handler.complete();
            }
        });
    }


    public static void Init(Activity activity, String loginKey) {
        mActivity = activity;
        LOGIN_KEY = loginKey;
    }

    public static void stepContex(Activity activity) {
        mActivity = activity;
    }

    public static void openShareBoard(Activity activity, String _title, String _text, String _url, CompletionHandler<Boolean> handler) {
        mHandler = handler;
        mShareListener = new CustomShareListener(activity);
        // A one-element array lets the click callback set a flag that the dismiss listener reads,
        // because a captured local must be effectively final.
        final boolean[] picked = {false};
        // Only WeChat, WeChat Moments and QQ are offered. The board only picks a platform, and the
        // click builds and fires a separate ShareAction.
        mShareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                picked[0] = true;
                // The shared link is built from the package name. _title and _text become the
                // title and description, and _url is used as the thumbnail image, not as the link.
                String url = "http://www.share-host.example/?package=" + activity.getPackageName();
                UMWeb web = new UMWeb(url);
                web.setTitle(_title);//标题
                web.setDescription(_text);//描述
                UMImage thumb = new UMImage(activity, _url);
                web.setThumb(thumb);  //缩略图

                // The result goes to mShareListener, which answers the static mHandler rather than
                // this call's handler directly.
                new ShareAction(activity).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
            }
        });
        ShareBoardConfig config = new ShareBoardConfig();
        // A tap on a platform also dismisses the board, so dismissal reports false to this board's
        // handler only when, by the time its post runs, no platform was picked on it; a pick answers
        // with its share result.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null && !picked[0]) {
                            handler.complete(false);
                        }
                    }
                });
            }
        });
        // Opening is posted to the decor view's queue, so it runs after the current UI message has
        // finished.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mShareAction.open(config);
            }
        });
    }


    /**
     * Holds the activity weakly, so a pending share callback does not keep it from being
     * collected.
     */
    private static class CustomShareListener implements UMShareListener {
        private WeakReference<Activity> mActivity;
        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // WEIXIN_FAVORITE only shows a toast and never completes mHandler.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // The listed platforms get neither a toast nor a completion. For example, a result
                // on SMS leaves mHandler unanswered, while a result on QQ shows a toast and
                // completes true.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                    if (mHandler != null) {
                        mHandler.complete(true);
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult, and for every other platform a failure
            // shows a toast and completes false.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (mHandler != null) {
                    mHandler.complete(false);
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel completes false for every platform, with no exclusion.
            if (mHandler != null) {
                mHandler.complete(false);
            }
        }
    }


    /**
     * 返回授权登录的信息
     */
    private static void sendAuthData(Map<String, String> data) {
        // A null map means failure and becomes {"status":"fail"}. A map from the SDK is changed in
        // place, with status success added next to the user fields before it is serialised.
        if (data == null) {
            data = new HashMap<>();
            data.put("status", "fail");
        } else {
            data.put("status", "success");
        }
        loginHandler.complete(JSON.toJSONString(data));
    }

    /**
     * 第三方授权
     */
    public static void getThirdAuth(int type, CompletionHandler<String> handler) {
        loginHandler = handler;
        try {
            // type indexes a fixed array: 1 is WEIXIN, 2 is QQ, 3 is SINA and 0 gives a null
            // platform. A type outside 0 to 3 throws ArrayIndexOutOfBoundsException, and the catch
            // reports it as fail.
            SHARE_MEDIA share_media = new SHARE_MEDIA[]{null, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA}[type];
            UMShareAPI.get(mActivity).getPlatformInfo(mActivity, share_media, authListener);
        } catch (Exception e) {
            sendAuthData(null);
        }
    }



    public static void logout() {
        // The deletes pass no listener: authListener would answer a login handler and log a login.
        UMShareAPI.get(mActivity).deleteOauth(mActivity, SHARE_MEDIA.QQ, null);
        UMShareAPI.get(mActivity).deleteOauth(mActivity, SHARE_MEDIA.WEIXIN, null);
    }

    public static void oneClickLogin(CompletionHandler<String> handler) {
        UMTokenResultListener mTokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                // The loading view is hidden on every success callback. Only code "600000" builds
                // the success JSON, completes the handler and closes the login page; any other
                // code leaves the handler uncompleted.
                umVerifyHelper.hideLoginLoading();
                JSONObject json = JSONObject.parseObject(s);
                String code = json.get("code").toString();
                if (code.equals("600000")) {
                    Map<String, String> data = new HashMap<>();
                    data.put("status", "success");
                    data.put("token", json.get("token").toString());
                    data.put("verifyId", umVerifyHelper.getVerifyId(mActivity));
                    handler.complete(JSON.toJSONString(data));
                    umVerifyHelper.quitLoginPage();
                    ReflectionCallUtil.onEventRegister("手机", true);
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // A failure sends only the status field, with no token and no reason.
                Map<String, String> data = new HashMap<>();
                data.put("status", "fail");
                handler.complete(JSON.toJSONString(data));
                ReflectionCallUtil.onEventRegister("手机", false);
            }
        };
        //获取控件实例
        umVerifyHelper = UMVerifyHelper.getInstance(mActivity, mTokenListener);


        //屏幕方向
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The offset unit is 0.1367 of the vertical dpi, floored. At ydpi 480 it is floor(65.616)
        // = 65, which gives slogan, number, privacy and login-button offsets of 65, 130, 195 and
        // 260.
        int yheight = (int) Math.floor(dm.ydpi * 0.1367f);
        // Only landscape gets these offsets, and portrait sets no UI config here.
        if (mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            UMAuthUIConfig.Builder uiBuilder = new UMAuthUIConfig.Builder();
            uiBuilder.setSloganOffsetY(yheight * 1);
            uiBuilder.setNumFieldOffsetY(yheight * 2);
            uiBuilder.setPrivacyOffsetY(yheight * 3);
            uiBuilder.setLogBtnOffsetY(yheight * 4);
            umVerifyHelper.setAuthUIConfig(uiBuilder.create());
        }

        // The key stored by Init is applied before the environment check and the token request.
        umVerifyHelper.setAuthSDKInfo(LOGIN_KEY);
        umVerifyHelper.checkEnvAvailable(2);
        umVerifyHelper.setLoggerEnable(true);
        //第二个参数是超时时间，单位是毫秒
        umVerifyHelper.getLoginToken(mActivity, 5000);
    }

}
