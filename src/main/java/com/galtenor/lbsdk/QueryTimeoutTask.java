/*
 * Broadcasts the updateInfo action to this app's own package with result 2, which UpdateReceiver
 * forwards to its callback.
 */
package com.galtenor.lbsdk;

import android.content.Intent;
import android.util.Log;

final class QueryTimeoutTask implements Runnable {

	@Override
	public void run() {
		Log.d("LebianSdk", "queryUpdate timeout");
		Intent intent = new Intent("com.galtenor.open.action.updateInfo");
		intent.setPackage(LebianSdk.context.getPackageName());
		intent.putExtra("result", 2);
		LebianSdk.context.sendBroadcast(intent);
	}

}
