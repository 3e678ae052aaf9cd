package com.dg.uc.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final int JPEG_QUALITY = 80;

    /**
     * Writes the image at path as a JPEG to outPath and returns that file; an image that cannot be
     * read leaves nothing written.
     */
    public static File compressFile(String path, String outPath) {
        File out = new File(outPath);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
