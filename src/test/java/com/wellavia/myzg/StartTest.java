/*
 * Covers three ways a start can go. With permissions allowed, the app reports, loads the core,
 * tells Unity once and starts BusiService. With them refused, it shows a prompt and loads nothing
 * until the player allows them in settings and comes back. With no core in the assets, it reports
 * the failure and still starts the service.
 */
package com.wellavia.myzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import lyn.com.sdklib.DexUtil;
import lyn.com.sdklib.service.BusiService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Apps.newProcess();
    }

    /** Starts with permissions allowed and waits until a local report server hears the cause. */
    private static MainActivity startUntilReported(String cause) throws Exception {
        // The server closes when this returns, so reports sent later go unheard; only the awaited
        // cause is sure to have arrived.
        try (LocalServer server = new LocalServer(200, "ok")) {
            Apps.applicationInfo().metaData.putString("CH_ReportBaseUrl", server.url("/report?"));
            MainActivity activity = Apps.start(true);
            Apps.await(() -> server.requests.stream().anyMatch(r -> SdkCoreTest.query(r).get("cause").equals(cause)));
            return activity;
        }
    }

    @Test
    public void allowedStartReportsLoadsTheCoreAndTellsUnity() throws Exception {
        MainActivity activity = startUntilReported("授权通过，开始初始化");

        // Exactly one Unity message: the cmd -99999 notice that authorisation is complete.
        assertEquals(Collections.singletonList("WaitSDK.OnSDKInited: {\"cmd\":-99999,\"data\":\"Authorized completion\"}"), Apps.unity());
        String deviceNo = activity.getSharedPreferences("myzg_data", Context.MODE_PRIVATE).getString("DeviceNo", "");
        // The device number saved at start must be 32 lower-case hex digits.
        assertTrue(deviceNo, deviceNo.matches("[0-9a-f]{32}"));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BusiService.class.getName(), service.getComponent().getClassName());
        assertEquals("lyn.com.sdklib.notify.action.restart.service", service.getAction());
    }

    @Test
    public void refusedStartPromptsAndStartsOnlyOnceAllowedInSettings() {
        // Started with the permissions refused, so a prompt appears instead of loading.
        MainActivity activity = Apps.start(false);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("授权提示", shadowOf(prompt).getTitle().toString());
        assertNull(DexUtil.getSdkManagerInstance());
        assertTrue(Apps.unity().isEmpty());

        // The prompt's negative button opens this app's details page in system settings.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Apps.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // After both permissions are granted, onResume is called by hand, as on coming back from
        // settings. The core loads then, and Unity gets exactly one message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        activity.onResume();
        Apps.idle();
        assertNotNull(DexUtil.getSdkManagerInstance());
        assertEquals(1, Apps.unity().size());
    }

    /** A package whose assets lack the SDK core. */
    public static class NoCoreApp extends Application {
        @Override
        public AssetManager getAssets() {
            // Returns the system assets, which do not hold the app's files, so the core cannot be
            // found.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    @Config(application = NoCoreApp.class)
    public void startWithoutTheCoreReportsItAndStillStartsTheService() throws Exception {
        MainActivity activity = startUntilReported("SDK初始化失败");
        assertNull(DexUtil.getSdkManagerInstance());
        assertTrue(Apps.unity().isEmpty());
        assertEquals(BusiService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
