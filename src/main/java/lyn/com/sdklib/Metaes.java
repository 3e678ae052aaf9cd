/*
 * Reads a string from the given application's manifest meta-data bundle by key.
 */
package lyn.com.sdklib;

import android.content.pm.ApplicationInfo;

public class Metaes {

    public static String getString(ApplicationInfo applicationInfo, String key) {
        return applicationInfo.metaData.getString(key);
    }
}
