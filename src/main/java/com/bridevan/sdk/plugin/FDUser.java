package com.bridevan.sdk.plugin;

import com.bridevan.sdk.GuoPanSDK;
import com.bridevan.sdk.UserExtraData;

import java.lang.reflect.Method;

/**
 * The channel's user functions: sign-in, sign-out, exit and role data.
 */
public class FDUser {

    private static FDUser instance;

    private FDUser() {
    }

    public static FDUser getInstance() {
        if (instance == null) {
            instance = new FDUser();
        }
        return instance;
    }

    public void login() {
        GuoPanSDK.getInstance().login();
    }

    public void logout() {
        GuoPanSDK.getInstance().logout();
    }

    public void exit() {
        GuoPanSDK.getInstance().exit();
    }

    public void submitExtraData(UserExtraData extraData) {
        GuoPanSDK.getInstance().submitExtraData(extraData);
    }

    /**
     * A function is supported when the channel adapter has a public method of that name.
     */
    public boolean isSupport(String method) {
        for (Method m : GuoPanSDK.class.getMethods()) {
            if (m.getName().equals(method)) {
                return true;
            }
        }
        return false;
    }
}
