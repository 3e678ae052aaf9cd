/*
 * Formatting wrappers over android.util.Log. String.format is applied before logging, even when
 * that level is filtered out.
 */
package com.galtenor.lbsdk.util;

import android.util.Log;

public class LogUtil {

    public static void verbose(String tag, String format, Object... args) {
        // A format whose placeholders don't match args throws from String.format here instead of
        // logging.
        Log.v(tag, String.format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
