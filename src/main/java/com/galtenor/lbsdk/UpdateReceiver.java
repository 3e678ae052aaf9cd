/*
 * Waits for the updateInfo broadcast and hands its result code to the callback, with 1 as the
 * default when the extra is missing. It then removes the stored queryUpdateResult and unregisters
 * itself; exceptions are only logged.
 */
package com.galtenor.lbsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

final class UpdateReceiver extends BroadcastReceiver {
	
	final IQueryUpdateCallback callback;
	
	UpdateReceiver(IQueryUpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.galtenor.open.action.updateInfo")){
			try{
				int result = intent.getIntExtra("result", 1);
				Log.d("LebianSdk", "updateReceiver result:" + result);
				callback.onUpdateResult(result);
				// Removing the timeout task keeps QueryTimeoutTask from broadcasting a second
				// result of 2.
				LebianSdk.handler.removeCallbacks(LebianSdk.timeoutTask);
				SharedPreferences sp = LebianSdk.context.getSharedPreferences("excl_lb_gameInfo", Context.MODE_PRIVATE);
				sp.edit().remove("queryUpdateResult").commit();
				LebianSdk.context.unregisterReceiver(this);
			}catch(Exception e){
				Log.d("LebianSdk", "LBIGNORE updateReceiver onReceive");
			}
		}
	}

}
