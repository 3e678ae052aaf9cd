/*
 * Stand-in for the update platform's provider, which lives in another app and is not rebuilt here.
 * It answers ServiceCaller's call(command, key, bundle) from its input: the bundle it was given,
 * with the command and key added. Only tests register it; the start and the app's manifest do not.
 */
package com.galtenor.kxqp.platform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class CallProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle answer = extras == null ? new Bundle() : new Bundle(extras);
        answer.putString("command", method);
        answer.putString("key", arg);
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
