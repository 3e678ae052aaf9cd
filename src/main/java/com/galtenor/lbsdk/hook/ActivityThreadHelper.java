/*
 * Gives reflective access to the process's android.app.ActivityThread and to some of its hidden
 * members and nested classes, through handles that RefClass.load binds from the annotations.
 * getActivityThread caches the instance. It first asks currentActivityThread and, only if that
 * yields null, falls back to createActivityThread, which posts a fetch to the main looper.
 * getApplicationThread and getProcessName invoke their handles on that cached instance. The nested
 * Ref classes expose fields of CreateServiceData and AppBindData, plus the ServiceDispatcher
 * constructor and getIServiceConnection.
 */
package com.galtenor.lbsdk.hook;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galtenor.lbsdk.reflect.RefClass;
import com.galtenor.lbsdk.reflect.RefConstructor;
import com.galtenor.lbsdk.reflect.RefField;
import com.galtenor.lbsdk.reflect.RefMethod;
import com.galtenor.lbsdk.reflect.RefStaticMethod;
import com.galtenor.lbsdk.reflect.ReflectField;
import com.galtenor.lbsdk.reflect.ReflectMethod;

import java.util.List;

/**
 * Reflection mirror of android.app.ActivityThread; the annotated fields are bound by RefClass.load.
 */
public class ActivityThreadHelper {

    public static Class activityThreadClass;
    /**
     * Shared by getActivityThread and createActivityThread; once it is non-null, every later call
     * returns it without another reflective lookup.
     */
    static Object cachedActivityThread;

    @ReflectMethod(name = "currentActivityThread", params = {})
    static RefStaticMethod<Object> currentActivityThreadMethod;

    @ReflectMethod(name = "getApplicationThread", params = {})
    public static RefMethod<Object> applicationThread;

    @ReflectMethod(name = "getProcessName", params = {})
    public static RefMethod<String> processName;

    @ReflectField(name = "mBoundApplication")
    public static RefField<Object> boundApplication;

    @ReflectField(name = "mH")
    public static RefField<Handler> handler;

    static {
        // Runs once, when the class is first used, so every handle above is bound before any
        // static method here executes.
        activityThreadClass = RefClass.load(ActivityThreadHelper.class,
                "android.app.ActivityThread");
        cachedActivityThread = null;
    }

    /**
     * Synchronized on the class so concurrent first calls do not both run the lookup. A null
     * result is not cached, so the next call retries both steps.
     */
    public static synchronized Object getActivityThread() {

        if (cachedActivityThread == null) {
            cachedActivityThread =
                    ActivityThreadHelper.currentActivityThreadMethod.call(null);
            // The fallback runs only when the static lookup yields null.
            if (cachedActivityThread == null) {
                cachedActivityThread = createActivityThread();
            }
        }
        return cachedActivityThread;
    }

    public static Object getApplicationThread() {
        // Resolves the instance through getActivityThread, so when the fallback path is taken the
        // first call may block for up to 300 ms off the main thread.
        return ActivityThreadHelper.applicationThread.call(getActivityThread(), null);
    }

    public static String getProcessName() {
        return ActivityThreadHelper.processName.call(getActivityThread(), null);
    }

    // Looks the ActivityThread up on the main thread; off the main thread waits up to 300 ms for it.
    private static Object createActivityThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        final Object lock = new Object();

        // The fetcher receives the same lock object that this thread waits on below.
        Runnable runnable = new ActivityThreadFetcher(lock);
        mainHandler.post(runnable);

        // On the main thread there is no wait: the posted runnable cannot run until this method
        // returns, so the result is whatever the field already holds.
        if (cachedActivityThread == null
                && Looper.getMainLooper() != Looper.myLooper()) {
            synchronized (lock) {
                try {
                    // Returns early if the lock is notified, or after 300 ms; an interrupt is
                    // swallowed and the field's current value is returned.
                    lock.wait(300);
                } catch (InterruptedException e) {
                }
            }
        }
        return cachedActivityThread;
    }

    public static class CreateServiceDataRef {

        public static Class createServiceDataClass;

        @ReflectField(name = "token")
        public static RefField<IBinder> tokenField;

        @ReflectField(name = "info")
        public static RefField<ServiceInfo> infoField;

        static {
            createServiceDataClass = RefClass.load(CreateServiceDataRef.class,
                    "android.app.ActivityThread$CreateServiceData");
        }

    }

    public static class PackageInfoRef {

        public static class ServiceDispatcherRef {

            public static Class serviceDispatcherClass;

            /**
             * The empty name and RefConstructor type target a ServiceDispatcher constructor taking
             * ServiceConnection, Context, Handler and int.
             */
            @ReflectMethod(name = "", params = {ServiceConnection.class, Context.class, Handler.class, int.class})
            public static RefConstructor<Object> connectMethod;

            @ReflectMethod(name = "getIServiceConnection", params = {})
            public static RefMethod<Object> iServiceConnection;

            static {
                serviceDispatcherClass = RefClass.load(ServiceDispatcherRef.class,
                        "android.app.ActivityThread$PackageInfo$ServiceDispatcher");
            }

        }

    }

    public static class AppBindDataRef {

        public static Class appBindDataClass;

        /**
         * A raw List handle; ProcessUtil.removeOwnProviders reads it and treats each element as a
         * ProviderInfo.
         */
        @ReflectField(name = "providers")
        public static RefField<List> providers;

        static {
            appBindDataClass = RefClass.load(AppBindDataRef.class,
                    "android.app.ActivityThread$AppBindData");
        }

    }
}
