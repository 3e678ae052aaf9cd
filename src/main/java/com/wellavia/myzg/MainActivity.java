/*
 * Hosts FDSDK inside the game activity. onCreate registers a listener, then calls init and
 * onCreate on FDSDK and may switch the screen to landscape. Lifecycle callbacks, new intents,
 * activity results and Back presses are forwarded to FDSDK. Listener callbacks pass login and
 * logout data on to DexUtil and its SDK manager, which is fetched through
 * DexUtil.getSdkManagerInstance at each use rather than stored.
 */
package com.wellavia.myzg;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.bridevan.sdk.FDSDK;
import com.bridevan.sdk.IFDSDKListener;
import com.bridevan.sdk.InitResult;
import com.bridevan.sdk.PayResult;
import com.bridevan.sdk.verify.UToken;

import lyn.com.sdklib.BaseActivity;
import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.SDCard;

public class MainActivity extends BaseActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Called for every key event, down and up, of any key; only a press of Back goes to FDSDK.
        // The event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            FDSDK.getInstance().onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the other forwards, super runs first here, so FDSDK sees the result after the
        // activity has handled it.
        super.onActivityResult(requestCode, resultCode, data);
        FDSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before init and onCreate below, so it is already in place
        // when those run.
        FDSDK.getInstance().setSDKListener(new IFDSDKListener() {

            @Override
            public void onAuthResult(UToken result) {
                Log.d("Source", "onAuthResult" + result);
                // The numeric user ID is converted to a string; the name and token go to
                // DexUtil.login as given.
                DexUtil.login(String.valueOf(result.getUserID()), result.getUsername(), result.getToken());
            }

            @Override
            public void onInitResult(InitResult result) {
            }

            @Override
            public void onLoginResult(String result) {
                Log.d("FDSDK", "登录成功" + result);
            }

            @Override
            public void onLogout() {
                // Reads the stored ID and name and sends them as one comma-joined string, e.g. ID
                // 42 and name Ann become "42,Ann". If getString returns null, the text "null"
                // appears in that string.
                String userId = SDCard.getString("PUserID");
                String name = SDCard.getString("UserName");
                DexUtil.getSdkManagerInstance().SdkToU3d(13, "OnSwitchUserResult", userId + "," + name);
                Log.d("FDSDK", "个人中心退出帐号成功");
            }

            @Override
            public void onPayResult(PayResult result) {
                Log.d("FDSDK", "支付成功,商品:" + result.getProductName());
            }

            @Override
            public void onResult(final int code, final String msg) {
                // Codes are handled on the main thread. Only code 1 changes state, marking channel
                // init as done, and only once the SDK core is loaded (it is not while permissions
                // are being asked for); every other code is only logged.
                FDSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 1:
                                if (DexUtil.getSdkManagerInstance() == null) {
                                    break;
                                }
                                DexUtil.getSdkManagerInstance().report("渠道初化成功");
                                DexUtil.getSdkManagerInstance().setChannInitState(true);

                                Log.d("FDSDK", "初始化成功");
                                break;
                            case 2:
                                Log.d("FDSDK", "初始化失败");
                                break;
                            case 4:
                                Log.d("FDSDK", "登录成功");
                                break;
                            case 5:
                                Log.d("FDSDK", "登录失败");
                                break;
                            case 8:
                                Log.d("FDSDK", "注销成功");
                                break;
                            case 33:
                                Log.d("FDSDK", "退出成功");
                                break;
                            // Listed codes log fixed text and ignore msg; any other code, such as
                            // 3, logs msg.
                            default:
                                Log.d("FDSDK", "onResult" + msg);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onSwitchAccount() {
                Log.d("FDSDK", "切换账号成功");

            }

            @Override
            public void onSwitchAccount(String result) {
                Log.d("FDSDK", "切换账号并登录成功" + result);
            }
        });
        FDSDK.getInstance().init(this);
        FDSDK.getInstance().onCreate();
        // Only an exact "landscape" changes the orientation; any other value leaves the manifest
        // setting in force.
        if (FDSDK.getInstance().getOrientation().equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }



    }


    @Override
    protected void onDestroy() {
        // FDSDK is torn down before super.onDestroy, and the manager's pool is shut down last.
        FDSDK.getInstance().onDestroy();
        super.onDestroy();
        DexUtil.getSdkManagerInstance().shutdownPool();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Here and in the pause, restart, resume, start and stop callbacks below, FDSDK is
        // notified before the superclass runs.
        FDSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause() {
        FDSDK.getInstance().onPause();
        super.onPause();

    }


    @Override
    protected void onRestart() {
        FDSDK.getInstance().onRestart();
        super.onRestart();

    }


    @Override
    protected void onResume() {
        FDSDK.getInstance().onResume();
        super.onResume();
    }


    @Override
    protected void onStart() {
        FDSDK.getInstance().onStart();
        super.onStart();
    }


    @Override
    protected void onStop() {
        FDSDK.getInstance().onStop();
        super.onStop();
    }


}
