/*
 * Shows a web page from the "url" intent extra inside a WebView, links it to page scripts through
 * Android4JS and lets the user pick and crop an image. setControlBasis installs swipe handling and
 * configures and loads the WebView. prepareData sets a cookie from the application's vKey, then
 * builds the script bridge, the UpdateUserInfoUIP presenter and ImgUtils, sharing changePath and
 * ll_jia between them. onResume reloads the page with the current c value when ll_jia is hidden,
 * shows the float ball while music plays, and switches to the no-network layout when offline. The
 * getter overrides hand views, the URL and the image path to the bridge and the presenter.
 */
package com.elsanix.jingbang.ui.serialize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.mutils.camera.CameraCallBack;
import com.lidroid.mutils.camera.ImgUtils;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.vip.UpdateUserInfoUIP;
import com.elsanix.jingbang.utils.Android4JS;
import com.elsanix.jingbang.utils.AppUtils;
import com.elsanix.jingbang.utils.NetworkDetector;

@ContentView(R.layout.serialize_detial)
public class SerializeDetialUI extends BaseUI implements Android4JS.JSFace, UpdateUserInfoUIP.UpdateUserInfoface {

	// 根据自己的需求去定义请求码
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending file-chooser callback; onActivityResult answers it once and then clears it, so a
	 * second result cannot reach it.
	 */
	public ValueCallback<Uri> mUploadMessage;

	@ViewInject(R.id.wv_serialze_detial)
	private WebView wv_serialze_detial;
	@ViewInject(R.id.ll_haveDatas)
	private LinearLayout ll_haveDatas;
	@ViewInject(R.id.ll_nulldatas)
	private LinearLayout ll_nulldatas;
	@ViewInject(R.id.tv_show_refresh)
	private TextView tv_show_refresh;
	@ViewInject(R.id.rl_title)
	private RelativeLayout rl_title;
	@ViewInject(R.id.rl_comments)
	private RelativeLayout rl_comments;
	@ViewInject(R.id.ll_jia)
	private LinearLayout ll_jia;
	@ViewInject(R.id.rl_comments_list)
	private RelativeLayout rl_comments_list;

	/**
	 * Last result of NetworkDetector.detect, refreshed in onResume and on each retry click.
	 */
	private boolean networkState;

	/**
	 * dispatchTouchEvent uses this, so setControlBasis must assign it before any touch arrives.
	 */
	private GestureDetector mGestureDetector;
	private Android4JS js;
	private UpdateUserInfoUIP updateUserInfoP;
	private ImgUtils imgUtils;
	/**
	 * Starts as the "changePath" extra, is replaced by the camera callback's path and is returned
	 * by path().
	 */
	private String changePath;

