/*
 * Turns taps on home list items into screen launches, click records and download requests, and
 * keeps each item's download icon in step with its download state. A single shared instance holds
 * the context from its first getInstance call and a rotating animation loaded then, and every
 * launch goes through that context. Item type codes choose the target: "5" items are gathered for
 * the audio player, and "1", "2" and "3" pick the detail page module. Download icons are set once
 * from a stored state by getDownImageState, or follow events through an observer that
 * setImageState registers with the download manager.
 */
package com.elsanix.jingbang.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.adapter.BaseListAdapter;
import com.lidroid.mutils.utils.Log;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.download.executors.DownLoadManager;
import com.elsanix.jingbang.download.executors.DownLoadObserver;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;

import java.util.ArrayList;
import java.util.List;

public class DatasUtils {
	private Context context;
	/**
	 * Shared by every icon in the downloading state; it is created only inside getInstance, so it
	 * stays null until that first call.
	 */
	private static Animation operatingAnim;// 列表下载状态动画;
	public static DatasUtils manager;

	private DatasUtils(Context context) {
		this.context = context;
	}

	/**
	 * 获取 SharedInstance
	 * 
	 * @return
	 */
	public static DatasUtils getInstance(Context context) {
		// Only the first caller's context is kept; later calls return the same instance even with
		// another context. The linear interpolator makes the animation run at an even speed, with
		// no ease-in or ease-out.
		if (manager == null) {
			manager = new DatasUtils(context);
			operatingAnim = AnimationUtils.loadAnimation(context,
					R.anim.tip_audio);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
		}
		return manager;
	}

	/**
	 * 记录已点击的广告或资讯id
	 * 
	 * @param position
	 * @param articleList
	 */
	public void getAdvertisement(int position, List<HomeResultListBean> articleList) {
		// The id is appended to a comma-separated list in shared storage, ads and news under
		// separate keys, and an id already present is appended again. For example, an empty list
		// and id 7 give "7", then id 9 gives "7,9".
		HomeResultListBean bean = articleList.get(position);
		// 已点击的广告与资讯存入缓存
		if (bean.isAd()) {
			String clickAdIdList = MUtils.getMUtils().getShared("clickAdIdList");
			if (clickAdIdList.length() == 0) {
				clickAdIdList += bean.getId();
			} else {
				clickAdIdList += "," + bean.getId();
			}
			MUtils.getMUtils().setShared("clickAdIdList", clickAdIdList);
		} else {
			String clickNewsIdList = MUtils.getMUtils().getShared("clickNewsIdList");
			if (clickNewsIdList.length() == 0) {
				clickNewsIdList += bean.getId();
			} else {
				clickNewsIdList += "," + bean.getId();
			}
			MUtils.getMUtils().setShared("clickNewsIdList", clickNewsIdList);
		}
	}

	// 跳转音频详情
	public void getAudioDetials(int position, List<HomeResultListBean> articleList) {
		// num stays -1 and id stays empty when the tapped item is not of type "5", so the player
		// then receives position -1.
		int num = -1;
		String id = "";
		List<HomeResultListBean> homeResultList = new ArrayList<HomeResultListBean>();
		// Only type "5" items are kept, so the player's playlist and its positions count audio
		// items alone.
		for (int i = 0; i < articleList.size(); i++) {
			if ("5".equals(articleList.get(i).getType())) {
				homeResultList.add(articleList.get(i));
			}
		}
		String homeList = JSON.toJSONString(homeResultList);
		Intent intent = new Intent(context, AudioInfoUI.class);

		// Maps the tapped index in the full list to its index among the audio items: with [news,
		// audio A, news, audio B] and position 3, num becomes 1. The loop does not stop at a
		// match, so with repeated ids the last one wins.
		for (int i = 0; i < homeResultList.size(); i++) {
			if (articleList.get(position).getId().equals(homeResultList.get(i).getId())) {
				num = i;
				id = homeResultList.get(i).getId();
			}
		}
		intent.putExtra("position", num);
		intent.putExtra("articleId", id);
		intent.putExtra("mSong", homeList);
		context.startActivity(intent);
	}

	// 跳转视频详情
	public void getVideoDetials(int position, List<HomeResultListBean> articleList) {
		// 视频
		Intent intent1 = new Intent(context, VideoDetialsUI.class);
		intent1.putExtra("title", articleList.get(position).getTitle());
		intent1.putExtra("URL", articleList.get(position).getFileUrl());
		intent1.putExtra("articleId", articleList.get(position).getId());
		context.startActivity(intent1);
	}

