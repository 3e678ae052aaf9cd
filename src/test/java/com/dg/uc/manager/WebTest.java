/*
 * Drives WebActivity and WebActivity2 under Robolectric. The tests check the page URL built from
 * intent extras, back-key handling, JS alerts shown as toasts, and the file chooser dialog. Its
 * camera, gallery and cancel entries are followed through to what the page's ValueCallback
 * receives. A fake provider under the "media" authority resolves picked content Uris to a real PNG
 * copy. Images are compressed to fuiou_wmp/temp/compress.jpg on external storage.
 */
package com.dg.uc.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * A real PNG from the app's resources. It is copied wherever a picked or captured image file
     * is needed, so compression has actual pixels to work on.
     */
    private static final Path IMAGE = Paths.get("src/main/res/drawable/app_icon.png");

    /** The device's media store: it knows each image by the file path of the last one picked. */
    public static class Gallery extends ContentProvider {
        /**
         * The path returned for every query. A test sets it before the activity reads the picked
         * image.
         */
        static String path;

        /**
         * Answers every call, whatever the method, with a bundle holding a media Uri under
         * EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
            return scanned;
        }

        /**
         * Ignores the Uri and the selection. Every query yields one row whose DATA column is
         * Gallery.path, so any content Uri resolves to the same file.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the remaining overrides are inert stubs.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Filled by the page callback below. answered records that the page was called back at all and
     * handedBack what it got, so a null answer can be told apart from no answer.
     */
    private Uri[] handedBack;
    private boolean answered;
    private final ValueCallback<Uri[]> page = value -> {
        answered = true;
        handedBack = value;
    };

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /**
     * Takes the WebView as the first child of the first child of the content frame, so this relies
     * on the activity's view nesting.
     */
    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Builds the activity with the given extras and runs it through create, start and resume via
     * setup().
     */
    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Opens a Type 2 page, asks its WebChromeClient for a file chooser, and clicks the given
     * dialog entry. The tests use 0 for the camera, 1 for the gallery and 2 for cancel. Idling the
     * looper then runs whatever the click posted.
     */
    private <T extends Activity> T pickFrom(Class<T> type, int item) {
        T activity = open(type, new Intent().putExtra("Type", 2).putExtra("BaseURL", "http://127.0.0.1/u"));
        WebView web = webView(activity);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The four extras are appended as a query string in the order SvrRoleId, RoleId, SvrNo, Sign.
     * For example, 7, 9, s1 and abc give the URL asserted below.
     */
    @Test
    public void pageUrlIsBuiltFromTheExtrasAndBackWalksItsHistory() {
        WebActivity activity = open(WebActivity.class, new Intent().putExtra("Type", 1).putExtra("BaseURL", "http://127.0.0.1/pay")
                .putExtra("SvrRoleId", 7L).putExtra("RoleId", 9L).putExtra("SvrNo", "s1").putExtra("Sign", "abc"));
        WebView web = webView(activity);
        assertEquals("http://127.0.0.1/pay?SvrRoleId=7&RoleId=9&SvrNo=s1&Sign=abc", shadowOf(web).getLastLoadedUrl());

        // A non-back key must leave the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        // With history available, back steps the WebView back once and is consumed. Without
        // history, back finishes the activity.
        shadowOf(web).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // WebActivity2 sends the UserId extra as the SvrRoleId query parameter: 42 yields
        // ?SvrRoleId=42.
        WebActivity2 second = open(WebActivity2.class, new Intent().putExtra("Type", 2).putExtra("BaseURL", "http://127.0.0.1/u")
                .putExtra("UserId", 42L));
        assertEquals("http://127.0.0.1/u?SvrRoleId=42", shadowOf(webView(second)).getLastLoadedUrl());
        second.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(second.isFinishing());

        // The JsResult listener records whether the alert was confirmed. The client must confirm
        // it and show the alert text as a toast.
        boolean[] confirmed = {false};
        shadowOf(webView(second)).getWebChromeClient().onJsAlert(webView(second), "http://127.0.0.1/u", "已保存",
                new JsResult(alert -> confirmed[0] = alert.getResult()));
        assertTrue(confirmed[0]);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gallery path: item 1 starts a chooser intent. The returned content Uri is resolved through
     * Gallery to the copied PNG, and the page receives the Uri of compress.jpg.
     */
    @Test
    public void chosenImageIsCompressedAndHandedToThePage() throws Exception {
        File picked = File.createTempFile("picked", ".png");
        Files.copy(IMAGE, picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Gallery.path = picked.getPath();

        for (Class<? extends Activity> type : new Class[]{WebActivity.class, WebActivity2.class}) {
            handedBack = null;
            // Deleted first, so the length check below proves this run wrote the file.
            File compressed = new File(Environment.getExternalStorageDirectory(), "fuiou_wmp/temp/compress.jpg");
            compressed.delete();
            Activity activity = pickFrom(type, 1);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

            assertArrayEquals(new Uri[]{Uri.fromFile(compressed)}, handedBack);
            assertTrue(compressed.length() > 0);
        }
    }

    /**
     * Camera path: imagePaths is the file the activity asked the camera to write, and the test
     * plays the camera by copying the PNG there. The page receives that original file's Uri, while
     * compress.jpg is still written.
     */
    @Test
    public void photoIsCompressedAndItsUriHandedToThePage() throws Exception {
        WebActivity activity = pickFrom(WebActivity.class, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.copy(IMAGE, Paths.get(activity.imagePaths), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        assertArrayEquals(new Uri[]{Uri.fromFile(new File(activity.imagePaths))}, handedBack);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "fuiou_wmp/temp/compress.jpg").length() > 0);
    }

    /**
     * Covers three ways of getting no file: the cancel entry, a cancelled camera, and the
     * single-Uri openFileChooser variant. With no storage card, the chooser only shows a toast.
     */
    @Test
    public void cancelHandsBackNothingAndNoCardOnlyPrompts() throws Exception {
        for (Class<? extends Activity> type : new Class[]{WebActivity.class, WebActivity2.class}) {
            answered = false;
            pickFrom(type, 2);
            assertTrue(answered);
            assertNull(handedBack);

            answered = false;
            // Preset to a non-null empty array, so the assertion proves the cancel really handed
            // back null.
            handedBack = new Uri[0];
            Activity activity = pickFrom(type, 0);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertTrue(answered);
            assertNull(handedBack);

            WebChromeClient client = shadowOf(webView(activity)).getWebChromeClient();
            // Looked up by name on the client's runtime class and made accessible, since that
            // class may not be public. The lambda counts a null Uri as the expected answer.
            Method older = client.getClass().getMethod("openFileChooser", ValueCallback.class);
            older.setAccessible(true);
            answered = false;
            older.invoke(client, (ValueCallback<Uri>) uri -> answered = uri == null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertTrue(type.getSimpleName(), answered);
        }

        // With storage removed, the chooser must show the prompt toast, open no new dialog (the
        // latest dialog stays the same) and never call the page back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        answered = false;
        WebActivity activity = open(WebActivity.class, new Intent().putExtra("Type", 2).putExtra("BaseURL", "http://127.0.0.1/u"));
        WebView web = webView(activity);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        assertEquals("请插入手机存储卡再使用本功能", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(answered);
    }
}
