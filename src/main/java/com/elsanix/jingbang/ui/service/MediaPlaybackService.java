/*
 * Plays a list of audio items for other screens through the IMediaPlaybackService binder, whose
 * methods forward to synchronized private methods here. Three flags track one MediaPlayer:
 * preparing after play calls prepareAsync, prepared once onPlayerPrepared runs, and
 * play-when-prepared deciding whether playback starts at that point. resetPlayer clears all three
 * flags. Start intents can resume or pause playback. When a track completes, the next one plays
 * and EventMessage "4" is posted. Errors reset the player but keep the list and position.
 */
package com.elsanix.jingbang.ui.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.lidroid.mutils.utils.Log;
import com.elsanix.jingbang.IMediaPlaybackService;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.audio.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放服务：持有播放列表（HomeResultListBean）和一个 MediaPlayer。
 * 一首播完自动播下一首，并发出 EventMessage("4")。
 */
public class MediaPlaybackService extends Service {
    /**
     * One player is reused for every track through reset; after onDestroy it is null and the
     * methods return early.
     */
    private MediaPlayer mPlayer;
    private List<HomeResultListBean> mPlayList;// 播放列表，refreshPlayList 之前为 null
    /**
     * play sets this before checking the URL, so a track without a URL still becomes current, and
     * next, pre and rePlay work from it.
     */
    private int mCurrentPos;// 当前播放的位置
    private boolean mPrepared;// 当前曲目已准备好（可 start/pause/seek）
    private boolean mPreparing;// 正在异步准备
    private boolean mPlayWhenPrepared;// 准备好后是否开始播放

    /**
     * Binder calls can arrive on threads other than the main one; the synchronized targets keep
     * them from interleaving with the player callbacks.
     */
    private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub() {
        @Override
        public void refreshPlayList(List list) {
            MediaPlaybackService.this.refreshPlayList(list);
        }

        @Override
        public List getPlayList() {
            return MediaPlaybackService.this.getPlayList();
        }

        @Override
        public void play(int position) {
            MediaPlaybackService.this.play(position);
        }

        @Override
        public void rePlay() {
            MediaPlaybackService.this.rePlay();
        }

        @Override
        public void pause() {
            MediaPlaybackService.this.pause();
        }

        @Override
        public void stop() {
            MediaPlaybackService.this.stop();
        }

        @Override
        public void pre() {
            MediaPlaybackService.this.pre();
        }

        @Override
        public void next() {
            MediaPlaybackService.this.next();
        }

        @Override
        public boolean isPlaying() {
            return MediaPlaybackService.this.isPlaying();
        }

        @Override
        public int getCurrentPos() {
            return MediaPlaybackService.this.getCurrentPos();
        }

        @Override
        public long duration() {
            return MediaPlaybackService.this.duration();
        }

        @Override
        public long position() {
            return MediaPlaybackService.this.position();
        }

        @Override
        public void seekTo(int progress) {
            MediaPlaybackService.this.seekTo(progress);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        // The listeners run on the main thread, because the player is created in onCreate.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayerCompletion();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("MediaPlaybackService", "播放出错 what=" + what + " extra=" + extra);
                // Returning true marks the error as handled, so onCompletion is not called. After
                // the reset, rePlay calls play(mCurrentPos) again.
                resetPlayer();
                // 已处理，不再回调 onCompletion
                return true;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // HeadsetPlugReceiver 发来的命令
        if (intent != null && "com.fbm.music.musicservicecommand".equals(intent.getAction())) {
            if ("play".equals(intent.getStringExtra("command"))) {
                rePlay();
            } else if ("pause".equals(intent.getStringExtra("command"))) {
                pause();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Holding the lock stops other synchronized methods from using the player while it is
        // released.
        synchronized (this) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            mPrepared = false;
            mPreparing = false;
            mPlayWhenPrepared = false;
        }
        // 服务真正销毁时，其它页面不能再用这个代理
        if (MusicUtil.sService == mBinder) {
            MusicUtil.sService = null;
        }
        super.onDestroy();
    }

    /**
     * 替换播放列表，不影响正在播放的曲目。
     */
    @SuppressWarnings("unchecked")
    private synchronized void refreshPlayList(List list) {
        // The list is copied, so later changes to the caller's list do not affect it. A null list
        // makes play, next and pre do nothing.
        mPlayList = list == null ? null : new ArrayList<HomeResultListBean>(list);
    }

    private synchronized List getPlayList() {
        return mPlayList;
    }

    /**
     * 异步准备并播放列表中的第 position 首。
     */
    private synchronized void play(int position) {
        // A request out of range changes nothing, including the current position.
        if (mPlayer == null || mPlayList == null || position < 0 || position >= mPlayList.size()) {
            return;
        }
        mCurrentPos = position;
        // MediaPlayer accepts setDataSource only in its idle state, which reset restores.
        resetPlayer();
        String url = getMediaUrl(mPlayList.get(position));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            mPlayer.setDataSource(url);
            // The flags are set before prepareAsync so that onPlayerPrepared finds them.
            mPlayWhenPrepared = true;
            mPreparing = true;
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("MediaPlaybackService", "无法播放 " + url);
            e.printStackTrace();
            // After a failure the player is idle with every flag false, so rePlay retries the same
            // track.
            resetPlayer();
        }
    }

    /**
     * 暂停后继续播放；停止或出错后从头重新播放当前曲目。
     */
    private synchronized void rePlay() {
        if (mPlayer == null) {
            return;
        }
        // Prepared: resume in place. Still preparing: just ask for a start. Otherwise, after stop,
        // error or no track yet: prepare the current position again.
        if (mPrepared) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        } else if (mPreparing) {
            mPlayWhenPrepared = true;
        } else {
            play(mCurrentPos);
        }
    }

