package com.example.littleGame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.libs.um.PushHelper;
import com.calsanex.libs.um.ShareUtil;
import com.calsanex.txmmfmz.R;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

/**
 * Launcher: sets up downloads, push, share and the server session, then plays the current game,
 * installing the bundled one first when it is not there yet.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set up before anything below can start a download.
        FileDownloader.setup(this);

        final GameUtil gameUtil = GameUtil.getInstance();
        // A desktop shortcut names its game.
        String appId = getIntent().getStringExtra("appId");
        if (appId != null) {
            gameUtil.setAppId(appId);
        }
        // Runs after a shortcut's appId is set, so it works on that game.
        gameUtil.initGame(this);
        // The disk check may have deleted a shortcut's game: its address is in the last start's list,
        // else it is played once this start's list arrives.
        DataManager.getInstance()._getNavigateList();
        // Only a shortcut game that is neither on disk nor in the cached list waits; for example a
        // shortcut to a deleted game whose address the last list did not carry.
        final boolean playWhenListed = appId != null && !gameUtil.isGameExist()
                && DataManager.getInstance().getGameUrl(appId) == null;

        String appKey = UUtils.getMetaValue(this, "UMENG_APPKEY");
        String secret = UUtils.getMetaValue(this, "UMENG_MESSAGE_SECRET");
        String channel = UUtils.getMetaValue(this, "UMENG_CHANNEL");
        PushHelper.preInit(this, appKey, secret, channel);
        // preInit runs in every process, full init only in the main one.
        if (PushHelper.isMainProcess(this)) {
            PushHelper.init(this, appKey, secret, channel);
        }
        ShareUtil.Init(this, UUtils.getMetaValue(this, "UMENG_LOGIN_KEY"));
        ShareUtil.regsterUMPush(this, new CompletionHandler<String>() {
            @Override
            public void complete(String token) {
                DataManager.getInstance().savePushToken(token);
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
            }
        });

        // The login answer is not awaited here.
        HttpUtils.androidLogin(null);
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            @Override
            public void onResponse(Object o) {
                // The listed games are fetched in the background, on Wi-Fi only.
                List<Map<String, Object>> games = new ArrayList<>();
                // The answer is data.categorys, a map of categories each with a list array; games
                // are added in category order, then list order.
                for (Object category : JSON.parseObject(o.toString()).getJSONObject("data").getJSONObject("categorys").values()) {
                    for (Object game : ((JSONObject) category).getJSONArray("list")) {
                        games.add((JSONObject) game);
                    }
                }
                // Either here or below, but not both: playWhenListed keeps the start from running
                // twice.
                if (playWhenListed) {
                    gameUtil.runGame();
                }
                gameUtil.quietDownload(games);
            }

            @Override
            public void onError(Exception e) {
                // With no server list, the default list is built instead; a waiting shortcut game
                // is not started.
                gameUtil.InitDefaultList();
            }
        });

        // runGame downloads a game that is missing; only the bundled one is installed from assets.
        if (gameUtil.isGameExist() || appId != null) {
            // When playWhenListed is set, the list answer starts the game instead.
            if (!playWhenListed) {
                gameUtil.runGame();
            }
            return;
        }
        // Reached only for the bundled game when it is not installed yet.
        GameInstaller.doLogic(this, gameUtil.getAppId(), new GameInstaller.InstallHandler() {
            @Override
            public void complete() {
                // The installer may complete off the main thread, so the game starts on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameUtil.runGame();
                    }
                });
            }

            @Override
            public void onError(String error) {
                // A failed install is only logged; no game starts.
                Log.e(TAG, "install: " + error);
            }
        });
    }
}
