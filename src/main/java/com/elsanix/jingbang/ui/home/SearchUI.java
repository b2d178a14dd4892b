/*
 * Shows the search web page, built from the service host plus the search path, in a WebView with
 * JavaScript on and an Android4JS bridge that reaches this screen through the JSFace getters. A
 * gesture detector sees every touch: the back gesture closes the screen with a slide animation,
 * and the forward gesture moves forward in the WebView history. A progress dialog covers the page
 * until it finishes loading, and on resume a floating ball is shown while the music service is
 * playing.
 */
package com.elsanix.jingbang.ui.home;

import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.utils.Android4JS;
import com.elsanix.jingbang.utils.AppUtils;

@ContentView(R.layout.search_ui)
public class SearchUI extends BaseUI implements Android4JS.JSFace {

	@ViewInject(R.id.back)
	private RelativeLayout back;

	@ViewInject(R.id.search_layout_webview)
	private WebView search_layout_webview;
	// 加入收藏
	@ViewInject(R.id.ll_jia)
	private LinearLayout ll_jia;

	/**
	 * Full search address, loaded in prepareData and handed to the bridge through getUrl.
	 */
	private String url;
	private Android4JS js;

	/**
	 * 手势事件
	 */
	private GestureDetector mGestureDetector;

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void setControlBasis() {
		prepareGestureDetector(new BaseUI.MyGestureListener() {

			@Override
			public void goPrePage() {
				finish();
				overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
			}

			@Override
			public void goNextPage() {
				Log.d("GestureDetector", "webView canGoPre");
				if (search_layout_webview.canGoForward()) {// 前进到下一页
					Log.d("GestureDetector", "webView goPre");
					search_layout_webview.goForward();
				}
			}
		});
		// Must be set before the first touch, because dispatchTouchEvent passes every event to it.
		mGestureDetector = getMyGestureDetector();
	}

	@Override
	protected void prepareData() {
		// Required by the search page and by the Android4JS bridge.
		search_layout_webview.getSettings().setJavaScriptEnabled(true); // 是能执行js脚本
		search_layout_webview.getSettings().setBuiltInZoomControls(false);// 关闭内置缩放控件
		// 解决手机屏幕放不下的问题
		search_layout_webview.getSettings().setUseWideViewPort(true);
		// Works with the wide viewport so the page is zoomed out to fit the screen width.
		search_layout_webview.getSettings().setLoadWithOverviewMode(true);
		search_layout_webview.getSettings().setSupportMultipleWindows(true);

		url = getString(R.string.getSearch);
		url = getResources().getString(R.string.service_host_address).concat(url);
		// The dialog stays up until onPageFinished dismisses it.
		Utils.getUtils().showProgressDialog(getActivity());
		search_layout_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load clicked links itself instead of handing
				// them to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.getUtils().dismissDialog();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
		search_layout_webview.loadUrl(url);
		// The bridge is built with this screen as its JSFace, so it reads the URL and the WebView
		// through the getters below and gets the ll_jia layout.
		js = new Android4JS(getActivity(), this);
		js.init();
		js.setLl_jia(ll_jia);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// sService is a static field that can be null. isPlaying is a remote call, so a
			// RemoteException is caught and printed instead of stopping the resume.
			if (MusicUtil.sService != null && MusicUtil.sService.isPlaying()) {
				System.out.println("-------------------->0000000000000000000000");
				showDailog();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	private void showDailog(){
		// The check keeps the floating ball to the process named com.elsanix.jingbang.
		if(AppUtils.getProcessName(this).equals("com.elsanix.jingbang")){
			application.showFloatBall(this);
		}
		
	}

	@Override
	public void onLoadOver() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector's return value is ignored, and the event always goes on to super, so child
		// views such as the WebView still get every touch.
		mGestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public WebView getWV() {
		return search_layout_webview;
	}

	@Override
	public View getHead() {
		// This screen has no header or footer views to give the bridge.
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

}
