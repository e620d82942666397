/*
 * Robolectric checks of the app's screens and of installing the bundled game; each test first
 * calls Host.reset and Host.server. One test checks that the launcher entry is MainActivity and
 * that both screens inflate their views, with the portrait screen asking for portrait. Another
 * runs the launcher end to end and expects the bundled game's test.html both on disk and loaded in
 * the web view. The last one blocks the copy and expects the installer to report an error instead
 * of completing.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.calsanex.txmmfmz.R;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void manifestEntriesBuildTheScreensWithTheirViews() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Host.build(MainActivity.class, launch);
        assertNotNull(main.findViewById(R.id.loading_parent));

        MiniGamePortrait game = Host.build(MiniGamePortrait.class, new Intent(app, MiniGamePortrait.class));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertTrue(game.findViewById(R.id.webview) instanceof DWebView);
        // Each id must resolve in the game screen's layout, so renaming or removing one of these
        // views fails here.
        for (int id : new int[]{R.id.btn_menu, R.id.loading_parent, R.id.matrix_parent, R.id.matrix_list, R.id.title}) {
            assertNotNull(game.findViewById(id));
        }
    }

    @Test
    public void launcherInstallsTheBundledGameAndPlaysIt() {
        BaseActivity game = Host.launch();

        assertTrue(game instanceof MiniGamePortrait);
        // The install puts the game under files/games/<appId>/, so its entry page must be a
        // regular file there.
        File entry = new File(app.getFilesDir(), "games/" + GameUtil.getInstance().getAppId() + "/test.html");
        assertTrue(entry.isFile());
        DWebView webView = game.findViewById(R.id.webview);
        assertEquals("file://" + entry.getPath(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aBundledGameThatCannotBeCopiedIsAnErrorNotAnInstall() throws Exception {
        // A plain file named games blocks creating the games/100000 folder, so the copy has to
        // fail.
        assertTrue(new File(app.getFilesDir(), "games").createNewFile());
        // Vector is synchronized, because the installer may answer from another thread.
        List<String> results = new Vector<>();
        GameInstaller.doLogic(app, "100000", new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                results.add("complete");
            }

            @Override
            public void onError(String error) {
                results.add(error);
            }
        });
        assertTrue(Host.runUntil(() -> !results.isEmpty(), 5000));
        // Exactly one answer is allowed: the error naming the target folder with its trailing
        // slash. A complete() call would also land in the list and fail this check.
        assertEquals("[copy failed: " + app.getFilesDir() + "/games/100000/]", results.toString());
    }
}
