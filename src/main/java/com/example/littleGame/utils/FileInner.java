package com.example.littleGame.utils;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class FileInner {
    // A downloaded file older than this is stale and fetched again.
    private static final long EXPIRE_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Returns the whole file as text, or an empty string when it cannot be read.
     */
    public static String ReadFile(String path, String charset) {
        // A missing file, an unreadable one and an unknown charset all give the empty string, like
        // an empty file.
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), charset);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean ExitsAsset(Context context, String name) {
        // Opening the asset is the test; try-with-resources closes it again.
        try (InputStream is = context.getAssets().open(name)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void DeleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles is null for a plain file or a directory that cannot be listed, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first because only an empty directory can be deleted; failures are ignored.
        file.delete();
    }

    public static boolean Exists(String path) {
        return new File(path).exists();
    }

    public static void MakeDir(String path) {
        // Creates missing parent folders too; the result is ignored.
        new File(path).mkdirs();
    }

    public static boolean isFileTimeExpired(String path) {
        File file = new File(path);
        // A missing file is never expired. For example, a file modified 25 hours ago is past the
        // 24 × 60 × 60 × 1000 = 86,400,000 ms limit.
        return file.exists() && System.currentTimeMillis() - file.lastModified() > EXPIRE_TIME;
    }

    /**
     * Bytes taken by a file, or by a directory and everything in it.
     */
    public static long getFileDirSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        // A plain file, or a directory that cannot be listed, counts as its length().
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            // For example, a directory with files of 100 and 200 bytes gives 300.
            size += getSize(child);
        }
        return size;
    }
}
