/*
 * Stand-in for the Unity engine's message entry, which is not rebuilt here: it only logs each
 * message that reaches the game, under the tag UnityPlayer, as "object.method: message".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("UnityPlayer", object + "." + method + ": " + message);
    }
}
