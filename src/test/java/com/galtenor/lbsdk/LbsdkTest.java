package com.galtenor.lbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.AndroidRuntimeException;

import com.galtenor.kxqp.platform.CallProvider;
import com.galtenor.lbsdk.hook.ActivityThreadHelper;
import com.galtenor.lbsdk.util.ProcessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LbsdkTest {

    private static final String ACTION = "com.galtenor.open.action.updateInfo";
    private static final String AUTHORITY = "com.galtenor.kxqp.platform.call";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();

    @Test
    public void updateQueryGetsThePlatformsAnswerOnce() {
        SharedPreferences gameInfo = app.getSharedPreferences("excl_lb_gameInfo", 0);
        gameInfo.edit().putInt("queryUpdateResult", 1).commit();
        LebianSdk.queryUpdate(app, results::add);

        app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName()).putExtra("result", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LebianSdk.QUERY_TIMEOUT * 2));

        assertEquals(List.of(0), results);
        assertFalse(gameInfo.contains("queryUpdateResult"));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ACTION)).isEmpty());
    }

    @Test
    public void updateQueryWithNoAnswerTimesOut() {
        LebianSdk.queryUpdate(app, results::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LebianSdk.QUERY_TIMEOUT - 1));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(2), results);
    }

    @Test
    public void serviceCallIsAnsweredThroughTheProvider() throws Exception {
        Robolectric.setupContentProvider(CallProvider.class, AUTHORITY);
        ServiceCaller caller = new ServiceCaller(app, AUTHORITY, null);
        Bundle params = new Bundle();
        params.putInt("versionCode", 1000);

        Bundle answer = caller.call("queryUpdate", app.getPackageName(), params);
        assertEquals("queryUpdate", answer.getString("command"));
        assertEquals(app.getPackageName(), answer.getString("key"));
        assertEquals(1000, answer.getInt("versionCode"));

        Field client = ServiceCaller.class.getDeclaredField("providerClient");
        client.setAccessible(true);
        ContentProviderClient held = (ContentProviderClient) client.get(caller);
        caller.release();
        assertTrue(shadowOf(held).isReleased());
    }

    @Test
    public void callWithNoProviderOrBindableServiceIsNotSupported() {
        ServiceCaller unknown = new ServiceCaller(app, "no.such.authority", null);
        assertEquals("Call is not supported !!",
                assertThrows(AndroidRuntimeException.class, () -> unknown.call("queryUpdate", null, null)).getMessage());

        // A service in another process needs LoadedApk$ServiceDispatcher(ServiceConnection, Context,
        // Handler, int), which this framework does not have: binding fails and the call is refused.
        assertNull(ActivityThreadHelper.PackageInfoRef.ServiceDispatcherRef.serviceDispatcherClass);
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = "com.galtenor.kxqp.platform.CallService";
        service.processName = app.getPackageName() + ":platform";
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new ComponentName(app, service.name), new android.content.IntentFilter("com.galtenor.kxqp.platform.CALL_ACTION"));
        ServiceCaller remote = new ServiceCaller(app, null, service.name);
        assertThrows(AndroidRuntimeException.class, () -> remote.call("queryUpdate", null, null));
    }

    @Test
    public void processInfoComesThroughTheMirrors() throws Exception {
        assertNotNull(ActivityThreadHelper.getApplicationThread());
        assertEquals(app.getPackageName(), ActivityThreadHelper.getProcessName());
        assertEquals(app.getPackageName(), ProcessUtil.getProcessName(app, Process.myPid()));

        Object bound = ActivityThreadHelper.boundApplication.get(ActivityThreadHelper.getActivityThread());
        List<ProviderInfo> providers = new ArrayList<>();
        for (String authority : new String[]{app.getPackageName() + ":sync", app.getPackageName() + ".files"}) {
            ProviderInfo provider = new ProviderInfo();
            provider.authority = authority;
            providers.add(provider);
        }
        Field field = bound.getClass().getDeclaredField("providers");
        field.setAccessible(true);
        field.set(bound, providers);
        ProcessUtil.removeOwnProviders(app);
        assertEquals(1, providers.size());
        assertEquals(app.getPackageName() + ".files", providers.get(0).authority);

        assertFalse(ProcessUtil.isVirtualMachine());
        System.setProperty("lb.vm.version", "1");
        try {
            assertTrue(ProcessUtil.isVirtualMachine());
        } finally {
            System.clearProperty("lb.vm.version");
        }
    }
}
