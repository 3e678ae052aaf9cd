/*
 * Mirrors the installed APK into an app-owned "apk" directory whose path copies the install path
 * with "/data/app" swapped out. It can copy the APK there whole, extract its assets/bin/Data
 * entries into a sibling directory named without ".apk", and zip that directory back into the APK
 * location, reporting each file through CallBack. clearOldFile deletes the file and directory at
 * the install path with "-1" and "-2" swapped. getAppPath redirects paths into the same directory
 * once setNewApkStartState(true) has been called. The copy, unpack and pack steps skip work when
 * their target already exists.
 */
package lyn.com.sdklib.hotUpdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Update {
    /**
     * Chunk size for the stream copies in unpack and pack.
     */
    private static final int BUFFER_SIZE = 2048;
    private static final String APK_DIR = "apk";
    /**
     * Read only by getAppPath, where false keeps paths unchanged.
     */
    private static boolean newFolderIsStart = false;

    public static void setNewApkStartState(boolean state) {
        newFolderIsStart = state;
    }

    /**
     * Depth-first, so children go first, because File.delete fails on a non-empty directory. On a
     * path that does not exist, isDirectory is false and the single delete call simply returns
     * false.
     */
    public static void delFile(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                delFile(file);
            }
            f.delete();
        } else {
            f.delete();
        }
    }

    public static void unPackApk(Context mContext, CallBack callBack) {
        // For example, an install path "/data/app/x-1.apk" maps to "<apk dir>/x-1.apk", and
        // stripping ".apk" gives the extraction directory "<apk dir>/x-1".
        String apkPath = getPath(mContext).replace(".apk", "");
        File fileDir = new File(apkPath);
        // An existing directory counts as a completed unpack, which is why the failure path below
        // deletes it.
        if (fileDir.exists() && fileDir.isDirectory()) {
            return;
        }
        ZipFile apkFile = null;
        try {
            String sourceDir = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0).sourceDir;
            apkFile = new ZipFile(new File(sourceDir));
            Enumeration<? extends ZipEntry> entries = apkFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                // Only entries under assets/bin/Data/ are extracted, each keeping its full entry
                // path beneath the directory.
                if (entryName.startsWith("assets/bin/Data/")) {
                    InputStream is = apkFile.getInputStream(zipEntry);
                    File file = new File(apkPath + File.separator + entryName);
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(apkPath + File.separator + entryName);
                    byte[] buf = new byte[BUFFER_SIZE];
                    int readedBytes;
                    while ((readedBytes = is.read(buf)) != -1) {
                        fos.write(buf, 0, readedBytes);
                    }
                    is.close();
                    fos.close();
                    // ZipEntry.getSize reports the uncompressed size, or -1 when the archive does
                    // not record it.
                    FileAttribute fileAttribute = new FileAttribute(zipEntry.getName(), zipEntry.getSize());
                    callBack.doing(fileAttribute);
                }
            }
            callBack.finish();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial tree so the existence check above does not treat it as done next
            // time.
            delFile(fileDir);
        } finally {
            try {
                if (apkFile != null) {
                    apkFile.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Picks external app storage when it is mounted or not removable, and internal files
     * otherwise. Each branch falls back to a hand-built path and mkdir, which creates only the
     * last level. The result is the package code path with "/data/app" replaced by that directory,
     * so a code path outside /data/app comes back unchanged.
     */
    private static String getPath(Context context) {
        File path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            path = context.getExternalFilesDir(APK_DIR);
            if (path == null) {
                path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName()
                        + "/files/" + APK_DIR);
                path.mkdir();
            }
        } else {
            path = new File(context.getFilesDir() + "/" + APK_DIR);
            if (!path.exists()) {
                path = new File(Environment.getDataDirectory().getAbsolutePath()
                        + "/data/" + context.getPackageName() + "/files/" + APK_DIR);
                path.mkdir();
            }
        }
        String srcPath = context.getPackageCodePath();
        return srcPath.replace("/data/app", path.getAbsolutePath());
    }

    public static void packApk(Context context, CallBack callBack) {
        // path names the directory unPackApk fills, while the zip goes to the un-stripped path.
        String path = getPath(context).replace(".apk", "");
        ZipOutputStream zipOutputStream = null;
        File apk = new File(getPath(context));
        if (!apk.exists()) {
            try {
                zipOutputStream = new ZipOutputStream(new FileOutputStream(apk));
                File inputFileList = new File(path);
                long totalLength = inputFileList.getUsableSpace() - inputFileList.getFreeSpace();
                packFiles(inputFileList, totalLength, 0, zipOutputStream, callBack);
                callBack.finish();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed pack deletes the half-written zip, since its existence would otherwise
                // block a retry.
                apk.delete();
            } finally {
                try {
                    if (zipOutputStream != null) {
                        zipOutputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Recurses into subdirectories, naming each file's entry from its first "assets" onward. For
     * example, ".../x-1/assets/bin/Data/a" becomes "assets/bin/Data/a", the name unPackApk
     * extracted it from. A path without "assets" makes indexOf return -1 and substring throw,
     * ending the pack. progress is a local copy, so sums from nested calls do not reach the
     * caller.
     */
    private static void packFiles(File source, long totalLength, long progress, ZipOutputStream zos, CallBack callBack) throws IOException {
        File[] files = source.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                packFiles(files[i], totalLength, progress, zos, callBack);
            } else {
                FileInputStream fis = new FileInputStream(files[i]);
                String fullPath = files[i].getPath();
                fullPath = fullPath.substring(fullPath.indexOf("assets"), fullPath.length());
                ZipEntry entry = new ZipEntry(fullPath);
                zos.putNextEntry(entry);
                byte[] buffer = new byte[BUFFER_SIZE];
                int readedBytes;
                while ((readedBytes = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, readedBytes);
                }
                progress += files[i].length();
                fis.close();
                FileAttribute fileAttribute = new FileAttribute(files[i].getName(), files[i].length());
                callBack.doing(fileAttribute);
            }
        }
    }

    /**
     * If the source dir contains "-1", every "-1" becomes "-2"; otherwise every "-2" becomes "-1".
     * For example, ".../x-2/base.apk" becomes ".../x-1/base.apk". The file at that path and the
     * directory named without ".apk" are deleted, and missing ones are skipped. Only
     * NameNotFoundException is caught.
     */
    public static void clearOldFile(Context context) {
        try {
            String sourceDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            String pastApkPath = sourceDir.indexOf("-1") != -1 ? sourceDir.replace("-1", "-2") : sourceDir.replace("-2", "-1");
            File pastApk = new File(pastApkPath);
            if (pastApk.exists()) {
                pastApk.delete();
            }
            String apkDir = pastApkPath.replace(".apk", "");
            File dirs = new File(apkDir);
            delFile(dirs);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the installed APK to the getPath location once, and an existing file there is kept.
     */
    public static void copyApk(Context context) {
        String path = getPath(context);
        File apk = new File(path);
        if (!apk.exists()) {
            fileCopy(context, apk);
        }
    }

    /**
     * transferTo copies from offset 0 for the source's size. On failure the new file is deleted so
     * copyApk will try again.
     */
    private static void fileCopy(Context context, File newApk) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            String sourceDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            inputStream = new FileInputStream(new File(sourceDir));
            outputStream = new FileOutputStream(newApk);
            inChannel = inputStream.getChannel();
            outChannel = outputStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
            newApk.delete();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same copy without cleanup, so a failed copy leaves whatever was written at targetPath.
     */
    private static void fileCopy(String sourcePath, String targetPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inputStream = new FileInputStream(new File(sourcePath));
            outputStream = new FileOutputStream(targetPath);
            inChannel = inputStream.getChannel();
            outChannel = outputStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void addFile(String sourcePath, String targetPath) {
        try {
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            fileCopy(sourcePath, targetPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same storage test as getPath, but swaps "/data/app" for the apk directory only when
     * newFolderIsStart is true and that directory is available. Otherwise path is returned
     * unchanged. Unlike getPath, it neither builds a fallback path nor creates the directory.
     */
    public static String getAppPath(Context mContext, String path) {
        String appPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalFilesDir = mContext.getExternalFilesDir(APK_DIR);
            appPath = externalFilesDir != null && newFolderIsStart ? path.replace("/data/app", externalFilesDir.getAbsolutePath()) : path;
        } else {
            String filesDir = mContext.getFilesDir() + "/" + APK_DIR;
            File f = new File(filesDir);
            appPath = f.exists() && newFolderIsStart ? path.replace("/data/app", f.getAbsolutePath()) : path;
        }
        return appPath;
    }
}
