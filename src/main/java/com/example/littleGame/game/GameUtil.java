/*
 * Keeps one process-wide holder of the current mini-game id, user id, Android context and web
 * view, and builds per-game folders under the app's files directory from them. runGame installs a
 * game package from bundled assets or hands its download to a loading dialog, then opens a
 * portrait or landscape game screen depending on whether the entry HTML mentions "landscape".
 * Almost every persisted value (versions, history, favourites, VIP and login state, first-open
 * time, play counts and times, quiet-download list) goes through LocalStorageHelp under the
 * literal id "100000". Ad gates combine VIP state, a debug flag and days since first open.
 * setContext or initGame must run first, since most methods read mContext.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.model.LoginInfo;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.Unzip;
import com.example.littleGame.utils.ZipUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.calsanex.txmmfmz.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Only one instance exists, reached through getInstance, so every field below is state shared by
 * all callers in the process.
 */
public class GameUtil {
    private Context mContext;
    private DWebView mDwebView;
    /**
     * Only stored by setrequstShortCutPermissionFlag and read back by isAutoCreateShortCut;
     * nothing else in the class acts on it.
     */
    private boolean isRquestShortCutPermission = false;//是否申请创建快捷方式权限
    /**
     * appId picks the game folder, entry file, download URL and the id recorded in play info;
     * userId picks the per-user storage bucket. Storage calls pass a literal "100000" as their app
     * id rather than this field.
     */
    private String appId = "100000";
    private String userId = "100000";
    /**
     * Stays -8888 until setAppVersionCode is called.
     */
    private int versionCode = -8888;
    /**
     * Set only by openDebugModel and never cleared; when true, every ad gate opens regardless of
     * usage days, and the debug Toast method shows its messages.
     */
    private boolean IS_DEBUG_VERSION = false;
    /**
     * Epoch milliseconds of the last interstitial shown; starting at 0 makes the first 60-second
     * interval check pass.
     */
    private long perShowInterstitialAdTime = 0;
    /**
     * One-shot request set by needShowInterstitialAd and cleared by checkShowInterstitialAd once
     * the ad gate passes.
     */
    private boolean isNeedShowInterstitialAd = false;
    /**
     * Activities registered through pushActivity and removed by popActivity; its size drives
     * isNeedShowQuitDialog and clearAllMinigame empties it.
     */
    private List<Activity> activitieStack = new ArrayList<>();
    private boolean isOnlineVersion = true;//true:online  , false: test


    /**
     * The context is later cast to Activity in runGame and to BaseActivity in
     * checkShowInterstitialAd, so in practice it must be an activity of that type.
     */
    public void setContext(Context context){
        this.mContext = context;
    }

    public Context getContext(){
        return  mContext;
    }

    public void setDWebView(DWebView dWebView){
        this.mDwebView = dWebView;
    }

    public DWebView getmDwebView(){
        return this.mDwebView;
    }

    /**
     * Private so that getInstance is the only way to get the shared object.
     */
    private GameUtil() {

    }

