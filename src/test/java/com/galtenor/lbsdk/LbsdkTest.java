/*
 * Tests LebianSdk's update query, which waits for an updateInfo broadcast or a timeout, and
 * ServiceCaller. ServiceCaller answers commands through a content provider, or through a service
 * bound in another process. A shadow of ActivityManagerNative plays the system side of binding,
 * with a Binder that echoes the command. The process helpers are checked against Robolectric's
 * single process by editing the bound application's provider list.
 */
package com.galtenor.lbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LbsdkTest {

    /**
     * Broadcast action that carries the platform's answer to an update query in the int extra
     * "result".
     */
    private static final String ACTION = "com.galtenor.open.action.updateInfo";
    /**
     * Content provider authority through which ServiceCaller reaches the platform.
     */
    private static final String AUTHORITY = "com.galtenor.kxqp.platform.call";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values handed to the query callback, in arrival order.
     */
    private final List<Integer> results = new ArrayList<>();

    /**
     * A stale stored result (1) must be ignored. The broadcast's 0 is delivered once, even after
     * idling past twice the timeout. The stored key is removed and the receiver is unregistered.
     */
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

    /**
     * Without a broadcast, nothing arrives 1 ms before QUERY_TIMEOUT; at the timeout the callback
     * gets 2.
     */
    @Test
    public void updateQueryWithNoAnswerTimesOut() {
        LebianSdk.queryUpdate(app, results::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LebianSdk.QUERY_TIMEOUT - 1));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(2), results);
    }

    /**
     * CallProvider echoes the command, key and extras. The test then reads the private
     * providerClient field to check that release() releases it.
     */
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

    /**
     * With neither a provider for the authority nor a service name, call throws
     * AndroidRuntimeException with exactly this message.
     */
    @Test
    public void callWithNoProviderOrBindableServiceIsNotSupported() {
        ServiceCaller unknown = new ServiceCaller(app, "no.such.authority", null);
        assertEquals("Call is not supported !!",
                assertThrows(AndroidRuntimeException.class, () -> unknown.call("queryUpdate", null, null)).getMessage());
    }

    /**
     * The system's activity manager: it answers a bind by connecting the platform's service binder,
     * or no binder for any other service.
     */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class PlatformActivityManager {
        /**
         * The IServiceConnection given to bindService and the one given to unbindService, so a
         * test can check that the same connection was bound and then unbound.
         */
        static final List<Object> connections = new ArrayList<>();
        /**
         * Plays the platform service's binder. It checks the interface token and replies, with no
         * exception written, with a bundle whose "command" is the first string read after the
         * token.
         */
        static final Binder platform = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.galtenor.kxqp.platform.CALL_ACTION");
                Bundle answer = new Bundle();
                answer.putString("command", data.readString());
                reply.writeNoException();
                reply.writeBundle(answer);
                return true;
            }
        };

        @Implementation
        protected static IActivityManager getDefault() {
            // A dynamic proxy implements IActivityManager. For bindService, args[2] is the Intent
            // and args[4] the connection, which is connected synchronously; returning 1 reports
            // the bind as accepted. Other methods answer with the interface name.
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (am, method, args) -> {
                        switch (method.getName()) {
                            case "bindService":
                                connections.add(args[4]);
                                ComponentName name = ((Intent) args[2]).getComponent();
                                ((IServiceConnection) args[4]).connected(name, name.getClassName().endsWith(".CallService") ? platform : null, false);
                                return 1;
                            case "unbindService":
                                connections.add(args[0]);
                                return true;
                            default:
                                return "IActivityManager";
                        }
                    });
        }
    }

    /**
     * Registers a service in a ":platform" process of this package that answers the CALL_ACTION
     * intent. This makes ServiceCaller bind across processes instead of using a provider.
     */
    private String serviceInAnotherProcess(String name) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = name;
        service.processName = app.getPackageName() + ":platform";
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new ComponentName(app, service.name), new android.content.IntentFilter("com.galtenor.kxqp.platform.CALL_ACTION"));
        return name;
    }

    /**
     * With no authority, the call binds CallService and gets the echoed command, and release
     * unbinds. The two recorded connections must be the same object.
     */
    @Test
    @Config(shadows = PlatformActivityManager.class)
    public void serviceInAnotherProcessIsBoundCalledAndUnbound() {
        PlatformActivityManager.connections.clear();
        ServiceCaller remote = new ServiceCaller(app, null, serviceInAnotherProcess("com.galtenor.kxqp.platform.CallService"));
        assertEquals("queryUpdate", remote.call("queryUpdate", null, null).getString("command"));
        remote.release();
        assertEquals(2, PlatformActivityManager.connections.size());
        assertSame(PlatformActivityManager.connections.get(0), PlatformActivityManager.connections.get(1));
    }

    /**
     * NoBindService connects with a null binder, so call keeps waiting. The fake clock is advanced
     * by QUERY_TIMEOUT, after which the call must give up with AndroidRuntimeException.
     */
    @Test
    @Config(shadows = PlatformActivityManager.class)
    public void serviceThatNeverConnectsIsGivenUpAfterTheWait() throws Exception {
        ServiceCaller remote = new ServiceCaller(app, null, serviceInAnotherProcess("com.galtenor.kxqp.platform.NoBindService"));
        List<Throwable> thrown = new ArrayList<>();
        Thread caller = new Thread(() -> thrown.add(assertThrows(AndroidRuntimeException.class, () -> remote.call("queryUpdate", null, null))));
        // A daemon thread, so a caller stuck in the wait cannot keep the JVM alive after the join
        // times out.
        caller.setDaemon(true);
        caller.start();
        // Polls up to 500 times at 10 ms, about five seconds at most, until the call enters its
        // timed wait; only then is the clock advanced.
        for (int i = 0; i < 500 && caller.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(LebianSdk.QUERY_TIMEOUT));
        caller.interrupt(); // wakes the wait to read the advanced clock
        caller.join(5000);
        // Exactly one throwable confirms the call ended by throwing, rather than returning or
        // still waiting after the join.
        assertEquals(1, thrown.size());
    }

    @Test
    public void processInfoComesThroughTheMirrors() throws Exception {
        assertNotNull(ActivityThreadHelper.getApplicationThread());
        assertEquals(app.getPackageName(), ActivityThreadHelper.getProcessName());
        assertEquals(app.getPackageName(), ProcessUtil.getProcessName(app, Process.myPid()));

        // Replaces the bound application's provider list with two entries. removeOwnProviders then
        // drops the "package:sync" entry and keeps "package.files".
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

        // isVirtualMachine turns true once the system property lb.vm.version is set. The property
        // is cleared in finally so other tests see the default.
        assertFalse(ProcessUtil.isVirtualMachine());
        System.setProperty("lb.vm.version", "1");
        try {
            assertTrue(ProcessUtil.isVirtualMachine());
        } finally {
            System.clearProperty("lb.vm.version");
        }
    }
}
