/*
 * Stand-in for the device: under Robolectric it starts the app from its manifest's launcher
 * activity as a user would, on a device with an Android id, presses "allow" for the two permissions
 * the app asks for, and plays Unity's part: with -Dunity=FILE it sends each line of FILE, one JSON
 * command as Unity sends it, to U3D.U3dToSdk after the start. It prints what reached the Unity
 * stand-in and the channel's answers (the FDSDK log). Run it with the README's start command.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lyn.game.communication.U3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b27d846");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String commands = System.getProperty("unity");
        if (commands != null) {
            for (String command : Files.readAllLines(Paths.get(commands), StandardCharsets.UTF_8)) {
                U3D.U3dToSdk(command);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        System.out.println("Started " + launcher.getName() + "; Unity got:");
        print("UnityPlayer");
        System.out.println("The channel answered:");
        print("FDSDK");
    }

    private static void print(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            System.out.println("  " + item.msg);
        }
    }
}
