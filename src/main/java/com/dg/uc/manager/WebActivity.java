/*
 * Hosts a full-screen WebView that loads a URL built from intent extras and lets the page upload
 * one image from the camera or the gallery. onCreate builds the view, applies settings, installs
 * MyWebChromeClient, loads the URL and keeps link navigation inside the WebView. When the page
 * asks for a file, the chrome client stores the callback in mUploadMessage or mFilePathCallbacks
 * and calls selectImage. That dialog starts the camera or a picker activity. onActivityResult then
 * turns the result into a Uri, compressing it through FileUtils, and answers and clears whichever
 * callback is pending.
 */
package com.dg.uc.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Toast;

import java.io.File;

public class WebActivity extends Activity {
	@SuppressWarnings("unused")
	public final static int FILECHOOSER_RESULTCODE = 1;
	private static final int REQ_CAMERA = 2;
	private WebView mWebView;
	/**
	 * Installed first in onCreate, but the later MyWebChromeClient call replaces it, since a
	 * WebView holds one chrome client at a time.
	 */
	private OpenFileClient mOpenFileWebChromeClient = new OpenFileClient();
	private static final int REQ_CHOOSE = 3;
	/**
	 * Target of the compressed copy; the dialog handler sets it to the temp folder plus
	 * compress.jpg before any result arrives.
	 */
	String compressPath = "";
	/**
	 * Capture file path set by openCamera and read back by afterOpenCamera.
	 */
	String imagePaths;
	/**
	 * File Uri given to the camera as output and returned to the page as the camera result.
	 */
	Uri cameraUri;
	public ValueCallback<Uri[]> mFilePathCallbacks;

