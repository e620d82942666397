// Stand-in for the Umeng one-click login SDK's UMVerifyHelper (the real SDK asks the mobile
// carrier's servers for a token): fails as "not signed in" unless a test sets a token result.
package com.umeng.umverify;

import android.content.Context;
import android.util.Log;

import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.UUID;

public class UMVerifyHelper {
    private static final String TAG = "UMVerifyHelper";
    private static UMVerifyHelper lastInstance;
    private static String tokenResult;

    private final UMTokenResultListener listener;
    private final String verifyId = UUID.randomUUID().toString();
    private UMAuthUIConfig authUIConfig;
    private String authSDKInfo;
    private boolean loginPageOpen;
    private boolean loginLoading;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        lastInstance = new UMVerifyHelper(listener);
        return lastInstance;
    }

    /** Test hook: the helper made by the latest getInstance call. */
    public static synchronized UMVerifyHelper getLastInstance() {
        return lastInstance;
    }

    /** Test hook: getLoginToken answers onTokenSuccess with this JSON string; null means it fails. */
    public static synchronized void setTokenResult(String json) {
        tokenResult = json;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        authUIConfig = config;
    }

    public UMAuthUIConfig getAuthUIConfig() {
        return authUIConfig;
    }

    public void setAuthSDKInfo(String key) {
        authSDKInfo = key;
    }

    public String getAuthSDKInfo() {
        return authSDKInfo;
    }

    public void checkEnvAvailable(int type) {
        Log.i(TAG, "checkEnvAvailable " + type);
    }

    public void setLoggerEnable(boolean enable) {
        Log.i(TAG, "setLoggerEnable " + enable);
    }

    public void getLoginToken(Context context, int timeout) {
        String result;
        synchronized (UMVerifyHelper.class) {
            result = tokenResult;
        }
        if (result == null) {
            listener.onTokenFailed("{\"code\":\"600008\",\"msg\":\"not signed in\"}");
        } else {
            loginPageOpen = true;
            loginLoading = true;
            listener.onTokenSuccess(result);
        }
    }

    public String getVerifyId(Context context) {
        return verifyId;
    }

    public void hideLoginLoading() {
        loginLoading = false;
    }

    public void quitLoginPage() {
        loginPageOpen = false;
        loginLoading = false;
    }

    public boolean isLoginPageOpen() {
        return loginPageOpen;
    }

    public boolean isLoginLoading() {
        return loginLoading;
    }
}
