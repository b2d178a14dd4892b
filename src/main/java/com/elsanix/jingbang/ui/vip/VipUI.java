/*
 * Shows the user-center web page in a WebView and sends its link clicks either to the login screen
 * or to SerializeDetialUI. The home address is built from string resources, with "?c=" and the
 * session value from application.getC() added when that value is non-empty. WebViewClient
 * callbacks handle link taps, close the progress dialog when a load finishes, and switch to a
 * no-network panel with a refresh action on failure; onResume checks connectivity the same way.
 * toshare shows a share sheet for several ShareSDK platforms plus copy-link, and one listener from
 * setControlBasis closes the sheet after each share outcome. A file picked for the page returns
 * through mUploadMessage in onActivityResult, and getUrl and getWV expose the page to the
 * Android4JS bridge.
 */
package com.elsanix.jingbang.ui.vip;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.login.LoginUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;
import com.elsanix.jingbang.utils.Android4JS;
import com.elsanix.jingbang.utils.NetworkDetector;
import com.elsanix.jingbang.utils.PopShare;

import java.util.HashMap;

/** 用户中心 */
@ContentView(R.layout.vip)
public class VipUI extends BaseUI implements Android4JS.JSFace {

	@ViewInject(R.id.back)
	private RelativeLayout back;
	/**
	 * Set only when a base-message link is loaded in place; onActivityResult reloads it.
	 */
	private String userUrl;

	@ViewInject(R.id.ll_title_home)
	private LinearLayout ll_title_home;

	@ViewInject(R.id.my_layout_webview)
	private WebView my_layout_webview;
	/**
	 * Home address, with the session suffix once prepareData has run while a session value exists;
	 * getUrl returns it to the bridge.
	 */
	private String url;
	private Android4JS js;
	private PlatformActionListener platformActionListener;
	private PopShare sharePopupWindow;
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Set when the chrome client made in prepareData opens a picker, and cleared after one result.
	 */
	public ValueCallback<Uri> mUploadMessage;

	/** 显示有数据的内容 */
	@ViewInject(R.id.ll_haveDatas)
	private LinearLayout ll_haveDatas;
	/** 显示没有网络状态 */
	@ViewInject(R.id.ll_nulldatas)
	private LinearLayout ll_nulldatas;
	// 点击刷新
	@ViewInject(R.id.tv_show_refresh)
	private TextView tv_show_refresh;

	/**
	 * Result of the last NetworkDetector check.
	 */
	private boolean networkState;

	@Override
	protected void back() {
		exit();
	}

