/*
 * Asks a server for a game configuration at startup and reduces the answer to one continue flag,
 * which it hands to a platform wrapper through reflection. Building the object runs beginCheck,
 * which queues a request on TaskManager with this object as listener. handleTask then reads the
 * reply and either shows a reserve dialog, posts a system notification, or continues at once.
 * Every failure path ends in notifyGameConfig(true). ReserveCallback shares the static activity
 * and completes the dialog path.
 */
package com.solvimex.sdkkit.framework.channel.plugins;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvimex.sdkkit.framework.task.Task;
import com.solvimex.sdkkit.framework.task.TaskListener;
import com.solvimex.sdkkit.framework.manager.TaskManager;
import com.solvimex.sdkkit.framework.channel.helper.ChannelHelper;
import com.solvimex.sdkkit.framework.util.HLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppConfigurations implements TaskListener {

	/**
	 * Static and overwritten by each constructor call, so it holds the activity of the most recent
	 * instance; ReserveCallback reads it directly.
	 */
	static Activity activity;
	static ChannelHelper channel;
	static AppConfigurations instance;

	Class<?> platformClass = null;
	Object platformInstance = null;
	
	
	private AppConfigurations(Activity activity) {
		this.activity = activity;
		this.channel = ChannelHelper.getInstance(activity);
		beginCheck();
	}

	/**
	 * Builds a new object on every call, and each construction sends another configuration
	 * request.
	 */
	public static AppConfigurations getInstance(Activity activity) {
		instance = new AppConfigurations(activity);
		return instance;
	}

	void beginCheck() {
		HLog.i("AppConfigurations", "initRequestConfig");
		try {
			// The request helper is found by name at run time; if it or its methods are absent,
			// the catch below tells the game to continue without a request.
			Class<?> requestParamUtil = Class
					.forName("com.sdkkit.gameplatform.statistic.util.RequestParamUtil");
			Method method = requestParamUtil.getMethod("getInstance", new Class[0]);
			Object obj = method.invoke(null, new Object[0]);
			method = requestParamUtil.getMethod("getSDKKitRequestParams", new Class[] { Map.class });
			String params = String.valueOf(method.invoke(obj, new Object[]{new HashMap<String, String>()}));
			
			HLog.i("AppConfigurations", params);

			// GAME_CONFIG is both the path appended to the host and the task id that handleTask
			// switches on.
			Task request = new Task(null, Urls.HOST + Urls.GAME_CONFIG, null, Urls.GAME_CONFIG, this);
			request.setData(params.getBytes());
			TaskManager.getInstance().addTask(request);
		} catch (Exception e) {
			notifyGameConfig(true);
			HLog.i("AppConfigurations", "beginCheck Exception#"+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Resolves the wrapper on first use, then calls gameConfigCallback. The lookup uses the boxed
	 * Boolean type, so the target must declare Boolean, not boolean. Reflection failures are
	 * printed and swallowed.
	 */
	final void notifyGameConfig(boolean isContinue){
		HLog.i("AppConfigurations", "gameConfigCallback#"+isContinue);
		if(this.platformClass == null){
			getPlatform();
		}
		
		try {
			Method method = platformClass.getMethod("gameConfigCallback",
					Boolean.class);
			method.invoke(platformInstance,
					isContinue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the wrapper class by name once, then keeps the object returned by its static
	 * getInstance for later notifications.
	 */
	void getPlatform(){
		if(platformClass == null){
			try {
				platformClass = Class
						.forName("com.solvimex.sdkkit.framework.mw.wrapper.PlatformBaseWrapper");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		Method method1 = null;
		try {
			method1 = platformClass.getMethod("getInstance");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			this.platformInstance = method1.invoke(null, new Object[0]);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void handleTask(int id, Task task) {
		// A missing, failed or cancelled task counts as permission to proceed.
		if (task == null || task.isFailed() || task.isCanceled()) {
			notifyGameConfig(true);
			HLog.i("AppConfigurations", "The handleTask : task == null || task.isFailed() || task.isCanceled()");
			return;
		}

		switch (id) {
		case Urls.GAME_CONFIG:
			// The game config is the only response handled; every other id just continues.
			if (!(task.getResult() instanceof byte[])) {
				notifyGameConfig(true);
				break;
			}
			JSONObject jsonObject = ChannelHelper.parseJson(new String((byte[]) task.getResult()));
			try {
				HLog.i("AppConfigurations", jsonObject.toString());
				// Success is info.result equal to 0; any other value skips both reserve blocks.
				if(jsonObject == null || jsonObject.getJSONObject("info").getInt("result") != 0){
					notifyGameConfig(true);
					break;
				}
				if (jsonObject.getJSONObject("info").getInt("result") == 0) {
					JSONObject data = jsonObject.getJSONObject("data");

					// reserveDialog wins over reserveNotify when both have status 1.
					if (!data.isNull("reserveDialog")
							&& data.getJSONObject("reserveDialog").getInt(
									"status") == 1) {
						JSONObject reserve = data
								.getJSONObject("reserveDialog");
						try {
							HLog.i("AppConfigurations", "showReserveDialog");
							String[] messages = reserve.getString("reserveConstanier").split("&&");
							ReserveDialog dialog = new ReserveDialog(activity);
							// No notification is sent here; ReserveCallback decides whether to
							// continue after the user acts.
							dialog.show(messages, new ReserveCallback(this,reserve));
						} catch (Exception e) {
							notifyGameConfig(true);
							e.printStackTrace();
						}
					} else if (!data.isNull("reserveNotify")
							&& data.getJSONObject("reserveNotify").getInt(
									"status") == 1) {
						JSONObject notifyInfo = data
								.getJSONObject("reserveNotify");
						try {
							HLog.i("AppConfigurations", "showReserveNotify");
							// Parts are used by position: "A&&B&&C" gives ticker A, title B and
							// body C. Fewer than three parts raise an index error, which becomes a
							// continue.
							String[] messages = notifyInfo.getString(
									"reserveConstanier").split("&&");
							int res;
							Context context = activity;

							NotificationManager manager = ((NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE));
							// getIdentifier returns 0 when no drawable of that name exists.
							res = context.getResources().getIdentifier(
									"ic_launcher", "drawable",
									context.getPackageName());

							Notification notification = new Notification(res,
									messages[0], System.currentTimeMillis());
							PendingIntent intent = PendingIntent.getActivity(
									context, 0, new Intent(), 0);
							notification.setLatestEventInfo(
									context.getApplicationContext(),
									messages[1], messages[2], intent);
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notification.defaults = Notification.DEFAULT_SOUND;
							// The fixed id 1 makes a later notification replace this one.
							manager.notify(1, notification);
							
							// Sends true only when isContinue is 1, otherwise false.
							notifyGameConfig(notifyInfo.getInt("isContinue") == 1);
						} catch (Exception e) {
							notifyGameConfig(true);
							e.printStackTrace();
						}
					} else {
						notifyGameConfig(true);
					}
				} 
			} catch (Exception e) {
				notifyGameConfig(true);
				HLog.i("AppConfigurations", "AppConfigurations callback exception :" + e.getMessage());
			}
			break;

		default:
			notifyGameConfig(true);
			break;
		}

	}
}
