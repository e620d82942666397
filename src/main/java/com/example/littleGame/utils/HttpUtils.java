/*
 * Sends JSON text to a game API server and covers three kinds of exchange: fire-and-forget
 * logging, a cached device login and fetching the game catalogue. post is the single transport;
 * each call runs on a fresh thread and passes the body string or the error to a HttpResponseCall.
 * onResume and onPause share static timing fields: onResume stamps the time, and onPause measures
 * the time since and adds it to CountGameTime. Login and catalogue results are stored in
 * DataManager and GameUtil before the caller's callback runs.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private final static String TAG = "HttpUtils";
    /**
     * callback may be null, in which case responses and errors are only logged.
     */
    public static void post(String api, String postData, HttpResponseCall callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base URL comes from the littlegame.api system property when it is set,
                    // otherwise from the fixed default, and api is appended as is; every api value
                    // used here begins with "/".
                    String url = System.getProperty("littlegame.api", "https://game-api.example") + api;

                    OkHttpUtils
                            .postString()
                            .url(url)
                            .content(postData)
                            .build()
                            .execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response) throws Exception {
                                    // The body is read fully as a string here, so onResponse
                                    // always receives a String.
                                    return response.body().string();
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    Log.e(TAG, "onError: ", e);
                                    if (null != callback) callback.onError(e);
                                }

                                @Override
                                public void onResponse(Object o) {
                                    Log.d(TAG, "sendCollectInfo onResponse: " + o.toString());
                                    if (null != callback) callback.onResponse(o);
                                }
                            });
                } catch (Exception e) {
                    // Failures while building the request are only logged, and the callback is not
                    // called for them.
                    Log.e(TAG, "post: api:" + api, e);
                }
            }
        }).start();
    }

    /**
     * 发送收数据
     */
    public static void sendCollectInfo() {

        GameUtil gu = GameUtil.getInstance();

        Map<String, Object> collectMap = new HashMap<>();
        // fastjson serializes this map into a flat JSON object; type and version are fixed values.
        collectMap.put("app_id", UUtils.getMetaValue(gu.getContext(), "APP_ID"));
        collectMap.put("version", "1.0.1");
        collectMap.put("userid", UUtils._openid);
        collectMap.put("type", 5);
        collectMap.put("yy_game_name", gu.getAppId());

        String collectParams = JSON.toJSONString(collectMap);
        String api = "/erge_api.php?act=add_log";

        // No callback is given, so the result is neither awaited nor checked.
        HttpUtils.post(api, collectParams, null);
    }


    /**
     * Shared by every onResume and onPause call; 0 means no time has been stamped yet.
     */
    static private long sendTime = 0;
    static private int value = 0;

    /**
     * @return 获取停留时间
     */
    static private int getStayorleaveSecond() {
        // The very first call only stamps the clock and returns the initial value 0; each later
        // call returns the milliseconds since the previous call and restarts the interval.
        // Example: calls at 10,000 ms and 70,000 ms give 60,000.
        if (0 == sendTime) {
            sendTime = System.currentTimeMillis();
        } else {
            long time = System.currentTimeMillis();
            // The int cast holds differences up to 2,147,483,647 ms, about 24.8 days.
            value = (int) (time - sendTime);
            sendTime = time;
        }
        return value;
    }

    /**
     * @param content onshow onhide
     */
    static private String getOnShowHideData(String content) {

        Map<String, Object> stayMap = new HashMap<>();
        stayMap.put("app_type", 1);
        stayMap.put("userid", UUtils._openid);
        stayMap.put("content", content);
        // Building this map advances the shared clock, so each call also ends the current
        // interval.
        stayMap.put("stayorleave_second", getStayorleaveSecond());
        stayMap.put("device_token", DataManager.getInstance().getPushTokenOnce());
        return JSON.toJSONString(stayMap);
    }

    public static void onResume() {
        // The built JSON is not used; the call restarts the interval, so the next onPause measures
        // the time since this resume.
        getOnShowHideData("onshow");
    }

    public static void onPause() {
        String onShowHideData = getOnShowHideData("onhide");
        try {
            JSONObject jsonObject = new JSONObject(onShowHideData);
            // The interval is read back from the JSON built above; optLong gives 0 if the key is
            // absent.
            long second = jsonObject.optLong("stayorleave_second");
            GameUtil gu = GameUtil.getInstance();
            String appId = gu.getAppId();
            // Integer division turns milliseconds into whole seconds and drops the remainder:
            // 59,999 ms adds 59.
            CountGameTime.getInstance().AddGameTime(appId, second / 1000 );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void androidLogin(HttpResponseCall callback) {
        DataManager dataManager = DataManager.getInstance();
        // A stored login skips the request and hands the cached data to the callback on the
        // calling thread.
        if (dataManager.isAndroidLogin()) {
            if (null != callback) {
                callback.onResponse(dataManager.getAndroidLoginData());
            }
            return;
        }

        Context context = GameUtil.getInstance().getContext();
        String info = UUtils.get_android_info(context, 0);
        // String replace acts on every occurrence, so any "openid" text becomes "userid" and each
        // closing brace gets the version pair; for a flat object, {"openid":"a"} becomes
        // {"userid":"a","version":"1.0.1"}.
        info = info.replace("openid", "userid");
        info = info.replace("}", String.format(",\"%s\":\"%s\"}", "version", "1.0.1"));

        Log.d(TAG, "androidLogin: " + info);

        HttpUtils.post("/api.php?act=yykj_login_android", info, new HttpResponseCall() {
            @Override
            public void onResponse(Object o) {
                // Login data is saved before the caller hears of success, so the callback can read
                // it from DataManager.
                DataManager.getInstance().setLoginData(o);
                if (null != callback) callback.onResponse(o);
            }

            @Override
            public void onError(Exception e) {
                if (null != callback) callback.onError(e);
            }
        });
    }

    public static void allYYGamedata(HttpResponseCall callback) {
        String api = "/erge_api.php?act=get_all_yy_games";
        // The request body is a fixed literal; nothing about the caller or the device is sent.
        String postParam = "{\"type\":1,\"app_id\":\"485\",\"version\":\"1.1.14\"}";

        post(api, postParam, new HttpResponseCall() {
            @Override
            public void onResponse(Object o) {
                List<Map<String, String>> navigateList = new ArrayList<>();
                try {
                    JSONObject apiResponse = new JSONObject(o.toString());
                    // A nonzero errcode, like a malformed answer, is handed on to onError.
                    if (apiResponse.getInt("errcode") == 0) {
                        JSONObject data = apiResponse.getJSONObject("data");
                        JSONObject categorys = data.getJSONObject("categorys");
                        Log.d("onResponse", "onResponse: " + categorys);
                        // Every game in a category's list gets that category's key as its type,
                        // and all categories are flattened into one list.
                        Iterator<String> iterator = categorys.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject category = categorys.getJSONObject(key);
                            JSONArray list = category.getJSONArray("list");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject game = list.getJSONObject(i);
                                Map<String, String> gd = new HashMap<>();
                                // A missing field throws JSONException, which discards the whole
                                // result and reaches onError through the catch below.
                                gd.put("id", game.getString("game_name"));
                                gd.put("name", game.getString("real_name"));
                                gd.put("imgurl", game.getString("pic_url"));
                                gd.put("downUrl", game.getString("down_url"));
                                gd.put("version", game.getString("version"));
                                gd.put("type", key);
                                navigateList.add(gd);
                            }
                        }
                        // For example, one game yields {"datas":[{..., "type":"key"}]}; the same
                        // list is also kept in map form in DataManager.
                        GameUtil.getInstance().setNavigateList("{\"datas\":" + JSON.toJSONString(navigateList) + "}");
                        DataManager.getInstance().setNavigateList(navigateList);
                        // Unlike the other methods, callback is not null-checked here; a null
                        // callback throws.
                        callback.onResponse(o);
                    } else {
                        callback.onError(new Exception("errcode " + apiResponse.getInt("errcode")));
                    }
                } catch (Exception e) {
                    Log.e("HttpUtils.allYYGamedata", "ERROR : ", e);
                    callback.onError(e);
                }

            }

            @Override
            public void onError(Exception e) {
                // Transport errors pass straight through to the caller.
                callback.onError(e);
            }
        });
    }

}
