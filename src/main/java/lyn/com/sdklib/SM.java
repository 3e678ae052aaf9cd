package lyn.com.sdklib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDK manager that the SDK core provides; DexUtil loads it and holds the instance.
 */
public interface SM {

    void init(Context context, ApplicationInfo applicationInfo, boolean debug);

    void setReportState(boolean state);

    void setActivity(Activity activity);

    Activity getActivity();

    Context getContext();

    void report(String cause);

    /**
     * Sends a message to Unity: the last string is the message; before it may stand the method and
     * the game object that receive it.
     */
    void SdkToU3d(int code, String... messages);

    boolean isInitSuccess();

    void setChannInitState(boolean state);

    SdkInterface getSdkInterface();

    void shutdownPool();
}
