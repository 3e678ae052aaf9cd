package com.wellavia.myzg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bridevan.sdk.FDSDK;
import com.bridevan.sdk.GuoPanSDK;
import com.flamingo.sdk.access.GPApiFactory;
import com.lyn.game.communication.U3D;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lyn.com.sdklib.BaseActivity;
import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.Report;
import lyn.com.sdklib.SDCard;

/**
 * Starts the app as a user would, and clears what the app keeps for the life of its process, since
 * Robolectric runs the tests in one process.
 */
public final class Apps {

    public static void newProcess() throws Exception {
        set(DexUtil.class, "sdkManager", null);
        set(DexUtil.class, "isLoad", false);
        set(BaseActivity.class, "deviceNoIsSuccess", false);
        set(Report.class, "isGetValue", false);
        set(Report.class, "report", false);
        set(SDCard.class, "context", null);
        set(FDSDK.class, "instance", null);
        set(GuoPanSDK.class, "instance", null);
        U3D.ni = null;
        GPApiFactory.setPayAnswer(false);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The installed package's application info with the manifest's meta-data, which a test may change. */
    public static ApplicationInfo applicationInfo() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    /** Starts MainActivity on a device with an Android id; allow answers the permission request. */
    public static MainActivity start(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b27d846");
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!allow) {
            int denied = PackageManager.PERMISSION_DENIED;
            activity.onRequestPermissionsResult(0, permissions, new int[]{denied, denied});
        }
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** The messages that reached Unity, as "object.method: message". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
