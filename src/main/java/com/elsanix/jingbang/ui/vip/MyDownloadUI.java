/*
 * Shows the app's stored download records in two tabs, finished downloads in one list and every
 * other state in the second, with a search box that narrows the tab in view. getData is the
 * central path: it reads the whole table through DataBaseUtil, keeps the rows for the current
 * type, switches the two ListViews and the empty view, and installs a fresh search watcher over
 * those rows. The adapters call back into onDelete, onPause, restart and onRemoveItem, which
 * either reload the rows or send commands to DownLoadService. A backward swipe, caught in
 * dispatchTouchEvent, closes the screen.
 */
package com.elsanix.jingbang.ui.vip;

import android.content.Intent;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.mutils.utils.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.adapter.DownloadedAdapter;
import com.elsanix.jingbang.adapter.DownloadingAdapter;
import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.download.executors.DownLoadManager;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.utils.AppUtils;

import java.util.ArrayList;

/**
 * 我的下载
 */
@ContentView(R.layout.my_download)
public class MyDownloadUI extends BaseUI implements DownloadedAdapter.CacheSwipeAdapterListener, DownloadingAdapter.CacheSwipeAdapterListener, MyDownloadP.MyDownLoadFace {
	@ViewInject(R.id.xlistview)
	private ListView xlistview;
	@ViewInject(R.id.xlistview2)
	private ListView xlistview2;
	@ViewInject(R.id.download_back)
	private LinearLayout download_back;
	@ViewInject(R.id.et_home_search)
	private EditText et_home_search;
	@ViewInject(R.id.rg_download_group)
	private RadioGroup rg_download_group;
	@ViewInject(R.id.rb_downloaded)
	private RadioButton rb_downloaded;
	@ViewInject(R.id.rb_downloading)
	private RadioButton rb_downloading;
	@ViewInject(R.id.ll_nulldatas)
	private LinearLayout ll_nulldatas;

	/**
	 * Backs xlistview, the finished tab, while downloadingAdapter backs xlistview2.
	 */
	private DownloadedAdapter<DownLoadModel> downloadedAdapter;
	@ViewInject(R.id.tv_downloaded)
	private TextView tv_downloaded;
	@ViewInject(R.id.tv_downloading)
	private TextView tv_downloading;

	private DownloadingAdapter<DownLoadModel> downloadingAdapter;
	/**
	 * Rows that matched the last search; when the box is empty it is the same list object as
	 * currentData.
	 */
	private ArrayList<DownLoadModel> fitterList;

	/**
	 * data holds every stored record from the last getData, and currentData only the rows for the
	 * tab in type; the search watchers read the currentData field when they run, so reassigning it
	 * in onDelete changes what later searches scan.
	 */
	private ArrayList<DownLoadModel> data, currentData;
	private MyDownloadP myDownloadP;
	/**
	 * One search key per row of currentData at the same index, made of the app name followed by
	 * the author name.
	 */
	private ArrayList<String> allString;
	/** The search box's one watcher, for the tab that getData last filled. */
	private TextWatcher searchWatcher;
	/**
	 * 1 selects rows in state STATE_DOWNLOADED and 2 selects every other state; getData and
	 * onDelete both branch on it.
	 */
	private String type = "1";
	private GestureDetector mGestureDetector;

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void setControlBasis() {
		setTitle("我的下载");
		// Swiping back finishes with a slide-out animation; the forward swipe only logs.
		prepareGestureDetector(new MyGestureListener() {

			@Override
			public void goNextPage() {
				Log.d("GestureDetector", "webView canGoPre");
			}

			@Override
			public void goPrePage() {
				finish();
				overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
			}
		});
		// Must be set before the first touch, since dispatchTouchEvent calls it on every event.
		mGestureDetector = getMyGestureDetector();

		initListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPlaying goes through a remote service interface, hence the RemoteException; when
		// sService is null the check is skipped and no ball is shown.
		try {
			if (MusicUtil.sService != null) {
				if (MusicUtil.sService.isPlaying()) {
					System.out.println("-------------------->ssssssssssssssssssssssss");
					showDailog();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void showDailog() {
		// The floating ball is shown only when running in the process whose name matches this
		// string.
		if (AppUtils.getProcessName(this).equals("com.elsanix.jingbang")) {
			application.showFloatBall(this);
		}
	}

	@OnClick({ R.id.download_back })
	private void getBack(View view) {
		back();
	}

	@Override
	protected void prepareData() {
		myDownloadP = new MyDownloadP(this, this);
		// getData runs with type already 1 from its initializer, so the first screen is the
		// finished tab; the tab listener is attached only afterwards.
		getData();
		type = "1";
		rg_download_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_downloaded:
					type = "1";
					tv_downloaded.setVisibility(View.VISIBLE);
					tv_downloading.setVisibility(View.GONE);
					getData();

					break;
				case R.id.rb_downloading:
					type = "2";
					tv_downloaded.setVisibility(View.GONE);
					tv_downloading.setVisibility(View.VISIBLE);
					getData();
					break;
				}

			}
		});

	}

