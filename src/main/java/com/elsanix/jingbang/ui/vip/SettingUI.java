/*
 * Settings screen that shows the cache size, checks for a new version, clears the cache, opens
 * About Us and logs out. setControlBasis creates the presenter, measures the cache and wires the
 * swipe gestures. prepareData uses that presenter to start a version check, and shows the logout
 * button only when application.getC() is non-empty. Version replies come back through
 * getNewVersion, which stores newAddres for the version-row click to read. Each touch passes
 * through the gesture detector, and a back swipe finishes the screen.
 */
package com.elsanix.jingbang.ui.vip;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.beans.VersionBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.utils.CallDialog;
import com.elsanix.jingbang.utils.DataCleanManager;

/**
 * 设置
 */
@ContentView(R.layout.setting_activity)
public class SettingUI extends BaseUI implements SettingUIP.SettingActivityface {
	
	/**
	 * Runs the version check and calls getNewVersion on this activity when a reply arrives.
	 */
	private SettingUIP settingUIP;
	
	@ViewInject(R.id.back)
	private RelativeLayout back;
	@ViewInject(R.id.rl_setting_versionUpdate)// 版本更新
	private LinearLayout rl_setting_versionUpdate;
	@ViewInject(R.id.rl_setting_clearCache)// 清除缓存
	private LinearLayout rl_setting_clearCache;
	@ViewInject(R.id.rl_setting_aboutUs)// 关于我们
	private LinearLayout rl_setting_aboutUs;
	@ViewInject(R.id.btn_setting_logout)// 退出
	private Button btn_setting_logout;
	
	/**
	 * Created in setControlBasis; used both to measure the cache and, inside the clear dialog, to
	 * delete it.
	 */
	private DataCleanManager dataCleanManager;
	
	/**
	 * null until the first version reply, then whatever getVersion returned; "" leads the version
	 * row to report the latest version.
	 */
	private String newAddres = null;
	
	/**
	 * Readable cache size; a value starting with "0" makes the clear dialog say there is no local
	 * cache.
	 */
	private String cleanSize = "";
	
	@Override
	protected void back() {
		finish();
	}
	
	@Override
	protected void setControlBasis() {
		setTitle("设置");
		settingUIP = new SettingUIP(this, getActivity());
		
        dataCleanManager = new DataCleanManager();
		// If the size lookup throws, cleanSize stays "" and the clear-cache click asks to clear
		// without a size.
		try {
			this.cleanSize = dataCleanManager
					.getTotalCacheSize(SettingUI.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// goPrePage finishes with a slide-to-right animation; goNextPage does nothing.
		prepareGestureDetector(new MyGestureListener() {
			
			@Override
			public void goPrePage() {
				finish();
				overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
			}
			
			@Override
			public void goNextPage() {
			}
		});
		// Assigned here because dispatchTouchEvent hands every touch to this detector.
		mGestureDetector = getMyGestureDetector();
	}
	
	@Override
	protected void prepareData() {
		settingUIP.getversionupdate();
		// An empty C from the application is treated as logged out, so the logout button is
		// hidden.
		if(TextUtils.isEmpty(application.getC())){
			btn_setting_logout.setVisibility(View.GONE);
		}else{
			btn_setting_logout.setVisibility(View.VISIBLE);
			btn_setting_logout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					final CallDialog cad = new CallDialog(getActivity(), "");
					cad.setTitle("退出");
					cad.setOkText("确定");
					cad.setNoText("取消");
					cad.setMessage("确定退出吗?");
					// The negative-button listener does the logout: it resets the user bean, C and
					// the three location fields to empty, then closes settings.
					cad.setNegativeButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							application.setUserBean(new UserBean());
							application.setC("");
							application.setLocCity("");
							application.setLocDistrict("");
							application.setLocCountry("");
							
							finish();
						}
					});
					cad.setNoButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cad.dismissDialog();
						}
					});
					cad.showDialog();
				}
			});
		}
	}
	
	@Override
	public void onLoadOver() {
	}
	
	private GestureDetector mGestureDetector;// 手势

	/** 拦截用户的touch事件处理 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event first, but its return value is ignored, so normal dispatch
		// always follows.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@OnClick(R.id.rl_setting_versionUpdate)
	// 版本更新
	private void versionupdate(View v) {
		// newAddres is filled by getNewVersion from the check prepareData starts ("" when this is
		// the latest version); while no reply has come (null) a tap sends the check again.
		if (newAddres == null) {
			settingUIP.getversionupdate();
		} else if(TextUtils.isEmpty(newAddres)){
			makeText("已经是最新版本");
		}else{
			// With a non-empty address it shows a toast, sends the check again and opens newAddres
			// through ACTION_VIEW.
			makeText("版本更新待定。。。");
			settingUIP.getversionupdate();
			//网页下载地址
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(newAddres);
			intent.setData(content_url);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.rl_setting_clearCache)
	// 清除缓存
	private void clearCache(View v) {
		final CallDialog cad = new CallDialog(getActivity(), "");
		cad.setTitle("清除缓存");
		cad.setOkText("确定");
		cad.setNoText("取消");
		// For example, after a clear sets cleanSize to "0", the next tap only reports that there
		// is no local cache.
		if (cleanSize.startsWith("0")) {
			cad.setMessage("本地暂无缓存");
			cad.setNegativeButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					cad.dismissDialog();
				}
			});
		} else {
			cad.setMessage("确定清除本地缓存" + cleanSize + "?");
			cad.setNegativeButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					dataCleanManager.clearAllCache(SettingUI.this);
					cad.dismissDialog();
					// Nothing measures the cache again in this screen, so "0" holds for the rest
					// of its life.
					cleanSize = "0";
				}
			});
		}
		
		cad.setNoButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cad.dismissDialog();
			}
		});
		
		cad.showDialog();
	}

	
	@OnClick(R.id.rl_setting_aboutUs)
	// 关于我们
	private void aboutus(View v) {
		// Opens AboutUsUI with a slide-left transition, the mirror of the swipe-back animation.
		Intent it = new Intent(SettingUI.this, AboutUsUI.class);
		startActivity(it);
		overridePendingTransition(R.anim.pre_right_to_center, R.anim.pre_center_to_left);
	}

	/**
	 * SettingUIP calls this on each successful check; it stores the value so the version row can
	 * react, then returns it.
	 */
	@Override
	public String getNewVersion(VersionBean versionBean) {
		newAddres = versionBean.getVersion();
		return newAddres;
	}
	
}
