package com.example.littleGame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.operation.TimedTask;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.UUtils;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.services.FileDownloadService;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;

import wendu.dsbridge.CompletionHandler;

/**
 * Plays Android's part for the tests and the start runner: runs the main looper, and starts the
 * activities and services the app asks for. Also starts the game server stand-in.
 */
public class Host {
    /**
     * Every activity built, oldest first. The last BaseActivity in it is the current game screen.
     */
    public static final List<Activity> started = new ArrayList<>();
    /** Intents for another app's screen (installer, settings), which nothing here runs. */
    public static final List<Intent> outside = new ArrayList<>();
    /**
     * Kept across tests so only one server starts per JVM.
     */
    private static GameServer server;
    private static String base;

    /** Keeps what a CompletionHandler is given, as a page or a caller would. */
    public static class Answers<T> implements CompletionHandler<T> {
        /**
         * Synchronized so answers given from another thread are safe to add and read.
         */
        public final List<T> values = Collections.synchronizedList(new ArrayList<T>());

        @Override
        public void complete(T value) {
            values.add(value);
        }

        @Override
        public void complete() {
            // A bare complete() counts as one answer with no value.
            values.add(null);
        }

        @Override
        public void setProgressData(T value) {
        }
    }

    /** Starts the game server stand-in once per JVM and points HttpUtils at it. */
    public static GameServer server() throws Exception {
        // Started only once. The property below is set on every call, since a test may point it
        // elsewhere in between.
        if (server == null) {
            server = new GameServer(new File("stubs/gameserver"));
            base = server.start();
        }
        System.setProperty("littlegame.api", base);
        return server;
    }

    /**
     * Forgets the app's singletons and downloads, since every test gets a fresh application and
     * files dir, and gives the device its id. Frames come as time passes, as on a device;
     * otherwise the loading overlay's endless animations would keep the looper busy for ever.
     */
    public static void reset() throws Exception {
        // The last test's screens went with its application; their ad timers would tick into this one.
        for (Activity activity : started) {
            if (activity instanceof BaseActivity) {
                stopAdTimer((BaseActivity) activity);
            }
        }
        started.clear();
        outside.clear();
        // Emptied so the next launch does not carry the previous test's value.
        UUtils._openid = "";
        // Frames come only as the looper's clock is advanced (see runUntil), not all at once while
        // idling.
        ShadowChoreographer.setPaused(true);
        // Views animate as they are drawn (native graphics), and a removed view stops, as on a
        // device; Robolectric's own runner would go on calling the removed view's listeners.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        // The device's storage has room (4 GB); Robolectric gives every path none.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getDataDir(), 1 << 20, 1 << 20, 1 << 20);
        // A fresh random hex id per test, so no state keyed on the device id carries over.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(Double.doubleToLongBits(Math.random())));
        // Each entry is a class name plus a static field. The split is at the last dot. Nulling
        // the field makes getInstance build anew, and a renamed class or field fails setUp.
        for (String name : new String[]{"com.example.littleGame.game.GameUtil.instance",
                "com.example.littleGame.model.DataManager.instance",
                "com.example.littleGame.utils.LocalStorageHelp._instance",
                "com.example.littleGame.utils.CountGameTime.instance"}) {
            int dot = name.lastIndexOf('.');
            field(Class.forName(name.substring(0, dot)), name.substring(dot + 1)).set(null, null);
        }
        // Download news the last test's looper dropped would hold back all news to come.
        ((Collection<?>) field(FileDownloadMessageStation.class, "waitingQueue").get(FileDownloadMessageStation.getImpl())).clear();
        ((Collection<?>) field(FileDownloadMessageStation.class, "disposingList").get(FileDownloadMessageStation.getImpl())).clear();
        ((List<?>) field(Downloader.class, "downloadList").get(null)).clear();
        ((List<?>) field(Downloader.class, "loadTaskInfo").get(null)).clear();
        // FileProvider keeps the last test's files dir as its root.
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    /** Stops a screen's ad timer and returns its TimedTask, which then ticks only when a test says. */
    static TimedTask stopAdTimer(BaseActivity screen) throws Exception {
        // A cancelled Timer never runs again. The returned TimedTask ticks only when called
        // directly.
        TimedTask timed = (TimedTask) field(BaseActivity.class, "timedTask").get(screen);
        ((Timer) field(TimedTask.class, "mTimer").get(timed)).cancel();
        return timed;
    }

    /**
     * Private fields are reached by name, so renaming one throws NoSuchFieldException here.
     */
    static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Opens the app from the launcher and runs it until a game screen is up. */
    public static BaseActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        build(MainActivity.class, intent);
        // Not asserted: if no game screen comes up within 10 s, launch returns null.
        runUntil(() -> gameScreen() != null, 10000);
        return gameScreen();
    }

    /** Opens the app, waits for the game list, then plays the listed game 小兔跳跳 (bundled zip). */
    public static BaseActivity playListedGame() {
        BaseActivity first = launch();
        assertTrue(runUntil(() -> DataManager.getInstance().getGameUrl("100003") != null, 10000));
        // Chosen only after the list is in, since runGame needs the game's details.
        GameUtil.getInstance().setAppId("100001");
        GameUtil.getInstance().runGame();
        assertTrue(runUntil(() -> gameScreen() != first, 5000));
        return gameScreen();
    }

    /**
     * The newest BaseActivity in started, or null when none has been built.
     */
    public static BaseActivity gameScreen() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (started.get(i) instanceof BaseActivity) {
                return (BaseActivity) started.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until done or the time is up; returns done. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            startWhatWasAskedFor();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return done.getAsBoolean();
    }

    /** Starts an activity as Android does, in the orientation its manifest entry asks for. */
    public static <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        try {
            // Throws IllegalStateException when the intent's component has no manifest entry.
            ActivityInfo info = controller.get().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            controller.get().setRequestedOrientation(info.screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The screen on top pauses as another starts over it.
        if (!started.isEmpty()) {
            // The top screen pauses before the new one runs setup, as on a device.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(started.get(started.size() - 1));
        }
        T activity = controller.setup().get();
        started.add(activity);
        return activity;
    }

    /** Back on the top game screen, as Android delivers it: it pauses, the one below resumes, it goes. */
    public static BaseActivity back() {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        BaseActivity top = gameScreen();
        // finish comes first so the screen sees itself as finishing while it pauses. It is taken
        // off started before the one below resumes, so gameScreen() names that one.
        top.finish();
        android.callActivityOnPause(top);
        started.remove(top);
        android.callActivityOnResume(gameScreen());
        android.callActivityOnDestroy(top);
        return gameScreen();
    }

    @SuppressWarnings("unchecked")
    private static void startWhatWasAskedFor() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Every started service is run as the download service, with flags 0 and start id 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            try {
                // A class not found, or an intent with no component, belongs to another app and is
                // kept in outside. Non-activity classes are dropped.
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(cls)) {
                    build((Class<Activity>) cls, intent);
                }
            } catch (ClassNotFoundException | NullPointerException e) {
                outside.add(intent);
            }
        }
    }
}