	// 跳转资讯详情页
	public void getDetials(int position, List<HomeResultListBean> articleList) {
		String module = "";
		// Type "1" picks the getArticleInfo module, "3" getSpecialList and "2" getSerializeList;
		// any other type leaves the module empty, so the URL is the bare host plus the query.
		if ("1".equals(articleList.get(position).getType())) {
			module = context.getString(R.string.getArticleInfo);
		} else if ("3".equals(articleList.get(position).getType())) {
			module = context.getString(R.string.getSpecialList);
		} else if ("2".equals(articleList.get(position).getType())) {
			module = context.getString(R.string.getSerializeList);
		}
		String urls = context.getResources().getString(R.string.service_host_address).concat(module);
		// Only type "1" carries its type in the query, and the application's c value is added only
		// when it is non-empty. For example, id 12, type "1" and an empty c give host + module +
		// "?id=12&type=1".
		if (articleList.get(position).getType().equals("1")) {
			if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
				urls += "?id=" + articleList.get(position).getId() + "&type=" + articleList.get(position).getType();
			} else {
				urls += "?id=" + articleList.get(position).getId() + "&type=" + articleList.get(position).getType()
						+ "&c=" + MyApplication.getInstance().getC();
			}
		} else {
			if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
				urls += "?id=" + articleList.get(position).getId();
			} else {
				urls += "?id=" + articleList.get(position).getId() + "&c=" + MyApplication.getInstance().getC();
			}
		}
		Intent intent = new Intent(context, SerializeDetialUI.class);
		intent.putExtra("url", urls);

		Log.i(urls + "------------------------------------");
		// Set on every page opened here, whereas getAdDetials passes position and type extras and
		// no share flag.
		intent.putExtra("share", true);
		context.startActivity(intent);
	}

	// 跳转广告页
	public void getAdDetials(String url, String positionId, String getType) {
		// The caller's URL is passed on unchanged, without the host or query building that
		// getDetials does.
		Intent it = new Intent(context, SerializeDetialUI.class);
		it.putExtra("url", url);
		it.putExtra("position", positionId);
		it.putExtra("type", getType);
		context.startActivity(it);
	}

	// 以整个列表跳转音频详情
	public void getAudioList(int position, List<HomeResultListBean> articleList) {
		// Unlike getAudioDetials, the whole list is serialised unfiltered, so the given position
		// is used directly as the playlist index, and audioType is set to "0".
		String homeList = JSON.toJSONString(articleList);
		Intent intent = new Intent(context, AudioInfoUI.class);
		intent.putExtra("position", position);
		intent.putExtra("articleId", articleList.get(position).getId());
		intent.putExtra("mSong", homeList);
		intent.putExtra("audioType", "0");
		context.startActivity(intent);
	}

	// 添加下载
	public void getDownload(int position, final Context context, List<? extends HomeResultListBean> list, String type) {
		// videoBean要包含当前url/title/id
		if ("1".equals(type)) {
			// With type "1" the first list item is downloaded whatever the position; any other
			// type uses the item at position. An id that DataBaseUtil already holds only shows a
			// toast and starts nothing.
			if (DataBaseUtil.getDownLoadById(list.get(0).getId()) != null) {
				Toast.makeText(context, "该音频已加入缓存", Toast.LENGTH_SHORT).show();
			} else {
				String fileUrl = list.get(0).getFileUrl();
				String title = list.get(0).getTitle();
				String id = list.get(0).getId();
				String fileTime = list.get(0).getFileTime();
				String authorName = list.get(0).getAuthorName();
				String coverImgOne = list.get(0).getCoverImgOne();
				// A new bean holding only the URL, title, id, file time, author and cover is sent
				// to the service, which is started with the start action and limited to this app's
				// package.
				HomeResultListBean homeResultListBean = new HomeResultListBean(fileUrl, title, id, fileTime, authorName,
						coverImgOne);
				Intent service = new Intent(context, DownLoadService.class);
				service.setAction("DownLoadService_ACTION_START");
				service.putExtra("CourseVideoBean", homeResultListBean);
				service.setPackage(context.getPackageName());
				context.startService(service);
			}
		} else {
			if (DataBaseUtil.getDownLoadById(list.get(position).getId()) != null) {
				Toast.makeText(context, "该音频已加入缓存", Toast.LENGTH_SHORT).show();
			} else {
				String fileUrl = list.get(position).getFileUrl();
				String title = list.get(position).getTitle();
				String id = list.get(position).getId();
				String fileTime = list.get(position).getFileTime();
				String authorName = list.get(position).getAuthorName();
				String coverImgOne = list.get(position).getCoverImgOne();
				HomeResultListBean homeResultListBean = new HomeResultListBean(fileUrl, title, id, fileTime, authorName,
						coverImgOne);
				Intent service = new Intent(context, DownLoadService.class);
				service.setAction("DownLoadService_ACTION_START");
				service.putExtra("CourseVideoBean", homeResultListBean);
				service.setPackage(context.getPackageName());
				context.startService(service);
			}

		}
	}

	// 监听下载状态并更新图标
	public void setImageState(String id, final ImageView iv_download) {
		// A new observer is registered for the id on each call. Prepare shows the waiting icon,
		// start and progress show the downloading icon with the animation, finish shows the done
		// icon, and stop, error and delete show the plain download icon.
		DownLoadManager.getInstance().registerObserver(id, new DownLoadObserver() {
			@Override
			public void onStop(DownLoadModel downLoadModel) {
				getDown(iv_download);
			}

			@Override
			public void onStart(DownLoadModel downLoadModel) {
				getDoanloding(iv_download);
			}

			@Override
			public void onProgress(DownLoadModel downLoadModel) {
				getDoanloding(iv_download);
			}

			@Override
			public void onPrepare(DownLoadModel downLoadModel) {
				getDownWatiting(iv_download);
			}

			@Override
			public void onFinish(DownLoadModel downLoadModel) {
				getDownComplete(iv_download);
			}

			@Override
			public void onError(DownLoadModel downLoadModel) {
				getDown(iv_download);
			}

			@Override
			public void onDelete(DownLoadModel downLoadModel) {
				getDown(iv_download);
			}

		});
	}

	/**
	 * 判断下载状态
	 */
	public void getDownImageState(ImageView iv_downLoads, int state) {
		// Waiting, downloading and downloaded each get their own icon; paused, error and any
		// unknown state all fall back to the plain download icon.
		if (DownLoadManager.STATE_WAITING == state) {
			getDownWatiting(iv_downLoads);
		} else if (DownLoadManager.STATE_DOWNLOADING == state) {
			getDoanloding(iv_downLoads);
		} else if (DownLoadManager.STATE_PAUSED == state) {
			getDown(iv_downLoads);
		} else if (DownLoadManager.STATE_DOWNLOADED == state) {
			getDownComplete(iv_downLoads);
		} else if (DownLoadManager.STATE_ERROR == state) {
			getDown(iv_downLoads);
		} else {
			getDown(iv_downLoads);
		}
	}

	/**
	 * Each icon helper sets the background and then starts or clears the shared animation, so a
	 * view that leaves the downloading state stops rotating.
	 */
	private void getDown(ImageView iv_download) {
		iv_download.setBackgroundResource(R.drawable.xiazai);
		iv_download.clearAnimation();
	}

	private void getDoanloding(ImageView iv_download) {
		// Skipped when the animation was never loaded; the icon still changes.
		if (operatingAnim != null) {
			iv_download.startAnimation(operatingAnim);
		}
		iv_download.setBackgroundResource(R.drawable.down_loading);
	}

	private void getDownComplete(ImageView iv_download) {
		iv_download.setBackgroundResource(R.drawable.dowanl_ok);
		iv_download.clearAnimation();
	}

	private void getDownWatiting(ImageView iv_download) {
		iv_download.setBackgroundResource(R.drawable.write_down);
		iv_download.clearAnimation();

	}

	public void getDownList(final List<HomeResultListBean> articleList, final BaseListAdapter homeLvAdapter) {
		// Every stored download record is compared with every list item, and a matching id copies
		// the stored state onto the item. Nothing happens when either list is null.
		ArrayList<DownLoadModel> data = DataBaseUtil.getDownLoad();
		if (articleList != null && data != null) {
			for (int i = 0; i < data.size(); i++) {
				for (int j = 0; j < articleList.size(); j++) {
					if (data.get(i).getId().equals(articleList.get(j).getId())) {
						articleList.get(j).setStu(data.get(i).getDownloadState());
					}
				}
			}
			// The adapter is refreshed on the MUtils handler after 2000 ms rather than at once, so
			// the new states show two seconds after the call.
			MUtils.getMUtils().getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					homeLvAdapter.notifyDataSetChanged();
				}
			},2000);

		}
	}

}
