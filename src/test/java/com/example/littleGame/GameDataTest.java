/*
 * Robolectric tests that drive the GameUtil and DataManager singletons and LocalStorageHelp
 * against a local GameServer, whose recorded requests the tests inspect. setUp calls Host.reset
 * and Host.server, clears the request log and points GameUtil at the application context. The
 * shared answer callback puts replies and errors into a synchronized list, because HTTP callbacks
 * may arrive on other threads, and Host.runUntil polls that list. Some tests set DataManager's
 * static instance to null by reflection, so the next getInstance rebuilds it from stored data, as
 * on a new start. The app's own records are read through the store for game 100000 and user
 * 100000.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.tendcloud.tenddata.TCAgent;

import gameserver.GameServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server API, the game data, the player's records and the key-value storage under them. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    private Application app;
    private GameServer server;
    private GameUtil games;
    private DataManager data;
    /**
     * Synchronized because answers may arrive on another thread while the test thread polls the
     * size.
     */
    private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records either outcome in arrival order, so a test can check both how many answers came and
     * of which kind.
     */
    private final HttpResponseCall answer = new HttpResponseCall() {
        @Override
        public void onResponse(Object o) {
            answers.add(o);
        }

        @Override
        public void onError(Exception e) {
            answers.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.server();
        // Cleared, so requests.get(0) is this test's first request.
        server.requests.clear();
        app = RuntimeEnvironment.getApplication();
        games = GameUtil.getInstance();
        games.setContext(app);
        data = DataManager.getInstance();
    }

    /**
     * Every field follows from the id: "b" gives name "游戏b", imgurl /icons/b.png, downUrl
     * /games/b.zip and version 1.b, and later assertions read these values back.
     */
    private static Map<String, String> game(String id, String type) {
        Map<String, String> game = new HashMap<>();
        game.put("id", id);
        game.put("name", "游戏" + id);
        game.put("imgurl", "/icons/" + id + ".png");
        game.put("downUrl", "/games/" + id + ".zip");
        game.put("version", "1." + id);
        game.put("type", type);
        return game;
    }

    /**
     * Each argument is "id:type", so "e:2" becomes game e of type 2; the whole list is handed to
     * setNavigateList.
     */
    private void list(String... idAndType) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String game : idAndType) {
            list.add(game(game.split(":")[0], game.split(":")[1]));
        }
        data.setNavigateList(list);
    }

    /**
     * The app's own record store, game 100000 and user 100000, where history, totals and counters
     * are read back.
     */
    private LocalStorageHelp store() {
        return LocalStorageHelp.getInstance(app, "100000", "100000");
    }

    /**
     * A request is recorded as the path, a space, then the body, and everything after the first
     * space is parsed as JSON.
     */
    private static JSONObject body(String request) throws Exception {
        return new JSONObject(request.substring(request.indexOf(' ') + 1));
    }

    @Test
    public void loginPostsTheDeviceOnceAndTheCollectLogNamesTheGame() throws Exception {
        // The expected userid is the device's ANDROID_ID.
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        HttpUtils.androidLogin(answer);
        assertTrue(Host.runUntil(() -> answers.size() == 1, 5000));
        assertTrue(server.requests.get(0).startsWith("/api.php?act=yykj_login_android "));
        JSONObject info = body(server.requests.get(0));
        assertEquals(device, info.getString("userid"));
        // The device goes as userid and not as openid, with client version 1.0.1.
        assertFalse(info.has("openid"));
        assertEquals("1.0.1", info.getString("version"));
        // A successful login marks DataManager as logged in and GameUtil as online.
        assertTrue(data.isAndroidLogin() && games.isOnlineVersion());

        HttpUtils.androidLogin(answer);
        // The repeat login answers with the same content as the first reply; it sends no request,
        // as the count of two below shows.
        assertEquals(new JSONObject(answers.get(0).toString()).toString(), answers.get(1).toString());
        games.setAppId("100001");
        HttpUtils.sendCollectInfo();
        // Two requests in total: the first login and this log, since the repeat login added none.
        assertTrue(Host.runUntil(() -> server.requests.size() == 2, 5000));
        assertTrue(server.requests.get(1).startsWith("/erge_api.php?act=add_log "));
        JSONObject log = body(server.requests.get(1));
        assertEquals("100001", log.getString("yy_game_name"));
        assertEquals(device, log.getString("userid"));
        assertEquals(5, log.getInt("type"));
    }

    @Test
    public void theGameListIsFlattenedMergedAndCachedForAStartWithoutTheServer() throws Exception {
        HttpUtils.allYYGamedata(answer);
        assertTrue(Host.runUntil(() -> answers.size() == 1, 5000));
        // The server's categories are flattened into one list in order, giving 100001:1, 100002:1
        // and 100003:2.
        assertEquals(Arrays.asList("100001:1", "100002:1", "100003:2"), data._getNavigateList().stream()
                .map(game -> game.get("id") + ":" + game.get("type")).collect(Collectors.toList()));
        assertEquals("数字火车", data.getGameInfo("100003").getName());
        // A relative downUrl is prefixed with the server address from littlegame.api.
        assertEquals(System.getProperty("littlegame.api") + "/games/100003.zip", data.getGameUrl("100003"));

        // Dropping the singleton makes getInstance rebuild from the cache, like a start without
        // the server.
        Host.field(DataManager.class, "instance").set(null, null);
        games.setAppId("100001");
        // With only three games cached, asking for four gives three.
        assertEquals(3, DataManager.getInstance().getRandomNavigateList(4).size());
        assertEquals("小猫钓鱼", DataManager.getInstance().getGameName("100002"));
    }

    @Test
    public void aServerErrorCodeAndAFailedLoginAnswerErrorsAndStoreNothing() throws Exception {
        // This server gets a folder that does not exist, and both calls come back as errors.
        GameServer empty = new GameServer(new File(app.getFilesDir(), "none"));
        // Set before the calls so both go to this server.
        System.setProperty("littlegame.api", empty.start());
        try {
            HttpUtils.allYYGamedata(answer);
            HttpUtils.androidLogin(answer);
            assertTrue(Host.runUntil(() -> answers.size() == 2 && empty.requests.size() == 2, 5000));
            // Waits the full 200 ms for a late extra callback; the count must still be two
            // afterwards.
            Host.runUntil(() -> false, 200);
            assertEquals(2, answers.size());
            assertTrue(answers.get(0) instanceof Exception && answers.get(1) instanceof Exception);
            // A failed fetch leaves no login flag and no cached list behind.
            assertFalse(data.isAndroidLogin());
            assertTrue(data._getNavigateList().isEmpty());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void theTimeBetweenResumeAndPauseAddsUpForTheGameAndDay() throws Exception {
        BaseActivity screen = Host.launch();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Two played stretches of 1.1 s with a 1.5 s pause between them: the paused gap adds
        // nothing, so the day's total is 2 seconds.
        Thread.sleep(1100);
        host.callActivityOnPause(screen);
        Thread.sleep(1500);
        host.callActivityOnResume(screen);
        Thread.sleep(1100);
        host.callActivityOnPause(screen);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Totals are kept in the app's store under CountData, then gameList2, keyed by the
        // yyyy-MM-dd date and then by game id.
        JSONObject totals = new JSONObject(store().getItem("CountData")).getJSONObject("gameList2");
        assertEquals(2, totals.getJSONObject(today).getLong("100000"));
    }

    @Test
    public void gameDataFallsBackToTheNavigateListAndSuggestsOthersOfTheSameTypeFirst() {
        games.setAppId("a");
        // The current game a, three more of type 1 and two of type 2.
        list("a:1", "b:1", "c:1", "d:1", "e:2", "f:2");
        // Repeated ten times because the picks are random, and every draw must pass.
        for (int i = 0; i < 10; i++) {
            List<String> ids = data.getRandomNavigateList(4).stream().map(game -> game.get("id")).collect(Collectors.toList());
            assertEquals(4, ids.size());
            // Every draw of four from the five candidates (a is excluded) holds both type-2 games,
            // e and f.
            assertTrue(ids.toString(), ids.containsAll(Arrays.asList("e", "f")) && !ids.contains("a"));
        }
        // Only URLs found in the navigate list are kept, in input order, so f, x, b gives f, b.
        assertEquals(Arrays.asList("/games/f.zip", "/games/b.zip"),
                data.leanQuietDownloadOkList(Arrays.asList("/games/f.zip", "/games/x.zip", "/games/b.zip")));
        // With an empty game list, name, URL and version come from the navigate list, and an
        // unknown id gives null.
        data.setGameList(new ArrayList<GameInfo>());
        assertEquals("游戏b", data.getGameName("b"));
        assertEquals("/games/b.zip", data.getGameUrl("b"));
        assertEquals("1.b", data.getVersion("b"));
        assertNull(data.getGameName("x"));

        data.setLoginData("{\"data\":{}}");
        // With no dynamic_cfg, DC_PB defaults to 0 and DC_BANNER to 1.
        assertEquals(0, data.getServerAdConfig(DataManager.DC_PB));
        assertEquals(1, data.getServerAdConfig(DataManager.DC_BANNER));
        data.setLoginData("{\"data\":{\"cfg\":{\"dynamic_cfg\":{\"dc_banner\":3,\"dc_pb_store_and_juzhen\":2}}}}");
        assertEquals(3, data.getServerAdConfig(DataManager.DC_BANNER));
        assertEquals(2, data.getServerAdConfig(DataManager.DC_PB));
        // Keys that are present override the defaults; DC_IN is still absent and stays 1.
        assertEquals(1, data.getServerAdConfig(DataManager.DC_IN));

        data.savePushToken("token");
        // The push token is handed out once; a second read gives "" and not null.
        assertEquals("token", data.getPushTokenOnce());
        assertEquals("", data.getPushTokenOnce());
    }

    @Test
    public void mergingAListKeepsEachGameUnderItsOwnIdSoThePlayedGameCanBeCollected() {
        games.setAppId("a");
        list("a:1", "b:1");
        // Merging keeps a under its own id, so the current game has a name and the first toggle
        // collects it.
        assertEquals("游戏a", data.getGameName("a"));
        assertTrue(games.CollectGameOrDisCollect("a"));
    }

    @Test
    public void historyKeepsTheNewestFirstOnceCollectTogglesAndTheHistoryStandsInForTheList() throws Exception {
        list("a:1", "b:1", "c:2");
        for (String id : new String[]{"a", "b", "a", "c", "x"}) {
            games.setGameHistory(id);
        }
        // A repeat moves to the front and the unlisted x is skipped, so a, b, a, c, x gives c, a,
        // b.
        assertEquals(Arrays.asList("c", "a", "b"), JSON.parseArray(store().getItem("history"), GameRealData.class)
                .stream().map(game -> game.game_name).collect(Collectors.toList()));
        assertTrue(games.CollectGameOrDisCollect("b"));
        assertTrue(games.isGameCollect("b"));
        // The second toggle returns false and removes the game; isGameCollect follows each change.
        assertFalse(games.CollectGameOrDisCollect("b"));
        assertFalse(games.isGameCollect("b"));

        Host.field(DataManager.class, "instance").set(null, null);
        games.InitDefaultList();
        // With a new DataManager, InitDefaultList rebuilds the game list from history, newest
        // first, and names still resolve.
        assertEquals(Arrays.asList("c", "a", "b"), DataManager.getInstance().getGameList().stream()
                .map(GameInfo::getId).collect(Collectors.toList()));
        assertEquals("游戏a", DataManager.getInstance().getGameName("a"));
    }

    @Test
    public void vipIsTheFlagOrASignedInPlayerWithTimeLeftWhoIsAlsoAnEducationVip() {
        // Initially no flag, auto login or login is set.
        assertFalse(games.getIsVip() || games.getIsEducationVip() || games.IsMiAutoLogin() || games.isLogin());
        games.setVip(true);
        assertTrue(games.getIsVip() && !games.getIsEducationVip());
        games.setVip(false);
        games.setEducationVip(true);
        // Set directly, the VIP and education flags are independent of each other.
        assertTrue(games.getIsEducationVip() && !games.getIsVip());
        games.setEducationVip(false);

        store().setItem("login", "{\"openId\":\"player\"}");
        store().setItem("vipEndTime", String.valueOf(System.currentTimeMillis() / 1000 + 60));
        // A stored login with vipEndTime 60 seconds ahead, in epoch seconds, makes both VIP checks
        // true.
        assertTrue(games.getIsVip() && games.getIsEducationVip());
        assertEquals("player", games.getLoginOpenId());
        store().setItem("vipEndTime", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        assertFalse(games.getIsVip());
        store().setItem("vipEndTime", "0");
        // An end time in the past, or 0, is not VIP.
        assertFalse(games.getIsVip());

        games.setMiAutoLoginEnble(true);
        assertTrue(games.IsMiAutoLogin());
    }

    @Test
    public void installLaunchesAndPlaysAreRecorded() throws Exception {
        assertTrue(games.isNeedUpdateInstall(app, "md5-1"));
        games.saveGameMd5(app, "md5-1");
        assertFalse(games.isNeedUpdateInstall(app, "md5-1"));
        // True until the same md5 is saved, and true again for a different md5.
        assertTrue(games.isNeedUpdateInstall(app, "md5-2"));
        assertTrue(games.isApplicationFirstLaunch());
        assertFalse(games.isApplicationFirstLaunch());
        assertTrue(games.isNewUser());
        // Each of these two is true only on its first call.
        assertFalse(games.isNewUser());

        TCAgent.events().clear();
        // runGameTest gets a created activity as GameUtil's context.
        games.setContext(Robolectric.buildActivity(Activity.class).create().get());
        for (String id : new String[]{"a", "b", "a"}) {
            games.setAppId(id);
            games.runGameTest();
            Thread.sleep(2);
        }
        // Three runs count three plays.
        assertEquals("3", store().getItem("GAME_PLAY_COUNT"));
        // This event is logged once over the three runs.
        assertEquals(1, Collections.frequency(TCAgent.events(), "儿歌主进程|启动二次小游戏|null"));
        // One entry per game, and a replay moves the game to the end: a, b, a gives b, a.
        assertEquals(Arrays.asList("b", "a"), JSON.parseArray(store().getItem("GAME_PLAY_INFO")).stream()
                .map(info -> ((Map<?, ?>) info).get("gameId")).collect(Collectors.toList()));
    }

    @Test
    public void clearingDeletesTheGamesFilesAndTheQuitDialogWaitsForFourScreens() {
        for (String dir : new String[]{"games/a", "games/b", "caches/a", "users/a", "caches/b"}) {
            new File(app.getFilesDir(), dir).mkdirs();
        }
        games.clearGamePath("a");
        assertFalse(new File(app.getFilesDir(), "games/a").exists() || new File(app.getFilesDir(), "caches/a").exists()
                || new File(app.getFilesDir(), "users/a").exists());
        // clearGamePath removes a's games, caches and users folders and leaves other games'
        // folders alone.
        assertTrue(new File(app.getFilesDir(), "games/b").exists());
        games.setAppId("b");
        games.clearDir();
        // clearDir removes the whole games folder and the current game's cache.
        assertFalse(new File(app.getFilesDir(), "games").exists() || new File(app.getFilesDir(), "caches/b").exists());

        games.quitApp(); // with no screen in front there is nothing to finish
        List<Activity> screens = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            assertFalse(games.isNeedShowQuitDialog());
            screens.add(Robolectric.buildActivity(Activity.class).create().get());
            games.pushActivity(screens.get(i));
        }
        // The quit dialog is wanted only from the fourth pushed screen on.
        assertTrue(games.isNeedShowQuitDialog());
        games.popActivity(screens.get(0));
        Activity finished = Robolectric.buildActivity(Activity.class).create().get();
        finished.finish();
        games.pushActivity(finished);
        // After one pop and a finishing screen pushed, the stack counts only three live screens,
        // so the dialog is not wanted.
        assertFalse(games.isNeedShowQuitDialog());
        games.clearAllMinigame();
        assertEquals(0, games.activityStackLength());
        // clearAllMinigame empties the stack and finishes the screens still in it; the screen
        // popped earlier stays unfinished.
        assertTrue(screens.get(3).isFinishing() && !screens.get(0).isFinishing());
    }

    @Test
    public void storageKeepsOneDatabasePerGameAndOneTablePerUser() {
        LocalStorageHelp store = LocalStorageHelp.getInstance(app, "g1", "u1");
        store.setItem("k1", "v1");
        store.setItem("k2", "v2");
        store.setItem("k1", "v3");
        assertEquals("v3", store.getItem("k1"));
        assertEquals(2, store.getLength());
        assertEquals("k2", store.getKey(0));
        // Rewriting k1 moves it after k2, so key order follows the last write.
        assertEquals("k1", store.getKey(1));
        // An index past the end gives null.
        assertNull(store.getKey(2));
        store.removeItem("k2");
        assertNull(store.getItem("k2"));
        assertEquals(1, store.getLength());

        LocalStorageHelp.getInstance(app, "g1", "u2").setItem("k1", "u2");
        LocalStorageHelp.getInstance(app, "g2", "u1").setItem("k1", "g2");
        // Each game gets its own store/<game>/jsb.sqlite file.
        assertTrue(new File(app.getFilesDir(), "store/g2/jsb.sqlite").isFile());
        assertEquals("v3", LocalStorageHelp.getInstance(app, "g1", "u1").getItem("k1"));
        LocalStorageHelp.getInstance(app, "g1", "u1").clear();
        assertEquals(0, LocalStorageHelp.getInstance(app, "g1", "u1").getLength());
        // clear emptied only g1's table for u1; other users and other games keep their items.
        assertEquals("u2", LocalStorageHelp.getInstance(app, "g1", "u2").getItem("k1"));
        assertEquals("g2", LocalStorageHelp.getInstance(app, "g2", "u1").getItem("k1"));
    }
}
