/*
 * Loads the SDK core at run time. A native library supplies the jar bytes and the class names; the
 * bytes are written to a private file, and a DexClassLoader creates the notifier for U3D and the
 * core object kept in sdkManager. load does this once and then sets up the YunVa IM SDK. The other
 * helpers reach the stored object through getSdkManagerInstance: showConfirmDialog checks it for
 * null, while login and goHome assume load has succeeded.
 */
package lyn.com.sdklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.lyn.game.communication.U3D;
import com.yunva.im.sdk.lib.YvLoginInit;

import dalvik.system.DexClassLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class DexUtil {
	private static SM sdkManager = null;
	private static boolean isLoad = false;
	// 是否Debug标志
	public static boolean Debug = false;
	
	/**
	 * These natives are bound by System.loadLibrary in load, so they must not be called before the
	 * library is loaded.
	 */
	public native static String getU3dNotifyName();
	private native static String getSDKCoreName();
	public native static byte[] readFromAssets(AssetManager assets,String sdkclz);

	public synchronized static void load(Context context,Application application,Activity activity, boolean isDebug) {
		// isLoad is set only at the end, so an early return, such as missing metadata or a failed
		// core load, leaves it false and a later call retries.
		if (!isLoad) {
			Debug = isDebug;
			System.loadLibrary("DexUtil");
			ApplicationInfo applicationInfo = null;
			PackageManager packageManager = context.getPackageManager();
			try {
				applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo == null || applicationInfo.metaData == null) {
					Log.e("DexUtil", "applicationInfo and meteData is null");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 加载SDK Core模块
				loadPubSdk(context, applicationInfo,isDebug);
				// If the core classes failed inside loadPubSdk, sdkManager is still null; this
				// call then throws into the catch below, which reports the failure.
				getSdkManagerInstance().setActivity(activity);
				getSdkManagerInstance().report("SDK初始化成功");
			} catch (Exception e) {
				Log.e("DexUtil", "load dex fail");
				Report.execute("SDK初始化失败", context);
				return;
			}
			
			try {
				//加载云娃IM SDK
				int yunvaAppId = applicationInfo.metaData.getInt("Lyn_YunVa");
				// A missing Lyn_YunVa key reads as 0, and 0 sends the literal text "YUNVA_APP_ID";
				// any other number is sent as its decimal text.
				YvLoginInit.initApplicationOnCreate(application,(yunvaAppId==0) ? "YUNVA_APP_ID" : ""+ yunvaAppId);
				getSdkManagerInstance().report("YunVa初始化成功");
			} catch (Exception e) {
				getSdkManagerInstance().report("YunVa初始化失败");
				e.printStackTrace();
			}
			isLoad = true;
		}
	}

	private static void loadPubSdk(Context context, ApplicationInfo applicationInfo,boolean debug)throws IOException {

		byte[] buffer = readFromAssets(context.getAssets(),"sdk_clz.jar");
		// 写入应用私有目录，避免其他应用在加载前替换该文件
		File external = new File(context.getFilesDir(), "lyn_emp.jar");
		FileOutputStream out = null;
		BufferedOutputStream bw = null;
		try {
			out = new FileOutputStream(external);
			bw = new BufferedOutputStream(out);
			bw.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null)
				bw.close();
			if (out != null)
				out.close();
		}

		File dataFile = context.getDir("dex", Context.MODE_PRIVATE);
		// Optimized output goes to the app's private dex directory. The parent is the app's class
		// loader, so the loaded classes can resolve SM and NotifyInterface.
		DexClassLoader loader = new DexClassLoader(external.getAbsolutePath(), dataFile.getAbsolutePath(), null,context.getClassLoader());
		
		try {
			U3D.ni = (NotifyInterface) loader.loadClass(getU3dNotifyName()).newInstance();
			
			SM sdk = (SM)loader.loadClass(getSDKCoreName()).newInstance();
			sdk.init(context,applicationInfo,debug);
			// Bundle.getBoolean returns false when the key is absent.
			sdk.setReportState(applicationInfo.metaData.getBoolean("NODE_REPORT_STATE"));
			sdkManager = sdk;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The jar is deleted whether or not the classes were created.
		external.delete();
	}

	/**
	 * Shows nothing until the core is loaded. The cancel button only dismisses.
	 */
	public static void showConfirmDialog(String confirmMsg,DialogInterface.OnClickListener listener,String cancelMsg){
		if(getSdkManagerInstance() != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getSdkManagerInstance().getActivity())
			.setTitle("确认退出吗？")
			.setPositiveButton(confirmMsg, listener);
			builder.setIcon(getDialogIcon(getSdkManagerInstance().getContext()));
			builder.setNegativeButton(cancelMsg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	public static void login(String operatorId,String tag,String extParam) {
		// 格式：设备ID,设备号,操作ID,Tag,SourceID,扩展字段
		StringBuffer sb = new StringBuffer();
		sb.append(SDCard.getString("DeviceID")).append(",")
		.append(SDCard.getString("DeviceNo")).append(",")
		.append(operatorId).append(",")
		.append(tag).append(",")
		.append(SDCard.getString("SourceID")).append(",")
		.append(extParam);
		// StringBuffer appends any null value as the text "null".
		getSdkManagerInstance().SdkToU3d(-99999, sb.toString());
	}



	public static int getDialogIcon(Context context){
		  int icon = 0;
		try {
			String packageName = context.getPackageName();
			// Reads the static app_icon id from the app's generated R.drawable class by reflection
			// and returns 0 if the class or field is missing. For a static field, getInt ignores
			// its argument.
			Class<?> classz =Class.forName(packageName+".R"+"$drawable");
			Field field = classz.getField("app_icon");
			icon = field.getInt(classz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		  return icon;
	  }
	
	public static void goHome(){
		Intent i= new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        // An ACTION_MAIN intent with the home category and FLAG_ACTIVITY_NEW_TASK brings up the
        // launcher.
        getSdkManagerInstance().getActivity().startActivity(i);
	}


	public static SM getSdkManagerInstance() {
		return sdkManager;
	}

}
