/*
 * Robolectric tests that drive the app through Host, opening it, running the main looper until a
 * condition holds, and checking the pause menu, the suggestion drawer, the permission dialog and
 * the loading overlay. Most tests open the menu with openMenu, click one of its buttons, then
 * check views, GameUtil's state, stored data or the requests the local GameServer received. setUp
 * must run before each test: Host.reset clears the app's singletons and download queues, and
 * Host.server points the littlegame.api property at the server, which one test overrides and
 * restores.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmmfmz.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.ui.PermissionDialog;
import com.example.littleGame.ui.view.Item;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import gameserver.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Launcher permission that the add-to-desktop path asks for; one test expects it to be
     * requested, another grants it beforehand.
     */
    private static final String SHORTCUT_PERMISSION = "com.android.launcher.permission.INSTALL_SHORTCUT";
    private Application app;
    private GameServer server;

    /**
     * Runs reset before server, since reset clears state left by the last test and server re-sets
     * littlegame.api every time while starting the server only once per JVM.
     */
    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks the game screen's menu button and takes the latest dialog Robolectric recorded, so
     * the assertion fails if the click opened nothing or some other dialog.
     */
    private Dialog openMenu(BaseActivity screen) {
        screen.findViewById(R.id.btn_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof OptionsDialog && menu.isShowing());
        return menu;
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, which lets tests compare
     * images such as collect and collected or the loading frames by id.
     */
    private static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePauseMenuSuggestsOtherGamesAndPlaysTheOneClicked() {
        BaseActivity screen = Host.launch();
        // getGameUrl for 100003 turning non-null is taken as the sign that the game list has
        // arrived from the server.
        assertTrue(Host.runUntil(() -> DataManager.getInstance().getGameUrl("100003") != null, 10000));
        Dialog menu = openMenu(screen);

        ViewGroup items = menu.findViewById(R.id.item_container);
        assertEquals(3, items.getChildCount());
        // With suggestions the menu body is 180 dp tall; the empty-list test expects 100 dp.
        assertEquals(OptionsDialog.dip2px(app, 180), menu.findViewById(R.id.oplinearLayour).getLayoutParams().height);
        items.getChildAt(0).performClick();
        String played = GameUtil.getInstance().getAppId();
        assertNotEquals("100000", played);
        assertFalse(menu.isShowing());
        assertTrue(Host.runUntil(() -> Host.gameScreen() != screen, 10000));
        // History is read from the storage keyed by 100000 and the user id, and must be a JSON
        // array holding the played game's name.
        String history = LocalStorageHelp.getInstance(app, "100000", GameUtil.getInstance().getUserId()).getItem("history");
        assertTrue(history.startsWith("[{") && history.contains("\"game_name\":\"" + played + "\""));
    }

    @Test
    public void backOnAnEarlierGameScreenItsGameIsTheCurrentOneAgain() {
        Host.playListedGame();
        BaseActivity first = Host.back();
        GameUtil games = GameUtil.getInstance();
        assertEquals("100000", games.getAppId());
        assertEquals(first, games.getContext());
        assertEquals(first.findViewById(R.id.webview), games.getmDwebView());
    }

    @Test
    public void withNoGameListTheMenuHasNoSuggestionsAndIsLower() {
        String api = System.getProperty("littlegame.api");
        // Port 1 on localhost gets no answer, so the list fetch fails; the finally block puts the
        // server address back.
        System.setProperty("littlegame.api", "http://127.0.0.1:1");
        try {
            BaseActivity screen = Host.launch();
            // A condition that never holds just runs the looper for 500 ms, giving the failed
            // fetch time to finish.
            Host.runUntil(() -> false, 500);
            Dialog menu = openMenu(screen);
            assertEquals(0, ((ViewGroup) menu.findViewById(R.id.item_container)).getChildCount());
            assertEquals(OptionsDialog.dip2px(app, 100), menu.findViewById(R.id.oplinearLayour).getLayoutParams().height);
        } finally {
            System.setProperty("littlegame.api", api);
        }
    }

    @Test
    public void collectingTogglesTheImageStoresTheStateAndPostsTheLog() {
        BaseActivity screen = Host.playListedGame();
        Dialog menu = openMenu(screen);
        View collect = menu.findViewById(R.id.btn_add_collect);
        assertEquals(R.drawable.collect, imageOf(collect));

        // Clearing the recorded requests first means only requests caused by this click can
        // satisfy the add_log check.
        server.requests.clear();
        collect.performClick();
        assertEquals(R.drawable.collected, imageOf(collect));
        assertTrue(GameUtil.getInstance().isGameCollect("100001"));
        assertTrue(Host.runUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/erge_api.php?act=add_log")), 5000));

        collect.performClick();
        assertEquals(R.drawable.collect, imageOf(collect));
        assertFalse(GameUtil.getInstance().isGameCollect("100001"));
        // A newly opened menu must show the stored state, not just the old dialog's image.
        assertEquals(R.drawable.collect, imageOf(openMenu(screen).findViewById(R.id.btn_add_collect)));
    }

    @Test
    public void restartReloadsTheGamePage() {
        BaseActivity screen = Host.launch();
        Dialog menu = openMenu(screen);
        menu.findViewById(R.id.btn_restart).performClick();
        assertEquals(1, shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getReloadInvocations());
        assertFalse(menu.isShowing());
    }

    @Test
    public void shareOpensTheBoardAndTheResultReachesTheHandler() {
        BaseActivity screen = Host.playListedGame();
        openMenu(screen).findViewById(R.id.btn_share).performClick();
        assertTrue(Host.runUntil(() -> ShareAction.getLastOpened() != null && ShareAction.getLastOpened().isBoardOpen(), 2000));
        assertEquals(3, ShareAction.getLastOpened().getBoardPlatforms().size());
        ShareAction.getLastOpened().dismiss();

        // Answers keeps each value passed to complete, so the handler's results can be checked as
        // a list.
        Host.Answers<Boolean> results = new Host.Answers<>();
        screen.openShareBoard(null, null, null, results);
        assertTrue(Host.runUntil(() -> ShareAction.getLastOpened().isBoardOpen(), 2000));
        ShareAction.getLastOpened().pick(SHARE_MEDIA.WEIXIN);
        assertEquals("小兔跳跳", ShareAction.getLastShared().getMedia().getTitle());
        assertEquals("[true]", results.values.toString());
    }

    /** A launcher that already has a shortcut titled 小兔跳跳. */
    public static class Launcher extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns a row only when the first selection argument is the listed game's title, so the
         * app finds an existing shortcut for that game and none for others; the row's two values
         * expect a two-column projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("小兔跳跳".equals(args[0])) {
                cursor.addRow(new Object[]{args[0], ""});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addToDesktopPinsAShortcutThatOpensTheGameAndCollectsIt() {
        BaseActivity screen = Host.playListedGame();
        openMenu(screen);
        assertEquals(SHORTCUT_PERMISSION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_desktop).performClick();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("小兔跳跳", pinned.get(0).getShortLabel().toString());
        assertTrue(GameUtil.getInstance().isGameCollect("100001"));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof PermissionDialog && tips.isShowing());
        tips.findViewById(R.id.yes).performClick();
        assertFalse(tips.isShowing());

        // The shortcut opens the app on its game.
        Host.started.clear();
        // started was cleared, so gameScreen only sees screens the shortcut's intent starts; that
        // screen must run game 100001.
        Host.build(MainActivity.class, pinned.get(0).getIntent());
        assertTrue(Host.runUntil(() -> Host.gameScreen() != null, 5000));
        assertEquals("100001", GameUtil.getInstance().getAppId());
    }

    @Test
    public void addToDesktopMakesNoSecondShortcutAndAsksNoPermissionOnceGranted() {
        shadowOf(app).grantPermissions(SHORTCUT_PERMISSION);
        Robolectric.setupContentProvider(Launcher.class, "com.android.launcher3.settings");
        BaseActivity screen = Host.playListedGame();
        openMenu(screen).findViewById(R.id.btn_add_desktop).performClick();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
        assertTrue(GameUtil.getInstance().isGameCollect("100001"));
    }

    @Test
    public void theDrawerShowsEachSuggestionWithItsIconOpensClosesAndPlays() throws Exception {
        BaseActivity first = Host.launch();
        assertTrue(Host.runUntil(() -> DataManager.getInstance().getGameUrl("100003") != null, 10000));
        assertTrue(Host.runUntil(() -> iconsShown(first.findViewById(R.id.matrix_list)), 5000));
        // Deleting the icon cache makes the next screen download all three icons again.
        FileInner.DeleteFile(app.getFilesDir() + "/jzs");

        // A screen opened once the list is there fetches the icons.
        BaseActivity screen = Host.build(MiniGamePortrait.class, new Intent(app, MiniGamePortrait.class));
        ViewGroup list = screen.findViewById(R.id.matrix_list);
        assertEquals(3, list.getChildCount());
        assertTrue(Host.runUntil(() -> iconsShown(list), 5000));
        for (String id : new String[]{"100001", "100002", "100003"}) {
            assertTrue(new File(app.getFilesDir(), "jzs/" + id + ".png").isFile());
        }

        View title = screen.findViewById(R.id.title);
        View drawer = screen.findViewById(R.id.matrix_parent);
        // Once laid out, only the tab shows.
        assertTrue(Host.runUntil(() -> drawer.getX() == title.getWidth() - drawer.getWidth(), 2000));
        long now = SystemClock.uptimeMillis();
        // A touch release at (10, 10) on the tab slides the drawer to x = 0 and hides the tab.
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(Host.runUntil(() -> drawer.getX() == 0, 3000));
        assertEquals(View.INVISIBLE, title.getVisibility());
        // The first child of the drawer root covers the area outside the drawer; clicking it
        // slides the drawer back and shows the tab again.
        View outside = ((ViewGroup) screen.findViewById(R.id.drawer_root)).getChildAt(0);
        assertEquals(View.VISIBLE, outside.getVisibility());
        outside.performClick();
        assertTrue(Host.runUntil(() -> drawer.getX() < 0, 3000));
        assertEquals(View.VISIBLE, title.getVisibility());

        // Icons already fetched show at once; a click plays that game (each is installed here).
        for (String id : new String[]{"100001", "100002", "100003"}) {
            // An html file under games/<id> makes each game count as installed, so the click plays
            // it rather than downloading.
            new File(app.getFilesDir(), "games/" + id).mkdirs();
            new File(app.getFilesDir(), "games/" + id + "/test.html").createNewFile();
        }
        BaseActivity next = Host.build(MiniGamePortrait.class, new Intent(app, MiniGamePortrait.class));
        ViewGroup nextList = next.findViewById(R.id.matrix_list);
        // Icons fetched by the earlier screen must already show, with no looper run.
        assertTrue(iconsShown(nextList));
        nextList.getChildAt(0).performClick();
        assertTrue(Host.runUntil(() -> Host.gameScreen() != next, 5000));
    }

    /**
     * True when every Item's icon is visible, and also true for a list with no children, so
     * callers check the child count separately where it matters.
     */
    private static boolean iconsShown(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Item) list.getChildAt(i)).findViewById(R.id.item_icon).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void thePermissionDialogShowsItsMessageAndCallsItsListeners() {
        BaseActivity screen = Host.launch();
        List<String> clicks = new ArrayList<>();
        PermissionDialog dialog = new PermissionDialog(screen);
        dialog.setMessage("请打开权限");
        dialog.setYesOnClickListener("确定", () -> clicks.add("yes"));
        dialog.show();
        assertEquals("请打开权限", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        dialog.findViewById(R.id.no).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        dialog.setNoOnClickListener("取消", () -> clicks.add("no"));
        dialog.findViewById(R.id.no).performClick();
        assertEquals("[yes, no]", clicks.toString());
    }

    @Test
    public void theLoadingOverlayAnimatesWhileItWaits() {
        BaseActivity screen = Host.launch();
        // Game 100009 is registered with a zip URL on the server, so runGame shows the loading
        // overlay while it fetches.
        DataManager.getInstance().addGameInfo(new GameInfo("100009", "无", "", System.getProperty("littlegame.api") + "/games/100009.zip", "1"));
        GameUtil.getInstance().setAppId("100009");
        GameUtil.getInstance().runGame();
        ImageView effect = screen.findViewById(R.id.loading_img_effect_ani);
        List<Integer> images = new ArrayList<>();
        // Samples the effect image on every looper turn until both frames have been seen; the
        // result is checked again below since runUntil's return value is ignored.
        Host.runUntil(() -> {
            images.add(imageOf(effect));
            return images.contains(R.drawable.icon_effect1) && images.contains(R.drawable.icon_effect2);
        }, 5000);
        assertTrue(images.contains(R.drawable.icon_effect1) && images.contains(R.drawable.icon_effect2));
        // Both loading images must have started their animations.
        assertTrue(screen.findViewById(R.id.loading_img_effect).getAnimation().hasStarted());
        assertTrue(screen.findViewById(R.id.loading_img).getAnimation().hasStarted());
    }
}
