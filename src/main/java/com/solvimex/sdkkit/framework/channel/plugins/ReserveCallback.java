/*
 * Runs when the user acts on the reserve dialog. It may open a link or end the app, then tells
 * AppConfigurations whether the game may continue.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

final class ReserveCallback implements ActionCallback{

	final AppConfigurations owner;
	private final JSONObject config;
	
	ReserveCallback(AppConfigurations owner,JSONObject config) {
		this.owner = owner;
		this.config = config;
	}

	@Override
	public final void onAction() {
		try {
			// A non-empty openUrl takes precedence, so at most one of the two actions runs.
			if (!config.isNull("openUrl")
					&& !"".equals(config.getString("openUrl"))) {
				String url = config.getString("openUrl");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri data = Uri.parse(url);
				intent.setData(data);
				AppConfigurations.activity.startActivity(intent);
			} else if(!config.isNull("forceKillProcess") && config
					.getInt("forceKillProcess") == 1 ){
				AppConfigurations.activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
			// Only isContinue equal to 1 sends a signal; otherwise nothing is sent from here. Any
			// exception sends true.
			if(!config.isNull("isContinue") && config
					.getInt("isContinue") == 1){
				this.owner.notifyGameConfig(true);
			}
		} catch (Exception e) {
			this.owner.notifyGameConfig(true);
			e.printStackTrace();
		}

	}

}
