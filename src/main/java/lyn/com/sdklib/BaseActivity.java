/*
 * A Unity base activity that holds back SDK start-up until two runtime permissions are granted:
 * external storage write and phone state. onCreate calls checkPermissions. When both are held, or
 * the device is below Android M, init runs directly. Otherwise the answer to the system prompt
 * reaches onRequestPermissionsResult, which posts to the handler; the handler either runs init or
 * shows a dialog that opens the app settings screen. The popWin flag marks that detour, so
 * onResume rechecks when the user returns. init loads the SDK through DexUtil, stores a hashed
 * device number and starts BusiService.
 */
package lyn.com.sdklib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.lyn.game.communication.U3D;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lyn.com.sdklib.hotUpdate.Update;
import lyn.com.sdklib.notify.Constants;
import lyn.com.sdklib.service.BusiService;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class BaseActivity extends UnityPlayerActivity {
	private static boolean deviceNoIsSuccess = false;
	boolean popWin = false;

	public boolean isDebug() {
		return false;
	}

	/**
	 * 请求权限
	 */
	String needPermission[] = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the runtime class name of the concrete subclass, not of BaseActivity itself.
		Constants.MAIN_ACTIVITY_PACKAGENAME = this.getClass().getName();
		checkPermissions(needPermission);
	}

	/**
	 * Built during field initialization, so it binds to the looper of the thread that creates the
	 * activity. what 0 runs init; what -2 shows the dialog that says the permission is required.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case -2:
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				builder.setTitle("授权提示");
				builder.setMessage("访问SD卡和读取设备信息为必要权限，拒绝后将不能正常游戏");
				builder.setIcon(DexUtil.getDialogIcon(BaseActivity.this));
				// Not cancelable, so the button that opens settings is the only way out.
				builder.setCancelable(false);
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Report.execute("必要权限被拒，转入权限设置界面", BaseActivity.this);
						// Set before leaving, so onResume knows to recheck permissions after the
						// settings screen.
						popWin = true;
						Intent intent = new Intent();
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						Uri uri = Uri.fromParts("package", BaseActivity.this.getPackageName(), null);
						intent.setData(uri);
						BaseActivity.this.startActivity(intent);
						dialog.dismiss();
					}
				});
				builder.create();
				builder.show();
				break;

			default:
				break;
			}
		};
	};

	private void init() {
		try {
			// 加载行内SDK
			Report.execute("授权通过，开始初始化", this);
			DexUtil.load(getApplicationContext(), getApplication(), this, isDebug());
			setDeviceNo();
			// Clears the detour flag so later resumes do not run init again.
			popWin = false;
			SM sm = DexUtil.getSdkManagerInstance();
			// Both SDK calls are skipped when the core failed to load and the manager is null.
			if (sm != null)
				sm.SdkToU3d(-99999, "WaitSDK", "OnSDKInited", "Authorized completion");
			// If the manager reports that initialization has not yet succeeded, a cmd 0 command
			// goes through U3D.U3dToSdk.
			if (sm != null && !sm.isInitSuccess()) {
				JSONObject json = new JSONObject();
				json.put("cmd", 0);
				json.put("data", "data");
				U3D.U3dToSdk(json.toString());
			}
			Intent intent = new Intent(this,BusiService.class);
			intent.setAction("lyn.com.sdklib.notify.action.restart.service");
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The static flag is set only after an attempt, and synchronized prevents two concurrent runs.
	 */
	private synchronized void setDeviceNo() {
		if (deviceNoIsSuccess) {
			return;
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		tmSerial = tm.getSimSerialNumber();
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null or empty identifiers fall back to fixed digit strings, so hashCode is never called
		// on null for these two.
		tmDevice = !(tmDevice == null || tmDevice.equals("")) ? tmDevice : "111111111111111";
		tmSerial = !(tmSerial == null || tmSerial.equals("")) ? tmSerial : "11111111111111111111";
		// The Android ID hash forms the most significant 64 bits, and the device and SIM hashes
		// form the least significant bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), tmDevice.hashCode() << 32 | tmSerial.hashCode());
		PackageManager packageManager = getApplicationContext().getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo == null || applicationInfo.metaData == null) {
				// Returns before the flag is set, so the next call tries again.
				return;
			}
			// Stores the MD5 of the UUID text as 32 lowercase hex characters under DeviceNo, in
			// the file named by the APP_DATA_FILE metadata.
			SDCard.putString("DeviceNo", DigestUtils.md5Hex(deviceUuid.toString()), getApplicationContext(), Metaes.getString(applicationInfo, "APP_DATA_FILE"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Also reached after NameNotFoundException, so that case is not retried.
		deviceNoIsSuccess = true;
	}

	/**
	 * Switches the window to sticky immersive full screen. The listener reapplies the flags
	 * whenever the system clears the full-screen bit, for example after the user swipes the bars
	 * in.
	 */
	private void hideNavigationBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						View decorView = getWindow().getDecorView();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						}
					}
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied each time the window gains focus.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hideNavigationBar();
		}
	}

	/**
	 * Only WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are ever requested. Other entries, such as
	 * RECORD_AUDIO, are checked but never block init. Null entries are skipped, and a null or
	 * empty array returns without running init.
	 */
	public void checkPermissions(String... permissions) {
		if (permissions == null || permissions.length < 1) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> needRequestPermissionList = new ArrayList<String>();
			for (String permission : permissions) {
				if (permission != null) {
					if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_PHONE_STATE)) {
							needRequestPermissionList.add(permission);
						}
					}
				}
			}
			if (needRequestPermissionList.size() < 1) {
				init();
			} else {
				String[] requestPermissions = new String[needRequestPermissionList.size()];
				needRequestPermissionList.toArray(requestPermissions);
				Report.execute("开始授权", this);
				// Request code 0 must match the check in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, requestPermissions, 0);
			}
		} else {
			init();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("permissions", "---" + requestCode + "---");
		// Empty result arrays leave granted true and proceed to init.
		if (requestCode == 0 && permissions != null && grantResults != null) {
			boolean granted = true;
			for (int i = 0, len = permissions.length; i < len; i++) {
				Log.i("permissions", "--->" + grantResults[i] + "==" + permissions[i]);
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
						granted = false;
					}
				}
			}
			// Only denial of one of the two required permissions leads to the settings dialog;
			// other denials are ignored.
			if (granted) {
				Message msg = Message.obtain(handler);
				msg.what = 0;
				msg.sendToTarget();
			} else {
				Message msg = Message.obtain(handler);
				msg.what = -2;
				msg.sendToTarget();
			}
		}
	}

	@Override
	protected void onResume() {
		Log.d("permissions", "onResume");
		super.onResume();
		// Runs only after the settings detour. A required permission that is still denied shows
		// the dialog again and returns. Otherwise init runs, because allGranted is never set to
		// false.
		if (this.popWin) {
			boolean allGranted = true;
			for (String permission : this.needPermission) {
				int result = ContextCompat.checkSelfPermission(this, permission);
				if (result == PackageManager.PERMISSION_DENIED) {
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_PHONE_STATE)) {
						Message msg = Message.obtain(handler);
						msg.what = -2;
						msg.sendToTarget();
						return;
					}
				} else if (result == PackageManager.PERMISSION_GRANTED) {
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						allGranted &= true;
					else if (permission.equals(Manifest.permission.READ_PHONE_STATE))
						allGranted &= true;
				}
			}

			if (allGranted) {
				init();
			}
		}
	}

	public void PermissionsCassBack(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getPackageCodePath() {
		// The code path given to the system comes from Update.getAppPath, with the default path
		// passed in.
		return Update.getAppPath(this, super.getPackageCodePath());
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back does not close the activity. It only asks the SDK interface
		// to exit, and does nothing if the manager or the interface is missing.
		SM sdkManagerInstance = DexUtil.getSdkManagerInstance();
		if (sdkManagerInstance != null) {
			SdkInterface sdkInterface = sdkManagerInstance.getSdkInterface();
			if (sdkInterface != null) {
				sdkInterface.exitApp();
			}
		}
	}
}