    public void setAppId(String id) {
        appId = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public String getUserId() {
        return userId;
    }

    private static GameUtil instance;

    /**
     * The lock on the class makes two threads racing on the first call still share one instance.
     */
    public static synchronized GameUtil getInstance() {
        if (instance == null) {
            instance = new GameUtil();
        }
        return instance;
    }


    /**
     * Builds filesDir/name/userId and creates any missing parents. initGame passes an empty userId
     * for "icons", which yields filesDir/icons/ itself.
     */
    public void createDirs(String name, String userId) {
        String parent = mContext.getFilesDir().getPath() + "/" + name;
        String path = parent + "/" + userId;

        File file = new File(path);
        if (file.exists() == false) {
            file.mkdirs();
        }
    }

    /**
     * Returns "" when no context is set, so callers that append "/..." then get a path starting at
     * the root. With appId "42" and name "games" the result is filesDir/games/42.
     */
    public String getRealFilePath(String name) {
        if (mContext == null) {
            return "";
        } else {
            return mContext.getFilesDir().getPath() + "/" + name + "/" + getAppId();
        }
    }

    /**
     * A game counts as installed only if its test.html entry file exists; a folder missing that
     * file is treated as not installed and runGame will install it again.
     */
    public boolean isGameExist() {
        String path = getGameEntryPath();
        File file = new File(path);
        return file.exists();
    }

    public String getGameEntryPath() {
        return getRealFilePath("games") + "/" + "test.html";
    }

    //获取小游戏配置方向
    public int getScreenDir() {

        // An empty base path means no context, and 0 (landscape) is returned without reading any
        // file.
        String gameDir = getRealFilePath("games");
        if (gameDir.length() == 0)
            return 0;

        String entryPath = gameDir + "/" + "test.html";
        String text = FileInner.ReadFile(entryPath, "utf-8");
        // Plain substring search over the whole file: any occurrence of "landscape", even in a
        // comment, yields 0 (landscape); otherwise 1 (portrait).
        if (text.indexOf("landscape") < 0) {
            return 1;
        } else{
            return 0;
        }
    }

    /**
     * Launches the game screen, then bumps the play counter and records the play time for the
     * current appId; both updates read appId, so it must already be set to the launched game.
     */
    private void _runGame() {
        DataStatistics.onPushData(mContext, "儿歌主进程", "启动小游戏");
        int gameRatio = GameUtil.getInstance().getScreenDir();
        if (gameRatio == 1) {//竖屏
            Intent intent = new Intent(getContext(), MiniGamePortrait.class);
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), MiniGameLandscape.class);
            getContext().startActivity(intent);
        }
        updateMiniGamePlayCount();
        updateGamePlayInfo();
    }

    /**
     * Skips the existence check, so the game folder must already hold an entry file.
     */
    public void runGameTest(){
       _runGame();
    }

    /**
     * Reads internal ActivityThread fields by reflection and returns the activity of the first
     * record whose paused flag is false, in the map's iteration order. Returns null when every
     * record is paused or any reflection step fails; exceptions other than the five caught types
     * propagate.
     */
    public static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Three paths: entry file present, launch at once; package bundled in assets, unzip
     * synchronously then launch; otherwise let the loading dialog download into the cache folder.
     */
    public void runGame() {
        if (!isGameExist()) { //如果文件不存在，在线下载或者安装本地资源文件夹下的脚本

            String url = DataManager.getInstance().getGameUrl(this.appId);
            String moveTo = getInstance().parseRealPath("wx://cache");
            // The asset name is the download URL with the fixed host prefix stripped, so a URL
            // ending in "abc.zip" looks for the asset "abc.zip".
            String zipFile = url.replace("https://games.example/", "");


            // This cast needs mContext to be an Activity; otherwise it throws before any branch
            // runs.
            Activity activity =  (Activity)mContext;
            if (FileInner.ExitsAsset(mContext, zipFile)) { //如果游戏包存在Android资源文件夹
                LoadingDialog loadingDialog = new LoadingDialog(activity,  (ViewGroup) activity.findViewById(R.id.loading_parent));
                loadingDialog.showUnziping();
                // Extraction runs on the calling thread. If anything throws, the trace is printed
                // and the game neither launches nor gets its version recorded, but the dialog is
                // still closed below.
                try {
                    DataStatistics.onPushData(getContext(), "儿歌主进程", "解压游戏包");
                    InputStream is = mContext.getAssets().open(zipFile);
                    String desPath = mContext.getFilesDir().getPath() + "/games/" + appId + "/";
                    getInstance().createDirs("games", appId);
                    ZipUtils.unZipByStream(is, desPath);
                    _runGame();
                    // Storing the catalogue version after unpacking records which version is
                    // installed for this game id.
                    String version = DataManager.getInstance().getVersion(appId);
                    getInstance().setGameVersion(appId, version);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingDialog.quit();
            } else {
                //下载小游戏
                String downurl = DataManager.getInstance().getGameUrl(this.appId);
                // The download is only started while the activity is alive; a finishing activity
                // silently gets nothing.
                if (activity != null && !activity.isFinishing()) {
                    DataStatistics.onPushData(activity, "儿歌主进程", "下载游戏包开始");
                    LoadingDialog loadingDialog = new LoadingDialog(activity,  (ViewGroup) activity.findViewById(R.id.loading_parent));
                    loadingDialog.load(downurl, moveTo, this.appId);
                }
            }

        } else {
            _runGame();
        }
    }

    public String parseRealPath(String url) {
        if (url.startsWith("/data")) {
            return url;
        }

        if (url.startsWith("wx://cache")) {
            return url.replace("wx://cache", getInstance().getRealFilePath("caches"));
        }

        if (url.startsWith("wx://user")) {
            return url.replace("wx://user", getInstance().getRealFilePath("users"));
        }

        return getInstance().getRealFilePath("games") + "/" + url;
    }


    /**
     * Stores the context and creates the base folders. The users and caches folders are created
     * under the user id here, while parseRealPath resolves them under the app id; with the default
     * ids both are "100000".
     */
    public void initGame(Context context) {
        mContext = context;

        String _appId = getAppId();
        String _userId = getUserId();
        // An empty id skips folder creation entirely, with no error reported.
        if ("".equals(_appId) || "".equals(_userId)) {
            //异常
        } else {
            getInstance().createDirs("games", _appId);
            getInstance().createDirs("users", _userId);
            getInstance().createDirs("caches", _userId);
            getInstance().createDirs("icons", "");
        }

    }

    /**
     * Removes every installed game, but only the current appId's caches and users folders.
     */
    public void clearDir() {
        FileInner.DeleteFile(mContext.getFilesDir().getPath() + "/games/");
        FileInner.DeleteFile(getRealFilePath("caches"));
        FileInner.DeleteFile(getRealFilePath("users"));

    }

    /**
     * Starts one background FileDownloader task per catalogue game whose icon file is not yet
     * present, saving it as icons/<id>.png; no listener is attached, so nothing reports completion
     * or failure.
     */
    public void downloadMiniGameIcons() { //下载小游戏头像

        List<GameInfo> list = DataManager.getInstance().getGameList();

        for (GameInfo gi : list) {

            final String imgurl = gi.getImgurl();
            final String id = gi.getId();
            String path = mContext.getFilesDir().getPath() + "/" + "icons" + "/" + id + ".png";

            if (FileInner.Exists(path)) {
                continue;
            }

            FileDownloader.getImpl().create(imgurl)
                    .setPath(path)
                    .start();
        }
    }

    public String getGameName() {
        return DataManager.getInstance().getGameName(getAppId());
    }

    /**
     * Same path pattern the icon download writes to, so it points at the current game's icon once
     * downloaded.
     */
    public String getIconPath() {
        return mContext.getFilesDir().getPath() + "/" + "icons" + "/" + getAppId() + ".png";
    }

    /**
     * The game's version is kept under a key equal to its game id in the current user's storage;
     * the local appId here shadows the field.
     */
    public void setGameVersion(String gameId, String version) {
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        helper.setItem(gameId, version);
    }

    public String getGameVersion(String gameId) {
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        return helper.getItem(gameId);
    }

    /**
     * Keeps history most-recent-first with no duplicate game_name: history [A, B, C] plus a play
     * of B becomes [B, A, C]. A game id missing from the catalogue leaves history unchanged.
     */
    public void setGameHistory(String gameId) {
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameId);
        if (gameInfo != null) {
            GameRealData gameRealInfo = new GameRealData(gameInfo.getId() , gameInfo.getName() , gameInfo.getImgurl(), gameInfo.getDownUrl() , gameInfo.getVersion() , "1");
            String appId = "100000";
            LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());

            String jsonString = helper.getItem("history");
            List<GameRealData> history = JSONArray.parseArray(jsonString , GameRealData.class);

            // A missing or unparsable entry comes back as null and starts a fresh list.
            if (history == null) {
                history = new ArrayList<>();
            }

            int findIndex = -1;
            // The loop keeps the last matching index, so if duplicates were ever stored only the
            // last one is removed.
            for (int i = 0 ; i < history.size() ; i++) {
                if(history.get(i).game_name.equals(gameRealInfo.game_name)){
                    findIndex = i;
                }
            }

            if(findIndex != -1){
                history.remove(findIndex);
            }
            history.add(0 , gameRealInfo);

            helper.setItem("history", JSON.toJSONString(history));
        }

    }

    /**
     * Deletes the given game's folder under games, caches and users in one call.
     */
    public void clearGamePath(String name) {
        String path1 = mContext.getFilesDir().getPath() + "/games/" + name;
        String path2 = mContext.getFilesDir().getPath() + "/caches/" + name;
        String path3 = mContext.getFilesDir().getPath() + "/users/" + name;

        FileInner.DeleteFile(path1);
        FileInner.DeleteFile(path2);
        FileInner.DeleteFile(path3);
    }

    /**
     * Linear scan of the stored favourites by game_name; an empty or missing entry means not
     * favourited.
     */
    public boolean isGameCollect(String game_name) {

        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());

        String jsonString = helper.getItem("collect");
        if (jsonString == null || jsonString.length() == 0) {
            return false;
        } else {
            List<GameRealData> list = JSONArray.parseArray(jsonString , GameRealData.class);
            for (GameRealData info : list) {
                if (info.game_name.equals(game_name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Toggles a favourite and returns the resulting state by re-reading storage. A new favourite
     * goes to the front; if the id is not in the catalogue nothing is added, so the result is
     * false, yet sendCollectInfo is still called.
     */
    public boolean CollectGameOrDisCollect(String game_name) {
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String jsonString = helper.getItem("collect");

        List<GameRealData> list;
        if (jsonString == null || jsonString.length() == 0) {
            list = new ArrayList<>();
        } else {
            list = JSONArray.parseArray(jsonString , GameRealData.class);
        }

        GameRealData cancelInfo = null;
        // Like the history search, the last match wins, so only one copy is removed if duplicates
        // exist.
        for (GameRealData info : list) {
            if (info.game_name.equals(game_name)) {
                cancelInfo = info;
            }
        }

        if (cancelInfo == null) {
            //添加收藏
            GameInfo gameInfo = DataManager.getInstance().getGameInfo(game_name);
            if (gameInfo != null) {
                GameRealData gameRealInfo = new GameRealData(gameInfo.getId() , gameInfo.getName() , gameInfo.getImgurl() , gameInfo.getDownUrl() ,gameInfo.getVersion() , "1");
                list.add(0 , gameRealInfo);
            }
            //添加收藏后，发送收藏数据
            HttpUtils.sendCollectInfo();
        } else {
            list.remove(cancelInfo);
        }
        helper.setItem("collect", JSON.toJSONString(list));
        return isGameCollect(game_name);
    }

    /**
     * Only acts when the catalogue is empty: rebuilds it from the stored play history, mapping
     * game_name, real_name, pic_url, down_url and version into GameInfo in that order. No history
     * gives an empty catalogue.
     */
    public void InitDefaultList() { //如果获取游戏列表失败，则使用本地初始化数据
        List<GameInfo> list = DataManager.getInstance().getGameList();
        if (list.size() == 0) {
            String appId = "100000";
            LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
            String jsonString = helper.getItem("history");
            List<GameRealData> history = JSONArray.parseArray(jsonString , GameRealData.class);
            List<GameInfo> gameInfos = new ArrayList<>();
            if (history != null) {
                for (GameRealData gameInfo :history){
                    GameInfo game = new GameInfo(gameInfo.game_name , gameInfo.real_name , gameInfo.pic_url , gameInfo.down_url ,gameInfo.version);
                    gameInfos.add(game);
                }
            }
            DataManager.getInstance().setGameList(gameInfos);
        }
    }

    /**
     * Finishes only the foreground activity found by getCurrentActivity; other activities stay
     * alive.
     */
    public void quitApp() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Only the stored string "1" counts; missing, empty, "0" or any other value is false.
     */
    public Boolean _getIsFakeVip() {

        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String jsonString = helper.getItem("vip");
        if (jsonString == null || jsonString.length() == 0) {
            return false;
        } else {
            return jsonString.equals("1");
        }
    }

    /**
     * The locally stored flag is checked first and short-circuits the login-based check.
     */
    public Boolean getIsVip() {

        return _getIsFakeVip() || _getIsVipReal();
    }

    /**
     * Real VIP needs a stored login with a non-empty openId and a vipEndTime in the future.
     * vipEndTime is epoch seconds: "100" becomes 100000 ms, long past, so false. "0" or missing
     * means no VIP; a non-numeric value throws from parseLong.
     */
    public Boolean _getIsVipReal() {
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String jsonString = helper.getItem("login");
        if (jsonString == null || jsonString.length() == 0) {
            return false;
        } else {
            LoginInfo loginInfo = JSONObject.parseObject(jsonString, LoginInfo.class);
            String openId = loginInfo.getOpenId();
            if (openId.length() == 0) {
                return false;
            }

            String vipEndTime = helper.getItem("vipEndTime");
            if (vipEndTime == null || vipEndTime.length() == 0 || vipEndTime.equals("0")) {
                return false;
            }

            long remtime = Long.parseLong(vipEndTime) * 1000 - new Date().getTime();
            if (remtime > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the stored openId, or "" when there is no login record or its openId is empty.
     */
    public String getLoginOpenId() {
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String jsonString = helper.getItem("login");
        if (jsonString == null || jsonString.length() == 0) {
            return "";
        } else {
            LoginInfo loginInfo = JSONObject.parseObject(jsonString, LoginInfo.class);
            String openId = loginInfo.getOpenId();
            if (openId.length() == 0) {
                return "";
            }

            return openId;
        }
    }

    /**
     * Same test as getLoginOpenId: logged in means a stored login record with a non-empty openId.
     */
    public boolean isLogin() {
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String jsonString = helper.getItem("login");
        if (jsonString == null || jsonString.length() == 0) {
            return false;
        } else {
            LoginInfo loginInfo = JSONObject.parseObject(jsonString, LoginInfo.class);
            String openId = loginInfo.getOpenId();
            if (openId.length() == 0) {
                return false;
            }

            return true;
        }
    }

    /**
     * Stores "1" or "0"; a null argument throws NullPointerException when unboxed in the
     * comparison.
     */
    public void setVip(Boolean vip) {

        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String vipString = "0";
        if (vip == true) {
            vipString = "1";
        }
        helper.setItem("vip", vipString);
    }

    /**
     * Real VIP implies education VIP; the local fake VIP flag does not.
     */
    public Boolean getIsEducationVip() {
        if (_getIsVipReal()) {
            return true;
        }

        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String jsonString = helper.getItem("educationvip");
        if (jsonString == null || jsonString.length() == 0) {
            return false;
        } else {
            return jsonString.equals("1");
        }
    }

    public void setEducationVip(Boolean vip) {
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String vipString = "0";
        if (vip == true) {
            vipString = "1";
        }
        helper.setItem("educationvip", vipString);
    }


    /**
     * Persists the flag as "1" or "0"; IsMiAutoLogin treats anything but "1" as off.
     */
    public void setMiAutoLoginEnble(Boolean enble){
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String vipString = "0";
        if (enble == true) {
            vipString = "1";
        }
        helper.setItem("MiAutoLogin", vipString);
    }

    public boolean IsMiAutoLogin(){
        String appId = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appId, getUserId());
        String jsonString = helper.getItem("MiAutoLogin");
        if (jsonString == null || jsonString.length() == 0) {
            return false;
        } else {
            return jsonString.equals("1");
        }
    }

    /**
     * Uses the passed context rather than mContext and a fixed user id, so the stored hash does
     * not depend on who is logged in.
     */
    public void saveGameMd5(Context context, String md5) {
        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(context, appid, userid);
        helper.setItem("firstGameMd5", md5);
    }

    /**
     * True when no hash has been saved or the saved one differs; saveGameMd5 records the value
     * this check compares against.
     */
    public boolean isNeedUpdateInstall(Context context, String md5) {
        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(context, appid, userid);
        String md5String = helper.getItem("firstGameMd5");
        if (md5String == null || md5String.length() == 0) {
            return true;
        } else {
            return !md5String.equals(md5);
        }
    }

    /**
     * From API 24 (N) on, the APK is exposed through a FileProvider content URI whose authority
     * must match the app's declared provider; older versions use a plain file URI. Every activity
     * that can open it gets read/write grants, and the view intent starts on the UI thread, so
     * context must be an Activity.
     */
    public static void installApk(Context context, String apkPath) {
        try {
            File file = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.calsanex.txmmfmz.fileprovider1", file);
            } else {
                uri = Uri.fromFile(file);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfoList != null) {
                for (ResolveInfo resolveInfo : resInfoList) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    }
                }
            }

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads to the fixed path App/download/temp.apk, clearing it first if FileInner judges it
     * expired. handler receives "true" after the installer is launched, "false" otherwise, and
     * progress values are forwarded unchanged.
     */
    public static void downLoadApk(final Context context, final String appName, final CompletionHandler<String> handler) {
        FileInner.MakeDir(context.getFilesDir() + "/App/download");
        final String pathName = context.getFilesDir() + "/App/download/temp.apk";
        if (FileInner.isFileTimeExpired(pathName)) {
            FileInner.DeleteFile(pathName);
        }
        Downloader.load(pathName, appName, new CompletionHandler<String>() {

            @Override
            public void complete() {

            }

            @Override
            public void complete(String data) {
                // The downloader reports the saved file name; only exactly "temp.apk" counts as
                // success.
                if (!TextUtils.isEmpty(data) && data.equals("temp.apk")) {
                    installApk(context, pathName);
                    handler.complete("true");
                } else {
                    handler.complete("false");
                }
            }

            @Override
            public void setProgressData(String value) {
                handler.setProgressData(value);
            }
        }, false);
    }

    //游戏导航栏JSON配置
    public void  setNavigateList(String json) {
        // Stores the raw JSON string without parsing it; getNavigateList returns it as stored.
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, "100000", GameUtil.getInstance().getUserId());
        helper.setItem("NavigateList", json);
    }

    //游戏导航栏JSON配置
    public String  getNavigateList() {
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, "100000", GameUtil.getInstance().getUserId());
        return helper.getItem("NavigateList");
    }

    //App版本号
    public int getAppVersionCode() {
        return versionCode;
    }

    public void setAppVersionCode(int code) {
        versionCode = code;
    }

    public void setrequstShortCutPermissionFlag(boolean flag) {
        isRquestShortCutPermission = flag;
    }

    public boolean isAutoCreateShortCut() {
        return isRquestShortCutPermission;
    }

    /**
     * Reading has a side effect: the first call writes the marker and returns true, every later
     * call returns false, so only one caller can ever see the first launch.
     */
    public boolean isApplicationFirstLaunch(){
        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);
        String isNotFirst = helper.getItem("isApplicationFirstLaunch");
        if (isNotFirst == null || isNotFirst.length() == 0) {
            helper.setItem("isApplicationFirstLaunch", "1");
            return true;
        }
        return false;
    }

    /**
     * Like isApplicationFirstLaunch, the first call stores the current time in milliseconds as the
     * first-open time and returns true; later calls return false.
     */
    public boolean isNewUser() {
        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);
        String isNewUser = helper.getItem("FIRST_OPPEN_TIME_01");
        if (isNewUser == null || isNewUser.length() == 0) {
            helper.setItem("FIRST_OPPEN_TIME_01", String.valueOf(System.currentTimeMillis()));
            return true;
        }

        return false;
    }


    /**
     * Calls isNewUser first so a first-open time always exists. count 3 needs more than
     * 259,200,000 ms since first open, so a user of two days gets false. A non-positive count
     * passes as soon as any time has elapsed; an unparsable stored time gives false.
     */
    private boolean isUseDay(int count) {
        //确保首次打开时间已记录
        isNewUser();

        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);
        String oppenTime = helper.getItem("FIRST_OPPEN_TIME_01");
        try {
            long diff = System.currentTimeMillis() - Long.parseLong(oppenTime);
            //使用天数是否达标
            return diff > (count * 24L * 60 * 60 * 1000);
        } catch (Exception e) {

        }

        return false;
    }

    public void openDebugModel(){
        IS_DEBUG_VERSION = true;
    }

    /**
     * Each ad gate below follows the same rule: VIP users never see ads; otherwise ads show in
     * debug mode or once usage days exceed the server-configured day count for that ad type.
     */
    public boolean isOpenSplashAd() {
        if(getIsVip()){//Vip用户不展示广告
            return false;
        }
        int gap = DataManager.getInstance().getServerAdConfig(DataManager.DC_SPLASH);
        return  IS_DEBUG_VERSION || isUseDay(gap);
    }

    public boolean isOpenBIAds(){
        if(getIsVip()){//Vip用户不展示广告
            return false;
        }
        int gap = DataManager.getInstance().getServerAdConfig(DataManager.DC_BANNER);
        return IS_DEBUG_VERSION || isUseDay(gap);
    }

    public boolean isOpenInterstitialAd(){
        if(getIsVip()){//Vip用户不展示广告
            return false;
        }
        int gap = DataManager.getInstance().getServerAdConfig(DataManager.DC_IN);
        return  IS_DEBUG_VERSION || isUseDay(gap);
    }

    public boolean isOpenNativeAd(){
        if(getIsVip()){
            return false;
        }
        int gap = DataManager.getInstance().getServerAdConfig(DataManager.DC_NATIVE);
        return  IS_DEBUG_VERSION || isUseDay(gap);
    }

    /**
     * The counter is stored as a decimal string. The statistics event fires only when the count
     * becomes exactly 2, so only on the second launch.
     */
    private void updateMiniGamePlayCount(){
        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);
        String count = helper.getItem("GAME_PLAY_COUNT");
        if (count == null || count.length() == 0) {
            helper.setItem("GAME_PLAY_COUNT", "1");
        } else {
            int temp = Integer.parseInt(count);
            temp ++;
            if(temp == 2){
                DataStatistics.onPushData(getContext(), "儿歌主进程", "启动二次小游戏");
            }
            helper.setItem("GAME_PLAY_COUNT" , ""+temp);
        }
    }

    /**
     * 更新小游戏最近运行时间
     */
    public void updateGamePlayInfo() {
        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);

        if (helper == null) {
            return;
        }
        String playinfo = helper.getItem("GAME_PLAY_INFO");
        List<HashMap<String, Object>> infoArray = new ArrayList<>();
        HashMap<String, Object> currentInfo = new HashMap<>();
        currentInfo.put("gameId", GameUtil.getInstance().getAppId());
        currentInfo.put("playTime", System.currentTimeMillis());
        if (playinfo == null || playinfo.length() == 0) {
            infoArray.add(currentInfo);
            helper.setItem("GAME_PLAY_INFO", JSON.toJSONString(infoArray));
        } else {
            // Each element is round-tripped through JSON to get a plain HashMap, so entries are
            // edited as ordinary maps before saving.
            JSONArray jsonArray = (JSONArray) JSON.parse(playinfo);
            for (int i = 0; i < jsonArray.size(); i++) {
                HashMap<String, Object> temp = JSONObject.parseObject(JSONObject.toJSONString(jsonArray.get(i)), HashMap.class);
                infoArray.add(temp);
            }

            boolean isFinded = false;
            for (HashMap<String, Object> temp : infoArray) {
                if (temp.get("gameId").equals(GameUtil.getInstance().getAppId())) {
                    temp.put("playTime", currentInfo.get("playTime"));
                    isFinded = true;
                    break;
                }
            }
            if (!isFinded) {
                infoArray.add(currentInfo);
            }

            //排序
            Collections.sort(infoArray, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> O1, HashMap<String, Object> O2) {
                    // Null entries sort before non-null ones; otherwise playTime values are parsed
                    // as longs and compared numerically.
                    if (O1 == null && O2 == null) {
                        return 1;
                    } else if (O1 == null) {
                        return -1;
                    } else if (O2 == null) {
                        return 1;
                    } else {
                        long number1 = Long.parseLong(O1.get("playTime").toString());
                        long number2 = Long.parseLong(O2.get("playTime").toString());
                        return Long.compare(number1, number2);
                    }
                }
            });

            helper.setItem("GAME_PLAY_INFO", JSON.toJSONString(infoArray));
        }
    }

    /**
     * Pops the least recently played entry and saves the shortened list right away, then returns
     * that game's folder; null when no record exists or the list is empty.
     */
    private String getDeleGamePath() {
        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);

        String playinfo = helper.getItem("GAME_PLAY_INFO");

        if (playinfo == null || playinfo.length() == 0) {
            return null;
        } else {
            List<HashMap<String, Object>> infoArray = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) JSON.parse(playinfo);
            for (int i = 0; i < jsonArray.size(); i++) {
                HashMap<String, Object> temp = JSONObject.parseObject(JSONObject.toJSONString(jsonArray.get(i)), HashMap.class);
                infoArray.add(temp);
            }

            if (infoArray.size() > 0) {
                HashMap<String, Object> oldGame = infoArray.remove(0);
                String oldGameId = oldGame.get("gameId").toString();

                helper.setItem("GAME_PLAY_INFO", JSON.toJSONString(infoArray));
                return mContext.getFilesDir().getPath() + "/games/" + oldGameId;
            } else {
                return null;
            }
        }
    }

    /**
     * Gathers the oldest games until their sizes cover the requested bytes: with 50 MB needed and
     * oldest games of 30 MB and 25 MB, both are taken. Returns false once records run out. Folders
     * are deleted on a background thread, so the space may not yet be free when true is returned.
     */
    private boolean deleteOldGames(long size) {

        List<String> gamePaths = new ArrayList<>();
        long temSize = size;
        while (temSize > 0) {
            String path = getDeleGamePath();
            if (path == null) {
                return false;
            }
            temSize -= FileInner.getFileDirSize(path);
            gamePaths.add(path);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : gamePaths) {
                    FileInner.DeleteFile(path);
                }
            }
        }).start();

        return true;
    }

    //计算磁盘空间是否足够（3倍的游戏文件大小），不足时删除最早运行的游戏
    public boolean checkDownload(BaseDownloadTask task, int totalBytes) {
        boolean isDownLoad = true;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBytes = stat.getAvailableBytes();

        long needSpace = 3 * totalBytes - availableBytes;

        if (needSpace > 0) {
            isDownLoad = deleteOldGames(needSpace);

            // Eviction could not cover the shortfall, so the user is told and false tells the
            // caller not to download.
            if (!isDownLoad) {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Toast.makeText(activity.getApplicationContext(), "您的设备内存不足，无法下载新的游戏哦！", Toast.LENGTH_LONG).show();
                }
            }

        }

        return isDownLoad;
    }

    /**
     * 下载失败信息写日志
     *
     * @param stateCode 错误码
     */
    public void saveDownLoadFailInfo(int stateCode) {
        try {
            String logMsg = "";
            String[] errorMsg = new String[]{
                    "",
                    "连接服务器失败",
                    "重复下载（已经有一个相同下载任务开启）",
                    "磁盘空间不足",
                    "设置了非WIFI环境不可以下载"
            };
            logMsg = errorMsg[stateCode];
            DataStatistics.onPushData(getContext(), "儿歌主进程", logMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same table as above with the URL appended; an empty or null URL logs nothing.
     */
    public void saveDownLoadFailInfo(int stateCode, String url) {
        if (TextUtils.isEmpty(url))
            return;
        try {
            String logMsg = "";
            String[] errorMsg = new String[]{
                    "",
                    "连接服务器失败",
                    "重复下载（已经有一个相同下载任务开启）",
                    "磁盘空间不足",
                    "设置了非WIFI环境不可以下载"
            };

            logMsg = errorMsg[stateCode] + url;
            DataStatistics.onPushData(getContext(), "儿歌主进程", logMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored list of completed quiet-download URLs, or a new empty list when none is
     * stored.
     */
    private List<String> getQuietDownloadOkList() {
        List<String> ret = new ArrayList<>();

        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);
        String ids = helper.getItem("QuietDownloadOkList");
        if (ids == null || ids.length() == 0) {
            return ret;
        } else {
            ret = JSONObject.parseArray(ids, String.class);
            return ret;
        }
    }

    //更新静默下载完成列表
    public void updateQuietDownloadOkList(String url) {
        List<String> ret = new ArrayList<>();

        String appid = "100000";
        String userid = "100000";
        LocalStorageHelp helper = LocalStorageHelp.getInstance(mContext, appid, userid);
        String ids = helper.getItem("QuietDownloadOkList");
        if (ids == null || ids.length() == 0) {
            ret.add(url);
        } else {
            ret = JSONObject.parseArray(ids, String.class);
            ret.add(url);
        }

        helper.setItem("QuietDownloadOkList", JSON.toJSONString(ret));
    }

    private boolean isQuietDownloadComplete(String url) {
        List<String> ret = getQuietDownloadOkList();
        if (ret.indexOf(url) > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the active network exists and is Wi-Fi.
     */
    private boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isWifi() {
        return isWifi(mContext);
    }

    /**
     * Reports whether the mobile network is available, not whether it is the active one; false
     * when no context is set.
     */
    public boolean isMobileConnected() {
        boolean result = false;
        if (mContext != null) {
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mNetworkInfo != null) {
                result = mNetworkInfo.isAvailable();
            }
        }
        return result;
    }

    /**
     * Static fields shared by every quietDownload call; quietUrl, quietGameid and quietGameName
     * hold the item in flight and are read back by the completion callbacks.
     */
    private static int RETRY_COUNT_MAX = 2;
    private static int RETRY_COUNT_CURRENT = 0;
    private static String quietUrl = null;
    private static String quietGameid = null;
    private static String quietGameName = null;
    /**
     * Works through downloadList one item at a time, removing items from the caller's list as it
     * goes. Each item is downloaded to the cache folder, unzipped into games/<id>/, and then the
     * next call is made from the callback, so only one download runs at a time.
     */
    public void quietDownload(final List<Map<String, Object>> downloadList) {
        quietUrl = null;
        quietGameid = null;

        final String moveTo = parseRealPath("wx://cache");
        // Off Wi-Fi the call returns with the list untouched; a delayed retry also stops the chain
        // here if Wi-Fi was lost.
        if ( !isWifi(mContext)) {
            return;
        }

        final CompletionHandler downloadHandler = new CompletionHandler() {
            @Override
            public void complete() {

            }

            @Override
            public void complete(Object obj) {
                String status = "下载成功";
                // A non-null result is the downloaded file's name inside the cache folder; null
                // means the download failed.
                if (obj != null) {
                    DataStatistics.onPushData(getContext(), "儿歌主进程", "静默下载推荐游戏包完成");
                    Log.e("静默下载" , status+" 解压中...");
                    final String uzipPath = mContext.getFilesDir().getPath() + "/games/" + quietGameid + "/";
                    final String fileName = String.valueOf(obj);
                    final String filePath = moveTo + "/" + fileName;

                    getInstance().createDirs("games", quietGameid);
                    Unzip unzip = new Unzip(new CompletionHandler<String>() {
                        @Override
                        public void complete() {

                        }

                        @Override
                        public void complete(String obj) {
                            // Unzip reports success with null: the zip is deleted, the catalogue
                            // version saved and the URL marked done before moving on.
                            if (obj == null) {
                                FileInner.DeleteFile(filePath);

                                String version = DataManager.getInstance().getVersion(quietGameid);
                                getInstance().setGameVersion(quietGameid, version);
                                updateQuietDownloadOkList(quietUrl);

                                Log.e("静默下载","解压成功 name:"+quietGameid);
                                Log.e("静默下载","开始下一项下载！！！");
                                // Recursing here starts the next item; the finished one has
                                // already left the list.
                                quietDownload(downloadList);
                            } else {
                                Log.e("静默下载","解压失败 name:"+quietGameid);
                                //开启定时任务,5秒后重试
                                Timer timer = new Timer();
                                // The failed item was already removed from the list, so the call
                                // five seconds later on the Timer thread continues with the next
                                // item.
                                timer.schedule(new TimerTask(){
                                    public void run() {
                                        quietDownload(downloadList);
                                    }
                                }, 5000);
                            }
                        }

                        @Override
                        public void setProgressData(String data) {

                        }
                    });
                    unzip.execute(filePath, uzipPath);

                } else {
                    DataStatistics.onPushData(getContext(), "儿歌主进程", "静默下载推荐游戏包失败");
                    status = "下载失败";
                    Log.e("静默下载" , status+" name:"+quietGameid);
                    //开启定时任务,5秒后重试
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask(){
                        public void run() {
                            quietDownload(downloadList);
                        }
                    }, 5000);
                }
            }

            @Override
            public void setProgressData(Object data) {

            }
        };

        // Skips items whose URL is already marked complete: with [A done, B], A is removed and
        // skipped and B is downloaded. An exhausted list ends the chain.
        do {
            if(downloadList.size() <= 0){
                return;
            }
            Map<String, Object> downloadTarget = downloadList.remove(0);
            quietUrl = downloadTarget.get("down_url").toString();
            quietGameid = downloadTarget.get("game_name").toString();
            quietGameName = downloadTarget.get("real_name").toString();
        } while (quietUrl == null || isQuietDownloadComplete(quietUrl));

        Log.e("静默下载","开始下载 name:"+quietGameid+" url:"+quietUrl);
        RETRY_COUNT_CURRENT = 0;
        FileDownloader.getImpl();
        FileDownloader.setup(mContext);
        // FileDownloader is set up with the context before the task is queued, so the library is
        // ready even if nothing else has set it up yet.
        Downloader.addLoadTask(moveTo, quietUrl, downloadHandler, true);
    }

    /**
     * Posts the message to the foreground activity's UI thread, so it can be called from any
     * thread; no foreground activity means nothing is shown.
     */
    private void showToast(final String toast){

        final Activity activity = getCurrentActivity();

        if(activity == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), toast, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Like showToast, but only shows anything after openDebugModel has been called.
     */
    public  void Toast(final String toast) {

        if(IS_DEBUG_VERSION == false)
            return;

        final Activity activity = getCurrentActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), toast, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void needShowInterstitialAd(){
        isNeedShowInterstitialAd = true;
    }

    /**
     * 检查小游戏进入退出时，是否展示插页广告
     */
    public void checkShowInterstitialAd() {
        if(isNeedShowInterstitialAd && isOpenInterstitialAd()){
            isNeedShowInterstitialAd  = ! isNeedShowInterstitialAd;
            long currentTime = System.currentTimeMillis();
            long interval = (currentTime - perShowInterstitialAdTime);
            long requestInterval = 60;
            if(interval/1000 > requestInterval ){
                perShowInterstitialAdTime = currentTime;
                String placementId = ((BaseActivity)mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "YOUR_LANDSCAPE_INTERSTITIAL_PLACEMENT_ID" : "YOUR_PORTRAIT_INTERSTITIAL_PLACEMENT_ID";
                ReflectionCallUtil.showInterstitialAd((Activity) mContext, placementId);
            }
        }
    }

    /**
     * Treats null, finishing and (from API 17) destroyed activities as gone.
     */
    private boolean isDestroyActivity(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing()) {
            return true;
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /**
     * Dead activities are not recorded; the same activity can be added twice.
     */
    public void pushActivity(Activity activity) {
        boolean isPass = isDestroyActivity(activity);
        if (!isPass) {
            activitieStack.add(activity);
        }
    }

    /**
     * Removes only the first occurrence of the activity.
     */
    public void popActivity(Activity activity) {
        if(activity != null) {
            int index = activitieStack.indexOf(activity);
            if (index > -1) {
                activitieStack.remove(index);
            }
        }
    }

    /**
     * True once four or more activities are tracked.
     */
    public boolean isNeedShowQuitDialog(){
        if(activitieStack.size() >=4){
            return true;
        }else {
            return false;
        }
    }

    public int activityStackLength(){
        return  activitieStack.size();
    }

    /**
     * Empties the list from the oldest entry, removing each activity before finishing it, so a
     * popActivity call during finish finds nothing; finish errors are ignored.
     */
    public void clearAllMinigame(){
        while (activitieStack.size() > 0){
            Activity activity = activitieStack.remove(0);
            try {
                activity.finish();
            }catch (Exception e){

            };
        }
    }

    /**
     * Picks a random already-installed game other than the current one. The stored list is freshly
     * parsed, so removing the current URL does not change storage. With 3 candidates, floor(random
     * * 3) gives an index from 0 to 2. The chosen game becomes appId, is added to history and
     * launched.
     */
    public void randomPalyGame(){

        //获取静默下载游戏列表
        List<String> downloadOkList = getQuietDownloadOkList();
        //移除当前游戏的下载地址
        int currentIndex = downloadOkList.indexOf(DataManager.getInstance().getGameUrl(this.appId));
        if(currentIndex > -1){
            downloadOkList.remove(currentIndex);
        }

        //根据静默下载游戏包列表获取可用的游戏
        List<String> gameUrlList = DataManager.getInstance().leanQuietDownloadOkList(downloadOkList);

        if(gameUrlList.size() <= 0){
            showToast("还没有其他已下载的游戏哦!");
            return;
        }

        //从可用的游戏列表中随机取一个
        int rangeSize = gameUrlList.size();
        int index = (int) Math.floor(Math.random() * rangeSize);
        String gameUrl = gameUrlList.get(index);
        String gameAppId = DataManager.getInstance().getAppId(gameUrl);

        if(gameAppId != null){
            setAppId(gameAppId);
            setGameHistory(gameAppId);
            runGame();
        }else{
            showToast("还没有其他已下载的游戏哦!");
        }

    }

    /**
     * Only stored here and handed back by getWechatAppPayHandle; nothing in this class calls it.
     */
    public void setWechatAppPayHandle(CompletionHandler<String> completionHandler){
        this.wechatAppPayHandle = completionHandler;
    }

    public CompletionHandler<String> getWechatAppPayHandle(){
        return this.wechatAppPayHandle;
    }

    /**
     * Plain flag stored by setWebGlLost; nothing else in this class reads it.
     */
    public boolean isWebGlLost() {
        return isWebGlLost;
    }

    public void setWebGlLost(boolean webGlLost) {
        isWebGlLost = webGlLost;
    }

    public boolean isOnlineVersion() {
        return isOnlineVersion;
    }

    public void setOnlineVersion(boolean onlineVersion) {
        isOnlineVersion = onlineVersion;
    }

    /**
     * An id counts as an H5 game only if it ends with "_h5yy"; "abc_h5yy" is true and "abc" false.
     */
    public boolean isH5Game(){
        return this.appId.length() > 0 && this.appId.endsWith("_h5yy");
    }

    private CompletionHandler<String> wechatAppPayHandle;
    private boolean isWebGlLost;

    /**
     * Always true; there is no setting behind it.
     */
    public boolean isUseToponAds(){
        return true;
    }

    public void runGameTestAdnroid(String gamePath) {

    }

}
