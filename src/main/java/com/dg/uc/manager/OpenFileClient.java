/*
 * Captures the file-chooser callbacks a WebView hands over when a page asks for a file, and
 * forwards the requested MIME type to showDialog. The Uri-array callback arrives through
 * onShowFileChooser. The single-Uri callback arrives through the openFileChooser overloads. Each
 * callback is kept in a public field so other code can answer it later.
 */
package com.dg.uc.manager;

import android.net.Uri;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class OpenFileClient extends WebChromeClient {

	/**
	 * Public request codes so activity results for picker, camera and video can be told apart (1,
	 * 2 and 3).
	 */
	public static final int REQUEST_FILE_PICKER = 1;
	public static final int REQUEST_FILE_CAMERA = 2;
	public static final int REQUEST_FILE_VIDEO = 3;
	public ValueCallback<Uri[]> mFilePathCallbacks;
	public ValueCallback<Uri> mFilePathCallback;

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return super.onConsoleMessage(consoleMessage);
	}

	private void showDialog(String type) {
		
	}

	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		mFilePathCallbacks = filePathCallback;
		System.out.println("--------------------------");
		String type = null;
		// getAcceptTypes exists only from API 21, so older systems pass null; only the first
		// accepted type is forwarded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			type = fileChooserParams.getAcceptTypes()[0];
		}
		showDialog(type);
		System.out.println("33333333333333333333333");
		// Returning true tells the WebView that the stored callback will be answered later from
		// outside this method.
		return true;
	}

	/**
	 * Each overload keeps the single-Uri callback and forwards the accept type, or null when the
	 * page gave none.
	 */
	public void openFileChooser(ValueCallback<Uri> filePathCallback) {
		mFilePathCallback = filePathCallback;
		showDialog(null);
	}

	public void openFileChooser(ValueCallback filePathCallback,
			String acceptType) {
		mFilePathCallback = filePathCallback;
		showDialog(acceptType);
		System.out.println("1111111111");
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> filePathCallback,
			String acceptType, String capture) {
		mFilePathCallback = filePathCallback;
		showDialog(acceptType);
		System.out.println("222222222222222222222222");
	}

}
