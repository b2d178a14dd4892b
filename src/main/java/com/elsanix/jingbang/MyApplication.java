/*
 * Bootstraps the app process and serves as a process-wide store. onCreate sets the static
 * instance, resolves the cache path, writes a bundled image there, starts the download and
 * network-state services, wires push handling and registers screen and headset receivers. Most
 * getters and setters read or write string values through MUtils shared storage, so they survive
 * restarts. LocType, the float-ball flags and the network flag live only in memory. Network
 * changes reach registered listeners through setIsNetworkUsable, and the float-ball, screen and
 * background paths all hide the ball through ViewManager and pause or stop MusicUtil.sService.
 */
package com.elsanix.jingbang;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.receiver.HeadsetPlugReceiver;
import com.elsanix.jingbang.receiver.MyBroadcastReceiver;
import com.elsanix.jingbang.receiver.NetworkStateService;
import com.elsanix.jingbang.ui.UmengShowUI;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.service.ViewManager;
import com.elsanix.jingbang.utils.ErrorUtils;
import com.elsanix.jingbang.utils.ImageLoaderUtils;
import com.elsanix.jingbang.utils.NetworkUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 启动入口类
 */
public class MyApplication extends Application {
	/**
	 * Separate preferences file read by isPlayerFitModeCrapping. It is not the store behind the
	 * MUtils getShared and setShared calls.
	 */
	private static final String SETTINGS_SPNAME = "video-settings";
	/**
	 * Set at the start of onCreate. getInstance returns null before then.
	 */
	private static MyApplication instance;

	private MyBroadcastReceiver broadcastReceiver;
	private boolean isNetworkUsable = false;
	/**
	 * Public mutable flags read and written from outside this class; nothing here sets isPasue or
	 * isStop.
	 */
	public boolean isPasue = false;
	public boolean isStop = false;
	/**
	 * Becomes true after the first showFloatBall call and is never reset here, so it lasts only as
	 * long as the process.
	 */
	public boolean myone = false;

	/**
	 * Listeners are only ever added, never removed. Each one stays reachable from the application
	 * for the life of the process.
	 */
	private List<OnWifiStateChangeListener> wifiListeners = new ArrayList<MyApplication.OnWifiStateChangeListener>();

	/**
	 * PushAgent是推送的入口类，也是集成推送要使用到的主类
	 */
	private PushAgent mPushAgent;
	/**
	 * Cache directory from MUtils. saveFile joins it directly with a file name, so it is expected
	 * to end with a separator.
	 */
	private String path;

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before any other setup so that code run later in onCreate can already call
		// getInstance.
		instance = this;

