/*
 * Opens an article URL from the "url" intent extra in a WebView and sets the application's vKey as
 * a cookie for that URL before loading it. Swipe gestures move the WebView forward or back. Back
 * navigation goes through web history and then closes the screen with a slide animation. As in the
 * column screen, a stored file-picker callback is answered in onActivityResult, and Android4JS
 * connects the page to this activity.
 */
package com.elsanix.jingbang.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;
import com.elsanix.jingbang.utils.Android4JS;
import com.elsanix.jingbang.utils.AndroidBug;

@ContentView(R.layout.home_article_info)
public class HomeArticleInfoUI extends BaseUI implements Android4JS.JSFace {

	/**
	 * 文章展示的模板：本地分享数据的存放形式
	 */
	private HomeResultListBean resultsBean;

	/**
	 * 显示页面的网址
	 */
	private String url;

	@ViewInject(R.id.home_article_info_webView)
	private WebView home_article_info_webView;

	@ViewInject(R.id.home_back)
	private LinearLayout home_back;

	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;

	public static final int FILECHOOSER_RESULTCODE = 1;

	public ValueCallback<Uri> mUploadMessage;

	@Override
	protected void back() {
		// Tries web history first; the screen closes only when there is no page to go back to.
		if (home_article_info_webView.canGoBack()) {
			home_article_info_webView.goBack();
		} else {
			finish();
			this.overridePendingTransition(R.anim.back_left_to_center,
					R.anim.back_center_to_right);
		}
	}

	@Override
	protected void setControlBasis() {
		AndroidBug.assistActivity(this);

		url = (String) getIntent().getSerializableExtra("url");
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// A forward swipe goes forward in history only when possible, and a back swipe runs the
		// same logic as the back button.
		prepareGestureDetector(new MyGestureListener() {
			@Override
			public void goNextPage() {
				Log.d("GestureDetector", "webView canGoPre");
				if (home_article_info_webView.canGoForward()) {
					Log.d("GestureDetector", "webView goPre");
					home_article_info_webView.goForward();
				}
			}

			@Override
			public void goPrePage() {
				back();
			}

		});
		// dispatchTouchEvent uses this detector, so it must be assigned here before any touch
		// arrives.
		mGestureDetector = getMyGestureDetector();
	}

	private GestureDetector mGestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch goes to the detector and is then dispatched normally, so swipes do not block
		// taps or scrolling.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void prepareData() {
		home_article_info_webView.getSettings().setJavaScriptEnabled(true);
		home_article_info_webView.getSettings().setDefaultTextEncodingName(
				"utf-8");
		// 自适应屏幕
		home_article_info_webView.getSettings().setBuiltInZoomControls(true);
		home_article_info_webView.getSettings().setUseWideViewPort(true);
		home_article_info_webView.getSettings().setLoadWithOverviewMode(true);
		home_article_info_webView.getSettings().setSupportMultipleWindows(true);

		home_article_info_webView
				.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// The cookie is set and synced before loadUrl below, so the first request already carries
		// the vKey.
		CookieSyncManager.createInstance(this);
		CookieManager mCookieManager = CookieManager.getInstance();
		mCookieManager.setAcceptCookie(true);
		mCookieManager.setCookie(url, application.getvKey());
		CookieSyncManager.getInstance().sync();
		System.out.println("fffffffffff " + mCookieManager.getCookie(url));

		System.out.println("vkey " + application.getvKey());

		home_article_info_webView.setWebViewClient(new WebViewClient() {
			// Shows a loading dialog for each in-page link and lets the WebView load it;
			// onPageFinished closes the dialog.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Utils.getUtils().showProgressDialog(getActivity());
				Log.e("--------->" + url);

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

		home_article_info_webView.loadUrl(url);

		// The callback the picker is opened for is also kept here, for onActivityResult.
		home_article_info_webView.setWebChromeClient(new MyWebChromeClient(
				this, mUploadMessage) {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				super.openFileChooser(uploadMsg, acceptType, capture);
			}
		});
		// Creates the JavaScript bridge with this activity as both context and JSFace.
		Android4JS android4JS = new Android4JS(this, this);
		android4JS.init();
	}

	@Override
	public void onLoadOver() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == this.mUploadMessage) {
				return;
			}
			// Sends null when the user cancels or no intent comes back; otherwise it sends the
			// chosen file's URI.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so that a later result with the same request code returns early.
			mUploadMessage = null;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 操作按键点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& home_article_info_webView.canGoBack()) {
			// 判断webview是否可以后退
			home_article_info_webView.goBack();
			// 后退操作
			return true;
		}

		return super.onKeyDown(keyCode, event);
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
	public WebView getWV() {
		return home_article_info_webView;
	}

}
