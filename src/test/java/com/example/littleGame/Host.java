package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.liulishuo.filedownloader.services.FileDownloadService;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part for the tests and the start runner: runs the main looper, and starts the
 * activities and services the app asks for. Also starts the game server stand-in.
 */
public class Host {
    public static final List<Activity> started = new ArrayList<>();
    private static GameServer server;

    /** Starts the game server stand-in once per JVM and points HttpUtils at it. */
    public static GameServer server() throws Exception {
        if (server == null) {
            server = new GameServer(new File("stubs/gameserver"));
            System.setProperty("littlegame.api", server.start());
        }
        return server;
    }

    /**
     * Forgets the app's singletons, since every test gets a fresh application and files dir, and
     * gives the device its id.
     */
    public static void reset() throws Exception {
        started.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(Double.doubleToLongBits(Math.random())));
        for (String name : new String[]{"com.example.littleGame.game.GameUtil.instance",
                "com.example.littleGame.model.DataManager.instance",
                "com.example.littleGame.utils.LocalStorageHelp._instance",
                "com.example.littleGame.utils.CountGameTime.instance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Opens the app from the launcher and runs it until a game screen is up. */
    public static BaseActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        build(MainActivity.class, intent);
        runUntil(() -> gameScreen() != null, 10000);
        return gameScreen();
    }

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
            ActivityInfo info = controller.get().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            controller.get().setRequestedOrientation(info.screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        T activity = controller.setup().get();
        started.add(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static void startWhatWasAskedFor() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(cls)) {
                    build((Class<Activity>) cls, intent);
                }
            } catch (ClassNotFoundException | NullPointerException e) {
                // Another app's screen (installer, settings): nothing here to run it.
            }
        }
    }
}
