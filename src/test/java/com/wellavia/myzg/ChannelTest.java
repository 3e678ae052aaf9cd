package com.wellavia.myzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.bridevan.sdk.ActivityCallbackAdapter;
import com.bridevan.sdk.FDSDK;
import com.flamingo.sdk.access.GPApiFactory;
import com.lyn.game.communication.U3D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import lyn.com.sdklib.DexUtil;

/** The channel's jobs, run from Unity's commands as the game sends them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Role data as cmd 4. The upload test expects its Level, GRoleID, RoleName, ServerNo and
     * ServerName back in that order, as "12;r1;Tom;7;S7".
     */
    private static final String ROLE = "{\"cmd\":4,\"data\":{\"ServerNo\":\"7\",\"ServerName\":\"S7\",\"RoleName\":\"Tom\","
            + "\"GRoleID\":\"r1\",\"Level\":\"12\",\"VIP\":\"3\",\"GroupID\":\"g1\",\"PUserID\":\"1001\",\"UserName\":\"Tom\"}}";
    private static final String PAY = "{\"cmd\":3,\"data\":{\"PayMoney\":\"6\",\"ProductID\":\"p1\",\"ProductName\":\"Gems\","
            + "\"CbUrl\":\"http://127.0.0.1/cb\"}}";

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Apps.newProcess();
        activity = Apps.start(true);
    }

    /**
     * Messages logged under the FDSDK tag, in the order they were logged; the tests look for the
     * channel's answers here by exact text.
     */
    private List<String> fdsdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FDSDK")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Reads the newest Unity message, which must be a SdkToU3d call, and splits its data string on
     * commas. The greedy regex keeps everything between "data":" and the closing "}, so
     * ..."data":"a,b,c"} gives [a, b, c]; if the regex does not match, the whole message is split
     * instead. split drops trailing empty fields, so an empty last field shortens the array.
     */
    private String[] lastLoginLine() {
        List<String> unity = Apps.unity();
        String last = unity.get(unity.size() - 1);
        assertTrue(last, last.startsWith("SdkManager.SdkToU3d: "));
        return last.replaceAll(".*\"data\":\"(.*)\"}$", "$1").split(",");
    }

    @Test
    public void channelInitMarksTheCoreInitialised() {
        assertTrue(fdsdkLog().contains("初始化成功"));
        assertTrue(DexUtil.getSdkManagerInstance().isInitSuccess());
    }

    @Test
    public void signInSendsTheLoginLineToUnity() {
        U3D.U3dToSdk("{\"cmd\":1}");
        Apps.idle();

        String[] line = lastLoginLine();
        assertEquals(6, line.length);
        // The login line must carry, as its second field, the device number stored under DeviceNo
        // in the myzg_data preferences.
        String deviceNo = activity.getSharedPreferences("myzg_data", Context.MODE_PRIVATE).getString("DeviceNo", null);
        assertEquals(deviceNo, line[1]);
        assertTrue(line[2].matches("\\d+"));
        assertEquals(line[2], line[3]);
        assertEquals("1001", line[4]);
        assertFalse(line[5].isEmpty());
    }

    @Test
    public void signOutAndSwitchAccountReachUnity() {
        U3D.U3dToSdk(ROLE);
        U3D.U3dToSdk("{\"cmd\":1}");
        String firstUin = lastLoginLine()[2];

        // cmd 2 is answered within the same call, with no idling, as cmd 13 carrying "1001,Tom".
        U3D.U3dToSdk("{\"cmd\":2}");
        assertEquals("SdkManager.OnSwitchUserResult: {\"cmd\":13,\"data\":\"1001,Tom\"}", Apps.unity().get(Apps.unity().size() - 1));

        int before = Apps.unity().size();
        GPApiFactory.userCenterSwitchAccount();
        assertEquals(before + 1, Apps.unity().size());
        // Advancing the main looper's clock by two seconds lets delayed work run; after that, the
        // newest login line must carry the new uin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(firstUin, lastLoginLine()[2]);
    }

    @Test
    public void payIsUnpaidUnlessTheChannelAnswersPaid() {
        U3D.U3dToSdk(ROLE);
        U3D.U3dToSdk("{\"cmd\":1}");
        U3D.U3dToSdk(PAY);
        Apps.idle();
        assertTrue(fdsdkLog().contains("onResultsdk pay fail"));

        GPApiFactory.setPayAnswer(true);
        U3D.U3dToSdk(PAY);
        Apps.idle();
        assertTrue(fdsdkLog().contains("支付成功,商品:Gems"));
    }

    @Test
    public void payWithoutNetworkIsRefused() {
        U3D.U3dToSdk("{\"cmd\":1}");
        // Cutting the network after sign-in leaves login untouched; the pay that follows is then
        // refused with a network message.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        U3D.U3dToSdk(ROLE);
        U3D.U3dToSdk(PAY);
        Apps.idle();
        assertTrue(fdsdkLog().contains("onResultThe network now is unavailable"));
    }

    @Test
    public void roleDataIsUploadedOnEnterAndLevelUp() {
        final List<String> channelLog = new ArrayList<>();
        // Level.ALL and a collecting handler on the "infohg" logger capture every record it gets,
        // whatever its level.
        Logger logger = Logger.getLogger("infohg");
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                channelLog.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        U3D.U3dToSdk(ROLE);
        U3D.U3dToSdk(ROLE.replace("\"cmd\":4", "\"cmd\":5"));

        assertEquals(2, channelLog.stream().filter(m -> m.equals("上报的信息为:12;r1;Tom;7;S7")).count());
        assertEquals(2, channelLog.stream().filter(m -> m.equals("submitExtraData>>>>>result=0")).count());
    }

    @Test
    public void backAsksTheChannelToExit() {
        List<String> handedOn = new ArrayList<>();
        FDSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onBackPressed() {
                handedOn.add("back");
            }
        });
        // Sends volume up, then back, each as a down and an up event. Only one "back" may reach
        // the callback, so the volume key must not be handed on and one press must count once.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(List.of("back"), handedOn);

        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Apps.idle();
        assertFalse(activity.isFinishing());
    }
}
