/*
 * Robolectric tests of how games get onto the device and started, run against the test server that
 * Host starts, whose base address each test reads from the littlegame.api property. Most tests
 * open the main screen, wait until DataManager has the server's game list, then pick a game
 * through the GameUtil singleton with setAppId and start it with runGame, or call its download
 * helpers directly. They then check the results: game files under filesDir/games/<id>, recorded
 * versions, the loading overlay, toasts, analytics events and the Downloader's running list. The
 * wifi state and disk statistics are forced through Robolectric shadows to steer the
 * quiet-download and disk-check paths.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsanex.txmmfmz.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private Application app;
    private GameUtil gameUtil;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Host is reset before its server starts, so each test begins from Host's reset state
        // before the base URL is read.
        Host.reset();
        Host.server();
        base = System.getProperty("littlegame.api");
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the app and waits for the server's game list. */
    private BaseActivity launchWithList() {
        BaseActivity screen = Host.launch();
        gameUtil = GameUtil.getInstance();
        assertTrue(Host.runUntil(() -> DataManager.getInstance().getGameUrl("100003") != null, 10000));
        return screen;
    }

    private File installed(String id) {
        // A game counts as installed only when its unpacked test.html exists, not just its folder.
        return new File(app.getFilesDir(), "games/" + id + "/test.html");
    }

    @Test
    public void aBundledZipIsUnpackedAndPlayed() {
        BaseActivity first = launchWithList();
        gameUtil.setAppId("100001");
        gameUtil.runGame();

        // Game 100001 is expected to be unpacked from a bundled zip with no download, since
        // runGame's effects are checked without waiting.
        assertTrue(installed("100001").isFile());
        assertEquals("1.0.0", gameUtil.getGameVersion("100001"));
        assertTrue(Host.runUntil(() -> Host.gameScreen() != first, 5000));
        // The loading overlay must be left empty once the game screen has replaced the first
        // screen.
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.loading_parent)).getChildCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDownloadShowsItsProgressThenUnpacksAndPlays() throws Exception {
        BaseActivity first = launchWithList();
        // A stray partial file in the game's cache folder must survive the install, as the
        // assertions further down check.
        File part = new File(app.getFilesDir(), "caches/100002/other.part");
        part.getParentFile().mkdirs();
        part.createNewFile();
        gameUtil.setAppId("100002");
        gameUtil.runGame();

        ViewGroup overlay = first.findViewById(R.id.loading_parent);
        // The overlay holds exactly one child, the progress view, as soon as runGame returns.
        assertEquals(1, overlay.getChildCount());
        // Progress as the downloader reports it to the overlay; a small zip on this machine is
        // done before any report is due.
        Field running = Downloader.class.getDeclaredField("downloadList");
        running.setAccessible(true);
        CompletionHandler<String> report = null;
        for (BaseDownloadTask task : (List<BaseDownloadTask>) running.get(null)) {
            if (task.getUrl().equals(base + "/games/100002.zip")) {
                report = (CompletionHandler<String>) task.getTag(3);
            }
        }
        ProgressBar bar = first.findViewById(R.id.pb_main_download);
        TextView label = first.findViewById(R.id.loading_label);
        report.setProgressData("45.7");
        // A reported 45.7 is shown as 45, so the fraction is dropped and not rounded.
        assertEquals(45, bar.getProgress());
        assertEquals(app.getString(R.string.loading), label.getText().toString());
        report.setProgressData("90.0");
        // At 90.0 the label changes from the loading text to the unpacking text.
        assertEquals(app.getString(R.string.loadingbar_jieya), label.getText().toString());

        assertTrue(Host.runUntil(() -> Host.gameScreen() != first, 10000));
        assertTrue(installed("100002").isFile());
        assertEquals(0, overlay.getChildCount());
        assertEquals("1.0.2", gameUtil.getGameVersion("100002"));
        // The downloaded zip is removed from the cache folder after unpacking, while the unrelated
        // part file stays.
        assertFalse(new File(part.getParentFile(), "100002.zip").exists());
        assertTrue(part.exists());
        String done = LocalStorageHelp.getInstance(app, "100000", "100000").getItem("QuietDownloadOkList");
        // A finished download is also added to the quiet-download list in local storage, keyed by
        // its URL.
        assertTrue(done.contains(base + "/games/100002.zip"));
    }

    @Test
    public void aFailedOrBrokenDownloadOpensNoGame() {
        BaseActivity first = launchWithList();
        ViewGroup overlay = first.findViewById(R.id.loading_parent);
        // No file exists on the server for 100009, so its download must fail with the toast text
        // checked below.
        DataManager.getInstance().addGameInfo(new GameInfo("100009", "无", "", base + "/games/100009.zip", "1"));
        gameUtil.setAppId("100009");
        gameUtil.runGame();
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("安装包下载失败", ShadowToast.getTextOfLatestToast());
        // Pressing quit on the game panel must clear the overlay left by the failed download.
        first.findViewById(R.id.btn_game_panel_quit).performClick();
        assertEquals(0, overlay.getChildCount());

        // An icon is no zip: it downloads, fails to unpack, and the overlay stays.
        DataManager.getInstance().addGameInfo(new GameInfo("100008", "坏", "", base + "/icons/100001.png", "1"));
        gameUtil.setAppId("100008");
        // Earlier events are cleared so the unpack-failure event below is known to come from this
        // run.
        TCAgent.events().clear();
        gameUtil.runGame();
        assertTrue(Host.runUntil(() -> TCAgent.events().contains("儿歌主进程|解压游戏包失败|null"), 10000));
        // A condition that is never true simply lets 200 ms pass, giving any steps after the
        // failed unpack time to run before the checks.
        Host.runUntil(() -> false, 200);
        assertFalse(installed("100008").exists());
        assertEquals(first, Host.gameScreen());
        assertEquals(1, overlay.getChildCount());
    }

    /**
     * Fakes a played game: writes a test.html of the given size and records it as just played, so
     * calls made later count as played more recently.
     */
    private void play(String id, int bytes) throws Exception {
        File dir = new File(app.getFilesDir(), "games/" + id);
        dir.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, "test.html"), "rw")) {
            file.setLength(bytes);
        }
        gameUtil.setAppId(id);
        gameUtil.updateGamePlayInfo();
    }

    @Test
    public void aShortcutToADeletedGamePlaysItOnceTheListArrivesOrFromTheLastOne() throws Exception {
        // The shortcut's appId extra makes MainActivity start game 100002 directly.
        Intent shortcut = new Intent(app, MainActivity.class).putExtra("appId", "100002");
        Host.build(MainActivity.class, shortcut);
        assertTrue(Host.runUntil(() -> Host.gameScreen() != null, 10000));
        assertTrue(installed("100002").isFile());

        // The disk check deleted it, and the server is out of reach on the next start.
        FileInner.DeleteFile(app.getFilesDir() + "/games/100002");
        Host.reset();
        // Port 1 on the local host cannot be reached, so the second start has no fresh list and
        // must use the list saved from the first start.
        System.setProperty("littlegame.api", "http://127.0.0.1:1");
        Host.build(MainActivity.class, shortcut);
        assertTrue(Host.runUntil(() -> Host.gameScreen() != null, 10000));
        assertTrue(installed("100002").isFile());
    }

    @Test
    public void theDiskCheckDeletesTheLeastRecentlyPlayedGamesOrRefuses() throws Exception {
        Host.launch();
        gameUtil = GameUtil.getInstance();
        play("g1", 10000);
        play("g2", 10000);
        // 40960 bytes free; a download needs three times its size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        // Three times 13654 is 40962, two bytes over the free space, so room has to be made;
        // 100000, played before g1 and g2, goes first.
        assertTrue(gameUtil.checkDownload(null, 13654));
        assertTrue(Host.runUntil(() -> !new File(app.getFilesDir(), "games/100000").exists(), 5000));
        assertTrue(new File(app.getFilesDir(), "games/g1").exists());

        // Three times 16654 is 49962, 9002 bytes over, which g1's 10000-byte page covers, so g1
        // goes and g2, played later, stays.
        assertTrue(gameUtil.checkDownload(null, 16654));
        assertTrue(Host.runUntil(() -> !new File(app.getFilesDir(), "games/g1").exists(), 5000));
        assertTrue(new File(app.getFilesDir(), "games/g2").exists());

        // Three times 30000 is 90000, 49040 bytes over, more than g2's 10000 bytes can cover, so
        // nothing is deleted and a toast refuses the download.
        assertFalse(gameUtil.checkDownload(null, 30000));
        assertEquals("您的设备内存不足，无法下载新的游戏哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(app.getFilesDir(), "games/g2").exists());
    }

    private void wifi() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A connected wifi network is what lets quietDownload and the startup fetch actually
        // download.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onWifiTheListedGamesAreFetchedQuietlyAndOneIsPlayedAtRandom() {
        wifi();
        GameUtil.getInstance().setContext(app);
        // A URL already on the done list is skipped, so game 100001, listed under that URL, is
        // expected never to be installed below.
        GameUtil.getInstance().updateQuietDownloadOkList("https://games.example/tuzi.zip");
        BaseActivity first = Host.launch();
        gameUtil = GameUtil.getInstance();

        // Version 2.1.0 for 100003 marks the end of the quiet fetches started at launch.
        assertTrue(Host.runUntil(() -> "2.1.0".equals(gameUtil.getGameVersion("100003")), 15000));
        assertTrue(installed("100002").isFile());
        assertTrue(installed("100003").isFile());
        assertFalse(installed("100001").exists());

        gameUtil.randomPalyGame();
        assertTrue(Host.runUntil(() -> Host.gameScreen() != first, 5000));
        // The random pick must be a downloaded game other than 100000.
        assertNotEquals("100000", gameUtil.getAppId());
        assertTrue(installed(gameUtil.getAppId()).isFile());
    }

    @Test
    public void offWifiNothingIsFetchedOrPlayedAndOnWifiAGameSwitchLosesNoDownload() throws Exception {
        BaseActivity first = launchWithList();
        Map<String, Object> game = new HashMap<>();
        game.put("down_url", base + "/games/100003.zip");
        game.put("game_name", "100003");
        game.put("real_name", "数字火车");
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(game);
        gameUtil.quietDownload(list);
        // Off wifi, quietDownload starts no task for the listed game.
        assertFalse(Downloader.isDownloading(base + "/games/100003.zip"));

        gameUtil.randomPalyGame();
        // The toast is waited for only briefly; its text is checked next, whether or not it came.
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1000);
        assertEquals("还没有其他已下载的游戏哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(first, Host.gameScreen());

        // On Wifi it is fetched, and unpacked from where it was saved though the user opens another game.
        wifi();
        File part = new File(app.getFilesDir(), "caches/100000/other.part");
        part.getParentFile().mkdirs();
        part.createNewFile();
        gameUtil.quietDownload(list);
        // Switching to another game while the quiet download runs must neither cancel it nor lose
        // its unpacking.
        gameUtil.setAppId("100001");
        assertTrue(Host.runUntil(() -> "2.1.0".equals(gameUtil.getGameVersion("100003")), 10000));
        assertTrue(part.exists());
        // The zip was saved under the cache folder of 100000, the app id current when the download
        // started, and removed from there after unpacking.
        assertFalse(new File(part.getParentFile(), "100003.zip").exists());
    }

    @Test
    public void anApkIsStoredAndHandedToTheInstaller() {
        BaseActivity screen = Host.launch();
        Host.Answers<String> answers = new Host.Answers<>();
        // A missing file answers "false" through the handler, and nothing is handed to the
        // installer.
        GameUtil.downLoadApk(screen, base + "/games/none.zip", answers);
        assertTrue(Host.runUntil(() -> answers.values.size() == 1, 10000));
        assertEquals("false", answers.values.get(0));

        GameUtil.downLoadApk(screen, base + "/games/100002.zip", answers);
        assertTrue(Host.runUntil(() -> answers.values.size() == 2 && !Host.outside.isEmpty(), 10000));
        assertEquals("true", answers.values.get(1));
        // The downloaded file is saved as temp.apk whatever the URL's file name.
        assertTrue(new File(app.getFilesDir(), "App/download/temp.apk").isFile());
        Intent install = Host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets the file through a content URI from the app's file provider, not as a
        // file path.
        assertEquals("content://com.calsanex.txmmfmz.fileprovider1/files/App/download/temp.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theDownloaderRunsSixAtOnceAndStartsTheRestInOrder() {
        // The query suffix makes eight distinct URLs for the same icon, so each counts as a
        // separate task.
        FileDownloader.setup(app);
        String dir = app.getFilesDir() + "/queue/";
        List<String> urls = new ArrayList<>();
        List<Host.Answers<String>> answers = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            urls.add(base + "/icons/100001.png?" + i);
            answers.add(new Host.Answers<>());
            Downloader.addLoadTask(dir + i, urls.get(i), answers.get(i), true);
        }
        for (int i = 0; i < 8; i++) {
            // Only the first six tasks run and the last two wait.
            assertEquals(i < 6, Downloader.isDownloading(urls.get(i)));
        }
        Downloader.stopDownloadTask(urls.get(0));
        assertFalse(Downloader.isDownloading(urls.get(0)));
        // Stopping a running task frees a slot that goes to the earliest waiting task, 6, not to
        // 7.
        assertTrue(Downloader.isDownloading(urls.get(6)));
        assertFalse(Downloader.isDownloading(urls.get(7)));

        assertTrue(Host.runUntil(() -> answers.stream().skip(1).allMatch(a -> a.values.size() == 1), 10000));
        // A stopped task never answers, while every other task answers once with the saved file
        // name.
        assertTrue(answers.get(0).values.isEmpty());
        assertEquals("[100001.png]", answers.get(7).values.toString());
        assertFalse(Downloader.isDownloading(urls.get(7)));
    }
}
