package com.galtenor.lbsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the update platform whether there is an update: its answer comes as the broadcast
 * com.galtenor.open.action.updateInfo, and QUERY_TIMEOUT after the query without one the result
 * is 2.
 */
public class LebianSdk {

    static final long QUERY_TIMEOUT = 10000;

    static Context context;
    static Handler handler;
    static Runnable timeoutTask;

    public static void queryUpdate(Context ctx, IQueryUpdateCallback callback) {
        context = ctx.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        timeoutTask = new QueryTimeoutTask();
        context.registerReceiver(new UpdateReceiver(callback), new IntentFilter("com.galtenor.open.action.updateInfo"));
        handler.postDelayed(timeoutTask, QUERY_TIMEOUT);
    }
}
