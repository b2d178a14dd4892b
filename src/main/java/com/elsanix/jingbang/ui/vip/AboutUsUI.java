/*
 * Shows a server-hosted "about us" page in a WebView, with a swipe gesture that closes the screen.
 * setControlBasis sets the title and builds the gesture detector, whose back gesture finishes the
 * activity with a slide-out animation. prepareData configures the WebView, builds the address from
 * two string resources, attaches the page and chrome clients, and loads the page.
 * dispatchTouchEvent passes each touch to the detector before normal dispatch. A file chooser
 * opened by the page keeps its callback in mUploadMessage, which onActivityResult answers once and
 * then clears.
 */
package com.elsanix.jingbang.ui.vip;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;

/**
 * 关于我们
 * 
 */
@ContentView(R.layout.about_us)
public class AboutUsUI extends BaseUI {

	@ViewInject(R.id.back)
	private RelativeLayout back;

	/**
	 * Assigned in setControlBasis and used by dispatchTouchEvent on every touch, so it must be set
	 * before the first touch arrives.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Full page address: the host resource string followed directly by the module resource string.
	 */
	private String url;

	@Override
	protected void back() {
		finish();
	}

	@ViewInject(R.id.wv_about_us_content)
	private WebView wv_about_us_content;

	@Override
	protected void setControlBasis() {
		setTitle("关于我们");

		// Only the back swipe acts; the forward swipe handler is left empty.
		prepareGestureDetector(new MyGestureListener() {
			@Override
			public void goPrePage() {
				AboutUsUI.this.finish();
				AboutUsUI.this.overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);

			}

			@Override
			public void goNextPage() {
			}
		});
		mGestureDetector = getMyGestureDetector();
	}
	
	@Override
	protected void prepareData() {
		wv_about_us_content.getSettings().setJavaScriptEnabled(true);
		wv_about_us_content.getSettings().setDefaultTextEncodingName("utf-8");
		wv_about_us_content.getSettings().setBuiltInZoomControls(true);
		wv_about_us_content.getSettings().setUseWideViewPort(true);
		wv_about_us_content.getSettings().setLoadWithOverviewMode(true);
		wv_about_us_content.getSettings().setSupportMultipleWindows(true);
		wv_about_us_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		String module = getString(R.string.getAbout);
		// concat adds no separator, so any slash between host and module must already be in one of
		// the two strings.
		url = getResources().getString(R.string.service_host_address).concat(module);
		
		
		wv_about_us_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself. The dialog shown here is
				// closed by onPageFinished or onReceivedError.
				Utils.getUtils().showProgressDialog(getActivity());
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
				makeText("步失败，请检查网络或请稍候再试");
				Utils.getUtils().dismissDialog();
			}

		});

		// The callback the picker is opened for is also kept here, for onActivityResult.
		wv_about_us_content.setWebChromeClient(new MyWebChromeClient(this, mUploadMessage) {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				super.openFileChooser(uploadMsg, acceptType, capture);
			}
		});
		wv_about_us_content.loadUrl(url);
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, so normal dispatch always runs and child views,
		// including the WebView, still get the touch.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// 声明成员变量
	public ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results for any other request code are ignored.
		if (requestCode == FILECHOOSER_RESULTCODE) {

			if(mUploadMessage != null){
				// A cancelled picker or a missing intent yields null, which tells the page no file
				// was chosen. Clearing the field afterwards means each callback is answered only
				// once.
				Uri result = intent == null || resultCode != RESULT_OK ? null
						: intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

	@Override
	public void onLoadOver() {


	}

}
