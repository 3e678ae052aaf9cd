package com.galtenor.lbsdk.ipc.reflect.hook;

import android.content.Intent;
import android.os.UserHandle;

import com.galtenor.lbsdk.reflect.RefClass;
import com.galtenor.lbsdk.reflect.RefMethod;

import java.lang.reflect.Method;

/**
 * Reflection mirror of android.app.IActivityManager.
 */
public class ActivityManagerRef {

    public static Class<?> TYPE;

    public static RefMethod<Boolean> unbindService;

    static {
        TYPE = RefClass.load(ActivityManagerRef.class, "android.app.IActivityManager");
    }

    /**
     * Calls IActivityManager.bindService(caller, token, service, resolvedType, connection, flags,
     * callingPackage, userId) for the current user; flags are widened where the framework takes a
     * long. Returns null when the framework has no such method.
     */
    public static Integer bindService(Object am, Object caller, Object token, Intent service, String resolvedType,
                                      Object connection, int flags, String callingPackage) throws Exception {
        for (Method method : TYPE.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals("bindService") && params.length == 8) {
                Object flagArg = params[5] == long.class ? (Object) (long) flags : (Object) flags;
                return (Integer) method.invoke(am, caller, token, service, resolvedType, connection, flagArg,
                        callingPackage, UserHandle.myUserId());
            }
        }
        return null;
    }
}
