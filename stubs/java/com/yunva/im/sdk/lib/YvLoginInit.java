/*
 * Stand-in for the YunVa voice and chat service's start, which is not rebuilt here: it only logs
 * the app id it is given, under the tag YvLoginInit.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {

    public static void initApplicationOnCreate(Application application, String appId) {
        Log.i("YvLoginInit", "init " + application.getPackageName() + " with app id " + appId);
    }
}
