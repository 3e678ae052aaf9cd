/*
 * A pass-through to ContentProviderClient.call, which sends method, arg and extras to the provider
 * and returns its Bundle reply.
 */
package com.galtenor.lbsdk.ipc.reflect.compat;

import android.content.ContentProviderClient;
import android.os.Bundle;
import android.os.RemoteException;

public class ProviderCompat {

    public static Bundle call(ContentProviderClient client, String method, String arg, Bundle extras)
            throws RemoteException {
        return client.call(method, arg, extras);
    }
}
