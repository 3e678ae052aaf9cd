package com.solvimex.sdkkit.framework.mw.wrapper;

import android.util.Log;

/**
 * The platform's side of the game config check: AppConfigurations tells it, by reflection, whether
 * the game may go on.
 */
public class PlatformBaseWrapper {

    private static final PlatformBaseWrapper INSTANCE = new PlatformBaseWrapper();

    public static PlatformBaseWrapper getInstance() {
        return INSTANCE;
    }

    public void gameConfigCallback(Boolean isContinue) {
        Log.i("PlatformBaseWrapper", "gameConfigCallback " + isContinue);
    }
}
