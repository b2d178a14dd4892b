/*
 * Control bar for one BDCloudVideoView, with a play/pause toggle, a seek bar showing the buffered
 * range, current and total time, and a full-screen button whose click and label the screen sets.
 * While the bar is visible and playing, a self-reposting runnable on a main-thread handler
 * refreshes progress. changeState is the one place that cancels and restarts that loop, and it
 * runs after each action and state change. While the user drags, refreshes leave the thumb and
 * current time alone so they do not snap back.
 */
package com.elsanix.jingbang.ui.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.widget.BDCloudVideoView;
import com.elsanix.jingbang.utils.CommonUtil;

/**
 * 视频播放控制栏：播放/暂停、进度条（含缓冲进度）、已播放和总时长、全屏按钮。
 * 显示时每 500ms 刷新一次进度；隐藏的时机由页面决定（hide/show）。
 */
public class AdvancedMediaController extends LinearLayout {
	private static final int REFRESH_MS = 500;

	/**
	 * Bound to the main looper, so posted refreshes and anything other threads post here run on
	 * the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BDCloudVideoView player;
	private ImageView iv_play;
	private TextView tv_current;
	private TextView tv_total;
	private SeekBar seekBar;
	private Button bt_full;
	private boolean dragging;

	/**
	 * The loop ends by itself once playback stops, the bar is hidden or the player is released;
	 * changeState or show restarts it.
	 */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (player != null && player.isPlaying() && getVisibility() == View.VISIBLE) {
				mainHandler.postDelayed(this, REFRESH_MS);
			}
		}
	};

	public AdvancedMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.media_advanced_controller, this, true);
		iv_play = (ImageView) findViewById(R.id.media_play);
		tv_current = (TextView) findViewById(R.id.media_time_current);
		tv_total = (TextView) findViewById(R.id.media_time_total);
		seekBar = (SeekBar) findViewById(R.id.media_seekbar);
		bt_full = (Button) findViewById(R.id.media_full);

		iv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				changeState();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags update the text here; programmatic setProgress in updateProgress
				// writes the time itself.
				if (fromUser) {
					tv_current.setText(timeText(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				if (player != null) {
					// The bar's max is the duration in milliseconds, so the progress is a position
					// in milliseconds that can be passed straight to seekTo.
					player.seekTo(bar.getProgress());
				}
				changeState();
			}
		});
		changeState();
	}

	/** 控制栏操作的播放器 */
	public void setMediaPlayerControl(BDCloudVideoView player) {
		this.player = player;
		changeState();
	}

	/** 全屏按钮的点击 */
	public void setMediacontroller_full_OnClick(View.OnClickListener listener) {
		bt_full.setOnClickListener(listener);
	}

	/** 竖屏时按钮为"全屏"，横屏时为"退出全屏" */
	public void setScreenState(boolean isPortrait) {
		bt_full.setText(isPortrait ? "全屏" : "退出全屏");
	}

	/** 缓冲到的位置（毫秒），显示为进度条的第二进度 */
	public void onTotalCacheUpdate(long milliSeconds) {
		// Clamped to the bar's range: with max 60000, a value of 75000 shows as 60000 and a
		// negative value shows as 0.
		seekBar.setSecondaryProgress((int) Math.max(0, Math.min(milliSeconds, seekBar.getMax())));
	}

	/** 播放器状态变了：按钮图标、时长和进度跟着更新 */
	public void changeState() {
		boolean playing = player != null && player.isPlaying();
		iv_play.setBackgroundResource(playing ? R.drawable.off : R.drawable.start);
		// Removing before posting keeps at most one refresh pending; repeated calls would
		// otherwise stack parallel loops.
		mainHandler.removeCallbacks(refresh);
		updateProgress();
		if (playing && getVisibility() == View.VISIBLE) {
			mainHandler.postDelayed(refresh, REFRESH_MS);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
		changeState();
	}

	public void hide() {
		setVisibility(View.GONE);
		mainHandler.removeCallbacks(refresh);
	}

	/** 主线程的 Handler，别的线程经它改控制栏 */
	public Handler getMainThreadHandler() {
		return mainHandler;
	}

	/** 停止刷新，不再持有播放器 */
	public void release() {
		// Clears the refresh and also anything others posted through getMainThreadHandler.
		mainHandler.removeCallbacksAndMessages(null);
		player = null;
	}

	private void updateProgress() {
		int duration = player == null ? 0 : player.getDuration();
		int position = player == null ? 0 : player.getCurrentPosition();
		// At completion the position is forced to the duration, so the bar shows full.
		if (player != null && player.getCurrentPlayerState() == BDCloudVideoView.PlayerState.STATE_PLAYBACK_COMPLETED) {
			position = duration;
		}
		// Duration is 0 while the player is unset or not prepared, which gives an empty bar
		// reading 00:00.
		seekBar.setMax(Math.max(duration, 0));
		tv_total.setText(timeText(duration));
		if (!dragging) {
			seekBar.setProgress(position);
			tv_current.setText(timeText(position));
		}
	}

	private static String timeText(long millis) {
		String text = CommonUtil.makeTimeString(millis);
		// An empty result from makeTimeString shows as "00:00".
		return TextUtils.isEmpty(text) ? "00:00" : text;
	}
}
