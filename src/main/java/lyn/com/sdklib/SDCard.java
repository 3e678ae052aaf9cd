package lyn.com.sdklib;

import android.content.Context;

/**
 * A small key/value store kept in the file named by the APP_DATA_FILE meta-data. getString reads
 * the store that putString last wrote to, and gives null before any write.
 */
public class SDCard {

    private static Context context;
    private static String fileName;

    public static String getString(String key) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(String key, String value, Context context, String fileName) {
        SDCard.context = context.getApplicationContext();
        SDCard.fileName = fileName;
        SDCard.context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
