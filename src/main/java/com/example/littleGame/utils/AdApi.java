/*
 * Bridge methods that the game's web page calls through @JavascriptInterface. Methods that reply
 * later take a dsbridge CompletionHandler. Most methods receive a JSONObject, read named fields
 * with getString or getInt, and forward to GameUtil, DataManager, UUtils, ReflectionCallUtil or
 * TCAgent. The ad methods choose a landscape or portrait ad id from the activity's requested
 * orientation and pick a path with GameUtil.isUseToponAds(). Interstitial and native-ad creation
 * are also gated by GameUtil switches. Many methods cast mContext to Activity or BaseActivity, so
 * it must be one.
 */
package com.example.littleGame.utils;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.model.DeviceInfo;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class AdApi {
    Context mContext;
    Handler mHandler;

    /**
     * Also hands the context to the GameUtil singleton.
     */
    public AdApi(Context context, Handler handler){
        this.mContext = context;
        this.mHandler = handler;
        GameUtil.getInstance().setContext(context);
    }
    @JavascriptInterface
    public void add_userlog(Object obj) throws JSONException {

    }

    /**
     * Hops to the UI thread and preloads only on the isUseToponAds path. The other path has no
     * preload step here.
     */
    @JavascriptInterface
    public void loadVideoAd(Object obj) throws JSONException {


        BaseActivity ac = ((BaseActivity)mContext);


        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appId = ac.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ? "YOUR_VIDEO_AD_LANDSCAPE_ID":"YOUR_VIDEO_AD_PORTRAIT_ID";
                if( GameUtil.getInstance().isUseToponAds() ){
                    ReflectionCallUtil.loadVideoAd((Activity) mContext,appId);
                }

            }
        });



    }

    /**
     * When this is not the online version, it answers "1" to the page at once and shows no ad.
     * Otherwise it shows the ad on the UI thread and passes the handler on, so the ad code reports
     * the outcome.
     */
    @JavascriptInterface
    public void showVideoAd(Object obj,CompletionHandler<String> handler) throws JSONException {
        if( !GameUtil.getInstance().isOnlineVersion() ){
            handler.complete("1");

            return;
        }
        BaseActivity ac = ((BaseActivity)mContext);
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appId = ac.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ? "YOUR_VIDEO_AD_LANDSCAPE_ID":"YOUR_VIDEO_AD_PORTRAIT_ID";
                if( GameUtil.getInstance().isUseToponAds()){
                    ReflectionCallUtil.showVideoAd((Activity) mContext,appId,handler);
                }else{
                    ReflectionCallUtil.OPShowVideoAd((Activity) mContext,handler);
                }
            }
        });



    }

    /**
     * Does nothing when interstitials are switched off. Unlike the video methods, it runs on the
     * calling thread and preloads only on the isUseToponAds path.
     */
    @JavascriptInterface
    public void loadInterstitial(Object obj) throws JSONException {
        if( !GameUtil.getInstance().isOpenInterstitialAd() ){
            return;
        }
        String adId = ((BaseActivity)mContext).getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ? "YOUR_INTERSTITIAL_AD_LANDSCAPE_ID":"YOUR_INTERSTITIAL_AD_PORTRAIT_ID";
        if( GameUtil.getInstance().isUseToponAds()){
            ReflectionCallUtil.loadInterstitialAd((Activity) mContext, adId);
        }
    }

    /**
     * Same gate as loadInterstitial. The non-isUseToponAds path shows an interstitial without an
     * ad id.
     */
    @JavascriptInterface
    public void showInterstitial(Object obj) throws JSONException {
        if( !GameUtil.getInstance().isOpenInterstitialAd() ){
            return;
        }
        String adId = ((BaseActivity)mContext).getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE ? "YOUR_INTERSTITIAL_AD_LANDSCAPE_ID":"YOUR_INTERSTITIAL_AD_PORTRAIT_ID";
        if( GameUtil.getInstance().isUseToponAds()){
            ReflectionCallUtil.showInterstitialAd((Activity) mContext, adId);
        }else{
            ReflectionCallUtil.OPShowInterstitialAd((Activity) mContext);
        }

    }

    @JavascriptInterface
    public String getApkVersion(Object obj) throws JSONException {

        return "1.0.1";
    }

    /**
     * Needs a "url" field, and getString throws JSONException if it is missing. The handler goes
     * to GameUtil so the page gets the download result.
     */
    @JavascriptInterface
    public void downLoadApk(Object obj,CompletionHandler<String> handler) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String url = json.getString("url");
        GameUtil.downLoadApk(mContext,url,handler);
    }

    @JavascriptInterface
    public void setPtimatyClip(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String content = json.getString("content");
        UUtils.setPtimatyClip(mContext, content);
    }

    /**
     * "isHasOpenId" is sent as a string and parsed to an int. A non-numeric value throws
     * NumberFormatException.
     */
    @JavascriptInterface
    public String get_android_info(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String isHasOpenId = json.getString("isHasOpenId");
        return UUtils.get_android_info(mContext, Integer.parseInt(isHasOpenId));
    }

    @JavascriptInterface
    public int saveAlbum(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String path = json.getString("path");
        return UUtils.saveAlbum(mContext,path);
    }

    /**
     * All spaces are removed from the label, so "level 1 win" becomes "level1win". "content" is
     * parsed by fastjson into the event's parameter map.
     */
    @JavascriptInterface
    public void add_userlog_erge(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String content = json.getString("content");
        String evnet_id = json.getString("evnet_id");
        String event_label = json.getString("event_label");
        event_label = event_label.replace(" ","");
        TCAgent.onEvent(mContext, evnet_id, event_label, (Map)JSON.parse(content));
    }

    @JavascriptInterface
    public void showBanner(Object obj) throws JSONException {
    }


    @JavascriptInterface
    public void destroyBanner(Object obj) throws JSONException {
    }

    /**
     * "data" is a JSON string parsed into GameInfo and stored. The icon download is started after
     * storing.
     */
    @JavascriptInterface
    public void setMinigameList(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String data = json.getString("data");
        GameInfo gameInfo = com.alibaba.fastjson.JSONObject.parseObject(data,GameInfo.class);
        DataManager.getInstance().addGameInfo(gameInfo);
        GameUtil.getInstance().downloadMiniGameIcons();
    }

    /**
     * Looks up the entry for the current app id, which is set for example when a drawer item is
     * tapped, and returns it serialized.
     */
    @JavascriptInterface
    public String getGameInfo(Object obj) throws JSONException {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(GameUtil.getInstance().getAppId());
        return JSON.toJSONString(gameInfo);
    }

    /**
     * Returns {"aid": manifest meta-data APP_ID, "id": current app id} as JSON.
     */
    @JavascriptInterface
    public String getGameInfoFirstGame(Object obj) throws JSONException {
        Map<String,String> data = new HashMap<String, String>();
        data.put("aid", UUtils.getMetaValue(mContext, "APP_ID"));
        data.put("id", GameUtil.getInstance().getAppId());

        return JSON.toJSONString(data);
    }

    @JavascriptInterface
    public boolean isNetworkAvailable() {
        return UUtils.isNetworkAvailable((BaseActivity)mContext);
    }

    @JavascriptInterface
    public boolean getIsVip(Object obj) {
        return GameUtil.getInstance().getIsVip();
    }

    @JavascriptInterface
    public boolean getEducationVip(Object obj) {
        return GameUtil.getInstance().getIsEducationVip();
    }

    /**
     * Sends the payment status back into the web view by calling its "onPayComplete" handler with
     * a single boolean.
     */
    @JavascriptInterface
    public void notifyPayResult(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        boolean status = json.getBoolean("status");
        GameUtil.getInstance().getmDwebView().callHandler("onPayComplete", new Object[]{status}, null);

    }

    @JavascriptInterface
    public void setPlatformVersion(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        json.getString("version");

    }

    /**
     * Has no isOpenNativeAd gate, unlike createNaviteAd. The ad is identified by "onlyId".
     */
    @JavascriptInterface
    public void loadNaviteAd(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
       ReflectionCallUtil.loadNaviteAd((Activity) mContext, adId, isTopon );
    }

    /**
     * Does nothing when native ads are off. Otherwise it closes the activity's current native task
     * before creating a new ad at the page-supplied top/left.
     */
    @JavascriptInterface
    public void createNaviteAd(Object obj) throws JSONException {

        if( !GameUtil.getInstance().isOpenNativeAd() ){
            return;
        }

        ((BaseActivity)mContext).closeNativeTask();


        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        int top = json.getInt("top");
        int left = json.getInt("left");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
        ReflectionCallUtil.createNaviteAd((Activity) mContext, adId,top,left, isTopon);
    }

    /**
     * Moves an already created ad, found by "onlyId", to a new top/left.
     */
    @JavascriptInterface
    public void updateNaviteAd(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        int top = json.getInt("top");
        int left = json.getInt("left");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
        ReflectionCallUtil.updateNaviteAd(adId,top,left, isTopon);
    }

    /**
     * Registers the handler to be told when the ad with this "onlyId" fails.
     */
    @JavascriptInterface
    public void setNaviteAdOnError(Object obj,CompletionHandler<String> handler) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
        ReflectionCallUtil.setNaviteAdOnError(adId,handler, isTopon);

    }

    /**
     * Registers the handler to be told when the ad with this "onlyId" loads.
     */
    @JavascriptInterface
    public void setNaviteAdOnLoad(Object obj,CompletionHandler<String> handler) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
        ReflectionCallUtil.setNaviteAdOnLoad(adId,handler, isTopon);
    }

    /**
     * Shows, hides or destroys the native ad keyed by "onlyId", on the chosen path.
     */
    @JavascriptInterface
    public void nativeAdShow(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
        ReflectionCallUtil.nativeAdShow(adId, isTopon);
    }

    @JavascriptInterface
    public void nativeAdHide(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
        ReflectionCallUtil.nativeAdHide(adId, isTopon);
    }

    @JavascriptInterface
    public void destoryNativeAd(Object obj) throws JSONException {
        JSONObject json = (JSONObject) obj;
        String adId = json.getString("onlyId");
        boolean isTopon = GameUtil.getInstance().isUseToponAds();
        ReflectionCallUtil.destoryNativeAd(adId, isTopon);
    }


    @JavascriptInterface
    public void showNativeAd(Object obj) throws JSONException {

    }

    @JavascriptInterface
    public void destroyNativeAd(Object obj) throws JSONException {

    }

    /**
     * Reports the default display size in pixels plus the platform, for example screenWidth 1080,
     * screenHeight 2340, platform "android".
     */
    @JavascriptInterface
    public String getSystemInfo(Object obj) throws JSONException {

        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        HashMap<String,Object> data = new HashMap<String, Object>();

        data.put("screenWidth",displayMetrics.widthPixels);
        data.put("screenHeight",displayMetrics.heightPixels);
        data.put("platform","android");

        return JSON.toJSONString(data);
    }

    /**
     * Runs only when the context is an Activity; otherwise the callback is never completed.
     * Collection starts on the UI thread, and the result goes to the page as JSON.
     */
    @JavascriptInterface
    public void get_android_info_more(Object obj,CompletionHandler<String> callback) throws JSONException {
        if( mContext != null && mContext instanceof Activity ){
           ((Activity)mContext).runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   DeviceInfoCollect.getDeviceInfo(mContext, new DeviceInfoCollect.DeviceInfoCallback() {
                       @Override
                       public void onResult(DeviceInfo deviceInfo) {
                           callback.complete(JSON.toJSONString(deviceInfo));

                       }
                   });
               }
           });
        }
    }

    @JavascriptInterface
    public boolean isApplicationFirstLaunch(Object obj) throws JSONException {
        return GameUtil.getInstance().isApplicationFirstLaunch();
    }
}
