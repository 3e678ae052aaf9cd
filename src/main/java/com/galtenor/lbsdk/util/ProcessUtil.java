/*
 * Process-level helpers. One maps a pid to its process name by scanning ActivityManager's running
 * processes. One prunes entries from the bound application's provider list, reached through
 * ActivityThreadHelper. One decides isVirtualMachine from a system property and a class lookup.
 */
package com.galtenor.lbsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.galtenor.lbsdk.hook.ActivityThreadHelper;

import java.util.Iterator;
import java.util.List;

public class ProcessUtil {

    private final static String TAG = ProcessUtil.class.getSimpleName();

    /**
     * A linear scan that stops at the first matching pid; it returns null when no listed process
     * has that pid.
     */
    public static final String getProcessName(Context context, int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = list.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (pid == info.pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }

    public static void removeOwnProviders(Context context) {

        // Each step can yield null (no ActivityThread, no bound application, no list), and in that
        // case the method does nothing.
        Object activityThread = ActivityThreadHelper.getActivityThread();
        if (activityThread != null) {
            Object boundApplication =
                    ActivityThreadHelper.boundApplication.get(activityThread);
            if (boundApplication != null) {
                Object providers =
                        ActivityThreadHelper.AppBindDataRef.providers
                                .get(boundApplication);
                if (providers instanceof List) {
                    List list = (List) providers;
                    Iterator i = list.iterator();
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // walking the list.
                    while (i.hasNext()) {
                        ProviderInfo info = (ProviderInfo) i.next();
                        // Only authorities prefixed by the package name plus a colon match: for
                        // package a.b, a.b:remote is removed while a.b.files and a.b stay.
                        if (info.authority.startsWith(context
                                .getPackageName() + ":")) {
                            i.remove();
                        }
                    }
                }
            }
        }

    }

    /**
     * 是否是虚拟机
     * */
    public static boolean isVirtualMachine() {
        String verStr = System.getProperty("lb.vm.version");
        // A missing property gives -1. A value such as "2" gives 2 and returns true, while "0" or
        // a negative value falls through to the class check. A non-numeric value makes parseInt
        // throw here, outside the try.
        int version = verStr != null ? Integer.parseInt(verStr) : -1;
        if (version > 0) {
            return true;
        } else {
            try {
                // Any Exception from the lookup, such as ClassNotFoundException, is swallowed and
                // the method returns false.
                Class<?> proxyClass =
                        Class.forName("com.galtenor.kxqp.platform.gameplugin.ApplicationProxy");
                if (proxyClass != null) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

}
