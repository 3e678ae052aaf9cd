package com.galtenor.lbsdk.ipc.reflect.hook;

import com.galtenor.lbsdk.reflect.RefClass;
import com.galtenor.lbsdk.reflect.RefStaticMethod;

/**
 * Reflection mirror of android.app.ActivityManagerNative.
 */
public class ActivityManagerNativeRef {

    public static Class<?> TYPE;

    /**
     * Bound by the field's own name, since it carries no annotation.
     */
    public static RefStaticMethod<Object> getDefault;

    static {
        // On a system without this class, load returns null before binding anything, so TYPE is
        // null and getDefault stays null.
        TYPE = RefClass.load(ActivityManagerNativeRef.class, "android.app.ActivityManagerNative");
    }
}