	/*
	 * 4.0------ 上传
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// createView assigns mWebView, so it must run before the settings and client calls below.
		View view = createView();
		setContentView(view);

		mWebView.setWebChromeClient(mOpenFileWebChromeClient);
		Bundle bundle = this.getIntent().getExtras();
		int type = bundle.getInt("Type");
		System.out.println("type----------"+type);
		getWebSetInfo();
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Type 1 builds the role query, e.g. base + "?SvrRoleId=5&RoleId=7&SvrNo=s1&Sign=x"; any
		// other type sends only UserId, under the SvrRoleId name.
		if(type == 1){
			String url = bundle.getString("BaseURL");
			long svrRoleId = bundle.getLong("SvrRoleId");
			long roleId = bundle.getLong("RoleId");
			String svrNo = bundle.getString("SvrNo");
			String sign = bundle.getString("Sign");
			
			String uri = url+"?SvrRoleId="+svrRoleId+"&RoleId="+roleId+"&SvrNo="+svrNo+"&Sign="+sign;
			mWebView.loadUrl(uri);
			// The log repeats the URL with the Sign value masked.
			System.out.println("WebActivity url="+url+"?SvrRoleId="+svrRoleId+"&RoleId="+roleId+"&SvrNo="+svrNo+"&Sign=***");
		}else{
			String url = bundle.getString("BaseURL");
			long userId = bundle.getLong("UserId");
			System.out.println("WebActivity url="+url+"?SvrRoleId="+userId);
			mWebView.loadUrl(url+"?SvrRoleId="+userId);
		}

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				System.out.println("url-----"+url);
				return true;
			}
		});

	}

	// 点击手机返回键 返回网页上一页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back steps through WebView history while there is any; with none left it finishes the
		// activity; other keys get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			System.out.println("-------------------------");
			flag = true;
		}else {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				this.finish();
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	private View createView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(5, 5, 5, 5);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mWebView = new WebView(this);
		ll.addView(mWebView);
		return ll;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void getWebSetInfo() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 安卓默认禁用了JS脚本,所以需要设置WebSettings的JS属性
		//启动JavaScript功能.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setSupportZoom(true); // support zoom
		webSettings.setBuiltInZoomControls(true); // turn on/off zoom mechanisms
		webSettings.setUseWideViewPort(true);// 接近无极缩放
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheEnabled(true);// 支持cache
		webSettings.setDomStorageEnabled(true);// 支持DOMStorage
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置是否加载缓存
		webSettings.setDatabaseEnabled(true);// 支持数据库
		webSettings.setAllowFileAccess(false);// 不允许访问本地文件
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setSavePassword(true);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.requestFocus();
	}

	/**
	 * Confirms JavaScript alerts at once without showing them, and routes page file requests into
	 * selectImage.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirming lets the page script continue; returning true stops the WebView from
			// showing its own dialog.
			result.confirm();
			return true;
		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// The two-argument overload stores uploadMsg and opens the dialog, so the check below
			// then finds mUploadMessage set and the dialog opens once.
			openFileChooser(uploadMsg, "");
			if (WebActivity.this.mUploadMessage == null) {
				System.out.println("3.0以上系统");
				WebActivity.this.mUploadMessage = uploadMsg;
				selectImage();
			}
		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			System.out.println("MyWebChromeClient----openFileChooser");
			// Only one single-Uri request is held; a request arriving while one is pending is
			// dropped.
			if (WebActivity.this.mUploadMessage == null) {
				WebActivity.this.mUploadMessage = uploadMsg;
				selectImage();
			}
		}

		// 4.0------ 上传
		@SuppressWarnings("unused")
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
			if (WebActivity.this.mUploadMessage == null) {
				WebActivity.this.mUploadMessage = uploadMsg;
				selectImage();
				System.out
						.println("MyWebChromeClient----openFileChooser -----  capture 4.0 以上系统");
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// The Uri-array path replaces any earlier callback and opens the dialog whenever a
			// callback was given.
			WebActivity.this.mFilePathCallbacks = filePathCallback;
			if (WebActivity.this.mFilePathCallbacks != null) {
				System.out
						.println("6.0系统----" + WebActivity.this.mFilePathCallbacks);
				selectImage();
			}

			return true;
		}

	}

	/**
	 * Registers the captured JPEG in MediaStore so it appears in the gallery.
	 */
	private void addImageGallery(File file) {  
        ContentValues values = new ContentValues();  
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());  
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
    }  

	private void afterOpenCamera() {
		File f = new File(imagePaths);
		addImageGallery(f);
		String path = f.getPath();
		// Writes a compressed copy to compressPath, while the page still receives cameraUri of the
		// original capture.
		FileUtils.compressFile(path, compressPath);
	}

	/**
	 * 选择照片后结束
	 * 
	 * @param data
	 */
	@SuppressWarnings("deprecation")
	private Uri afterChosePic(Intent data) {
		Uri uri = null;
		// 取消选择时没有返回数据
		if (data == null) {
			return uri;
		}
		// Queries the DATA column for the picked Uri's file path; the extension check is
		// case-exact, so "a.png" and "a.PNG" pass but "a.Jpg" is refused.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
		if (cursor == null) {
			Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT)
					.show();
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			if (path != null
					&& (path.endsWith(".png") || path.endsWith(".PNG")
							|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				File file = FileUtils.compressFile(path, compressPath);
				// The page gets a Uri to the compressed copy, not to the picked file.
				uri = Uri.fromFile(file);
			} else {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式",
						Toast.LENGTH_SHORT).show();
			}
		}
		return uri;
	}

	/**
	 * 打开相机
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A millisecond-stamped name gives each capture its own file, e.g.
		// .../fuiou_wmp/temp/<millis>.jpg.
		imagePaths = Environment.getExternalStorageDirectory().getPath()
				+ "/fuiou_wmp/temp/"+System.currentTimeMillis()+".jpg";
		File file = new File(imagePaths);
		// Creates the parent folder for a new path, or deletes an existing file so the camera
		// writes a fresh one.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else {
			file.delete();
		}

		cameraUri = Uri.fromFile(file); // 传递路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);// 更改系统默认存储路径
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * 选择要使用的照片
	 */
	private void chosePic() {
		// Removes the previous compressed output before a new pick.
		FileUtils.delFile(compressPath);
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		// 设置类型为文件内容
		i.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(i, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	@Override
	/**
	 * 选择照片的回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult--");
		System.out.println("onActivityResult--"+mUploadMessage);
		Uri result = null;
		// A camera result counts only on RESULT_OK; a chooser result is handled for any code, and
		// afterChosePic yields null on cancel.
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			afterOpenCamera();
			result = cameraUri;
			System.out.println("uri:" + result);
		} else if (requestCode == REQ_CHOOSE) {
			result = afterChosePic(data);
		}

		// Both callbacks get the same result and are then cleared so the next page request can
		// register; the array callback gets null, not an empty array, when nothing was picked.
		if (WebActivity.this.mUploadMessage != null) {
			this.mUploadMessage.onReceiveValue(result);
			System.out.println("4.0  上传-------------");
			this.mUploadMessage = null;
		}

		if (WebActivity.this.mFilePathCallbacks != null) {
			System.out.println("6.0  上传-------------");
			this.mFilePathCallbacks.onReceiveValue(result == null ? null : new Uri[]{result});
			this.mFilePathCallbacks = null;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final boolean checkSDcard() {
		// Captures and compressed copies live on external storage, so the dialog is shown only
		// while it is mounted.
		boolean flag = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	protected final void selectImage() {
		if (!checkSDcard())
			return;
		String[] selectPicTypeStr = { "拍照", "本地选择", "取消" };
		// The dialog cannot be cancelled, so the user must choose an item; "取消" answers pending
		// callbacks with null, which frees them for a new request.
		new AlertDialog.Builder(this).setCancelable(false)
				.setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							openCamera(); // 拍照
							break;
						case 1:
							chosePic(); // 本地选择
							// After the switch, the camera and cancel branches set the same path,
							// so compressPath is ready before onActivityResult compresses into it.
							compressPath = Environment.getExternalStorageDirectory()
							.getPath() + "/fuiou_wmp/temp";
							new File(compressPath).mkdirs();
							compressPath = compressPath + File.separator +"compress.jpg";
							break;
						case 2:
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
							// Any other index returns before compressPath is touched.
							return;
						}
						// 生成文件夹之后，再生成文件，不然会出错
						compressPath = Environment.getExternalStorageDirectory()
								.getPath() + "/fuiou_wmp/temp";
						new File(compressPath).mkdirs();
						compressPath = compressPath + File.separator +"compress.jpg";
					}

				}).show();

	}

}