		// Must be resolved before saveFile below, which uses it as the target directory.
		path = MUtils.getMUtils().getPath(this);
		/**
		 * 签名与发布证书不一致时开启调试日志
		 */
		Log.setDebug(!"308202c1308201a9a00302010202047f360ae1300d06092a864886f70d01010b05003011310f300d06035504031306626561757479301e170d3136303130373032343535395a170d3430313233313032343535395a3011310f300d0603550403130662656175747930820122300d06092a864886f70d01010105000382010f003082010a02820101008b2128bde89cdb8ede9c081ede9fd30a1115e6fc2552a710ac15f400548e09664dfa29878a4f4c798de6fba873d3436178670b3035dc148d3340b1fd650dfa9a33acff8754df8a237be1516b1d1a506260498fff94b009cb90da0f11be29fd81e9d7bcddd5961bd6717949141e9d168c6be01c952b57de12cb798849b10860c8e53d17f898e5b7f81057015daecaaea257f5d441efd75c17bd63fed0ac2a5eea8e6c0b8fad2d58725ad58e1bee160a2cf0134425cc57a45f68d2fd2eb64a8067f5ea4ce90a50f73d3503fd85878d22fc9c2e6a0cdf0586e4afe05149dfde4e4a570f34c7da06299a785413a778a4fba9feea6ff167501620c19b711950ebb9ab0203010001a321301f301d0603551d0e0416041477c8930b02291c2fbf2610997a9d206fe32fb9b5300d06092a864886f70d01010b0500038201010043f3b10c41a9c8a7499f7692257dc6365e9c5be645b545afd77c025246cffe91ddce503a775b818acbc6fce87e20b2dd883e4ce77cb9726e71025cf055c0f713d56b142d6731a1fa6b3a9140ade68ff7dfed0ee777e90aada7306bbac4486e6f9a0f70cd4c8fce78f86bbb7feb9aa239f9031c279705382dc68f0dcc33140e4e75263c95df2f0b1ada08f5e159a390c3be63ff633a389f628ae2d41e087bcc5daa032d35eb147ac9684d2908877904ce2097b98aaab9d902a68133b9e5393d8afb38c0af3eecec1a7126802ab7d3c17db85223d8a14bca203f9dfedd9dc7ba29b175b727d58a2263ca3311c2bd15f9dfa23481b4dc09cd41a2a6713562602c58"
				.equals(MUtils.getMUtils().getSignature()));
		Log.e("path = " + path);
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.android);
		// A failed write is only printed. Startup continues without the image file.
		try {
			saveFile(b, "android.png", path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e(MUtils.getMUtils().getSignature());

		// 初始化ImageLoader
		ImageLoaderUtils.initImageLoader(this);
		// 初始化 NetworkUtils
		NetworkUtils.getNetworkUtils().setApplication(this);
		// 初始化异常处理
		ErrorUtils.info();
		// 初始化下载服务
		Intent intent = new Intent(getApplicationContext(),
				DownLoadService.class);
		// The action string tells DownLoadService to run its init path. setPackage keeps the
		// intent inside this app.
		intent.setAction("DownLoadService_ACTION_INIT");
		intent.setPackage(getPackageName());
		startService(intent);
		startService(new Intent(getApplicationContext(), NetworkStateService.class));
		// 设置Utils布局使用的资源定位
		Utils.getUtils().setCapbWidth(R.dimen.dm088);

		// 初始化推送方法
		initPush();
		// 判断应用程序处于前台还是后台
		isBackground(getApplicationContext());

		// Runs last, after push setup and the background check.
		init();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// 浮标开始
	/**
	 * 显示浮标
	 */
	public void showFloatBall(Context context) {
		// The first call creates the ball. Later calls only make the existing view visible again.
		if (!myone) {
			ViewManager mViewManager = ViewManager.getInstance(context);
			mViewManager.showFloatBall();
			myone = true;
			System.out.println("----------->11111111111111");
		} else {
			ViewManager mViewManager = ViewManager.getInstance(context);
			mViewManager.mVISIBLEFloatBall();
			System.out.println("----------->3333333333333333");
		}
	}

	/**
	 * 移除浮标
	 */
	public void dismissFloatBall(Context context) {
		ViewManager mViewManager = ViewManager.getInstance(context);
		mViewManager.dismissFloatBall();
		System.out.println("----------->22222222222222222");
	}

	/**
	 * 隐藏浮标
	 */
	public void mGoneFloatBall(Context context) {
		ViewManager mViewManager = ViewManager.getInstance(context);
		mViewManager.mGoneFloatBall();
		System.out.println("----------->444444444444444444");
	}

	// 浮标结束

	public void saveFile(Bitmap bm, String fileName, String path)
			throws IOException {
		// mkdir creates only the last directory level and its result is ignored. A missing parent
		// makes the FileOutputStream below throw.
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// Plain concatenation: a path of "/cache/" and the name "android.png" give
		// "/cache/android.png". A path without a trailing separator would put the name onto the
		// folder name.
		File myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			// PNG is lossless, so the quality value 80 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws.
			bos.close();
		}
	}

	/**
	 * 获取缓存路径
	 * 
	 * @return
	 */
	public String getPath() {
		return path;
	}

	public String getC() {
		return MUtils.getMUtils().getShared("c");
	}

	public void setC(String c) {
		MUtils.getMUtils().setShared("c", c);
	}

	public String getList() {
		return MUtils.getMUtils().getShared("list");
	}

	public void setList(String c) {
		MUtils.getMUtils().setShared("list", c);
	}
	

	/**
	 * 获取是否为裁剪模式（true为裁剪）
	 */
	public static boolean isPlayerFitModeCrapping(Context context) {
		// Defaults to false, the non-cropping mode, when the key was never written.
		return context.getSharedPreferences(SETTINGS_SPNAME, Context.MODE_PRIVATE).getBoolean(
				"isCrapping", false);
	}

	public String getAudioList() {
		return MUtils.getMUtils().getShared("audioList");
	}

	public void setAudioList(String c) {
		MUtils.getMUtils().setShared("audioList", c);
	}

	public String getVideoList() {
		return MUtils.getMUtils().getShared("videoList");
	}

	public void setVideoList(String videoList) {
		MUtils.getMUtils().setShared("videoList", videoList);
	}
	
	public String getIsOne() {
		return MUtils.getMUtils().getShared("IsOne");
	}
	
	public void setIsOne(String c) {
		MUtils.getMUtils().setShared("IsOne", c);
	}

	public String getNoList() {
		return MUtils.getMUtils().getShared("noList");
	}

	public void setNoList(String c) {
		MUtils.getMUtils().setShared("noList", c);
	}

	public String getNoAudioList() {
		return MUtils.getMUtils().getShared("noAudioList");
	}

	public void setNoAudioList(String c) {
		MUtils.getMUtils().setShared("noAudioList", c);
	}

	public String getNoVideoList() {
		return MUtils.getMUtils().getShared("noVideoList");
	}

	public void setNoVideoList(String c) {
		MUtils.getMUtils().setShared("noVideoList", c);
	}

	public String getmAudioList() {
		return MUtils.getMUtils().getShared("mAudioList");
	}

	public void setmAudioList(String c) {
		MUtils.getMUtils().setShared("mAudioList", c);
	}

	public String getmAId() {
		return MUtils.getMUtils().getShared("mAId");
	}

	/**
	 * Stored as a decimal string, so getmAId returns for example "42" after setmAId(42).
	 */
	public void setmAId(int mAId) {
		MUtils.getMUtils().setShared("mAId", String.valueOf(mAId));
	}

	/**
	 * Held only in memory, unlike the other location values, so it resets when the process
	 * restarts.
	 */
	private int LocType;

	public String getLocProvince() {
		return MUtils.getMUtils().getShared("locProvince");
	}

	public void setLocProvince(String locProvince) {
		MUtils.getMUtils().setShared("locProvince", locProvince);
	}

	public String getSearchId() {
		return MUtils.getMUtils().getShared("searchId");
	}

	public void setSearchId(String searchId) {
		MUtils.getMUtils().setShared("searchId", searchId);
	}

	public String getLocCity() {
		return MUtils.getMUtils().getShared("locCity");
	}

	public void setLocCity(String locCity) {
		MUtils.getMUtils().setShared("locCity", locCity);
	}

	/**
	 * Uses the key "country" rather than a loc-prefixed key like its sibling location values.
	 */
	public String getLocCountry() {
		return MUtils.getMUtils().getShared("country");
	}

	public void setLocCountry(String country) {
		MUtils.getMUtils().setShared("country", country);
	}

	public String getLocDistrict() {
		return MUtils.getMUtils().getShared("locDistrict");
	}

	public void setLocDistrict(String locDistrict) {
		MUtils.getMUtils().setShared("locDistrict", locDistrict);
	}

	public int getLocType() {
		return LocType;
	}

	public void setLocType(int locType) {
		LocType = locType;
	}

	/**
	 * 用户信息
	 */
	public String getNick_name() {
		return MUtils.getMUtils().getShared("nick_name");
	}

	public void setNick_name(String nick_name) {
		MUtils.getMUtils().setShared("nick_name", nick_name);
	}

	/**
	 * Stores the login field c under its own key first, then the whole bean as JSON, so getC works
	 * without parsing the bean.
	 */
	public void setUserBean(UserBean userBean) {
		// 设置登录返回的c
		setC(userBean.getC());
		// 设置bean类
		MUtils.getMUtils().setShared("UserBean",
				JSONObject.toJSONString(userBean));
	}

	public UserBean getUserBean() {
		String str = MUtils.getMUtils().getShared("UserBean");
		// Returns null both when nothing is stored and when the stored JSON fails to parse,
		// because the exception is swallowed.
		if (!TextUtils.isEmpty(str)) {
			try {
				return JSONObject.parseObject(str, UserBean.class);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public boolean getOne() {
		// The key includes the version code, so each app version gets its own first-run marker.
		String tag = "one" + Utils.getUtils().getVersionCode(getApplicationContext());
		// True only when the stored value equals the empty string at call time. The write of
		// "false" that follows means a second call for the same version returns false.
		boolean isOne = "".equals(MUtils.getMUtils()
				.getShared(tag));
		MUtils.getMUtils().setShared(
				tag,
				"false");
		return isOne;
	}

	public void initPush() {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// The Handler binds to the looper of the thread calling this callback. The
				// runnable records a click with UTrack and shows msg.custom as a long toast.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// 对自定义消息的处理方式，点击或者忽略
						boolean isClickOrDismissed = true;

						if (isClickOrDismissed) {
							// 自定义消息的点击统计
							UTrack.getInstance(getApplicationContext())
									.trackMsgClick(msg);
						} else {
							// 自定义消息的忽略统计
							UTrack.getInstance(getApplicationContext())
									.trackMsgDismissed(msg);
						}
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			/**
			 * 自定义通知栏样式的回调方法
			 * */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Notification mNotification;
				// Only builder_id 1 gets the custom layout. Every other id falls through to the
				// library default.
				switch (msg.builder_id) {
				case 1:
					// 自定义样式
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context);
					// The layout fills notification_title and notification_text from the message
					// title and text.
					RemoteViews myNotificationView = new RemoteViews(
							context.getPackageName(),
							R.layout.notification_view);
					myNotificationView.setTextViewText(R.id.notification_title,
							msg.title);
					myNotificationView.setTextViewText(R.id.notification_text,
							msg.text);

					Date date = new Date();

					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy年MM月dd    HH:mm:ss");

					simpleDateFormat.format(date);

					builder.setContent(myNotificationView);
					// Auto-cancel removes the notification once the user taps it.
					builder.setAutoCancel(true);

					mNotification = builder.build();
					// The same RemoteViews is assigned to contentView again on the built
					// notification.
					mNotification.contentView = myNotificationView;
					break;
				default:
					// 其它builder_id使用默认样式
					mNotification = super.getNotification(context, msg);
					break;
				}
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		/**
		 * 从Application启动Activity，需添加Intent.FLAG_ACTIVITY_NEW_TASK
		 * */
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Log.e(">>>>>>>>>>>>>>>>>>>>>>>>>");
				// Both click callbacks do the same thing: open UmengShowUI with the message URL
				// under the extra key "urlUmeng".
				Intent intent = new Intent(getApplicationContext(),
						UmengShowUI.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("urlUmeng", msg.url);
				startActivity(intent);
			}

			@Override
			public void openUrl(Context context, UMessage msg) {
				Log.e(">>>>>>>>>>>>>>>>>>>>>>>>>");
				Intent intent = new Intent(getApplicationContext(),
						UmengShowUI.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("urlUmeng", msg.url);
				startActivity(intent);
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		mPushAgent = PushAgent.getInstance(this);
		// onAppStart is called after both handlers are set on the agent.
		mPushAgent.onAppStart();

		// 查询是否已注册到友盟推送
		UmengRegistrar.isRegisteredToUmeng(getApplicationContext());
	}

	public String getvKey() {
		return MUtils.getMUtils().getShared("vKey");
	}

	public void setvKey(String vKey) {
		MUtils.getMUtils().setShared("vKey", vKey);
	}

	public String getAudioJSON() {
		return MUtils.getMUtils().getShared("audioJSON", "[]");
	}

	public void setAudioJSON(String audioJSON) {
		MUtils.getMUtils().setShared("audioJSON", audioJSON);
	}

	public String getVideoJSON() {
		return MUtils.getMUtils().getShared("videoJSON", "[]");
	}

	public void setVideoJSON(String videoJSON) {
		MUtils.getMUtils().setShared("videoJSON", videoJSON);
	}

	public boolean isNetworkUsable() {
		return isNetworkUsable;
	}

	/**
	 * Listeners fire only on a real change, for example false to true, and before the field is
	 * updated. A listener that calls isNetworkUsable() during the callback still sees the old
	 * value.
	 */
	public void setIsNetworkUsable(boolean isNetworkUsable) {
		if (this.isNetworkUsable != isNetworkUsable) {
			// Listeners are called in the order they were added, on the caller's thread.
			for (OnWifiStateChangeListener listener : wifiListeners) {
				listener.onWifiStateChanged(isNetworkUsable);
			}
		}
		this.isNetworkUsable = isNetworkUsable;
	}

	public void addOnWifiStateChangeListener(OnWifiStateChangeListener listener) {
		wifiListeners.add(listener);
	}

	public interface OnWifiStateChangeListener {
		public void onWifiStateChanged(boolean isNetworkUsable);
	}

	private void init() {
		// 耳机插拔是粘性广播，只能动态注册；在应用启动时注册，注册时补发的那次不会赶上播放
		registerReceiver(new HeadsetPlugReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		// The receiver gets the application context and reports screen events through the listener
		// passed to startObserver.
		broadcastReceiver = new MyBroadcastReceiver(this);

		broadcastReceiver
				.startObserver(new MyBroadcastReceiver.ScreenStateListener() {
					@Override
					public void onUserPresent() {
						System.out.println("解锁");
					}

					@Override
					public void onScreenOn() {
						System.out.println("开屏");
					}

					@Override
					public void onScreenOff() {
						System.out.println("锁屏");
						// On screen off, a bound music service is paused and the ball is hidden.
						// If pause throws RemoteException, the hide call is skipped.
						if (MusicUtil.sService != null) {
							try {
								MusicUtil.sService.pause();

								ViewManager mViewManager = ViewManager.getInstance(getApplicationContext());
								mViewManager.mGoneFloatBall();
								
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onHomePressed() {
						System.out.println("home键");
						
						//隐藏浮标
						ViewManager mViewManager = ViewManager.getInstance(getApplicationContext());
						mViewManager.mGoneFloatBall();
						
						if (MusicUtil.sService != null) {
							try {
								// Stops playback only if it is currently playing, so a paused
								// track is left as is.
								if (MusicUtil.sService.isPlaying()) {
									MusicUtil.sService.stop();
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	//判断应用程序处于前台还是后台  
    public boolean isBackground(Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		// Only the first process whose name matches the package is checked. If none matches, the
		// method returns false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				// Every importance other than IMPORTANCE_BACKGROUND counts as foreground. Only the
				// background case stops music, hides the ball and returns true.
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("前台", appProcess.processName);
				} else {
					Log.i("后台", appProcess.processName);
					if (MusicUtil.sService != null) {
						try {
							// Called from onCreate, this stops the service and hides the ball only
							// if MusicUtil.sService is already set at that point.
							MusicUtil.sService.stop();
							
							ViewManager mViewManager = ViewManager.getInstance(getApplicationContext());
							mViewManager.mGoneFloatBall();
							
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					result = true;
				}
				break;
			}
		}
		return result;
	}

	public void setHomeResultListBean(HomeResultListBean homeResultListBean) {
		// The whole bean is stored as one JSON string. It is read back by getHomeResultListBean,
		// which returns null when the value is empty or fails to parse.
		MUtils.getMUtils()
				.setShared("homeResultListBean",
						JSONObject.toJSONString(homeResultListBean));
	}

	public HomeResultListBean getHomeResultListBean() {
		String str = MUtils.getMUtils().getShared("homeResultListBean");
		if (!TextUtils.isEmpty(str)) {
			try {
				return JSONObject.parseObject(str, HomeResultListBean.class);
			} catch (Exception e) {
			}
		}
		return null;
	}

}
