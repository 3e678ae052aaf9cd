/*
 * Holds the reflection mirror of LoadedApk's nested ServiceDispatcher, which is bound when
 * ServiceDispatcherRef is first initialised.
 */
package com.galtenor.lbsdk.ipc.reflect.hook;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.galtenor.lbsdk.reflect.RefClass;
import com.galtenor.lbsdk.reflect.RefConstructor;
import com.galtenor.lbsdk.reflect.RefMethod;
import com.galtenor.lbsdk.reflect.ReflectMethod;

/**
 * Reflection mirror of android.app.LoadedApk.
 */
public class LoadedApkRef {

    public static class ServiceDispatcherRef {

        public static Class<?> TYPE;

        /**
         * A RefConstructor binds by its params alone, so this resolves the constructor taking
         * ServiceConnection, Context, Handler and long. If no constructor has exactly these
         * parameters, connectMethod stays null.
         */
        @ReflectMethod(name = "", params = {ServiceConnection.class, Context.class, Handler.class, long.class})
        public static RefConstructor<Object> connectMethod;

        /**
         * The field's name differs from the method's, so the annotation's name is looked up, with
         * no parameters.
         */
        @ReflectMethod(name = "getIServiceConnection", params = {})
        public static RefMethod<Object> iServiceConnection;

        static {
            // With the class absent, TYPE is null and neither field is bound.
            TYPE = RefClass.load(ServiceDispatcherRef.class, "android.app.LoadedApk$ServiceDispatcher");
        }
    }
}