    private synchronized void pause() {
        // Clearing the request first means a pause during preparation keeps the track from
        // starting when it becomes ready.
        mPlayWhenPrepared = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * 停止播放，保留播放列表和当前位置。
     */
    private synchronized void stop() {
        resetPlayer();
    }

    private synchronized void pre() {
        // There is no wrap-around: on the first track this does nothing.
        if (mPlayList != null && mCurrentPos > 0) {
            play(mCurrentPos - 1);
        }
    }

    private synchronized void next() {
        // For example, with 5 tracks and position 4 nothing happens.
        if (mPlayList != null && mCurrentPos < mPlayList.size() - 1) {
            play(mCurrentPos + 1);
        }
    }

    /**
     * 正在播放，或已要求播放、正在准备。
     */
    private synchronized boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        // While preparing it reports the requested state, so a screen shows playing as soon as
        // play is called.
        if (mPreparing) {
            return mPlayWhenPrepared;
        }
        return mPrepared && mPlayer.isPlaying();
    }

    private synchronized int getCurrentPos() {
        return mCurrentPos;
    }

    /**
     * 当前曲目总时长（毫秒），未准备好时为 0。
     */
    private synchronized long duration() {
        if (mPlayer == null || !mPrepared) {
            return 0;
        }
        int duration = mPlayer.getDuration();
        // A negative duration, which MediaPlayer can report for some streams, becomes 0.
        return duration < 0 ? 0 : duration;
    }

    /**
     * 当前播放位置（毫秒），未准备好时为 0。
     */
    private synchronized long position() {
        if (mPlayer == null || !mPrepared) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    /**
     * 跳到进度条 0-100 对应的位置。
     */
    private synchronized void seekTo(int progress) {
        if (mPlayer == null || !mPrepared) {
            return;
        }
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        // For example, duration 200000 ms and progress 25 seeks to 50000 ms. duration() is long,
        // so the multiplication does not overflow int.
        mPlayer.seekTo((int) (duration() * progress / 100));
    }

    private synchronized void onPlayerPrepared() {
        // A prepared callback arriving after a reset or a newer play, when the preparing flag is
        // false, is ignored.
        if (mPlayer == null || !mPreparing) {
            return;
        }
        mPreparing = false;
        mPrepared = true;
        if (mPlayWhenPrepared) {
            mPlayer.start();
        }
    }

    /**
     * 播完一首：有下一首就播下一首并通知页面（"4"），最后一首播完则停在结尾。
     */
    private void onPlayerCompletion() {
        // play runs inside the lock, but the event is posted after the lock is released, so
        // subscribers that run at once and call back into the service do not wait on it.
        boolean moved = false;
        synchronized (this) {
            if (mPlayList != null && mCurrentPos < mPlayList.size() - 1) {
                play(mCurrentPos + 1);
                moved = true;
            }
        }
        // When the last track ends, nothing is posted and the player stays prepared at the end.
        if (moved) {
            EventBus.getDefault().post(new EventMessage("4"));
        }
    }

    /**
     * Leaves the player idle with all three flags false, the state play needs before
     * setDataSource.
     */
    private void resetPlayer() {
        mPrepared = false;
        mPreparing = false;
        mPlayWhenPrepared = false;
        if (mPlayer != null) {
            mPlayer.reset();
        }
    }

    /**
     * 曲目的播放地址：http 开头的直接用；本机已有的文件直接用；其余是服务器上的路径，前面加上资源服务器地址。
     */
    private String getMediaUrl(HomeResultListBean bean) {
        String fileUrl = bean == null ? null : bean.getFileUrl();
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        if (fileUrl.startsWith("http://") || fileUrl.startsWith("https://")) {
            return fileUrl;
        }
        // A path naming an existing file on the device is played directly, without the server
        // prefix.
        if (new File(fileUrl).isFile()) {
            return fileUrl;
        }
        // For example, "audio/a.mp3" that is not a local file becomes the img_path string followed
        // by "audio/a.mp3".
        return getString(R.string.img_path) + fileUrl;
    }
}
