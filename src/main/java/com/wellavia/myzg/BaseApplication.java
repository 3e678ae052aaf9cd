package com.wellavia.myzg;

import com.bridevan.sdk.FDApplication;

import lyn.com.sdklib.DexUtil;

public class BaseApplication extends FDApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onTerminate() {
        // onTerminate is only called in emulated processes, so this shutdown is not guaranteed. The
        // manager is null when the SDK core was never loaded, as when permissions were refused.
        if (DexUtil.getSdkManagerInstance() != null) {
            DexUtil.getSdkManagerInstance().shutdownPool();
        }
        super.onTerminate();
    }

}
