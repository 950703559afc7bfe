package com.elvaren.base.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads assets as text.
 */
public class AssetReader {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readString(Context context, String asset) {
        // The stream is closed even when reading fails. A missing asset throws IOException and
        // yields null.
        try (InputStream in = context.getAssets().open(asset)) {
            return FileUtils.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }
}
