/*
 * Shows an audio article's detail screen: it plays the track list passed in the intent through the
 * bound playback service, loads the article page into a WebView, and drives the play/pause,
 * previous, next and seek controls and the download icon. The fields position, articleId and type
 * are shared by all paths and decide which list item supplies the cover, the page and the download
 * state. setControlBasis binds the service and registers EventBus and a local broadcast receiver.
 * prepareData and onResume may run before the binding completes, so onServiceConnected repeats the
 * playlist setup and button states and starts a 500 ms progress refresh loop. onDestroy releases
 * each of these registrations.
 */
package com.elsanix.jingbang.ui.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.lidroid.mutils.utils.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.IMediaPlaybackService;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.utils.Colans;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.utils.Android4JS;
import com.elsanix.jingbang.utils.CircleTransform;
import com.elsanix.jingbang.utils.CommonUtil;
import com.elsanix.jingbang.utils.DatasUtils;
import com.elsanix.jingbang.utils.SensorListenerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文章详情页
 *
 */
@ContentView(R.layout.audioinfo)
public class AudioInfoUI extends BaseUI implements View.OnClickListener, Android4JS.JSFace {
    // 音乐播放
    private MusicUtil.ServiceToken mToken;// service是否与activity进行绑定
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy; play/pause, previous,
     * next, seeking and progress go through it, while most other checks read the static
     * MusicUtil.sService instead.
     */
    private IMediaPlaybackService mService = null;// 播放服务的代理接口

    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.iv_audio_stop)
    private ImageView iv_audio_stop;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;
    @ViewInject(R.id.seekbar)
    private SeekBar mSeekBar;// 进度条
    /**
     * Written by onProgressChanged on every change and read only when a drag ends, so a seek
     * always targets the last value the bar reported.
     */
    private int mProgress;// 进度条的当前进度值
    private static final int REFRESH_PROGRESS = 0;// 更新进度条的消息
    @ViewInject(R.id.tv_timing)
    private TextView tv_timing;// 当前时间
    @ViewInject(R.id.tv_audio_max)
    private TextView tv_audio_max;// 最大时间
    @ViewInject(R.id.iv_info_circle)
    private ImageView iv_info_circle;// 圆头像
    private Animation operatingAnim; // 旋转动画
    @ViewInject(R.id.iv_info_backgroud)
    private ImageView iv_info_backgroud;// 背景模糊图片
    @ViewInject(R.id.ll_audio_stop)
    private LinearLayout ll_audio_stop;// 开始暂停
    /**
     * Replaced by the service's current index after previous, next or an EventBus "4" message, so
     * download, cover and boundary checks follow the track that is actually playing.
     */
    private int position;// 当前曲目在列表中的position，进入时为二级列表的position
    @ViewInject(R.id.ll_contents)
    private LinearLayout ll_contents;// 列表头
    @ViewInject(R.id.wv_contents)
    private WebView wv_contents;
    private String url;
    /**
     * "1" confines everything to list item 0 and disables previous/next; any other value,
     * including null, indexes the list by position.
     */
    private String type;// 判断列表的id用的

    // 评论
    private Android4JS android4JS;
    @ViewInject(R.id.rl_comments)
    private RelativeLayout rl_comments;
    @ViewInject(R.id.rl_comments_list)
    private RelativeLayout rl_comments_list;

    // 下载
    @ViewInject(R.id.ll_download_detials)
    private LinearLayout ll_download_detials;
    @ViewInject(R.id.iv_download_detials)
    private ImageView iv_download_detials;

    /**
     * JSON array text from the intent; getIntents parses it into resultsBeanLists, which the
     * service later receives as its playlist.
     */
    private String homelist;// 首页+VIP中的集合
    /**
     * Id of the article whose page is shown; initView compares it with the service's current track
     * to decide whether playback must restart.
     */
    private String articleId;
    private List<HomeResultListBean> resultsBeanLists;
    /**
     * Kept as a field so onDestroy can unregister the same receiver that receiveAdDownload
     * registered.
     */
    private LocalBroadcastManager broadcastManager;
    @ViewInject(R.id.back)// 标题返回键
    private LinearLayout back;

    /**
     * Fed every touch by dispatchTouchEvent; the listener built in setControlBasis turns flings
     * into closing the screen or moving the WebView forward.
     */
    private GestureDetector mGestureDetector;

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void setControlBasis() {
        // Binding finishes asynchronously, so the rest of setup, and prepareData and onResume
        // after it, can run while mService is still null; onServiceConnected makes up for this.
        mToken = MusicUtil.bindToService(this, serviceConnection);
        // Must run before anything reads type, position or resultsBeanLists, which all depend on
        // the intent extras.
        getIntents();
        // A back gesture closes the screen with a slide-out transition; a forward gesture only
        // moves the WebView forward through its own history when it can.
        prepareGestureDetector(new MyGestureListener() {
            @Override
            public void goPrePage() {
                finish();
                overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
            }

            @Override
            public void goNextPage() {
                Log.d("GestureDetector", "webView canGoPre");
                if (wv_contents.canGoForward()) {
                    Log.d("GestureDetector", "webView goPre");
                    wv_contents.goForward();
                }
            }
        });

        // 获取手势识别器 引用
        mGestureDetector = getMyGestureDetector();

        // Registers onShowMessageEvent, which also receives the EventMessage objects this class
        // posts from previous, next and getAudio.
        EventBus.getDefault().register(this);
        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        // 设置匀速插值器
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Each local "DownLoadService_ACTION_UPLOAD" broadcast then re-runs onCreate through
        // mbroadcastReceiver.
        receiveAdDownload();
    }

    /**
     * A missing "position" extra leaves -1, which only item-0 paths (type "1") tolerate.
     */
    private void getIntents() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        homelist = intent.getStringExtra("mSong");
        articleId = intent.getStringExtra("articleId");
        type = intent.getStringExtra("audioType");
        resultsBeanLists = JSONArray.parseArray(homelist, HomeResultListBean.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the page URL is rebuilt from the current
        // articleId, which may have changed through previous or next.
        getShowWeb(articleId);
        // 判断列表是否已下载
        ArrayList<DownLoadModel> data = DataBaseUtil.getDownLoad();
        // The download state is copied from the database rows onto the list item with the same id,
        // then shown in the download icon; type "1" always uses item 0, any other type uses the
        // current track's position.
        if (resultsBeanLists != null)
            if (data != null) {
                if ("1".equals(type)) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getId().equals(resultsBeanLists.get(0).getId())) {
                            resultsBeanLists.get(0).setStu(data.get(i).getDownloadState());
                        }
                    }
                    DatasUtils.getInstance(this).getDownImageState(iv_download_detials,
                            resultsBeanLists.get(0).getStu());
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getId().equals(resultsBeanLists.get(position).getId())) {
                            resultsBeanLists.get(position).setStu(data.get(i).getDownloadState());
                        }
                    }
                    DatasUtils.getInstance(this).getDownImageState(iv_download_detials,
                            resultsBeanLists.get(position).getStu());
                }
            }
        wv_contents.reload();
        // application.isStop makes returning to this screen resume playback through the static
        // service; with no service only a log line is written.
        if (application.isStop) {
            if (MusicUtil.sService != null) {
                try {
                    MusicUtil.sService.rePlay();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("---------", MusicUtil.sService + "-----MusicUtil.sService是空的");
            }
        }
        try {
            // Hides the floating ball when the myone flag is set and audio is playing, or whenever
            // the paused flag is set.
            if (application.myone && MusicUtil.sService != null && MusicUtil.sService.isPlaying()) {
                application.mGoneFloatBall(this);
            } else if (application.isPasue) {
                application.mGoneFloatBall(this);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Refreshes the cover, the play/pause icon and the previous/next icons for the current
        // position after the state checks above.
        getImageState(position);
        setPauseButtonImage();

        try {
            getManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置数据
     */
    @Override
    protected void prepareData() {
        getOnClick();
        // Starts the page load with the articleId from the intent; onResume builds it again on
        // every resume.
        getShowWeb(articleId);
        getImageState(position);
        // On a first open the static service is usually not bound yet, so only the log branch runs
        // and onServiceConnected does the playlist setup later.
        if (MusicUtil.sService != null) {
            try {
                initView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("---------", MusicUtil.sService + "-----MusicUtil.sService是空的");
        }

        ll_download_detials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "1" or "2" so DatasUtils knows which list entry to download, then redraws
                // the icon from articleId's download state.
                if ("1".equals(type)) {
                    DatasUtils.getInstance(getActivity()).getDownload(position, getActivity(), resultsBeanLists, "1");
                } else {
                    DatasUtils.getInstance(getActivity()).getDownload(position, getActivity(), resultsBeanLists, "2");
                }
                DatasUtils.getInstance(getActivity()).setImageState(articleId, iv_download_detials);
            }
        });
    }

    private void getOnClick() {
        iv_next.setOnClickListener(this);
        iv_last.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        ll_audio_stop.setOnClickListener(this);
    }

    /**
     * Each call builds the detail URL with the client value c and the article id, clears the cache
     * and blank view, loads it, and attaches a fresh Android4JS bridge to the WebView.
     */
    private void getShowWeb(String articleId) {
        wv_contents.getSettings().setJavaScriptEnabled(true);
        wv_contents.getSettings().setBuiltInZoomControls(true);
        // 根据页面大小自动适配
        wv_contents.getSettings().setUseWideViewPort(true);
        wv_contents.getSettings().setLoadWithOverviewMode(true);
        // 支持多窗口
        wv_contents.getSettings().setSupportMultipleWindows(true);
        // Every branch builds the same detail path, so the result does not depend on type.
        if (TextUtils.isEmpty(type)) {
            url = getString(R.string.getVideoDetail) + "?c=" + application.getC() + "&articleId=" + articleId + "&isShare=0";
            url = getResources().getString(R.string.service_host_address).concat(url);
        } else {
            if (type.equals("1")) {
                url = getString(R.string.getVideoDetail) + "?c=" + application.getC() + "&articleId=" + articleId + "&isShare=0";
                url = getResources().getString(R.string.service_host_address).concat(url);
            } else {
                url = getString(R.string.getVideoDetail) + "?c=" + application.getC() + "&articleId=" + articleId + "&isShare=0";
                url = getResources().getString(R.string.service_host_address).concat(url);
            }
        }

        // If the c parameter came out with no value, it is filled from MyApplication's instance;
        // otherwise a second c parameter is appended from it.
        if (url.indexOf("c=&") != -1) {
            url = url.replace("c=&", "c=" + MyApplication.getInstance().getC() + "&");
        } else {
            url = url + "&c=" + MyApplication.getInstance().getC();
        }
        wv_contents.clearCache(true);
        wv_contents.clearView();
        wv_contents.loadUrl(url);
        System.out.println(url + "----------------");
        android4JS = new Android4JS(getActivity(), this);
        android4JS.init();
    }

    /**
     * Loads the same cover image twice, once cropped to a circle for the head and once blurred
     * (radius 23, sampling 4) for the backdrop; type "1" ignores the argument and uses item 0.
     */
    public void getImageState(int position) {
        if ("1".equals(type)) {
            Glide.with(this).load(Colans.imgPath + resultsBeanLists.get(0).getCoverImgOne()).placeholder(R.drawable.default_head).error(R.drawable.default_head).transform(new CircleTransform(this)).into(iv_info_circle);// 圆
            Glide.with(this).load(Colans.imgPath + resultsBeanLists.get(0).getCoverImgOne()).placeholder(R.drawable.hotel_banner).error(R.drawable.hotel_banner).bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(this, 23, 4)).into(iv_info_backgroud);// 背景
        } else {
            Glide.with(this).load(Colans.imgPath + resultsBeanLists.get(position).getCoverImgOne()).placeholder(R.drawable.default_user).error(R.drawable.default_user).transform(new CircleTransform(this)).into(iv_info_circle);// 圆
            Glide.with(this).load(Colans.imgPath + resultsBeanLists.get(position).getCoverImgOne()).placeholder(R.drawable.hotel_banner).error(R.drawable.hotel_banner).bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(this, 23, 4)).into(iv_info_backgroud);// 背景
        }
    }

    /**
     * 获取数据
     *
     * @throws RemoteException
     */
    private void initView() throws RemoteException {
        // Restarts playback only when the service has no playlist or its current track id differs
        // from articleId, so reopening the article that is already playing keeps its progress.
        // Both type branches do the same test and differ only inside getAudio.
        if ("1".equals(type)) {
            if (MusicUtil.sService.getPlayList() == null) {
                getAudio(type);
            } else {
                if (!articleId.equals(((HomeResultListBean) MusicUtil.sService.getPlayList().get(MusicUtil.sService.getCurrentPos())).getId())) {
                    getAudio(type);
                }
            }
        } else {
            if (MusicUtil.sService.getPlayList() == null) {
                getAudio(type);
            } else {
                if (!articleId.equals(((HomeResultListBean) MusicUtil.sService.getPlayList().get(MusicUtil.sService.getCurrentPos())).getId())) {
                    getAudio(type);
                }
            }
        }
    }

    /**
     * 服务后台接口
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy; after this the pause, seek, previous and next
            // handlers stop being no-ops.
            mService = IMediaPlaybackService.Stub.asInterface(service);
            // On the first open prepareData and onResume ran before the service was bound
            try {
                if (MusicUtil.sService != null)
                    initView();
                getManager();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            setPauseButtonImage();
            // Starts the self-repeating progress refresh; because it starts here, progress is
            // shown only once the service is connected.
            updateSeekBar();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * 开始暂停
     */
    private void doPauseResume() {
        // The application-wide isPasue flag is kept in step with the action taken here, and
        // onResume reads it to decide whether to hide the floating ball.
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                    MyApplication.getInstance().isPasue = true;
                } else {
                    mService.rePlay();
                    MyApplication.getInstance().isPasue = false;
                }
                setPauseButtonImage();
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 上一首
     */
    private void pre() {
        String message = "";
        if (mService != null) {
            try {
                // The service moves itself; position and articleId are then read back from it
                // rather than counted locally, so they cannot drift from the playing track.
                mService.pre();
                position = mService.getCurrentPos(); // 下载、边界判断跟随当前曲目
                articleId = ((HomeResultListBean) mService.getPlayList().get(position)).getId();
                setPauseButtonImage();
                getImageState(mService.getCurrentPos());
                getShowWeb(((HomeResultListBean) mService.getPlayList().get(mService.getCurrentPos())).getId());
                // The empty message matches neither "4" nor "5", so this class's own subscriber
                // only logs it.
                EventBus.getDefault().post(new EventMessage(message));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下一首
     */
    private void next() {
        String message = "";
        if (mService != null) {
            try {
                // Same sequence as pre(): move the service, copy its index and track id back, then
                // redraw the button, cover and page.
                mService.next();
                position = mService.getCurrentPos();
                articleId = ((HomeResultListBean) mService.getPlayList().get(position)).getId();
                setPauseButtonImage();
                getImageState(mService.getCurrentPos());
                getShowWeb(((HomeResultListBean) mService.getPlayList().get(mService.getCurrentPos())).getId());
                EventBus.getDefault().post(new EventMessage(message));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置开始暂停按钮
     */
    private void setPauseButtonImage() {
        // Checks the static service rather than mService, so it can run before this screen's own
        // binding finishes.
        if (MusicUtil.sService == null)
            return;
        try {
            // While playing, the pause icon shows and the round cover spins with the linear
            // rotation loaded in setControlBasis; otherwise the play icon shows and the spin
            // stops.
            if (MusicUtil.sService.isPlaying()) {
                iv_audio_stop.setBackgroundResource(R.drawable.off);
                if (operatingAnim != null) {
                    // 设置动画
                    iv_info_circle.startAnimation(operatingAnim);

                }
            } else {
                iv_audio_stop.setBackgroundResource(R.drawable.start);
                iv_info_circle.clearAnimation();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only REFRESH_PROGRESS is handled; any other message code is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    refereshProgress();
                    // Re-posts itself every 500 ms, so once started by updateSeekBar the refresh
                    // keeps running until onDestroy removes the message.
                    mHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS, 500);
                    break;
            }
        }
    };

    /**
     * 更新当前播放时间和最大播放时间
     */
    private void refereshProgress() {
        if (mService != null) {
            try {
                long duration = mService.duration();// 音乐的总时间
                long position = mService.position();// 当前位置时间

                // Progress is a whole percentage of the track: position 50000 with duration 200000
                // gives 0.25, so the bar is set to 25. A zero duration skips the division and
                // leaves 0.
                int percent = 0;
                if (duration != 0) {
                    float f = ((float) position) / ((float) duration);
                    percent = (int) (f * 100);
                }
                if (percent == 0) {
                    mSeekBar.setProgress(0);
                } else {
                    mSeekBar.setProgress(percent);
                }
                // makeTimeString is called once to test and again to display; an empty result
                // falls back to "00:00".
                if (!TextUtils.isEmpty(CommonUtil.makeTimeString(duration))) {
                    tv_audio_max.setText(CommonUtil.makeTimeString(duration));
                } else {
                    tv_audio_max.setText("00:00");
                }
                if (!TextUtils.isEmpty(CommonUtil.makeTimeString(position))) {
                    tv_timing.setText(CommonUtil.makeTimeString(position));
                } else {
                    tv_timing.setText("00:00");
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 进度条事件监听
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            // Pauses when the drag starts and, when it ends, seeks to the last bar value and
            // resumes, so the audio does not jump around while the thumb moves.
            if (seekbar == mSeekBar) {
                try {
                    // The bar value is passed as is, in the same units that refereshProgress
                    // writes into the bar.
                    mService.seekTo(mProgress);
                    mService.rePlay();  // 继续播放音乐
                    setPauseButtonImage();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
            if (seekbar == mSeekBar) {
                try {
                    mService.pause();  // 暂停音乐的播放
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress,
                                      boolean fromuser) {
            if (seekbar == mSeekBar) {
                mProgress = progress;
            }
        }
    };

    /**
     * 返回点击
     *
     * @param view
     */
    @OnClick(R.id.back)
    private void Finish(View view) {
        back();
    }


    @Override
    public void onClick(View v) {
        // previous and next each call getManager after moving, so the arrow icons grey out as soon
        // as an end of the list is reached.
        switch (v.getId()) {
            case R.id.iv_next:
                // Next does nothing for type "1" or when the current track is the last index;
                // position follows the service's current index after each step.
                if (position == resultsBeanLists.size() - 1 || "1".equals(type)) {

                } else {
                    next();
                    try {
                        getManager();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_last:
                try {
                    // Returns at the service's first index. If the service call throws, the
                    // exception is only logged and the previous step is still tried.
                    if (MusicUtil.sService.getCurrentPos() == 0) {
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (!"1".equals(type)) {
                    pre();
                    try {
                        getManager();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.ll_audio_stop:
                doPauseResume();
                break;
        }
    }

    @Override
    public void onLoadOver() {

    }

    /**
     * 手势触发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before normal dispatch, and its result never stops the
        // event from reaching the views.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(EventMessage messageEvent) {
        System.out.println(messageEvent.getMessage() + "----");
        // "4" re-syncs position, articleId, cover, page and arrow icons from the service's current
        // track; "5" pauses and shows the stopped state without going through setPauseButtonImage.
        if ("4".equals(messageEvent.getMessage())) {

            try {
                position = MusicUtil.sService.getCurrentPos();
                articleId = ((HomeResultListBean) MusicUtil.sService.getPlayList().get(position)).getId();
                getImageState(MusicUtil.sService.getCurrentPos());
                getShowWeb(((HomeResultListBean) MusicUtil.sService.getPlayList().get(MusicUtil.sService.getCurrentPos())).getId());
                getManager();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else if ("5".equals(messageEvent.getMessage())) {
            try {
                mService.pause(); // 暂停音乐的播放
                iv_info_circle.clearAnimation();
                iv_audio_stop.setBackgroundResource(R.drawable.start);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新进度条每隔500ms
     */
    private void updateSeekBar() {
        // Draws once right away and then hands over to mHandler, which re-queues itself every 500
        // ms.
        refereshProgress();
        mHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes in turn each registration made in setControlBasis: service binding, EventBus and
        // the local broadcast receiver; the progress refresh stops too.
        super.onDestroy();
        // 注销传感器监听
        SensorListenerUtil.getInstance(this).unregister();

        // UNBIND!
        MusicUtil.unbindFromService(mToken);
        // Cleared after unbinding, so later calls on the field fall into its null checks.
        mService = null;
        // Without this the handler would keep re-posting itself and reading the service after the
        // screen is gone.
        mHandler.removeMessages(REFRESH_PROGRESS); // 停止进度条刷新

        // 注销接口
        EventBus.getDefault().unregister(this);

        // 注销广播接收器
        broadcastManager.unregisterReceiver(mbroadcastReceiver);
    }

    @Override
    public String getUrl() {
        // Part of the JSFace interface: it gives Android4JS the page URL last built by getShowWeb.
        return url;
    }

    @Override
    public View getHead() {
        // No header view is supplied to the bridge; only the comment footer views below are.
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
        return wv_contents;
    }

    /**
     * Replaces the service playlist with this screen's list before playing, so the indices used
     * later by previous, next and getCurrentPos refer to resultsBeanLists. Type "1" always starts
     * item 0 and greys both arrows at once.
     */
    private void getAudio(String type) throws RemoteException {
        if ("1".equals(type)) {
            MusicUtil.sService.refreshPlayList(resultsBeanLists);
            MusicUtil.sService.play(0);
            EventBus.getDefault().post(new EventMessage(type));
            // 设置动画
            if (operatingAnim != null)
                iv_info_circle.startAnimation(operatingAnim);
            System.out.println(((HomeResultListBean) MusicUtil.sService.getPlayList().get(MusicUtil.sService.getCurrentPos())).getId() + ">>>>>>>>>>>>>>>>");
            iv_next.setBackgroundResource(R.drawable.next_huise);
            iv_last.setBackgroundResource(R.drawable.last_huise);
        } else {
            MusicUtil.sService.refreshPlayList(resultsBeanLists);
            MusicUtil.sService.play(position);
            // The type text is posted as the message; this class reacts only to "4" and "5", so
            // any other type value is only logged here.
            EventBus.getDefault().post(new EventMessage(type));
            // 设置动画
            if (operatingAnim != null)
                iv_info_circle.startAnimation(operatingAnim);
            System.out.println(((HomeResultListBean) MusicUtil.sService.getPlayList().get(MusicUtil.sService.getCurrentPos())).getId() + ">>>>>>>>>>>>>>>>");
        }

    }

    /**
     * Greys next at the last index and previous at index 0. For example, a three-item list at
     * index 2 gets grey next and active previous. Returns early with no service, so
     * onServiceConnected calls it again.
     */
    private void getManager() throws RemoteException {
        if (MusicUtil.sService == null)
            return;
        if ("1".equals(type)) {
            iv_next.setBackgroundResource(R.drawable.next_huise);
            iv_last.setBackgroundResource(R.drawable.last_huise);
        } else {
            if (MusicUtil.sService.getCurrentPos() == MusicUtil.sService.getPlayList().size() - 1) {
                iv_next.setBackgroundResource(R.drawable.next_huise);
            } else {
                iv_next.setBackgroundResource(R.drawable.next_music);
            }
            if (MusicUtil.sService.getCurrentPos() == 0) {
                iv_last.setBackgroundResource(R.drawable.last_huise);
            } else {
                iv_last.setBackgroundResource(R.drawable.upmusic);
            }
        }
        // An empty list greys both arrows, whatever the index checks above chose.
        if (resultsBeanLists.size() == 0) {
            iv_next.setBackgroundResource(R.drawable.next_huise);
            iv_last.setBackgroundResource(R.drawable.last_huise);
        }
    }

    /**
     * 接收广播做对应的处理
     */
    private void receiveAdDownload() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Only this action string is received, and only through the local broadcast manager, so
        // broadcasts from other apps never reach it.
        IntentFilter intentfilter = new IntentFilter("DownLoadService_ACTION_UPLOAD");
        broadcastManager.registerReceiver(mbroadcastReceiver, intentfilter);
    }

    /**
     * 自定义接收广播
     */
    BroadcastReceiver mbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each download update re-runs BaseUI's onCreate() rather than redrawing only the
            // download icon.
            AudioInfoUI.this.onCreate();
        }
    };

}
