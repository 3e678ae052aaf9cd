/*
 * Keeps one helper tied to the activity most recently passed in, and parses JSON text for channel
 * code.
 */
package com.solvimex.sdkkit.framework.channel.helper;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHelper {

    private static ChannelHelper instance;

    private final Activity activity;

    private ChannelHelper(Activity activity) {
        this.activity = activity;
    }

    public static ChannelHelper getInstance(Activity activity) {
        // Replaced whenever a different activity is passed, so the helper never holds an earlier
        // activity once a new one arrives. Calls with the same activity share the existing helper.
        if (instance == null || instance.activity != activity) {
            instance = new ChannelHelper(activity);
        }
        return instance;
    }

    /**
     * Returns null for text that is not a JSON object.
     */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