	@Override
	protected void back() {
		this.finish();
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void setControlBasis() {
		// A forward swipe moves forward in WebView history when possible; a backward swipe closes
		// the screen instead of going back in the WebView.
		prepareGestureDetector(new MyGestureListener() {
			@Override
			public void goNextPage() {
				Log.d("GestureDetector", "webView canGoPre");
				if (wv_serialze_detial.canGoForward()) {
					Log.d("GestureDetector", "webView goPre");
					wv_serialze_detial.goForward();
				}
			}

			@Override
			public void goPrePage() {
				SerializeDetialUI.this.finish();
				// Called right after finish so the slide-out animation replaces the default exit
				// transition.
				SerializeDetialUI.this.overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
			}
		});
		mGestureDetector = getMyGestureDetector();
		getWeb();
	}

	private void getWeb() {
		wv_serialze_detial.getSettings().setJavaScriptEnabled(true);

		// 设置可以支持缩放
		wv_serialze_detial.getSettings().setBuiltInZoomControls(true);// 设置出现缩放工具
		// 设置此属性，可任意比例缩放
		wv_serialze_detial.getSettings().setUseWideViewPort(true);
		wv_serialze_detial.getSettings().setLoadWithOverviewMode(true);

		wv_serialze_detial.getSettings().setSupportMultipleWindows(true);
		// Skips the cache so every load is fetched again.
		wv_serialze_detial.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_serialze_detial.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Dismissed in onPageFinished, or in onReceivedError when the main page fails.
		Utils.getUtils().showProgressDialog(getActivity());
		wv_serialze_detial.loadUrl(getIntent().getStringExtra("url"));
		wv_serialze_detial.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Opens every link in this WebView; returning true keeps the system from handing
				// the link to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.getUtils().dismissDialog();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// 图片、脚本等子资源失败不算页面失败
				if (!request.isForMainFrame()) return;
				Utils.getUtils().dismissDialog();
				// Replaces the page with the empty layout and wires its retry text.
				ll_nulldatas.setVisibility(View.VISIBLE);
				ll_haveDatas.setVisibility(View.GONE);
				tv_show_refresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry loads the original URL either way; only when connected does it
						// restore the page layout, so offline the empty layout stays up after the
						// toast.
						networkState = NetworkDetector.detect(SerializeDetialUI.this);
						if (!networkState) {
							makeText("请连接网络");
							wv_serialze_detial.loadUrl(getIntent().getStringExtra("url"));
						} else {
							wv_serialze_detial.loadUrl(getIntent().getStringExtra("url"));
							ll_nulldatas.setVisibility(View.GONE);
							ll_haveDatas.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first; its result is ignored, so normal
		// dispatch to the WebView still happens.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void prepareData() {
		// The cookie is set only when both the URL and vKey are non-empty; sync pushes it to the
		// WebView cookie store.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("url")) && !TextUtils.isEmpty(application.getvKey())) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(getIntent().getStringExtra("url"), application.getvKey());
			CookieSyncManager.getInstance().sync();
		}
		// The bridge reports back through this activity's JSFace methods; imgUtils and ll_jia are
		// passed to it below.
		js = new Android4JS(SerializeDetialUI.this.getActivity(), this);
		js.init();
		updateUserInfoP = new UpdateUserInfoUIP(this, SerializeDetialUI.this.getActivity());
		changePath = getIntent().getStringExtra("changePath");

		// Crop settings: a 1:1 aspect ratio and a 300 by 300 output.
		Intent intentUtils = new Intent();
		intentUtils.putExtra("aspectX", 1);
		intentUtils.putExtra("aspectY", 1);
		intentUtils.putExtra("outputX", 300);
		intentUtils.putExtra("outputY", 300);
		imgUtils = new ImgUtils(SerializeDetialUI.this.getActivity(), true, intentUtils);
		imgUtils.setCameraCallBack(new CameraCallBack() {
			@Override
			public void onCameraCallBack(String path) {
				// The path is stored before UpdateImg runs, so the presenter can read it through
				// path().
				changePath = path;
				updateUserInfoP.UpdateImg();
				System.out.println("path--->" + changePath);
			}
		});

		js.setImgUtils(imgUtils);
		js.setLl_jia(ll_jia);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With c = "ab", "a?id=5&c=&x=1" becomes "a?id=5&c=ab&x=1", and "a?id=5" becomes
		// "a?id=5&c=ab".
		if (ll_jia.getVisibility() == View.GONE) {
			String url = getIntent().getStringExtra("url");
			if (url.indexOf("c=&") != -1) {
				url = url.replace("c=&", "c=" + MyApplication.getInstance().getC() + "&");
			} else {
				url += "&c=" + MyApplication.getInstance().getC();
			}

			// The cache and the view are cleared so the old page does not show while the new URL
			// loads.
			wv_serialze_detial.clearCache(true);
			wv_serialze_detial.clearView();
			wv_serialze_detial.loadUrl(url);
		}
		try {
			// sService may be null; isPlaying can throw RemoteException, which is caught below.
			if(MusicUtil.sService!=null){
				if(MusicUtil.sService.isPlaying()){
					System.out.println("-------------------->0000000000000000000000");
					showDailog();
					
				}
			}
			
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// This check runs after any reload above, so when offline the empty layout covers the
		// page.
		networkState = NetworkDetector.detect(this);
		if (!networkState) {
			ll_nulldatas.setVisibility(View.VISIBLE);
			ll_haveDatas.setVisibility(View.GONE);
			tv_show_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					networkState = NetworkDetector.detect(SerializeDetialUI.this);
					if (!networkState) {
						makeText("请连接网络");
						// Offline, it reloads the current page; online, it loads the original
						// extra without c and restores the layouts.
						wv_serialze_detial.reload();
					} else {
						wv_serialze_detial.loadUrl(getIntent().getStringExtra("url"));
						ll_nulldatas.setVisibility(View.GONE);
						ll_haveDatas.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	@Override
	public void onLoadOver() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing intent gives null, so the callback is still answered.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
		// ImgUtils receives every result, including file-chooser ones.
		imgUtils.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public String getUrl() {
		// Returns the raw extra, without the c value added in onResume.
		return getIntent().getStringExtra("url");
	}

	@Override
	public View getHead() {
		return rl_title;
	}

	@Override
	public View getFooter() {
		return rl_comments;
	}

	@Override
	public View getFooterComments() {
		return rl_comments_list;
	}

	@Override
	public WebView getWV() {
		return wv_serialze_detial;
	}

	@Override
	public String path() {
		return changePath;
	}

	@Override
	public void getData() {
		// Reloads whatever page is currently shown, not the original URL.
		wv_serialze_detial.reload();
	}
	private void showDailog(){
		// The float ball is shown only when running in the process with this exact name.
		if (AppUtils.getProcessName(this).equals("com.elsanix.jingbang")) {
			application.showFloatBall(this);
		}
	
}
}
