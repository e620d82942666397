/*
 * Copies the bundled "game" asset tree into the app's private files under games/<gameId>/ on a
 * background thread, then reports the result to an InstallHandler. doLogic builds the destination
 * path and starts the thread. copyFilesFromAssets walks the asset tree recursively, creating
 * directories and streaming files, and turns any exception into a false result.
 */
package com.example.littleGame.game;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GameInstaller {
    private static String mGameid = "";
    private static InstallHandler mHandler;

    public interface InstallHandler {
        void complete();

        void onError(String error);
    }

    /**
     * The handler's methods are called on the new thread rather than the caller's thread, so a
     * handler that touches views must switch threads itself.
     */
    public static void doLogic(final Context context, String gameId, InstallHandler handler) {
        mHandler = handler;

        // For example, gameId "g1" gives "<filesDir>/games/g1/".
        final String dest = String.format("%s/games/%s/", context.getFilesDir().getPath(), gameId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copy errors are caught and printed inside the copy, which then reports false.
                if (copyFilesFromAssets(context, "game", dest)) {
                    handler.complete();
                } else {
                    handler.onError("copy failed: " + dest);
                }
            }
        }).start();
    }

    public static boolean copyFilesFromAssets(Context context, String assetsSubPath, String savePath) {
        try {
            String[] allNames = context.getAssets().list(assetsSubPath);
            // AssetManager.list returns an empty array for a plain file, so an asset path with no
            // listed children goes down the file branch.
            if (allNames.length > 0) {
                // directory
                File file = new File(savePath);
                file.mkdirs();
                for (String name : allNames) {
                    // The first child that fails stops the walk, and files already copied stay in
                    // place.
                    if (!copyFilesFromAssets(context, assetsSubPath + "/" + name, savePath + "/" + name)) {
                        return false;
                    }
                }
            } else {
                // file
                InputStream is = context.getAssets().open(assetsSubPath);
                FileOutputStream fos = new FileOutputStream(new File(savePath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
