package lyn.com.sdklib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's background service; started by BaseActivity and kept running.
 */
public class BusiService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
