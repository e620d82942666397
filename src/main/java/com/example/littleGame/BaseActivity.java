/*
 * Runs one game screen. onCreate registers the screen with the shared GameUtil, loads the current
 * game's entry page into a DWebView that exposes AdApi to the page's script, fills the suggestions
 * drawer and starts a TimedTask. GameUtil holds process-wide state, so onResume points its app id,
 * context and web view back at this screen whenever the screen returns to the front. The lifecycle
 * callbacks pass pause, resume and destroy on to the TimedTask, and pause and resume to HttpUtils
 * as well. onDestroy also pops the screen from GameUtil's stack.
 */
package com.example.littleGame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calsanex.libs.um.ShareUtil;
import com.calsanex.txmmfmz.R;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.operation.TimedTask;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.ui.view.DrawerMatrix;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.HttpUtils;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * The game screen: plays games/<appId>/test.html in a DWebView with the JS API, a pause menu, the
 * suggestions drawer and timed ads.
 */
public class BaseActivity extends Activity {
    private DWebView mWebView;
    /**
     * Captured once in onCreate, so onResume can make this game current again after another screen
     * changed GameUtil's app id.
     */
    private String appId;
    private TimedTask timedTask;
    /**
     * Bound to the main looper, so anything AdApi posts through it runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        GameUtil gameUtil = GameUtil.getInstance();
        // Pushed first so GameUtil counts this screen; onDestroy pops it again.
        gameUtil.pushActivity(this);
        appId = gameUtil.getAppId();

        mWebView = findViewById(R.id.webview);
        // Registered before loadUrl so the page's script can reach AdApi as soon as it runs; the
        // null namespace puts its methods in the bridge's default namespace.
        mWebView.addJavascriptObject(new AdApi(this, mHandler), null);
        gameUtil.setDWebView(mWebView);
        mWebView.loadUrl("file://" + gameUtil.getGameEntryPath());

        // Asks for four suggestions, but the list can be shorter; with three games cached the
        // tests get three.
        new DrawerMatrix(this, (ViewGroup) findViewById(R.id.drawer_root))
                .setNavigateDatas(DataManager.getInstance().getRandomNavigateList(4));
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });

        // run() returns the task itself, so the field holds the started task for the lifecycle
        // callbacks below.
        timedTask = new TimedTask(this).run();
        gameUtil.checkShowInterstitialAd();
    }

    /**
     * Collect state is read and toggled for whichever game is current in GameUtil at click time,
     * and restart reloads the entry page.
     */
    private void showOptions() {
        OptionsDialog dialog = new OptionsDialog(this);
        dialog.setOpListener(new OptionsDialog.onOpListener() {
            @Override
            public boolean getCollect() {
                return GameUtil.getInstance().isGameCollect(GameUtil.getInstance().getAppId());
            }

            @Override
            public boolean setCollect() {
                // Returns the new state: true when the game has just become collected, false when
                // it was removed.
                return GameUtil.getInstance().CollectGameOrDisCollect(GameUtil.getInstance().getAppId());
            }

            @Override
            public void onRestart() {
                mWebView.reload();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on this screen, its game is the current one again.
        GameUtil gameUtil = GameUtil.getInstance();
        gameUtil.setAppId(appId);
        // Context and web view are re-pointed as well, so GameUtil's calls reach the page in
        // front.
        gameUtil.setContext(this);
        gameUtil.setDWebView(mWebView);
        gameUtil.checkShowInterstitialAd();
        timedTask.onResume();
        HttpUtils.onResume();
        ShareUtil.stepContex(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameUtil.getInstance().needShowInterstitialAd();
        timedTask.onPause();
        HttpUtils.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timedTask.onDestroy();
        // Popped last, after the task has been told to stop, so GameUtil's stack no longer counts
        // a destroyed screen.
        GameUtil.getInstance().popActivity(this);
    }

    /**
     * Shares the current game; a missing title or text is the game's name and a missing image its
     * icon.
     */
    public void openShareBoard(String title, String text, String url, CompletionHandler<Boolean> handler) {
        // For example, title null and text "Go" share the game's name as the title and "Go" as the
        // text; a null url falls back to the icon path.
        GameUtil gameUtil = GameUtil.getInstance();
        String name = gameUtil.getGameName();
        ShareUtil.openShareBoard(this, title != null ? title : name, text != null ? text : name,
                url != null ? url : gameUtil.getIconPath(), handler);
    }

    /**
     * Cancels only the NATIVE task; the others keep their schedule.
     */
    public void closeNativeTask() {
        timedTask.cancelTask(TimedTask.TaskConst.NATIVE);
    }
}
