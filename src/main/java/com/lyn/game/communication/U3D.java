package com.lyn.game.communication;

import lyn.com.sdklib.NotifyInterface;

/**
 * Unity's entry into the SDK: its commands go on to the SDK core's NotifyInterface, which DexUtil
 * sets when it loads the core.
 */
public class U3D {

    public static NotifyInterface ni;

    public static void U3dToSdk(String json) {
        ni.U3dToSdk(json);
    }
}
