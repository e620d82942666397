package com.example.littleGame.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks a zip stream into dir, creating folders as needed, and closes the stream. A stream
     * with no entries (not a zip) is an error, so a broken package is not taken as installed.
     */
    public static void unZipByStream(InputStream inputStream, String dir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            int count = 0;
            while ((entry = zis.getNextEntry()) != null) {
                // The entry name is joined to dir as it is.
                File file = new File(dir, entry.getName());
                // Folder entries count too, so a zip holding only folders is not an error.
                count++;
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can come without their folder entries, so the parent is made here.
                file.getParentFile().mkdirs();
                // The read stops at the end of this entry, leaving zis open for the next.
                copy(zis, file);
            }
            if (count == 0) {
                throw new ZipException("no zip entries");
            }
        }
    }

    /**
     * Writes what is left of the stream to file; the stream stays open.
     */
    public static void copy(InputStream is, File file) throws IOException {
        byte[] buffer = new byte[8192];
        // An existing file is overwritten from its start.
        try (OutputStream os = new FileOutputStream(file)) {
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        }
    }
}
