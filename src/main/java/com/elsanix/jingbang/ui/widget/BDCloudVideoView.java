/*
 * Wraps a BDCloudMediaPlayer in a FrameLayout holding one SurfaceView. mCurrentState tracks the
 * player; mTargetState records what start or pause asked for. Each setVideoPath releases the old
 * player and prepares a new one. Requests made before preparation finishes, such as a play intent
 * or a seek position, are stored and replayed in the prepared callback. The surface is attached to
 * the player only while it exists and the view is in the foreground, tracked by mSurfaceReady and
 * mInBackground. onMeasure sizes the surface from the video size reported on prepare or on a size
 * change.
 */
package com.elsanix.jingbang.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;

/**
 * 百度云播放器的视频控件：画面画在居中的 SurfaceView 上，播放交给 BDCloudMediaPlayer。
 * setVideoPath 之后就开始准备；准备好之前调用 start() 会记下，准备好后自动播放。
 * 播放器状态每次改变都告诉 OnPlayerStateListener。
 */
public class BDCloudVideoView extends FrameLayout implements SurfaceHolder.Callback {
	private static final String TAG = "BDCloudVideoView";

	/** 拉伸铺满控件 */
	private static final int SCALING_FIT_XY = 1;
	/** 保持比例铺满控件，多出的部分裁掉 */
	private static final int SCALING_FIT_WITH_CROPPING = 2;

	public enum PlayerState {
		STATE_ERROR, STATE_IDLE, STATE_PREPARING, STATE_PREPARED, STATE_PLAYING, STATE_PAUSED, STATE_PLAYBACK_COMPLETED
	}

	public interface OnPlayerStateListener {
		void onPlayerStateChanged(PlayerState nowState);
	}

	private final SurfaceView mSurfaceView;
	private IMediaPlayer mMediaPlayer;
	/** 画面已建好，可交给播放器 */
	private boolean mSurfaceReady;
	private PlayerState mCurrentState = PlayerState.STATE_IDLE;
	/** start/pause 在准备好之前的意图 */
	private PlayerState mTargetState = PlayerState.STATE_IDLE;
	/**
	 * A pending seek in milliseconds; 0 means none, and the prepared callback replays any non-zero
	 * value.
	 */
	private long mSeekWhenPrepared;
	/** 默认保持比例完整显示（留黑边） */
	private int mScalingMode = 3;
	private int mVideoWidth, mVideoHeight;
	private boolean mInBackground;
	private boolean mLogEnabled = true;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnPlayerStateListener mOnPlayerStateListener;