	@Override
	protected void setControlBasis() {
		// A sheet not shown yet, so dismiss() in the callbacks below and in cancelTo can run even
		// when nothing is showing; toshare puts the sheet it shows here.
		sharePopupWindow = new PopShare(ll_title_home, getActivity());
		// The same listener is given to every platform in toshare, so any outcome closes whatever
		// sheet the field holds when the callback runs.
		platformActionListener = new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				sharePopupWindow.dismiss();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				sharePopupWindow.dismiss();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				sharePopupWindow.dismiss();
			}
		};
	}

	/**
	 * prepareData runs on every resume, so the settings, clients and bridge are set again and the
	 * home page is reloaded each time the screen returns.
	 */
	public void onResume() {
		super.onResume();
		// 判断点击刷新的时候,是否存在网络
		prepareData();
		// networkState is read on each resume, and again by the refresh listener below on each tap.
		networkState = NetworkDetector.detect(this);
		if (networkState == false) {
			// 若网络连接不成功,则显示"没有网络"界面
			ll_nulldatas.setVisibility(View.VISIBLE);
			// Only the no-network panel stays visible until a refresh finds a connection.
			ll_haveDatas.setVisibility(View.GONE);
			// 点击刷新数据
			tv_show_refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 若点击刷新的时候,判断网络是否还有问题,然后进行相应处理
					networkState = NetworkDetector.detect(VipUI.this);
					// Still offline: a toast is shown and the panels stay as they are. Online: the
					// content panel returns before the reload.
					if (networkState == false) {
						// 若网络有问题,出现提示
						makeText("请连接网络");
						// 让页面还是无网络状态的页面
						my_layout_webview.reload();
					} else {
						// 反之,刷新页面
						ll_nulldatas.setVisibility(View.GONE);
						ll_haveDatas.setVisibility(View.VISIBLE);
						my_layout_webview.reload();
					}
				}
			});
		}
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void prepareData() {
		// The address is rebuilt from resources on each call, so resuming again does not stack a
		// second "?c=" suffix.
		String toHome = getString(R.string.getToHomes);
		url = getResources().getString(R.string.service_host_address)
				.concat(toHome);
		// JavaScript must be on for the page to reach the Android4JS bridge; wide viewport plus
		// overview mode fit the page to the screen width.
		my_layout_webview.getSettings().setJavaScriptEnabled(true);
		my_layout_webview.getSettings().setBuiltInZoomControls(true);
		my_layout_webview.getSettings().setUseWideViewPort(true);
		my_layout_webview.getSettings().setLoadWithOverviewMode(true);
		// 支持多窗口
		my_layout_webview.getSettings().setSupportMultipleWindows(true);
		my_layout_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		my_layout_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果未登录,点击时需要跳转到登录界面
				// 判断是否登录
				Log.e("---------->" + url);
				// The dialog opened for each intercepted link is closed by onPageFinished.
				Utils.getUtils().showProgressDialog(VipUI.this.getActivity());
				// VipUI.this.url is the home address field, while the bare url is the link just
				// tapped; only a tap on the home address goes through the session checks below.
				if (VipUI.this.url.equals(url)) {
					my_layout_webview.canGoBack();
					Log.e("-------------->" + url);
					// Without a session value this block opens LoginUI; with one, it opens the
					// influence link in SerializeDetialUI if the link holds that path followed by
					// the session value.
					if (TextUtils.isEmpty(application.getC())) {
						Intent intent = new Intent(VipUI.this, LoginUI.class);
						startActivity(intent);
					} else {
						// 进入我的影响力
						if (url.contains("influence.json?c="
								+ application.getC())) {
							android.util.Log.i("我的影响力：", url + "-------------------------");
							Intent intent = new Intent(VipUI.this,
									SerializeDetialUI.class);
							intent.putExtra("url", url);
							intent.putExtra("share", false);
							System.out.println("mrrrrrrrrrrrrrrrrrrrrrrrr " + url);
							startActivity(intent);
							overridePendingTransition(
									R.anim.pre_right_to_center,
									R.anim.pre_center_to_left);
						}
					}

					if (TextUtils.isEmpty(application.getC())) {
						Intent intent = new Intent(VipUI.this, LoginUI.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pre_right_to_center,
								R.anim.pre_center_to_left);
					} else {
						// 进入基础信息页面.
						if (url.indexOf("http://app-server.example:6180/client/pm/basemessage.json") != -1) {
							userUrl = url;
							my_layout_webview.loadUrl(userUrl);
						} else if (url.endsWith("basemessage.json?c="
								+ application.getC())) {
							android.util.Log.i("基础信息地址：", url + "------");
							Intent intent = new Intent(VipUI.this,
									SerializeDetialUI.class);
							intent.putExtra("url", url);
							intent.putExtra("share", false);
							startActivity(intent);
							overridePendingTransition(
									R.anim.pre_right_to_center,
									R.anim.pre_center_to_left);
						}
					}

					if (TextUtils.isEmpty(application.getC())) {
						Intent intent = new Intent(VipUI.this, LoginUI.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pre_right_to_center,
								R.anim.pre_center_to_left);
					} else {
						// 点击意见反馈进入新的页面
						if (url.contains("showOpinion.json?c="
								+ application.getC())) {
							android.util.Log.i("意见反馈地址：", url + "-------------------------");
							Intent intent = new Intent(VipUI.this,
									SerializeDetialUI.class);
							intent.putExtra("url", url);
							intent.putExtra("share", false);
							startActivity(intent);
							overridePendingTransition(
									R.anim.pre_right_to_center,
									R.anim.pre_center_to_left);
						}
					}

					// Only runs with a session value; message and minutemessage links open in
					// SerializeDetialUI.
					if (!TextUtils.isEmpty(application.getC())) {
						// 点击消息时的跳转界面,判断点击到的是哪个链接,并且进行相应处理
						if ((url.contains("message.json?c="
								+ application.getC()) || url
								.contains("minutemessage.json?c="
										+ application.getC()))) {
							android.util.Log.i("消息地址：", url + "-------------------------");
							Intent intent = new Intent(VipUI.this,
									SerializeDetialUI.class);
							intent.putExtra("url", url);
							intent.putExtra("share", false);
							startActivity(intent);
							overridePendingTransition(
									R.anim.pre_right_to_center,
									R.anim.pre_center_to_left);
						} else if (url.contains("message.json?c="
								+ application.getC())
								|| url.contains("minutemessage.json?c="
										+ application.getC())) {
							android.util.Log.i("消息详情页地址：", url
									+ "-------------------------");
							Intent intent = new Intent(VipUI.this,
									SerializeDetialUI.class);
							intent.putExtra("url", url);
							intent.putExtra("share", false);
							startActivity(intent);
							overridePendingTransition(
									R.anim.pre_right_to_center,
									R.anim.pre_center_to_left);
						}
					}

				} else {
					// Any link other than the home address opens in SerializeDetialUI with the
					// link under "url" and "share" set to false.
					Intent intent = new Intent(VipUI.this,
							SerializeDetialUI.class);
					intent.putExtra("url", url);
					intent.putExtra("share", false);
					startActivity(intent);
					overridePendingTransition(R.anim.pre_right_to_center,
							R.anim.pre_center_to_left);
				}
				// Returning true tells the WebView the tap is handled, so it never follows the
				// link by itself; pages load here only through loadUrl.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.getUtils().dismissDialog();
			};

			// 在WebView加载页面失败的时候.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load swaps to the no-network panel and installs a refresh listener in
				// place of any set by onResume.
				super.onReceivedError(view, errorCode, description, failingUrl);
				ll_nulldatas.setVisibility(View.VISIBLE);
				ll_haveDatas.setVisibility(View.GONE);
				tv_show_refresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(application.getC())) {
							// The `url` field is built again from the home page address, so the
							// session suffix is added once however often refresh is tapped.
							url = getResources().getString(R.string.service_host_address)
									.concat(getString(R.string.getToHomes)) + "?c=" + application.getC();
							my_layout_webview.loadUrl(url);
						} else {
							// With no session value the field is reloaded as it stands, with no
							// suffix.
							my_layout_webview.loadUrl(url);
						}
					}
				});
			};
		});
		// The callback the picker is opened for is also kept here, for onActivityResult.
		my_layout_webview
				.setWebChromeClient(new MyWebChromeClient(this, mUploadMessage) {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// The field is set before the parent class opens the picker, so onActivityResult
				// can find the callback.
				mUploadMessage = uploadMsg;
				super.openFileChooser(uploadMsg, acceptType, capture);
			}
		});

		// Example: host "H", path "P", session "abc" gives "HP?c=abc"; an empty session value
		// leaves "HP".
		if (TextUtils.isEmpty(application.getC())) {
			my_layout_webview.loadUrl(url);
		} else {
			url = url + "?c=" + application.getC();
			my_layout_webview.loadUrl(url);
		}

		ll_title_home.setVisibility(View.VISIBLE);
		// Android和js方法调用
		js = new Android4JS(this, this);
		js.init();
	}

	@OnClick(R.id.cancel)
	private void cancelTo(View v) {
		// Closes the sheet held in the field, either the hidden one from setControlBasis or the
		// last one shown by toshare.
		sharePopupWindow.dismiss();
	}

	public void toshare() {
		// The SDK is initialised before any ShareSDK.getPlatform call in the click handler below.
		ShareSDK.initSDK(getActivity());
		// Each call builds and shows a fresh sheet, and the field then points to it for the
		// listener and cancelTo.
		sharePopupWindow = new PopShare(ll_title_home, getActivity());
		sharePopupWindow.showAsDropDown();
		sharePopupWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each platform case checks isClientValid first; when it fails only a toast is
				// shown and the sheet stays open.
				switch (v.getId()) {
				// 分享到微信好友
				case R.id.serialize_share_pop_wxfriend:
					// 给目标平台赋值参数
					Platform whpf = ShareSDK.getPlatform(VipUI.this,
							Wechat.NAME);
					// 判断是否已经安装
					if (whpf.isClientValid()) {
						// Every platform gets the same title, text and site, the image file
						// "android.png" under application.getPath(), and the same download link.
						Wechat.ShareParams wh = new Wechat.ShareParams();
						// 分享的主题
						wh.setTitle("史迹分享");
						// 分享的文字
						wh.setText("史迹分享");
						// 分享时显示的网站
						wh.setSite("史迹分享");
						// 分享的图片
						wh.setImagePath(application.getPath() + "android.png");
						wh.setUrl("https://fir.im/vcgf");
						// SHARE_WEBPAGE makes the WeChat targets share a link card.
						wh.setShareType(Platform.SHARE_WEBPAGE);
						// 设置微信分享后回调监听
						whpf.setPlatformActionListener(platformActionListener);
						whpf.share(wh);
						break;
					} else {
						makeText("目前您的微信版本过低或未安装微信，需要安装微信才能使用");
					}
					break;

				// 分享到微信朋友圈
				case R.id.serialize_share_pop_wxcircle:
					Platform wmpf = ShareSDK.getPlatform(VipUI.this,
							WechatMoments.NAME);
					// 判断是否已经安装
					if (wmpf.isClientValid()) {
						WechatMoments.ShareParams wm = new WechatMoments.ShareParams();
						wm.setTitle("史迹分享");
						wm.setText("史迹分享");
						wm.setSite("史迹分享");
						wm.setImagePath(application.getPath() + "android.png");
						wm.setUrl("https://fir.im/vcgf");
						wm.setShareType(Platform.SHARE_WEBPAGE);
						// 设置朋友圈分享后回调监听
						wmpf.setPlatformActionListener(platformActionListener);
						wmpf.share(wm);
						break;
					} else {
						makeText("目前您的微信版本过低或未安装微信，需要安装微信才能使用");
					}
					break;

				// 分享到腾讯QQ
				case R.id.serialize_share_pop_qqfriend:
					Platform qqpf = ShareSDK.getPlatform(VipUI.this, QQ.NAME);
					// 判断是否已经安装
					if (qqpf.isClientValid()) {
						QQ.ShareParams whqq = new QQ.ShareParams();
						whqq.setTitle("史迹分享");
						whqq.setText("史迹分享");
						whqq.setImagePath(application.getPath() + "android.png");
						// The QQ and QZone params carry the link with setTitleUrl, not setUrl.
						whqq.setTitleUrl("https://fir.im/vcgf");
						whqq.setSite("史迹分享");
						qqpf.setPlatformActionListener(platformActionListener);
						qqpf.share(whqq);
						break;
					} else {
						makeText("QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！");
					}
					break;

				// 分享到QQ空间
				case R.id.serialize_share_pop_qqspace:
					// 给目标平台赋值参数
					Platform qzpf = ShareSDK.getPlatform(VipUI.this,
							QZone.NAME);
					// 判断是否已经安装过qq
					if (qzpf.isClientValid()) {
						QZone.ShareParams whqz = new QZone.ShareParams();
						whqz.setTitle("史迹分享");
						whqz.setTitleUrl("https://fir.im/vcgf");
						whqz.setText("史迹分享");
						whqz.setImagePath(application.getPath() + "android.png");
						whqz.setSite("史迹分享");
						qzpf.setPlatformActionListener(platformActionListener);
						qzpf.share(whqz);
						break;
					} else {
						makeText("QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！");
					}
					break;

				// 分享到新浪微博
				case R.id.serialize_share_pop_sina:
					// 需要先判断该平台是否已经安装
					Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
					if (weibo.isClientValid()) {
						SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
						sp.setText("史迹分享");
						sp.setTitleUrl("https://fir.im/vcgf");
						sp.setTitle("史迹分享");
						sp.setImagePath(application.getPath() + "android.png");
						weibo.setPlatformActionListener(platformActionListener);
						weibo.share(sp);
						break;

					} else {
						// 提示未安装或版本过低
						makeText("新浪微博版本过低或者没有安装，需要升级或安装新浪微博才能使用！");
					}
					break;

				// 复制链接
				case R.id.serialize_share_pop_copyLink:
					// Copying needs no platform callback, so the sheet is dismissed here directly.
					ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cbm.setText("https://fir.im/vcgf");
					makeText("已复制到剪切板");
					sharePopupWindow.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the picker; a cancelled pick or a missing intent hands null to the
		// page, and the callback is cleared after it is used once.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		// This runs for every request code and reloads the last base-message address kept in
		// userUrl.
		my_layout_webview.loadUrl(userUrl);
	}

	@OnClick(R.id.iv_set)
	private void set(View v) {
		Intent settingIt = new Intent(VipUI.this, SettingUI.class);
		startActivity(settingIt);
		overridePendingTransition(R.anim.pre_right_to_center,
				R.anim.pre_center_to_left);
	}

	/**
	 * Hands the bridge the current home address, suffix included once prepareData has added it.
	 */
	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * The remaining JSFace members do nothing on load end and supply no head, footer or comment
	 * views.
	 */
	@Override
	public void onLoadOver() {

	}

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

	/**
	 * Gives the bridge the page's WebView.
	 */
	public WebView getWV() {
		return my_layout_webview;
	}
}
