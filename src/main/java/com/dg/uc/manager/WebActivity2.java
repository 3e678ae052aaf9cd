/*
 * Hosts a full-screen WebView that loads a page built from intent extras, and lets that page
 * upload one image at a time, either taken with the camera or picked from local storage. onCreate
 * builds the layout, applies the WebView settings and loads the URL. When the page asks for a
 * file, MyWebChromeClient stores the pending callback in mUploadMessage or mFilePathCallbacks and
 * calls selectImage, whose dialog starts the camera or the gallery chooser. onActivityResult turns
 * the returned image into a Uri, delivers it to whichever callback is set, then clears both.
 */
package com.dg.uc.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity2 extends Activity {

	private WebView mWebView;

	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int REQ_CAMERA = 2;

	private static final int REQ_CHOOSE = 3;

	/**
	 * Non-null while a single-Uri upload request from openFileChooser is pending; cleared once
	 * answered.
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * Non-null while an array upload request from onShowFileChooser is pending; answered with a
	 * one-element array or null.
	 */
	ValueCallback<Uri[]> mFilePathCallbacks;
	/**
	 * File the camera is told to write to; set by openCamera and read back by afterOpenCamera.
	 */
	String imagePaths;

	/**
	 * File Uri of imagePaths; after a successful capture it is what the page receives.
	 */
	Uri cameraUri;
	/**
	 * Destination of the compressed copy; stays empty until the user picks an item in the
	 * selectImage dialog.
	 */
	String compressPath = "";

	private OpenFileClient mOpenFileWebChromeClient = new OpenFileClient();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(createView());
		mWebView.setWebChromeClient(mOpenFileWebChromeClient);

		// getInt returns 0 when "Type" is absent, which takes the else branch below.
		Bundle bundle = getIntent().getExtras();
		int type = bundle.getInt("Type"); // 读出数据
		System.out.println("type----------" + type);
		getWebSetInfo();

		// This client replaces the one set above, so it is the one that handles alerts and
		// file-chooser requests.
		mWebView.setWebChromeClient(new MyWebChromeClient());

		if (type == 1) {
			String BaseURL = bundle.getString("BaseURL");
			long SvrRoleId = bundle.getLong("SvrRoleId");
			long RoleId = bundle.getLong("RoleId");
			String SvrNo = bundle.getString("SvrNo");
			String Sign = bundle.getString("Sign");

			mWebView.loadUrl(BaseURL + "?SvrRoleId=" + SvrRoleId + "&RoleId="
					+ RoleId + "&SvrNo=" + SvrNo + "&Sign=" + Sign);
		} else {
			String BaseURL = bundle.getString("BaseURL");
			// Any other type sends the UserId value under the SvrRoleId query name.
			long userId = bundle.getLong("UserId");

			mWebView.loadUrl(BaseURL + "?SvrRoleId=" + userId);
		}

		// Loading each clicked link into this same view and returning true keeps navigation inside
		// the activity instead of handing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				System.out.println("url-----" + url);
				return true;
			}
		});
	}

	/**
	 * Turns on JavaScript, DOM storage, databases, app cache and file access, plus zoom and
	 * wide-viewport layout. Zoom and wide-viewport calls are repeated further down with the same
	 * values, so their order has no effect.
	 */
	private void getWebSetInfo() {
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 缩放
		webSettings.setSupportZoom(true);
		// 手势
		webSettings.setBuiltInZoomControls(true);
		// 控制页面区域是否扩大。
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setAppCacheEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);

		webSettings.setAllowFileAccess(true);

		//  支持缩放
		webSettings.setSupportZoom(true);

		//  启用内置缩放装置
		webSettings.setBuiltInZoomControls(true);

		//  自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(true);

		// Gives the WebView input focus so form fields on the page can take typing.
		mWebView.requestFocus();
	}

	/**
	 * Must run before getWebSetInfo, because it is what assigns mWebView. Returns a vertical,
	 * parent-filling LinearLayout with 5-pixel padding that holds the WebView.
	 */
	private View createView() {
		LinearLayout linearLayout = new LinearLayout(this);

		linearLayout.setBackgroundColor(Color.TRANSPARENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(5, 5, 5, 5);

		LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(layoutParam);

		mWebView = new WebView(this);
		linearLayout.addView(mWebView);
		return linearLayout;
	}

	/**
	 * Back first walks the WebView history and consumes the key. With no history left it finishes
	 * the activity and still passes the event to super. Other keys go straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			System.out.println("-------------------------");

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results that arrive while no upload request is pending are ignored.
		if (null == mUploadMessage && null == mFilePathCallbacks)
			return;

		Uri result = null;
		// A cancelled camera leaves result null. A chooser result is processed whatever its
		// resultCode, because afterChosePic returns null when no intent data came back.
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			afterOpenCamera();
			result = cameraUri;
			System.out.println("uri:" + result);
		} else if (requestCode == REQ_CHOOSE) {
			result = afterChosePic(intent);
		}
		if (mUploadMessage != null)
			mUploadMessage.onReceiveValue(result);
		if (mFilePathCallbacks != null)
			mFilePathCallbacks.onReceiveValue(result == null ? null : new Uri[]{result});
		// Both callbacks are cleared because openFileChooser only accepts a new request while
		// mUploadMessage is null.
		mUploadMessage = null;
		mFilePathCallbacks = null;
		System.out.println("mUploadMessage----------" + mUploadMessage);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Shows JavaScript alerts as toasts and confirms them at once so the script continues. All
	 * file-chooser entry points end in selectImage.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
			Toast.makeText(WebActivity2.this, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
			System.out
					.println("MyWebChromeClient----openFileChooser -----  capture");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
			System.out.println("MyWebChromeClient----openFileChooser");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
			System.out.println("MyWebChromeClient----openFileChooser");
			// A second request that arrives while one is pending does not start another dialog.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				selectImage();
			}
		}

		@Override
		public boolean onShowFileChooser(WebView mWebView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
			System.out.println("6.0系统");
			// Returning true tells the WebView that filePathCallback will be answered later, from
			// onActivityResult or the cancel item.
			mFilePathCallbacks = filePathCallback;
			selectImage();
			return true;
		}

	}

	protected final void selectImage() {
		if (!checkSDcard())//检查是否有SDcard
			return;
		String[] selectPicTypeStr = { "拍照", "本地选择", "取消" };

		// The dialog cannot be dismissed by touching outside it, so the user must pick one of its
		// three items: 0 opens the camera, 1 opens local selection, 2 cancels.
		new AlertDialog.Builder(this).setCancelable(false)
				.setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							openCamera();
							break;
						case 1:
							chosePic();
							break;
						case 2:
							// Cancel answers each pending callback with null and clears it, so the
							// page's chooser is released.
							dialog.dismiss();
							if (mUploadMessage != null) {
								mUploadMessage.onReceiveValue(null);
								mUploadMessage = null;
							}
							if (mFilePathCallbacks != null) {
								mFilePathCallbacks.onReceiveValue(null);
								mFilePathCallbacks = null;
							}
							break;
						default:
							return;
						}
						// Runs after every choice, including cancel: it creates the temp directory
						// under external storage and points compressPath at compress.jpg inside
						// it.
						compressPath = Environment.getExternalStorageDirectory()
								.getPath() +
								"/fuiou_wmp/temp";
						new File(compressPath).mkdirs();
						compressPath += File.separator + "compress.jpg";
					}
				}).show();
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED; otherwise a toast is shown
	 * first.
	 */
	public final boolean checkSDcard() {
		boolean flag = Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	private void chosePic() {
		FileUtils.delFile(compressPath);
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * The file is named after the current millisecond, so each capture gets a new path. A missing
	 * parent directory is created, and an existing file is deleted. EXTRA_OUTPUT makes the camera
	 * write the full image to cameraUri.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 此路径为SD卡的根路径 /
		imagePaths = Environment.getExternalStorageDirectory().getPath()
				+ "/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";

		final File file = new File(imagePaths);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else {
			file.delete();
		}
		cameraUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * Registers the photo in MediaStore and writes a compressed copy to compressPath. The Uri the
	 * page receives is still cameraUri, not the copy.
	 */
	private void afterOpenCamera() {// 拍照之后
		File f = new File(imagePaths);
		addImageGallery(f);
		FileUtils.compressFile(f.getPath(), compressPath);
	}

	/**
	 * Looks up the file path through the DATA column of the returned content Uri. Only names
	 * ending in .png, .PNG, .jpg or .JPG are compressed to compressPath and returned as a file
	 * Uri; anything else shows a toast and yields null.
	 */
	private Uri afterChosePic(Intent data) {// 本地选择图片的后处理过程
		// 取消选择时没有返回数据
		if (data == null)
			return null;
		String[] proj = { MediaStore.Images.Media.DATA };
		ContentResolver conResolver = getContentResolver();
		Uri originalUri = data.getData();

		Cursor cursor = conResolver.query(originalUri, proj, null, null, null);
		Uri uri = null;
		if (cursor == null) {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			if (path != null
					&& (path.endsWith(".png") || path.endsWith(".PNG")
							|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				File cf = FileUtils.compressFile(path, compressPath);
				uri = Uri.fromFile(cf);
			} else {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			}
		}
		return uri;
	}

	/**
	 * Adding a row with the absolute path and the image/jpeg type to the external images table
	 * makes the photo visible to gallery apps.
	 */
	private void addImageGallery(final File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			values);
	}

}
