/*
 * Exercises Update's hot-update file work against a fake package. setUp writes a zip holding
 * classes.dex and two game files under assets/bin/Data, and points the app's sourceDir at it. It
 * also supplies a context whose code path ends in com.hg.myzg-1.apk. Unpacking copies the game
 * files into com.hg.myzg-1 in the external "apk" files folder, packing zips them back into
 * com.hg.myzg-1.apk beside that folder, and the callback records each file and the finish.
 */
package lyn.com.sdklib.hotUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Hot update on a device whose package lies at /data/app/com.hg.myzg-1.apk. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApplicationInfo info;
    private Context device;
    private File copyDir;
    /**
     * What the callback saw, in order: "name:size" for each file, then "finish".
     */
    private final List<String> done = new ArrayList<>();
    private final CallBack callBack = new CallBack() {
        @Override
        public void doing(FileAttribute attribute) {
            done.add(attribute.name + ":" + attribute.size);
        }

        @Override
        public void finish() {
            done.add("finish");
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = tmp.newFile("com.hg.myzg-1.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Each entry holds its own name as bytes, so its size is the name's length: 21 for
            // a.bin and 25 for sub/b.bin.
            for (String name : new String[]{"classes.dex", "assets/bin/Data/a.bin", "assets/bin/Data/sub/b.bin"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        // Changing the package manager's own ApplicationInfo makes code that reads the app's info
        // see the fake package.
        info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.sourceDir = apk.getPath();
        device = new ContextWrapper(app) {
            @Override
            public String getPackageCodePath() {
                return "/data/app/com.hg.myzg-1.apk";
            }
        };
        copyDir = app.getExternalFilesDir("apk");
    }

    @Test
    public void unpackThenPackTheGameData() throws Exception {
        Update.unPackApk(device, callBack);
        // Only entries under assets/bin/Data are reported, in zip order; classes.dex is neither
        // reported nor extracted.
        assertEquals(List.of("assets/bin/Data/a.bin:21", "assets/bin/Data/sub/b.bin:25", "finish"), done);
        assertTrue(new File(copyDir, "com.hg.myzg-1/assets/bin/Data/sub/b.bin").isFile());
        assertFalse(new File(copyDir, "com.hg.myzg-1/classes.dex").exists());

        done.clear();
        Update.packApk(device, callBack);
        assertTrue(done.contains("finish"));
        List<String> names = new ArrayList<>();
        try (ZipFile packed = new ZipFile(new File(copyDir, "com.hg.myzg-1.apk"))) {
            packed.stream().forEach(entry -> names.add(entry.getName()));
        }
        // Sorted so the check does not depend on the order in which packing writes entries.
        Collections.sort(names);
        assertEquals(List.of("assets/bin/Data/a.bin", "assets/bin/Data/sub/b.bin"), names);

        done.clear();
        // When the unpacked folder already exists, unpack returns without any callback, not even
        // finish.
        Update.unPackApk(device, callBack);
        assertTrue("an unpacked copy is not unpacked again", done.isEmpty());
    }

    @Test
    public void failedPackOrUnpackLeavesNothingBehind() throws Exception {
        Update.packApk(device, callBack);
        assertFalse("nothing is unpacked to pack", new File(copyDir, "com.hg.myzg-1.apk").exists());

        byte[] apk = Files.readAllBytes(Paths.get(info.sourceDir));
        String last = "assets/bin/Data/sub/b.bin";
        // indexOf finds the name first in b.bin's local header, so the byte just after it begins
        // that entry's compressed data.
        apk[new String(apk, StandardCharsets.ISO_8859_1).indexOf(last) + last.length()] = (byte) 0xff; // a block of no valid type
        Files.write(Paths.get(info.sourceDir), apk);
        Update.unPackApk(device, callBack);
        // a.bin was extracted and reported before b.bin failed, yet no finish follows and the
        // whole folder is removed.
        assertEquals(List.of("assets/bin/Data/a.bin:21"), done);
        assertFalse(new File(copyDir, "com.hg.myzg-1").exists());
    }

    @Test
    public void unpackWithNoPackageDoesNothing() {
        // A package file that does not exist yields no callback at all.
        info.sourceDir = new File(tmp.getRoot(), "missing.apk").getPath();
        Update.unPackApk(device, callBack);
        assertTrue(done.isEmpty());
    }

    @Test
    public void copyUseAndClearOldPackage() throws Exception {
        Update.copyApk(device);
        assertEquals(new File(info.sourceDir).length(), new File(copyDir, "com.hg.myzg-1.apk").length());

        // With the new-package flag off, the path comes back unchanged; with it on, only the file
        // name is kept, placed under the external apk folder. The flag is static, so it is turned
        // off again for later tests.
        assertEquals("/data/app/x.apk", Update.getAppPath(device, "/data/app/x.apk"));
        Update.setNewApkStartState(true);
        assertEquals(device.getExternalFilesDir("apk") + "/x.apk", Update.getAppPath(device, "/data/app/x.apk"));
        Update.setNewApkStartState(false);

        // Other versions beside the source package, both the folder and the .apk, are deleted
        // along with their contents, while the current package stays.
        File old = tmp.newFolder("com.hg.myzg-2");
        File oldApk = tmp.newFile("com.hg.myzg-2.apk");
        assertTrue(new File(old, "x.bin").createNewFile());
        Update.clearOldFile(device);
        assertFalse(oldApk.exists());
        assertFalse(new File(old, "x.bin").exists());
        assertTrue(new File(info.sourceDir).exists());
    }
}
