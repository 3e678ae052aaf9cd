/*
 * A single shared object that sits between the game and the channel adapter. init stores the
 * activity and starts the channel. The lifecycle methods forward to whichever
 * ActivityCallbackAdapter was set last. The on...Result methods pass the channel's results to the
 * one IFDSDKListener. Call init before getContext or getSDKParams, since the config is read from
 * that activity's assets. Set the listener before the channel reports anything, because every
 * relay calls it directly.
 */
package com.bridevan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridevan.sdk.verify.UToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel framework: starts the channel (GuoPanSDK), hands the game activity's lifecycle on to
 * it and passes the channel's results to the game's listener.
 */
public class FDSDK {

    private static final String CONFIG_FILE = "fdsdk_config.properties";

    private static FDSDK instance;

    /**
     * Bound to the main looper, so runnables posted through runOnMainThread run on the UI thread
     * whatever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity context;
    private SDKParams sdkParams;
    private IFDSDKListener listener;
    /**
     * A do-nothing adapter until setActivityCallback replaces it, so the lifecycle relays can be
     * called before the channel registers its own.
     */
    private ActivityCallbackAdapter activityCallback = new ActivityCallbackAdapter() {
    };

    private FDSDK() {
    }

    public static FDSDK getInstance() {
        if (instance == null) {
            instance = new FDSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
        GuoPanSDK.getInstance().initSDK(activity);
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Reads the properties file once and caches the result. If the file is missing or unreadable,
     * the error is logged and whatever was loaded, possibly nothing, is cached. Later getString
     * calls then return null for the missing keys instead of reading the file again.
     */
    public SDKParams getSDKParams() {
        if (sdkParams == null) {
            Properties values = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                values.load(in);
            } catch (IOException e) {
                Log.e("FDSDK", "cannot read " + CONFIG_FILE, e);
            }
            sdkParams = new SDKParams(values);
        }
        return sdkParams;
    }

    public String getOrientation() {
        // Null when the config has no Orientation key.
        return getSDKParams().getString("Orientation");
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void setSDKListener(IFDSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    public void onResult(int code, String msg) {
        listener.onResult(code, msg);
    }

    public void onInitResult(InitResult result) {
        listener.onInitResult(result);
    }

    /**
     * The channel gives "game_uin=...&token=..."; no verify server is named, so the token is built
     * from that line and handed on as the authenticated user.
     */
    public void onLoginResult(String result) {
        listener.onLoginResult(result);
        // Prefixing "?" turns the channel's "game_uin=...&token=..." line into a query that Uri
        // can split. For "game_uin=42&token=abc" the token gets userID 42, username "42" and token
        // "abc". A missing or non-numeric game_uin makes parseLong throw after onLoginResult has
        // already gone out.
        Uri values = Uri.parse("?" + result);
        String uin = values.getQueryParameter("game_uin");
        listener.onAuthResult(new UToken(Long.parseLong(uin), uin, values.getQueryParameter("token")));
    }

    public void onLogout() {
        listener.onLogout();
    }

    public void onPayResult(PayResult result) {
        listener.onPayResult(result);
    }

    public void onCreate() {
        activityCallback.onCreate();
    }

    public void onStart() {
        activityCallback.onStart();
    }

    public void onResume() {
        activityCallback.onResume();
    }

    public void onPause() {
        activityCallback.onPause();
    }

    public void onStop() {
        activityCallback.onStop();
    }

    public void onRestart() {
        activityCallback.onRestart();
    }

    public void onNewIntent(Intent intent) {
        activityCallback.onNewIntent(intent);
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        activityCallback.onBackPressed();
    }
}
