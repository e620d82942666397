/*
 * Robolectric tests that call the web page's bridge methods through the DWebView's JS entry, just
 * as the page would, and check both the direct reply and the JavaScript used to answer callback
 * "cb". Each test resets Host, starts its server and clears the log of ad calls kept by
 * ReflectionCallUtil, which the ad tests read to see which ad methods were called and with what
 * arguments. The ad tests control timing by invoking TimedTask's private update step once per
 * simulated second and by backdating the first-open time in local storage against the day counts
 * in the login data. The remaining tests cover device and game information, clipboard, album
 * saving, logging, list updates, pay results, APK download and calls with missing arguments.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calsanex.txmmfmz.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.operation.TimedTask;
import com.example.littleGame.utils.LocalStorageHelp;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import wendu.dsbridge.DWebView;

/** The page's calls, made as the page makes them: through the DWebView's JS entry. */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The entry the ad log is expected to hold for one portrait interstitial being shown.
     */
    private static final String PORTRAIT_INTERSTITIAL = "showInterstitialAd:YOUR_PORTRAIT_INTERSTITIAL_PLACEMENT_ID";
    private Application app;
    private DWebView webView;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.server();
        app = RuntimeEnvironment.getApplication();
        ReflectionCallUtil.calls().clear();
    }

    /**
     * Keeps the screen's DWebView so that the call helpers below go through it.
     */
    private BaseActivity open(BaseActivity screen) {
        webView = screen.findViewById(R.id.webview);
        return screen;
    }

    private JSONObject reply(String method, String data) throws JSONException {
        // Wraps the arguments as dsbridge does: the data plus "_dscbstub":"cb", which names the
        // page callback that async methods answer.
        return new JSONObject(webView.call(method, "{\"data\":" + data + ",\"_dscbstub\":\"cb\"}"));
    }

    private Object call(String method, String data) throws JSONException {
        JSONObject reply = reply(method, data);
        // Every call made through this helper must succeed with code 0; the failure message is the
        // whole reply.
        assertEquals(reply.toString(), 0, reply.getInt("code"));
        return reply.get("data");
    }

    /** The value the page's callback "cb" was last given (null for none). */
    private Object answered() throws JSONException {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window[\"cb\"]("));
        // Cuts off the 13-character prefix window["cb"]( and the closing parenthesis, and parses
        // what is left as a JSON array so any value fits; a call with no argument gives an empty
        // array and opt(0) returns null.
        return new JSONArray("[" + js.substring(13, js.length() - 1) + "]").opt(0);
    }

    /**
     * Each invocation of the private update step stands for one second of the ad timer.
     */
    private static void tick(TimedTask timed, int seconds) throws Exception {
        Method update = TimedTask.class.getDeclaredMethod("upate");
        update.setAccessible(true);
        for (int i = 0; i < seconds; i++) {
            update.invoke(timed);
        }
        // Frames come as time passes, and a frame to draw holds back the posts behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void userSince(long millis) {
        // Sets the first-open time that the ad gates compare with their day counts.
        LocalStorageHelp.getInstance(app, "100000", "100000").setItem("FIRST_OPPEN_TIME_01", String.valueOf(millis));
    }

    @Test
    public void thePageReadsTheScreenDeviceGameAndUser() throws Exception {
        open(Host.playListedGame());

        // getSystemInfo returns a JSON string, hence the second parse.
        JSONObject system = new JSONObject((String) call("getSystemInfo", "{}"));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, system.getInt("screenWidth"));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, system.getInt("screenHeight"));
        assertEquals("android", system.getString("platform"));
        JSONObject android = new JSONObject((String) call("get_android_info", "{\"isHasOpenId\":\"0\"}"));
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), android.getString("openid"));
        assertEquals("485", android.getString("app_id"));
        call("get_android_info_more", "{}");
        // get_android_info_more replies through the callback, not in its direct reply.
        JSONObject device = new JSONObject((String) answered());
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, device.getInt("sdkInt"));
        JSONObject game = new JSONObject((String) call("getGameInfo", "{}"));
        assertEquals("小兔跳跳", game.getString("name"));
        assertEquals("https://games.example/tuzi.zip", game.getString("downUrl"));
        JSONObject first = new JSONObject((String) call("getGameInfoFirstGame", "{}"));
        assertEquals("485", first.getString("aid"));
        assertEquals("100001", first.getString("id"));
        assertEquals("1.0.1", call("getApkVersion", "{}"));
        assertEquals(true, call("isNetworkAvailable", "{}"));
        assertEquals(false, call("getIsVip", "{}"));
        assertEquals(false, call("getEducationVip", "{}"));
        GameUtil.getInstance().setVip(true);
        // Setting VIP on GameUtil is seen by the page's next call.
        assertEquals(true, call("getIsVip", "{}"));
        assertEquals(true, call("isApplicationFirstLaunch", "{}"));
        // Only the first call reports a first launch, so the answer changes on the second call.
        assertEquals(false, call("isApplicationFirstLaunch", "{}"));
    }

    @Test
    public void thePageCopiesSavesLogsAddsGamesPaysAndFetchesAnApk() throws Exception {
        open(Host.launch());
        String base = System.getProperty("littlegame.api");

        call("setPtimatyClip", "{\"content\":\"邀请码 42\"}");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File shot = new File(app.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // saveAlbum returns 1 and hands the copy to the media scanner; the saved name ends in
        // _shot.png and keeps all 3 bytes.
        assertEquals(1, call("saveAlbum", "{\"path\":\"" + shot + "\"}"));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.getName().endsWith("_shot.png"));
        assertEquals(3, saved.length());
        // A missing source file returns 0.
        assertEquals(0, call("saveAlbum", "{\"path\":\"" + app.getFilesDir() + "/none.png\"}"));

        TCAgent.events().clear();
        call("add_userlog_erge", "{\"content\":\"{\\\"level\\\":3}\",\"evnet_id\":\"小游戏\",\"event_label\":\"通关 第三关\"}");
        // The event is recorded as id|label|content, with the space removed from the label.
        assertEquals(Collections.singletonList("小游戏|通关第三关|{\"level\":3}"), TCAgent.events());

        call("setMinigameList", "{\"data\":\"{\\\"id\\\":\\\"200001\\\",\\\"name\\\":\\\"新游戏\\\",\\\"imgurl\\\":\\\""
                + base + "/icons/100002.png\\\"}\"}");
        assertEquals("新游戏", DataManager.getInstance().getGameName("200001"));
        // Adding the game also fetches its icon to icons/<id>.png.
        assertTrue(Host.runUntil(() -> new File(app.getFilesDir(), "icons/200001.png").isFile(), 10000));

        call("notifyPayResult", "{\"status\":true}");
        // The pay result is passed to the page's onPayComplete, not to the callback.
        assertEquals("onPayComplete.apply(null,[true])", shadowOf(webView).getLastEvaluatedJavascript());

        call("downLoadApk", "{\"url\":\"" + base + "/games/100002.zip\"}");
        // The APK's "true" answer arrives through the callback only after the installer intent has
        // gone out.
        assertTrue(Host.runUntil(() -> !Host.outside.isEmpty()
                && "window[\"cb\"](\"true\")".equals(shadowOf(webView).getLastEvaluatedJavascript()), 10000));
    }

    @Test
    public void thePageLoadsAndShowsAdsThroughTheAdService() throws Exception {
        BaseActivity screen = open(Host.launch());
        // With the ad timer held by the test, only tick moves it on.
        TimedTask timed = Host.stopAdTimer(screen);
        assertTrue(Host.runUntil(DataManager.getInstance()::isAndroidLogin, 10000));
        // Backdating the first open by two days clears the one-day gates of the login data.
        userSince(System.currentTimeMillis() - 2 * DAY);

        call("loadVideoAd", "{}");
        call("showVideoAd", "{}");
        // With the ad service reachable, the shown video answers "0"; compare the offline case,
        // which answers "1".
        assertEquals("0", answered());
        call("loadInterstitial", "{}");
        call("showInterstitial", "{}");
        call("setNaviteAdOnLoad", "{\"onlyId\":\"top\"}");
        call("setNaviteAdOnError", "{\"onlyId\":\"top\"}");
        call("createNaviteAd", "{\"onlyId\":\"top\",\"top\":10,\"left\":20}");
        call("loadNaviteAd", "{\"onlyId\":\"top\"}");
        // The load answers the page's callback with no value.
        assertTrue(Host.runUntil(() -> shadowOf(webView).getLastEvaluatedJavascript().equals("window[\"cb\"]()"), 1000));
        for (String method : new String[]{"updateNaviteAd", "nativeAdShow", "nativeAdHide", "destoryNativeAd"}) {
            call(method, "{\"onlyId\":\"top\",\"top\":30,\"left\":40}");
        }
        // Each bridge call maps to one ad-service call, in call order, with its id and coordinates
        // and, for native ads, the slot name.
        assertEquals(Arrays.asList("loadVideoAd:YOUR_VIDEO_AD_PORTRAIT_ID", "showVideoAd:YOUR_VIDEO_AD_PORTRAIT_ID",
                "loadInterstitialAd:YOUR_INTERSTITIAL_AD_PORTRAIT_ID", "showInterstitialAd:YOUR_INTERSTITIAL_AD_PORTRAIT_ID",
                "setNaviteAdOnLoad:top:true", "setNaviteAdOnError:top:true", "createNaviteAd:top:10:20:true",
                "loadNaviteAd:top:true", "updateNaviteAd:top:30:40:true", "nativeAdShow:top:true",
                "nativeAdHide:top:true", "destoryNativeAd:top:true"), ReflectionCallUtil.calls());

        // The page's own native ad took the timed one's place.
        ReflectionCallUtil.calls().clear();
        // Ten seconds of timer give only the banner, since the page's native ad is already in
        // place.
        tick(timed, 10);
        assertEquals(Collections.singletonList("showBannerAd:YOUR_BANNER_PLACEMENT_ID:true"), ReflectionCallUtil.calls());
    }

    @Test
    public void offlineAVideoCountsAsWatchedAndANewUserGetsNoInterstitialOrNativeAd() throws Exception {
        open(Host.launch());
        assertTrue(Host.runUntil(DataManager.getInstance()::isAndroidLogin, 10000));
        // Login data with is_show false stands for the new user named in the test's name.
        DataManager.getInstance().setLoginData("{\"data\":{\"is_show\":false}}");

        call("showVideoAd", "{}");
        // Here the shown video answers "1", so it counts as watched.
        assertEquals("1", answered());
        call("loadInterstitial", "{}");
        call("showInterstitial", "{}");
        call("createNaviteAd", "{\"onlyId\":\"top\",\"top\":10,\"left\":20}");
        // No load or show reaches the ad service for this user.
        assertEquals(Collections.emptyList(), ReflectionCallUtil.calls());
    }

    @Test
    public void theTimedBannerAndNativeAdsShowOnTheirOwnDuringPlay() throws Exception {
        Host.launch();
        // Debug mode lets the timed ads run with no login or day gates.
        GameUtil.getInstance().openDebugModel();

        assertEquals(Collections.emptyList(), ReflectionCallUtil.calls());
        // The native ad comes last, so waiting for it means the whole sequence has run.
        assertTrue(Host.runUntil(() -> ReflectionCallUtil.calls().contains("nativeAdShow:DEFAULT:true"), 20000));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // The default native ad is placed 210 pixels in from the bottom-right corner of the
        // screen.
        assertEquals(Arrays.asList("showBannerAd:YOUR_BANNER_PLACEMENT_ID:true",
                "createNaviteAd:DEFAULT:" + (height - 210) + ":" + (width - 210) + ":true", "loadNaviteAd:DEFAULT:true",
                "setNaviteAdOnLoad:DEFAULT:true", "nativeAdShow:DEFAULT:true"), ReflectionCallUtil.calls());
    }

    @Test
    public void aTimedAdWaitsItsTimeOnlyWhilePlayedAndNotOnceCancelled() throws Exception {
        BaseActivity screen = Host.launch();
        TimedTask timed = Host.stopAdTimer(screen);
        GameUtil.getInstance().openDebugModel();

        // Twenty seconds pass while paused and must not count toward the timed ad.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        tick(timed, 20);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        tick(timed, 5);
        // Coming back shows the interstitial (debug passes its gates) but no timed ad.
        assertEquals(Collections.singletonList(PORTRAIT_INTERSTITIAL), ReflectionCallUtil.calls());
        ReflectionCallUtil.calls().clear();
        // Once the native task is cancelled, twenty more seconds give only the banner.
        screen.closeNativeTask();
        tick(timed, 20);
        assertEquals(Collections.singletonList("showBannerAd:YOUR_BANNER_PLACEMENT_ID:true"), ReflectionCallUtil.calls());
    }

    @Test
    public void anInterstitialShowsAsAGameIsEnteredOrLeftAtMostOnceAMinute() throws Exception {
        userSince(System.currentTimeMillis() - 2 * DAY);
        Host.playListedGame();
        // Entering the listed game shows one interstitial.
        assertEquals(1, ReflectionCallUtil.calls().stream().filter(call -> call.startsWith("showInterstitialAd")).count());
        // Clearing the last show time lets leaving the game show a second one inside the minute.
        Host.field(GameUtil.class, "perShowInterstitialAdTime").set(GameUtil.getInstance(), 0L);
        BaseActivity first = Host.back();
        // Within the minute, leaving the app and coming back shows none.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
        // Two shows in all: the pause and resume that follow inside the minute add none.
        assertEquals(Arrays.asList(PORTRAIT_INTERSTITIAL, PORTRAIT_INTERSTITIAL), ReflectionCallUtil.calls().stream()
                .filter(call -> call.startsWith("showInterstitialAd")).collect(Collectors.toList()));
    }

    @Test
    public void adsWaitForTheServersDaysNeverReachVipUsersAndShowAtOnceInDebug() throws Exception {
        Host.launch();
        assertTrue(Host.runUntil(DataManager.getInstance()::isAndroidLogin, 10000));
        GameUtil games = GameUtil.getInstance();

        // The server's login gives every ad one day.
        assertFalse(games.isOpenBIAds() || games.isOpenNativeAd() || games.isOpenInterstitialAd());
        userSince(System.currentTimeMillis() - 2 * DAY);
        assertTrue(games.isOpenBIAds() && games.isOpenNativeAd() && games.isOpenInterstitialAd());
        // 25 days and more count in milliseconds beyond an int.
        DataManager.getInstance().setLoginData("{\"data\":{\"is_show\":true,\"cfg\":{\"dynamic_cfg\":{\"dc_banner\":3,\"dc_native\":25}}}}");
        // Two days since the first open is fewer than 3 and 25, so banner and native stay off.
        assertFalse(games.isOpenBIAds() || games.isOpenNativeAd());
        // The interstitial has no day count in this login data and still opens after two days.
        assertTrue(games.isOpenInterstitialAd());
        userSince(System.currentTimeMillis() - DAY / 2);
        // Half a day is under the interstitial's day, so it closes.
        assertFalse(games.isOpenInterstitialAd());

        games.openDebugModel();
        // Debug opens every gate, whatever the days.
        assertTrue(games.isOpenBIAds() && games.isOpenNativeAd() && games.isOpenInterstitialAd());
        games.setVip(true);
        // VIP closes every gate, even in debug.
        assertFalse(games.isOpenBIAds() || games.isOpenNativeAd() || games.isOpenInterstitialAd());
    }

    @Test
    public void aCallMissingAnArgumentIsAnsweredAsAnErrorAndTheGameGoesOn() throws Exception {
        BaseActivity screen = open(Host.launch());

        JSONObject reply = reply("setPtimatyClip", "{}");
        // A missing argument is answered with code -1 and a message that names the missing key.
        assertEquals(-1, reply.getInt("code"));
        assertTrue(reply.getString("data"), reply.getString("data").contains("content"));
        assertEquals(-1, reply("downLoadApk", "{}").getInt("code"));
        // Failed calls never reach the page's callback.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("1.0.1", call("getApkVersion", "{}"));
        // The bridge keeps working after the errors and the screen stays open.
        assertFalse(screen.isFinishing());
    }
}
