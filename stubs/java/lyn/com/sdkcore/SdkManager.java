/*
 * Stand-in for the SDK core's manager, which reaches the app only as a binary (sdk_clz.jar, named
 * by libDexUtil) and cannot be had. This replacement keeps the activity and context, sends its
 * messages to the Unity stand-in, hands reports on to Report, creates the game's SdkInterface and
 * keeps the channel's init state and a thread pool for the game. At init it keeps the channel's
 * SourceID (CH_SourceID meta-data) in the APP_DATA_FILE store, where DexUtil.login reads it.
 */
package lyn.com.sdkcore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lyn.com.sdklib.Metaes;
import lyn.com.sdklib.Report;
import lyn.com.sdklib.SDCard;
import lyn.com.sdklib.SM;
import lyn.com.sdklib.SdkInterface;
import lyn.com.sdklib.notify.Constants;

public class SdkManager implements SM {

    static final String GAME_OBJECT = "SdkManager";
    static final String GAME_METHOD = "SdkToU3d";

    private Context context;
    private Activity activity;
    private String dataFile;
    private boolean reportState;
    private boolean channInitState;
    private SdkInterface sdkInterface;
    private ExecutorService pool;

    @Override
    public void init(Context context, ApplicationInfo applicationInfo, boolean debug) {
        this.context = context;
        dataFile = Metaes.getString(applicationInfo, "APP_DATA_FILE");
        SDCard.putString("SourceID", String.valueOf(applicationInfo.metaData.getInt("CH_SourceID")), context, dataFile);
        pool = Executors.newCachedThreadPool();
    }

    @Override
    public void setReportState(boolean state) {
        reportState = state;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void report(String cause) {
        if (reportState) {
            Report.execute(cause, context);
        }
    }

    /**
     * Unity gets {"cmd":code,"data":message}; object and method default to SdkManager.SdkToU3d.
     */
    @Override
    public void SdkToU3d(int code, String... messages) {
        int n = messages.length;
        try {
            String message = new JSONObject().put("cmd", code).put("data", messages[n - 1]).toString();
            UnityPlayer.UnitySendMessage(n > 2 ? messages[n - 3] : GAME_OBJECT, n > 1 ? messages[n - 2] : GAME_METHOD, message);
        } catch (JSONException e) {
            Log.e("SdkManager", "SdkToU3d", e);
        }
    }

    @Override
    public boolean isInitSuccess() {
        return channInitState;
    }

    @Override
    public void setChannInitState(boolean state) {
        channInitState = state;
    }

    /**
     * The game's SdkInterface is the class Source beside the game activity.
     */
    @Override
    public synchronized SdkInterface getSdkInterface() {
        if (sdkInterface == null) {
            String activityName = Constants.MAIN_ACTIVITY_PACKAGENAME;
            String name = activityName.substring(0, activityName.lastIndexOf('.')) + ".Source";
            try {
                sdkInterface = (SdkInterface) Class.forName(name, true, context.getClassLoader()).newInstance();
            } catch (Exception e) {
                Log.e("SdkManager", "no SdkInterface " + name, e);
            }
        }
        return sdkInterface;
    }

    @Override
    public void shutdownPool() {
        pool.shutdown();
    }

    ExecutorService getPool() {
        return pool;
    }

    String getDataFile() {
        return dataFile;
    }
}
