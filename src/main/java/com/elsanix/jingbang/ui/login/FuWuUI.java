/*
 * Shows the service-terms page in a WebView. Its URL is the service host address string followed
 * by the getFuWu module string. The title back button, a previous-page swipe and the hardware back
 * key all step back through WebView history first. Only when there is no history left does the
 * screen close. A progress dialog is shown on load and on each in-page navigation, and is
 * dismissed when a page finishes. A file-chooser callback stored by the chrome client is completed
 * once in onActivityResult.
 */
package com.elsanix.jingbang.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;

/**
 * 服务条款
 *
 */
@ContentView(R.layout.fuwu)
public class FuWuUI extends BaseUI {

	/** 返回按钮 */
	@ViewInject(R.id.back)
	private RelativeLayout back;
	private GestureDetector mGestureDetector;

	@ViewInject(R.id.wv_guanggao)
	private WebView wv_guanggao;

	private String url;
	/**
	 * Request code that onActivityResult compares against to recognise the file-chooser result.
	 */
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending file-chooser callback. It is set when a chooser opens and cleared after it receives
	 * a value.
	 */
	public ValueCallback<Uri> mUploadMessage;

	/**
	 * Used by the back button and the swipe. The screen closes only when the WebView has no page
	 * to go back to.
	 */
	@Override
	protected void back() {
		if(wv_guanggao.canGoBack()){
			wv_guanggao.goBack();
		}else{
			finish();
			overridePendingTransition(R.anim.back_left_to_center,
					R.anim.back_center_to_right);
		}
	}

	@Override
	protected void setControlBasis() {
		setTitle("服务条款");
		prepareGestureDetector(new MyGestureListener() {

			@Override
			public void goPrePage() {
				FuWuUI.this.back();
			}

			@Override
			public void goNextPage() {
			}
		});
		mGestureDetector = getMyGestureDetector();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the swipe detector first, then on through the normal dispatch, so
		// the title's back button and the WebView both get their touches.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void prepareData() {
		// JavaScript, zoom, wide viewport, overview mode and multiple windows are all enabled
		// before the page loads.
		wv_guanggao.getSettings().setJavaScriptEnabled(true);
		wv_guanggao.getSettings().setBuiltInZoomControls(true);
		wv_guanggao.getSettings().setUseWideViewPort(true);
		wv_guanggao.getSettings().setLoadWithOverviewMode(true);
		wv_guanggao.getSettings().setSupportMultipleWindows(true);
		wv_guanggao.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		Utils.getUtils().showProgressDialog(getActivity());
		// The URL is the host address with the module appended, for example "host/" plus "terms"
		// gives "host/terms".
		String module = getString(R.string.getFuWu);
		url = getResources().getString(R.string.service_host_address)
				.concat(module);
		wv_guanggao.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link in place; the dialog shown here
				// is closed by onPageFinished.
				Utils.getUtils().showProgressDialog(getActivity());
				Log.e("--------->" + url);
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error shows a toast; the default handling still runs first.
				makeText("同步失败，请检查网络或请稍候再试");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.getUtils().dismissDialog();

			}

		});
		// The callback the picker is opened for is also kept here, for onActivityResult.
		wv_guanggao.setWebChromeClient(new MyWebChromeClient(this, mUploadMessage) {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				super.openFileChooser(uploadMsg, acceptType, capture);
			}
		});

		wv_guanggao.loadUrl(url);
	}

	@Override
	public void onLoadOver() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes are ignored. A cancelled pick, or one with no intent, hands null to
		// the callback. Clearing the field afterwards makes sure the callback gets one value.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null	: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when there is history; otherwise the default behaviour
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& wv_guanggao.canGoBack()){
			wv_guanggao.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
