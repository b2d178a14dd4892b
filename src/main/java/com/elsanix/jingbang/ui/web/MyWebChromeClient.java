package com.elsanix.jingbang.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 网页的ChromeClient: a page's file input opens a picker, whose result the screen hands to its
 * upload callback in onActivityResult (request code 1, FILECHOOSER_RESULTCODE).
 */
public class MyWebChromeClient extends WebChromeClient {
	public static final int FILECHOOSER_RESULTCODE = 1;
	private Activity activity;
	private ValueCallback<Uri> mUploadMessage;

	public MyWebChromeClient(Activity activity, ValueCallback<Uri> mUploadMessage) {
		this.activity = activity;
		this.mUploadMessage = mUploadMessage;
	}

	// 选择文件
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// Each file request replaces the callback given to the constructor.
		mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Only images are offered, whatever acceptType the page asks for; capture is not used.
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILECHOOSER_RESULTCODE);
	}
}
