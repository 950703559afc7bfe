/*
 * Static logging helpers grouped in the nested Logger class. The print forms reach Log.i through
 * log, debug writes Log.d, and e, c and both error forms all end in error(tag, msg) and Log.e.
 * String.valueOf turns a null message into the text "null", so no form throws on it.
 */
package com.elvaren.base.util;

import android.util.Log;

/**
 * Log helpers of the base library; every form writes through android.util.Log.
 */
public class LogUtils {

    /**
     * Tag used by every form that takes no tag of its own.
     */
    private static final String TAG = "Elvaren";

    public static class Logger {

        public static void log(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public static void print(String msg) {
            log(TAG, msg);
        }

        public static void print(String tag, String msg) {
            log(tag, msg);
        }

        public static void debug(String msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        public static void e(String msg) {
            error(TAG, msg);
        }

        public static void error(String msg) {
            error(TAG, msg);
        }

        public static void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public static void c(String tag, String msg) {
            error(tag, msg);
        }
    }
}
