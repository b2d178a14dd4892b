/*
 * Displays in a WebView the page whose URL arrives in the "url" intent extra, and exposes the page
 * to Java through Android4JS. setControlBasis reads the URL, and prepareData needs it set first
 * because it loads that URL. The chrome client stores each file-picker callback, and
 * onActivityResult later answers and clears it. The back key steps through web history before
 * leaving the screen.
 */
package com.elsanix.jingbang.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;
import com.elsanix.jingbang.utils.Android4JS;
import com.elsanix.jingbang.utils.AndroidBug;

import java.util.ArrayList;

@ContentView(R.layout.column_ui)
public class ColumnUI extends BaseUI implements Android4JS.JSFace {


	@ViewInject(R.id.wv_columns_ui_webview)
	private WebView wv_columns_ui_webview;

	@ViewInject(R.id.home_back)
	private LinearLayout home_back;

	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;

	private String url;

	private Android4JS android4JS;


	/**
	 * Holds the starting URL and then every navigation that passes through
	 * shouldOverrideUrlLoading, in order.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Request code that onActivityResult checks to recognise a file-picker result.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending file-picker callback; it is non-null only between openFileChooser and the matching
	 * result.
	 */
	public ValueCallback<Uri> mUploadMessage;



	@Override
	protected void back() {
		// Closes the screen directly, unlike the back key, which first goes back through web
		// history.
		finish();
	}


	@Override
	protected void setControlBasis() {
		AndroidBug.assistActivity(this);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Cast from a serializable extra; it is null when the starting intent has no "url" extra.
		url = (String) getIntent().getSerializableExtra("url");
	}

	@Override
	protected void prepareData() {

		wv_columns_ui_webview.getSettings().setJavaScriptEnabled(true);
		wv_columns_ui_webview.getSettings().setBuiltInZoomControls(true);
		wv_columns_ui_webview.getSettings().setUseWideViewPort(true);
		wv_columns_ui_webview.getSettings().setLoadWithOverviewMode(true);
		wv_columns_ui_webview.getSettings().setSupportMultipleWindows(true);

		wv_columns_ui_webview
				.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		urls.add(url);

		// Returning false lets the WebView load the link itself. The progress dialog shown here is
		// dismissed in onPageFinished.
		wv_columns_ui_webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.e("--------->" + url);
				urls.add(url);

				Utils.getUtils().showProgressDialog(getActivity(), null);

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.getUtils().dismissDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				makeText("同步失败，请检查网络或请稍候再试");
			}
		});

		// The callback the picker is opened for is also kept here, for onActivityResult.
		wv_columns_ui_webview.setWebChromeClient(new MyWebChromeClient(this, mUploadMessage) {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// Stored before the superclass opens the picker so that onActivityResult can reply
				// to it.
				mUploadMessage = uploadMsg;
				super.openFileChooser(uploadMsg, acceptType, capture);
			}
		});

		wv_columns_ui_webview.loadUrl(url);

		// This activity is passed both as the context and as the JSFace that supplies the WebView
		// and URL.
		android4JS = new Android4JS(this, this);
		android4JS.init();
	}

	@Override
	public void onLoadOver() {
	}

	@Override
	public WebView getWV() {

		return wv_columns_ui_webview;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mUploadMessage) {
				return;
			}
			// A cancelled pick or a missing intent sends null, which tells the page that no file
			// was chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared after replying, so a repeat result with the same code returns early.
			mUploadMessage = null;

		}
	}

	@OnClick(R.id.home_back)
	private void homeBack(View v) {
		back();
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * This screen has no header or footer views, so these methods return null.
	 */
	@Override
	public View getHead() {
		return null;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getFooterComments() {
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 操作按键点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& wv_columns_ui_webview.canGoBack()) {
			// 判断webview是否可以后退
			wv_columns_ui_webview.goBack();
			// 后退操作
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
