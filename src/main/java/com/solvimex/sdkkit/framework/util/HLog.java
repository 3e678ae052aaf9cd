/*
 * Forwards info-level messages to Android's Log under the caller's tag.
 */
package com.solvimex.sdkkit.framework.util;

import android.util.Log;

public class HLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
