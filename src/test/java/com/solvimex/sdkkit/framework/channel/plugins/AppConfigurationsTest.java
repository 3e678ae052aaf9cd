/*
 * Runs AppConfigurations against a LocalServer on this machine. It checks the request path, a
 * reserve dialog whose button opens a page, a reserve notification, and failures. Each test learns
 * what the game was told from "PlatformBaseWrapper" log lines.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.wellavia.myzg.Apps;
import com.wellavia.myzg.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The game config fetched from a config server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigurationsTest {

    /**
     * A plain activity shared by the tests that hosts the dialogs, notifications and started
     * intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each "PlatformBaseWrapper" log message is one callback to the game, such as
     * "gameConfigCallback true".
     */
    private static List<String> gameConfig() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlatformBaseWrapper")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Builds a successful reply. For example, config("reserveNotify", X) gives
     * {"info":{"result":0},"data":{"reserveNotify":X}}.
     */
    private static String config(String kind, String reserve) {
        return "{\"info\":{\"result\":0},\"data\":{\"" + kind + "\":" + reserve + "}}";
    }

    /** Fetches the config that the server answers and waits until the game is told or a prompt shows. */
    private LocalServer fetch(int status, String answer) throws Exception {
        LocalServer server = new LocalServer(status, answer);
        // Points the config URL base at the local server; requests then start with /config/, such
        // as /config/1.
        Urls.HOST = server.url("/config/");
        // Cleared so gameConfig only sees logs from this fetch.
        ShadowLog.clear();
        AppConfigurations.getInstance(activity);
        Apps.await(() -> !gameConfig().isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server is closed but returned, so its recorded requests can still be checked.
        server.close();
        return server;
    }

    @Test
    public void reserveDialogShowsTheMessagesAndItsActionOpensThePage() throws Exception {
        LocalServer server = fetch(200, config("reserveDialog",
                "{\"status\":1,\"reserveConstanier\":\"预约&&新服开启&&速来\",\"openUrl\":\"http://127.0.0.1/r\",\"isContinue\":1}"));
        assertTrue(server.requests.get(0).startsWith("/config/1"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("预约", shadowOf(dialog).getTitle().toString());
        assertEquals("新服开启\n速来", shadowOf(dialog).getMessage().toString());
        assertTrue(gameConfig().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apps.idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1/r", page.getDataString());
        assertEquals(List.of("gameConfigCallback true"), gameConfig());
    }

    @Test
    public void reserveNotifyPostsANotificationAndTheServerDecidesWhetherToGoOn() throws Exception {
        fetch(200, config("reserveNotify", "{\"status\":1,\"reserveConstanier\":\"新服&&预约提醒&&明日开服\",\"isContinue\":0}"));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("新服", notification.tickerText.toString());
        assertEquals("预约提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明日开服", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of("gameConfigCallback false"), gameConfig());
    }

    /**
     * A 500 status, a non-zero info.result, and a notification text with only two parts each
     * report true, letting the game continue.
     */
    @Test
    public void failuresLetTheGameGoOn() throws Exception {
        fetch(500, "");
        assertEquals(List.of("gameConfigCallback true"), gameConfig());
        fetch(200, "{\"info\":{\"result\":1}}");
        assertEquals(List.of("gameConfigCallback true"), gameConfig());
        fetch(200, config("reserveNotify", "{\"status\":1,\"reserveConstanier\":\"新服&&预约提醒\",\"isContinue\":0}"));
        assertEquals(List.of("gameConfigCallback true"), gameConfig());
    }
}
