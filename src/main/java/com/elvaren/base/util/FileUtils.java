package com.elvaren.base.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files as text.
 */
public class FileUtils {

    /**
     * The whole file as UTF-8 text, or null when it is null or cannot be read.
     */
    public static String readFile(Context context, File file) {
        // A null file yields null without touching the file system.
        if (file == null) {
            return null;
        }
        // A missing file throws FileNotFoundException, an IOException, so it yields null.
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Does not close the stream; the caller owns it.
     */
    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoded only after all bytes are read, so a character split across two reads stays
        // whole. Malformed bytes become U+FFFD.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