	public BDCloudVideoView(Context context) {
		super(context);
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(this);
		addView(mSurfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
	}

	/** 百度云播放需要的 AK */
	public static void setAK(String ak) {
		BDCloudMediaPlayer.setAK(ak);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnPlayerStateListener(OnPlayerStateListener l) {
		mOnPlayerStateListener = l;
	}

	public void setLogEnabled(boolean enabled) {
		mLogEnabled = enabled;
	}

	/**
	 * 画面缩放：1 拉伸铺满，2 保持比例铺满并裁剪，其他值保持比例完整显示。
	 */
	public void setVideoScalingMode(int mode) {
		mScalingMode = mode;
		requestLayout();
	}

	/**
	 * 打开视频并开始准备，原来的播放器先释放。
	 */
	public void setVideoPath(String path) {
		// Releasing first sets IDLE, then preparing sets PREPARING, so a listener sees both states
		// when the path changes.
		releasePlayer();
		mSeekWhenPrepared = 0;
		mVideoWidth = 0;
		mVideoHeight = 0;
		IMediaPlayer player = new BDCloudMediaPlayer();
		mMediaPlayer = player;
		player.setOnPreparedListener(mPreparedListener);
		player.setOnCompletionListener(mCompletionListener);
		player.setOnErrorListener(mErrorListener);
		player.setOnInfoListener(mInfoListener);
		player.setOnBufferingUpdateListener(mBufferingUpdateListener);
		player.setOnVideoSizeChangedListener(mSizeChangedListener);
		try {
			// If the surface is not ready, surfaceCreated attaches it later; if the view is in the
			// background, enterForeground does.
			if (mSurfaceReady && !mInBackground) {
				player.setDisplay(mSurfaceView.getHolder());
			}
			player.setDataSource(path);
			player.prepareAsync();
			setState(PlayerState.STATE_PREPARING);
		} catch (Exception e) {
			log("无法打开视频 " + path + ": " + e);
			// The failed player stays in mMediaPlayer, but state ERROR makes isInPlaybackState
			// false, so later calls skip it until the next setVideoPath or release.
			fail(player);
		}
	}

	public void start() {
		// Before preparation this only records the intent. For example, setVideoPath then start
		// leaves the target at PLAYING, and onPrepared calls start again, which now plays.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			setState(PlayerState.STATE_PLAYING);
		}
		mTargetState = PlayerState.STATE_PLAYING;
	}

	public void pause() {
		// A pause before preparation records PAUSED, so the prepared callback does not start
		// playback.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			setState(PlayerState.STATE_PAUSED);
		}
		mTargetState = PlayerState.STATE_PAUSED;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// Stored and applied in onPrepared, before any automatic start.
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/** 总时长（毫秒），还不知道时为 0 */
	public int getDuration() {
		// 0 while idle, preparing or in error; the player's long value is narrowed to int.
		return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : 0;
	}

	/** 当前位置（毫秒） */
	public int getCurrentPosition() {
		return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
	}

	public PlayerState getCurrentPlayerState() {
		return mCurrentState;
	}

	/** 页面回到前台：画面重新接到播放器上 */
	public void enterForeground() {
		mInBackground = false;
		// Attaches only if the surface exists; otherwise surfaceCreated attaches it, now that
		// mInBackground is false.
		if (mMediaPlayer != null && mSurfaceReady) {
			mMediaPlayer.setDisplay(mSurfaceView.getHolder());
		}
	}

	/** 页面进入后台：播放器保留进度，不再往画面上画 */
	public void enterBackground() {
		mInBackground = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	/** 停止播放并释放播放器 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// stop is skipped in IDLE and ERROR; releasePlayer runs in every case.
			if (mCurrentState != PlayerState.STATE_ERROR && mCurrentState != PlayerState.STATE_IDLE) {
				mMediaPlayer.stop();
			}
			releasePlayer();
		}
		mTargetState = PlayerState.STATE_IDLE;
	}

	/** 释放播放器 */
	public void release() {
		releasePlayer();
		mTargetState = PlayerState.STATE_IDLE;
	}

	private boolean isInPlaybackState() {
		// True only in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, and only with a player
		// present.
		return mMediaPlayer != null && mCurrentState != PlayerState.STATE_ERROR
				&& mCurrentState != PlayerState.STATE_IDLE && mCurrentState != PlayerState.STATE_PREPARING;
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			// The state changes only when there was a player to release.
			setState(PlayerState.STATE_IDLE);
		}
	}

	private void fail(IMediaPlayer player) {
		setState(PlayerState.STATE_ERROR);
		mTargetState = PlayerState.STATE_ERROR;
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void setState(PlayerState state) {
		// Only real changes are reported; setting the same state twice notifies once.
		if (mCurrentState != state) {
			mCurrentState = state;
			if (mOnPlayerStateListener != null) {
				mOnPlayerStateListener.onPlayerStateChanged(state);
			}
		}
	}

	private void log(String msg) {
		if (mLogEnabled) {
			Log.d(TAG, msg);
		}
	}

	private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// PREPARED is set before the user's listener runs, so getDuration and
			// getCurrentPosition already return real values inside it.
			setState(PlayerState.STATE_PREPARED);
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			requestLayout();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			// The stored seek runs before the automatic start, so playback begins at that
			// position.
			if (mSeekWhenPrepared != 0) {
				seekTo((int) mSeekWhenPrepared);
			}
			if (mTargetState == PlayerState.STATE_PLAYING) {
				start();
			}
		}
	};

	private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			setState(PlayerState.STATE_PLAYBACK_COMPLETED);
			mTargetState = PlayerState.STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			log("播放出错 " + what + "," + extra);
			setState(PlayerState.STATE_ERROR);
			mTargetState = PlayerState.STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			// 错误到此处理完，不再交给播放器的完成回调
			return true;
		}
	};

	private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// Reports the info as unhandled when no listener is set.
			return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
		}
	};

	private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	};

	private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			requestLayout();
		}
	};

	/**
	 * 控件铺满给它的地方；里面的画面按缩放方式定大小，居中放：拉伸时同控件一样大，
	 * 裁剪时保持比例盖满控件（多出的在控件外，被裁掉），否则保持比例放进控件里。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the spec size for EXACTLY and AT_MOST, so the view fills its space;
		// only UNSPECIFIED falls back to the video size.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int w = width, h = height;
		// When either size is unknown, or in FIT_XY mode, the surface gets the view's own size.
		if (width > 0 && height > 0 && mVideoWidth > 0 && mVideoHeight > 0 && mScalingMode != SCALING_FIT_XY) {
			float sx = (float) width / mVideoWidth, sy = (float) height / mVideoHeight;
			// For a 1080×1920 view and a 1920×1080 video, sx is 0.5625 and sy is about 1.778.
			// Fitting uses 0.5625, giving 1080×608; cropping uses 1.778, giving 3413×1920.
			float scale = mScalingMode == SCALING_FIT_WITH_CROPPING ? Math.max(sx, sy) : Math.min(sx, sy);
			w = Math.round(mVideoWidth * scale);
			h = Math.round(mVideoHeight * scale);
		}
		// The FrameLayout centres the surface by its CENTER gravity; a cropped surface larger than
		// the view extends past its edges.
		mSurfaceView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mMediaPlayer != null && !mInBackground) {
			// This attaches the surface when it arrives after setVideoPath has already created the
			// player.
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is detached before the surface goes away, so it does not draw to a destroyed
		// surface.
		mSurfaceReady = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