	private void initListView() {
		downloadingAdapter = new DownloadingAdapter<DownLoadModel>(MyDownloadUI.this);
		downloadedAdapter = new DownloadedAdapter(MyDownloadUI.this);

		xlistview.setAdapter(downloadedAdapter);
		downloadingAdapter.setList(currentData);
		xlistview2.setAdapter(downloadingAdapter);

	}

	// 获取数据库的数据
	private void getData() {
		// Drops the watcher from the previous call so typing filters only the tab being shown; if
		// this call finds no rows, none is added back.
		et_home_search.removeTextChangedListener(searchWatcher);
		data = DataBaseUtil.getDownLoad();
		currentData = new ArrayList<DownLoadModel>();

		if ("1".equals(type)) {
			// 状态 4 为已下载完成
			for (DownLoadModel info : data) {
				if (info.downloadState == DownLoadManager.STATE_DOWNLOADED)
					currentData.add(info);
			}
			if (currentData == null || currentData.size() == 0) {
				ll_nulldatas.setVisibility(View.VISIBLE);
				xlistview2.setVisibility(View.GONE);
			} else {
				// getDownloadList
				if (currentData != null) {
					// Joins the row ids for the presenter, e.g. ids 3 and 7 give "3,7," and the
					// substring below cuts the final comma to "3,7"; the list is non-empty in this
					// branch, so there is always a comma to cut.
					String str="";
					for (int i = 0; i < currentData.size(); i++) {
						str+=currentData.get(i).getId()+",";
					}
					if(str!=null){
						 str=	str.substring(0, str.length()-1);
						 System.out.println(str + "---------------str");
						 myDownloadP.getDownloadList(str);
					}
				}
				// 刷新adapter
				ll_nulldatas.setVisibility(View.GONE);
				xlistview.setVisibility(View.VISIBLE);
				xlistview2.setVisibility(View.GONE);
				downloadedAdapter.setList(currentData);
				// Rebuilt on each load so index i still names row i of currentData; the watcher
				// relies on that pairing.
				allString = new ArrayList<String>();
				for (int i = 0; i < currentData.size(); i++) {
					allString.add(currentData.get(i).getAppName() + currentData.get(i).getAuthorName());
				}
				et_home_search.addTextChangedListener(searchWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						fitterList = new ArrayList<DownLoadModel>();
						if (TextUtils.isEmpty(s.toString())) {
							// An empty box shows the full tab again by handing the adapter
							// currentData itself.
							fitterList = currentData;
							downloadedAdapter.setList(fitterList);
						} else {
							if (null != currentData && null != allString) {
								for (int i = 0; i < currentData.size(); i++) {
									// Plain case-sensitive substring match on the joined key, so
									// for app Piano by author Li the key is PianoLi and typing oL
									// matches across the join.
									if (allString.get(i).indexOf(s.toString()) != -1) {
										fitterList.add(currentData.get(i));
									}
								}
								downloadedAdapter.setList(fitterList);
							}

						}

					}
				});
			}

		} else if ("2".equals(type)) {
			for (DownLoadModel info : data) {
				if (info.downloadState != DownLoadManager.STATE_DOWNLOADED)
					currentData.add(info);
			}
			if (currentData == null || currentData.size() == 0) {
				ll_nulldatas.setVisibility(View.VISIBLE);
				xlistview.setVisibility(View.GONE);
				xlistview2.setVisibility(View.GONE);
			} else {

				ll_nulldatas.setVisibility(View.GONE);
				DownLoadManager.getInstance().RemoveObserver();
				xlistview.setVisibility(View.GONE);
				xlistview2.setVisibility(View.VISIBLE);
				downloadingAdapter.setList(currentData);

				allString = new ArrayList<String>();
				for (int i = 0; i < currentData.size(); i++) {
					allString.add(currentData.get(i).getAppName() + currentData.get(i).getAuthorName());
				}
				// Same filter as the finished tab, but it feeds downloadingAdapter.
				et_home_search.addTextChangedListener(searchWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						fitterList = new ArrayList<DownLoadModel>();
						if (TextUtils.isEmpty(s.toString())) {
							fitterList = currentData;
							downloadingAdapter.setList(fitterList);
						} else {
							if (null != currentData && null != allString) {
								for (int i = 0; i < currentData.size(); i++) {
									if (allString.get(i).indexOf(s.toString()) != -1) {
										fitterList.add(currentData.get(i));
									}
								}
								downloadingAdapter.setList(fitterList);
							}

						}
					}
				});
			}

		}

	}

	// 在销毁时移除观察者
	@Override
	public void onDestroy() {
		super.onDestroy();
		DownLoadManager.getInstance().RemoveObserver();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through the detector first so a swipe over the lists still counts;
		// returning the super result keeps the lists' own touch handling.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onLoadOver() {
	}

	@Override
	public void onDelete(DownLoadModel item) {
		// Reloads the table instead of removing item from the list in memory; the watcher is not
		// reinstalled, but it reads currentData and allString from the fields, so it sees the new
		// lists.
		ArrayList<DownLoadModel> data = DataBaseUtil.getDownLoad();
		currentData = new ArrayList<DownLoadModel>();

		if ("1".equals(type)) {
			for (DownLoadModel info : data) {
				if (info.downloadState == DownLoadManager.STATE_DOWNLOADED)
					currentData.add(info);
			}
			xlistview.setVisibility(View.VISIBLE);
			xlistview2.setVisibility(View.GONE);
			downloadedAdapter.setList(currentData);

		} else if ("2".equals(type)) {
			for (DownLoadModel info : data) {
				if (info.downloadState != DownLoadManager.STATE_DOWNLOADED)
					currentData.add(info);
			}
			DownLoadManager.getInstance().RemoveObserver();
			xlistview.setVisibility(View.GONE);
			xlistview2.setVisibility(View.VISIBLE);
			downloadingAdapter.setList(currentData);
		}
		// The search box matches allString by index, so it must follow the rows left.
		allString = new ArrayList<String>();
		for (int i = 0; i < currentData.size(); i++) {
			allString.add(currentData.get(i).getAppName() + currentData.get(i).getAuthorName());
		}
		// Shows the empty view once the last row of the tab is gone; unlike getData it leaves the
		// list itself visible.
		ll_nulldatas.setVisibility(currentData.size() == 0 ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onPause(DownLoadModel item) {
		// Pausing goes through DownLoadService by action string with the row as the model extra,
		// so DownLoadModel must be Parcelable or Serializable for putExtra to accept it.
		Intent intent = new Intent(getActivity(), DownLoadService.class);
		intent.setAction("DownLoadService_ACTION_STOP");
		intent.putExtra("model", item);
		startService(intent);

	}

	@Override
	public void restart(DownLoadModel item) {
		// Restart uses the same intent shape as onPause, differing only in the action string.
		Intent intent = new Intent(getActivity(), DownLoadService.class);
		intent.setAction("DownLoadService_ACTION_RESTART");
		intent.putExtra("model", item);
		startService(intent);

	}

	@Override
	public void onRemoveItem(DownLoadModel item) {
		// A full reload, unlike onDelete, so the search watcher and empty view are set up again
		// for the current tab.
		getData();
	}

	@Override
	public void getDownLoad(String des) {

	}

}
