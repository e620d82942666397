/*
 * Static platform helpers. They pin a launcher shortcut, open the app's settings page, set the
 * clipboard, build a JSON device summary, copy an image into Pictures, read manifest meta-data and
 * check connectivity. _openid caches the device's ANDROID_ID across calls once get_android_info
 * has read it. The shortcut and device-summary helpers read GameUtil, so they act on whichever
 * game or login is current when they are called.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.MainActivity;
import com.example.littleGame.game.GameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class UUtils {
    /**
     * Empty until the first get_android_info call; the setting is read again only while this stays
     * empty.
     */
    public static String _openid = "";

    /**
     * Pins a launcher shortcut for the current game; opening it starts MainActivity on that game.
     */
    public static void CreateShortCut(BaseActivity activity) {
        GameUtil gu = GameUtil.getInstance();
        String appId = gu.getAppId();
        String name = gu.getGameName();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // MainActivity reads this extra on start and makes this game the current one.
        intent.putExtra("appId", appId);
        // Uses the downloaded game icon when its file exists, otherwise the app's own launcher
        // icon.
        Icon icon = FileInner.Exists(gu.getIconPath())
                ? Icon.createWithBitmap(BitmapFactory.decodeFile(gu.getIconPath()))
                : Icon.createWithResource(activity, activity.getApplicationInfo().icon);
        // The shortcut id is the app id; a null game name falls back to the id as the label.
        ShortcutInfo info = new ShortcutInfo.Builder(activity, appId)
                .setShortLabel(name != null ? name : appId)
                .setIcon(icon)
                .setIntent(intent)
                .build();
        // requestPinShortcut needs API 26 and a launcher that supports pinning; with a null
        // callback no result comes back.
        activity.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
    }

    public static void OpenPermissionPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setPtimatyClip(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    /**
     * The device as a flat JSON object. openid is this install's id, or the signed-in openid when
     * isHasOpenId is 1 and a login is stored.
     */
    public static String get_android_info(Context context, int isHasOpenId) {
        if (_openid.length() == 0) {
            _openid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String openid = _openid;
        // Only exactly 1 uses the login openid; any other value keeps the device id even when
        // signed in.
        if (isHasOpenId == 1 && GameUtil.getInstance().isLogin()) {
            openid = GameUtil.getInstance().getLoginOpenId();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // LinkedHashMap keeps insertion order, so the JSON starts with openid and ends with a
        // screen value such as "1080x1920".
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("openid", openid);
        info.put("app_id", getMetaValue(context, "APP_ID"));
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        return JSON.toJSONString(info);
    }

    /**
     * Copies an image file into the gallery's Pictures folder: 1 when saved, 0 when it cannot be.
     */
    public static int saveAlbum(Context context, String path) {
        File src = new File(path);
        // A missing path or a directory returns 0 before any folder is created.
        if (!src.isFile()) {
            return 0;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond prefix keeps repeated saves of one file apart, for example
        // <millis>_shot.png.
        File dest = new File(dir, System.currentTimeMillis() + "_" + src.getName());
        try (FileInputStream is = new FileInputStream(src)) {
            // mkdirs does not throw; if it fails, the copy's FileNotFoundException is what returns
            // 0.
            dir.mkdirs();
            ZipUtils.copy(is, dest);
        } catch (Exception e) {
            return 0;
        }
        // Runs only after a successful copy, so the gallery lists the new file.
        MediaScannerConnection.scanFile(context, new String[]{dest.getPath()}, null, null);
        return 1;
    }

    /**
     * Any value type becomes text through String.valueOf, so an int 5 gives "5". A missing key, a
     * missing meta-data bundle or an unknown package gives "" rather than null.
     */
    public static String getMetaValue(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected.
        return info != null && info.isConnected();
    }
}
