package com.example.littleGame.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks a zip stream into dir, creating folders as needed, and closes the stream.
     */
    public static void unZipByStream(InputStream inputStream, String dir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                copy(zis, file);
            }
        }
    }

    /**
     * Writes what is left of the stream to file; the stream stays open.
     */
    public static void copy(InputStream is, File file) throws IOException {
        byte[] buffer = new byte[8192];
        try (OutputStream os = new FileOutputStream(file)) {
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        }
    }
}
