/*
 * Shows the current user's home page in a WebView and serves that page to Android4JS through the
 * JSFace getters. setControlBasis calls AndroidBug.assistActivity, makes the status bar
 * translucent, sets the title and right icon, and builds a swipe detector whose back gesture
 * finishes the activity with a slide-out animation. prepareData configures the WebView and builds
 * the address from host and module resources plus the user id and c from application. It then
 * loads the page and creates and initialises Android4JS. Touches reach the detector before normal
 * dispatch. A page file chooser's callback is kept in mUploadMessage until onActivityResult
 * answers and clears it.
 */
package com.elsanix.jingbang.ui.vip;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;
import com.elsanix.jingbang.utils.Android4JS;
import com.elsanix.jingbang.utils.AndroidBug;

/**
 * 作者用户
 * 
 */
@ContentView(R.layout.home_users_info)
public class HomeUsersUI extends BaseUI implements Android4JS.JSFace {

	@ViewInject(R.id.back)
	private RelativeLayout back;

	@ViewInject(R.id.wv_home_users_info_webView)
	private WebView wv_home_users_info_webView;

	private GestureDetector mGestureDetector;

	@ViewInject(R.id.home_back)
	private LinearLayout home_back;

	/**
	 * Holds the base address first, then the full address with query once prepareData has run;
	 * getUrl returns whatever it holds at the time.
	 */
	private String urls;

	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.iv_right)
	private ImageView iv_right;

	private Android4JS android4JS;

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void setControlBasis() {

		AndroidBug.assistActivity(this);
		Window window = getWindow();
		// FLAG_TRANSLUCENT_STATUS lets the window draw beneath the status bar.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setTitle("作者用户");
		rightVisible(R.drawable.dian);

		prepareGestureDetector(new MyGestureListener() {
			@Override
			public void goPrePage() {
				HomeUsersUI.this.finish();
				HomeUsersUI.this.overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);

			}

			@Override
			public void goNextPage() {
			}
		});
		mGestureDetector = getMyGestureDetector();

	}

	@Override
	protected void prepareData() {
		wv_home_users_info_webView.getSettings().setJavaScriptEnabled(true);
		wv_home_users_info_webView.getSettings().setBuiltInZoomControls(true);
		wv_home_users_info_webView.getSettings().setUseWideViewPort(true);
		wv_home_users_info_webView.getSettings().setLoadWithOverviewMode(true);
		wv_home_users_info_webView.getSettings().setSupportMultipleWindows(true);
		wv_home_users_info_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		String module = getString(R.string.getUserHomePage);
		urls = getResources().getString(R.string.service_host_address).concat(module);

		wv_home_users_info_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps navigation inside the WebView. The progress dialog is
				// dismissed in onPageFinished.
				Utils.getUtils().showProgressDialog(getActivity());
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.getUtils().dismissDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only a message is shown here; the progress dialog is closed by onPageFinished.
				makeText("同步失败，请检查网络或请稍候再试");
			}

		});

		// The callback the picker is opened for is also kept here, for onActivityResult.
		wv_home_users_info_webView.setWebChromeClient(new MyWebChromeClient(this, mUploadMessage) {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				super.openFileChooser(uploadMsg, acceptType, capture);
			}
		});

		// Example: user id 42 and c "abc" give the base address + "?id=42&c=abc". The values are
		// appended as they are, without encoding.
		urls = urls + "?id=" + application.getUserBean().getId() + "&c=" + application.getC();

		wv_home_users_info_webView.loadUrl(urls);
		// Created only after urls holds the full address, so JSFace calls made from init onward
		// see the address with its query.
		android4JS = new Android4JS(this, this);
		android4JS.init();
	}

	@OnClick({ R.id.home_back })
	private void homeBack(View ivew) {
		// Behaves the same as back(): the activity finishes without the slide animation that the
		// swipe gesture uses.
		back();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's return value is ignored, so the event always continues to the WebView and
		// other views.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 声明成员变量
	public ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// With no chooser pending, a result for this code does nothing.
			if (null == mUploadMessage)
				return;
			// A null result on cancel or on a missing intent tells the page no file was picked;
			// clearing the field afterwards stops a second answer.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public void onLoadOver() {

	}

	@Override
	public String getUrl() {
		// Before prepareData runs this is null, and the query is included only after the full
		// address is built.
		return urls;
	}

	@Override
	public View getHead() {
		// The header and both footer getters return null, so Android4JS gets no extra views from
		// this screen.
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
		// The injected WebView, which is configured and loaded in prepareData.
		return wv_home_users_info_webView;
	}
}
