/*
 * Plays one article's video with a Baidu Cloud player view and shows the article page and its
 * comments in a WebView below it. It also switches between a portrait layout and a full-screen
 * landscape layout. setControlBasis reads the intent extras and builds the swipe detector.
 * prepareData wires the JS bridge, loads the page, creates and starts the player, and stops any
 * background music service. Orientation changes arrive in onConfigurationChanged, which picks
 * small() or big(). isScreen, barTimer and isPausedByOnPause carry state between these callbacks.
 * getIntents must run before prepareData, because getWeb uses articleId and initUI uses URL.
 */
package com.elsanix.jingbang.ui.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.popview.FullScreenUtils;
import com.elsanix.jingbang.ui.popview.ScreenSwitchUtils;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.widget.BDCloudVideoView;
import com.elsanix.jingbang.utils.Android4JS;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放和评论ui
 * 
 */
@ContentView(R.layout.video_detials_ui)
public class VideoDetialsUI extends BaseUI implements IMediaPlayer.OnPreparedListener,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
		IMediaPlayer.OnBufferingUpdateListener, BDCloudVideoView.OnPlayerStateListener, View.OnClickListener,
		Android4JS.JSFace {

	/**
	 * Replay overlay: onCompletion shows it, and tapping it restarts a stopped video and hides it
	 * again.
	 */
	@ViewInject(R.id.rl_stop_and_start)
	private RelativeLayout rl_stop_and_start;
	
	@ViewInject(R.id.rl_video)
	private RelativeLayout rl_video;
	/**
	 * title is shown only in landscape, URL is the video source handed to the player, and
	 * articleId goes into the page query; URL is a different field from url.
	 */
	private String title, URL, articleId;
	private static final String TAG = "AdvancedPlayActivity";
	/**
	 * Holds whether the screen is portrait, copied from screenSwitchUtils in
	 * onConfigurationChanged and inverted at the end of back().
	 */
	private boolean isScreen;
	private ScreenSwitchUtils screenSwitchUtils;
	/**
	 * At most one pending auto-hide timer; every scheduler cancels the previous one before
	 * creating another.
	 */
	private Timer barTimer;
	// 监听滑屏用的手势监听
	private GestureDetector mGestureDetector;

	@ViewInject(R.id.tv_video_title)
	private TextView tv_video_title;
	@ViewInject(R.id.wv_contents_video)
	private WebView wv_contents_video;
	@ViewInject(R.id.rl_titlebar)
	private LinearLayout rl_titlebar;
	@ViewInject(R.id.main)
	private LinearLayout main;
	@ViewInject(R.id.view_holder)
	private RelativeLayout mViewHolder;
	/**
	 * 底部评论区域的Layout
	 */
	@ViewInject(R.id.rl_comments)
	private RelativeLayout rl_comments;
	@ViewInject(R.id.rl_comments_list)
	private RelativeLayout rl_comments_list;
	// 百度云视频播放的必须信息
	private String ak = "YOUR_BAIDU_CLOUD_AK";
	private BDCloudVideoView mVV = null;
	/**
	 * Full page address built by getWeb and exposed to the JS bridge through getUrl.
	 */
	private String url;
	@ViewInject(R.id.media_controller_bar)
	private AdvancedMediaController mediaController;
	/**
	 * Set only when onPause paused a video that was playing, so onResume restarts that video but
	 * not one the user had paused.
	 */
	boolean isPausedByOnPause = false;
	private Android4JS android4JS;

	/**
	 * In landscape, back rotates to portrait instead of leaving; in portrait it finishes with a
	 * slide-out animation. For example, in landscape isScreen becomes false, the screen toggles,
	 * then isScreen ends as true.
	 */
	@Override
	protected void back() {
		isScreen = screenSwitchUtils.isPortrait();
		if (!isScreen) {
			screenSwitchUtils.toggleScreen();
			mediaController.setScreenState(screenSwitchUtils.isPortrait());
		} else {
			finish();
			overridePendingTransition(com.elsanix.jingbang.R.anim.back_left_to_center,
					com.elsanix.jingbang.R.anim.back_center_to_right);
		}
		isScreen = !isScreen;
	}

	@Override
	protected void setControlBasis() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		screenSwitchUtils = ScreenSwitchUtils.init(getActivity());

		getIntents();
		// Swiping one way behaves like back; swiping the other way moves the WebView forward, but
		// only when its history allows it.
		prepareGestureDetector(new MyGestureListener() {

			@Override
			public void goPrePage() {
				back();
			}

			@Override
			public void goNextPage() {
				Log.d("GestureDetector", "webView canGoPre");
				if (wv_contents_video.canGoForward()) {
					Log.d("GestureDetector", "webView goPre");
					wv_contents_video.goForward();
				}
			}
		});
		// Stored for dispatchTouchEvent, which uses it on every touch, so it must be set before
		// the first touch arrives.
		mGestureDetector = getMyGestureDetector();
	}

	/**
	 * A missing extra reads as null; a null articleId would be concatenated into the page query as
	 * the text "null".
	 */
	private void getIntents() {
		title = getIntent().getStringExtra("title");
		URL = getIntent().getStringExtra("URL");
		articleId = getIntent().getStringExtra("articleId");
		System.out.println(URL + "------");
	}

	
	@Override
	protected void prepareData() {
		// The bridge receives this activity as its JSFace, which supplies the url, footer views
		// and WebView through the getters at the end of the class.
		android4JS = new Android4JS(getActivity(), this);
		android4JS.init();
		getWeb();
		initOnClick();
		initUI();

		// If the music service is playing or marked paused, it is stopped and the floating ball is
		// hidden before the video plays.
		if (MusicUtil.sService != null) {
			try {
				if (MusicUtil.sService.isPlaying() || application.isPasue) {
					MusicUtil.sService.stop();
					application.mGoneFloatBall(this);
					System.out.println("----------->7777777777777777777777");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initOnClick() {
		main.setOnClickListener(this);
		mViewHolder.setOnClickListener(this);
		rl_stop_and_start.setOnClickListener(this);
	}

	/**
	 * Builds the page address from the detail path, the host address and the c value, then loads
	 * it; onResume calls this again, so the page reloads on every resume.
	 */
	private void getWeb() {
		wv_contents_video.getSettings().setJavaScriptEnabled(true);//设置是否可以与JS交互
		wv_contents_video.getSettings().setBuiltInZoomControls(true);//设置是否能缩放变大
		wv_contents_video.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放
		wv_contents_video.getSettings().setLoadWithOverviewMode(true);//将图片调整到适合WebView的大小
		wv_contents_video.getSettings().setSupportMultipleWindows(true);//设置是否支持多窗口
		// 获取URL
		String url = getString(R.string.getVideoDetail) + "?c="
				+ application.getC() + "&articleId=" + articleId + "&isShare=0";
		// 将网站头和URL拼接成可用的URL
		this.url = getResources().getString(R.string.service_host_address)
				.concat(url);
		// When application.getC() gave an empty value the query holds "c=&", which is filled with
		// MyApplication's c. Otherwise another c parameter is appended after isShare.
		if (this.url.indexOf("c=&") != -1) {
			this.url = this.url.replace("c=&", "c="
					+ MyApplication.getInstance().getC() + "&");
		} else
			this.url = this.url + "&c=" + MyApplication.getInstance().getC();
		wv_contents_video.loadUrl(this.url);
		System.out.println(this.url + "----------------");
	}

	/**
	 * 初始化视频播放UI
	 */
	private void initUI() {
		// The access key is set on the class before the view is constructed.
		BDCloudVideoView.setAK(ak);
		mVV = new BDCloudVideoView(this);
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnBufferingUpdateListener(this);
		mVV.setOnPlayerStateListener(this);

		setVisible(wv_contents_video, rl_comments);

		// The crop preference picks scaling mode 2 or 3; big() repeats the same choice.
		if (application.isPlayerFitModeCrapping(getApplicationContext())) {// 是否裁剪模式
			mVV.setVideoScalingMode(2);
		} else
			mVV.setVideoScalingMode(3);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rllp.addRule(RelativeLayout.BELOW);
		mViewHolder.addView(mVV, rllp);
		// Binds the controller to the player so its buttons and seek bar drive mVV.
		mediaController.setMediaPlayerControl(mVV);

		mVV.setLogEnabled(false);
		mVV.setVideoPath(URL);
		mVV.start();
		initOtherUI();
		// Only if the player already reports playing are the controls toggled here.
		// onClickEmptyArea cancels the timer just scheduled and reschedules it only when it shows
		// the bar.
		if (mVV.isPlaying()) {
			hideOuterAfterFiveSeconds();
			onClickEmptyArea();
		}
		mVV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickEmptyArea();
			}
		});
	}

	private void initOtherUI() {
		// 全屏按钮切换横竖屏
		mediaController.setMediacontroller_full_OnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenSwitchUtils.toggleScreen();
				mediaController.setScreenState(screenSwitchUtils.isPortrait());
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测屏幕的方向：纵向或横向
		if (screenSwitchUtils.isPortrait()) {
			// 当前为竖屏
			small();
			mediaController.setScreenState(screenSwitchUtils.isPortrait());
			isScreen = screenSwitchUtils.isPortrait();

		} else {
			// 当前为横屏
			big();
			mediaController.setScreenState(screenSwitchUtils.isPortrait());
			isScreen = screenSwitchUtils.isPortrait();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 开始监听手机方向
		screenSwitchUtils.start(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		android.util.Log.v(TAG, "onPause");
		if (mVV.isPlaying()) {
			isPausedByOnPause = true;
			mVV.pause();
		}
	}

	@Override
	public void onResume() {
		// 手机返回当前页面，刷新状态
		getWeb();
		super.onResume();
		android.util.Log.v(TAG, "onResume");
		if (isPausedByOnPause) {
			isPausedByOnPause = false;
			mVV.start();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		android.util.Log.v(TAG, "onRestart");
		if (mVV != null) {
			// Paired with enterBackground() in onStop.
			mVV.enterForeground();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		android.util.Log.v(TAG, "onStop");
		// 停止监听
		screenSwitchUtils.stop();
		if (mVV != null) {
			mVV.enterBackground();
		}
	}

	/**
	 * 触摸事件先交给手势监听处理
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch first, but its result is ignored, so normal dispatch still
		// delivers clicks and WebView scrolling.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 销毁当前Activty
	 */
	@Override
	protected void onDestroy() {
		// The hide timer, the player and then the controller are released, all before super.onDestroy().
		if (barTimer != null) {
			// The timer is cancelled first so that a pending hide does not post to the controller
			// after it is released.
			barTimer.cancel();
			barTimer = null;
		}
		if (mVV != null) {
			mVV.stopPlayback();
			mVV.release();
		}
		if (mediaController != null)
			mediaController.release();
		android.util.Log.v(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * 接收到点击手势时
	 */
	public void onClickEmptyArea() {
		// Taps do nothing unless the video is playing. A visible bar is hidden with no timer; a
		// hidden bar is shown and scheduled to hide after 5000 ms.
		if (mVV.isPlaying()) {
			if (barTimer != null) {
				barTimer.cancel();
				barTimer = null;
			}
			if (mediaController != null) {
				if (mediaController.getVisibility() == View.VISIBLE) {
					mediaController.hide();
					rl_titlebar.setVisibility(View.GONE);
				} else {
					mediaController.show();
					rl_titlebar.setVisibility(View.VISIBLE);
					hideOuterAfterFiveSeconds();
				}
			}
		}
	}

	/**
	 * 按一下 视频播放控制栏5s后隐藏
	 */
	private void hideOuterAfterFiveSeconds() {
		if (barTimer != null) {
			barTimer.cancel();
			barTimer = null;
		}
		// A fresh Timer is needed because a cancelled one cannot schedule again.
		barTimer = new Timer();
		barTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mediaController != null) {
					// TimerTask runs on the Timer's background thread, so the view changes are
					// posted to the controller's main-thread handler.
					mediaController.getMainThreadHandler().post(new Runnable() {

						@Override
						public void run() {
							mediaController.hide();
							rl_titlebar.setVisibility(View.GONE);
						}
					});

				}
			}
		}, 5000);
	}

	// 百度视频播放回调方法
	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
		return false;
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		System.out.println("完成播放视频");
		// Reveals the replay overlay; onClick hides it when playback restarts.
		rl_stop_and_start.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		System.out.println("准备完成");
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		// UI界面拖动条缓冲进度更新

		if (mediaController != null && mVV != null)
			mediaController.onTotalCacheUpdate(mVV.getDuration() * percent
					/ 100);
	}

	@Override
	public void onPlayerStateChanged(BDCloudVideoView.PlayerState nowState) {
		// 播放器状态改变后，UI的状态也需要更新改变
		if (mediaController != null)
			mediaController.changeState();
	}

	@Override
	public void onLoadOver() {

	}

	/**
	 * 屏幕小的设置
	 */
	private void small() {
		// The portrait layout: a transparent title bar of height dm120, video of height dm430,
		// page and comments shown, title text hidden, and the auto-hide restarted.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// APP竖屏
		FullScreenUtils.toggleHideyBar(this);

		setVisible(wv_contents_video, rl_comments);
		setGone(tv_video_title);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.getUtils().getDimen(R.dimen.dm120));

		rl_titlebar.setLayoutParams(params);
		rl_titlebar.setBackgroundColor(Color.parseColor("#00000000"));

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.getUtils().getDimen(R.dimen.dm430));
		rl_video.setLayoutParams(params);
		hideOuterAfterFiveSeconds();
	}

	/**
	 * 屏幕大的设置
	 */
	private void big() {
		// The landscape layout: a semi-transparent black title bar of height dm080, video filling
		// the screen, page and comments hidden so only the player remains, and the title text
		// shown.
		if (application.isPlayerFitModeCrapping(getApplicationContext())) {// 是否裁剪模式
			mVV.setVideoScalingMode(2);
		} else {
			mVV.setVideoScalingMode(3);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// APP横屏
		FullScreenUtils.toggleHideyBar(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.getUtils().getDimen(R.dimen.dm080));
		rl_titlebar.setLayoutParams(params);
		rl_titlebar.setBackgroundColor(Color.parseColor("#66000000"));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rl_video.setLayoutParams(params);
		setGone(wv_contents_video, rl_comments);
		setVisible(tv_video_title);
		tv_video_title.setText(title);
		hideOuterAfterFiveSeconds();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// mViewHolder is also registered here, but its id reaches the default branch and does
		// nothing.
		case R.id.main:
			onClickEmptyArea();
			break;

		case R.id.rl_stop_and_start:
			// The overlay restarts the player only when it is not already playing.
			if(mVV!=null&&!mVV.isPlaying()){
				mVV.start();
				rl_stop_and_start.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Returning null gives the bridge no header view; the footer getters hand it the comment bar
	 * and the comment list.
	 */
	@Override
	public View getHead() {
		return null;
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
		return wv_contents_video;
	}
}
