/*
 * Stand-in for the SDK core's receiver of Unity's commands, which reaches the app only as a binary
 * and cannot be had. This replacement reads {"cmd":N,"data":...}, keeps the fields of an object
 * data in SDCard (where Source reads the role data) and calls the game's SdkInterface on the UI
 * thread: 0 init, 1 login, 2 logout, 3 pay, 4 enter game, 5 level up, 6 exit.
 */
package lyn.com.sdkcore;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.NotifyInterface;
import lyn.com.sdklib.SDCard;
import lyn.com.sdklib.SdkInterface;

public class U3dNotify implements NotifyInterface {

    @Override
    public void U3dToSdk(String json) {
        try {
            JSONObject command = new JSONObject(json);
            final int cmd = command.getInt("cmd");
            final Object data = command.opt("data");
            final SdkManager manager = (SdkManager) DexUtil.getSdkManagerInstance();
            final Map<String, String> fields = new HashMap<>();
            if (data instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) data).keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    fields.put(key, ((JSONObject) data).getString(key));
                    SDCard.putString(key, fields.get(key), manager.getContext(), manager.getDataFile());
                }
            }
            manager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatch(manager, cmd, String.valueOf(data), fields);
                }
            });
        } catch (JSONException e) {
            Log.e("U3dNotify", "bad command " + json, e);
        }
    }

    private void dispatch(SdkManager manager, int cmd, String data, Map<String, String> fields) {
        SdkInterface game = manager.getSdkInterface();
        String cbUrl = fields.get("CbUrl");
        switch (cmd) {
            case 0:
                game.initBefore();
                game.initAfter(fields, manager.getPool());
                break;
            case 1:
                game.loginBefore();
                break;
            case 2:
                game.logout();
                break;
            case 3:
                game.callPay(data);
                game.callPayBefore();
                game.callPayAfter(fields, cbUrl);
                break;
            case 4:
                game.enterGameAfter(fields, cbUrl);
                break;
            case 5:
                game.levelAfter(fields, cbUrl);
                break;
            case 6:
                game.exitApp();
                break;
            default:
                Log.w("U3dNotify", "unknown cmd " + cmd);
        }
    }
}
