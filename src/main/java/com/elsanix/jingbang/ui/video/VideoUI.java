/*
 * Hosts the video section: a tab strip over a ViewPager with one VideoFragment page per subscribed
 * channel, plus buttons that open the channel editor and search. Channel lists reach
 * setProgramasData from HomeUIP.getSubscribes("2"), or, when getC() is empty and this is not the
 * first run, are read from JSON kept on the application, where fetched lists are also stored in
 * that case. VideoTopGridUI is started for result, and its code-2 result replaces the lists,
 * points the existing pages at their new channels and selects the picked tab.
 */
package com.elsanix.jingbang.ui.video;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.ProgramasBean;
import com.elsanix.jingbang.beans.SubscribeDataBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.audio.AudioSearchUI;
import com.elsanix.jingbang.ui.home.CategoryTabStripUI;
import com.elsanix.jingbang.ui.home.HomeUIP;
import com.elsanix.jingbang.ui.video.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.video_ui)
public class VideoUI extends BaseUI implements HomeUIP.HomeUIface {
	@ViewInject(R.id.category_strip)
	private CategoryTabStripUI tabs;
	@ViewInject(R.id.icon_category)
	private ImageView icon_category;
	@ViewInject(R.id.ll_video_search)
	private LinearLayout ll_video_search;
	@ViewInject(R.id.view_pager)
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private List<SubscribeDataBean> subscribeData;
	private List<SubscribeDataBean> noSubscribeData;
	/**
	 * Index of the last tab matched from the editor's catname.
	 */
	private int tag = -1;
	private HomeUIP homeuip;

	@Override
	protected void back() {
		exit();
	}

	@Override
	protected void setControlBasis() {
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		homeuip = new HomeUIP(this, getActivity());
	}

	/**
	 * Runs on every return to the screen. With an empty getC(), the first run (isOne "1") fetches
	 * and sets isOne to "2"; later runs reuse the stored lists if both exist, else fetch. With a
	 * non-empty getC() it always fetches.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (TextUtils.isEmpty(application.getC())) {
			if (application.getIsOne().equals("1")) {
				homeuip.getSubscribes("2");
				application.setIsOne("2");
			} else {
				if (!TextUtils.isEmpty(application.getVideoList())
						&& !TextUtils.isEmpty(application.getNoVideoList())) {
					subscribeData = JSONArray.parseArray(
							application.getVideoList(),
							SubscribeDataBean.class);
					noSubscribeData = JSONArray.parseArray(
							application.getNoVideoList(),
							SubscribeDataBean.class);
					adapter.setProgramasBeanList(subscribeData);
					tabs.notifyDataSetChanged();
				} else {
					homeuip.getSubscribes("2");
				}
			}

		} else {
			homeuip.getSubscribes("2");
		}
	}

	@Override
	protected void prepareData() {
		// The adapter starts with an empty list, so the pager shows one untitled page until
		// channels arrive.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Position-to-fragment map filled by both instantiateItem and getItem; onActivityResult
		 * uses it to retarget pages.
		 */
		public Map<Integer, VideoFragment> map = new HashMap<Integer, VideoFragment>();
		private List<SubscribeDataBean> programasBeanList = new ArrayList<SubscribeDataBean>();

		private final VideoFragment nf = new VideoFragment("");

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setProgramasBeanList(
				List<SubscribeDataBean> programasBeanList) {
			this.programasBeanList = programasBeanList;
			notifyDataSetChanged();

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages the fragment manager kept for a recreated screen come from here, not getItem.
			map.put(position, (VideoFragment) super.instantiateItem(container, position));
			return map.get(position);
		}

		/**
		 * Left empty, so pages are not detached when they scroll away and the map entries stay in
		 * use.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (programasBeanList == null)
					|| (programasBeanList.size() == 0) ? "" : programasBeanList
					.get(position).getCatname();
		}

		@Override
		public int getCount() {
			// Never returns 0: a null or empty list still gives one page, titled with an empty
			// string.
			return (programasBeanList == null)
					|| (programasBeanList.size() == 0) ? 1
					: programasBeanList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 always loads VideoFragment("20"); other pages take the id at the same
			// position in the outer subscribeData field.
			if (position == 0) {
				map.put(position, new VideoFragment("20"));

			} else {
				map.put(position, new VideoFragment(subscribeData
						.get(position).getId()));
			}
			return map.get(position);
		}

	}

	@Override
	public void setProgramasData(String programasData) {

		ProgramasBean programasBean = JSONObject.parseObject(programasData,
				ProgramasBean.class);
		subscribeData = programasBean.getSubscribeData();
		noSubscribeData = programasBean.getNotSubscribeData();
		// A local "推荐" entry at index 0 lines up with getItem's fixed page 0; VideoTopGridUI skips
		// index 0 when it builds the id list.
		subscribeData.add(0, new SubscribeDataBean("推荐"));
		adapter.setProgramasBeanList(subscribeData);

		tabs.notifyDataSetChanged();
		if (TextUtils.isEmpty(application.getC())) {

			application.setVideoList(JSON.toJSONString(subscribeData));
			application.setNoVideoList(JSON.toJSONString(noSubscribeData));
		}
	}

	@Override
	public void onLoadOver() {
	}

	@OnClick({ R.id.icon_category })
	private void getCategory(View view) {
		// The editor gets both lists as JSON, the catname of the selected tab and type "2", with
		// request code 1.
		if (subscribeData != null || noSubscribeData != null) {
			Intent intent = new Intent(this, VideoTopGridUI.class);
			intent.putExtra("subscribeDataVideo",
					JSONArray.toJSONString(subscribeData));
			intent.putExtra("noSubscribeDataVideo",
					JSONArray.toJSONString(noSubscribeData));
			int s = tabs.onPageSelected();
			intent.putExtra("seleteVideo", subscribeData.get(s).getCatname());
			intent.putExtra("type", "2");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with code 2 and data are handled.
		if (resultCode == 2 && requestCode >= 0 && data != null) {
			String json = data.getStringExtra("userChannelListVideo");
			String jsonOther = data.getStringExtra("otherChannelListVideo");
			String catname = data.getStringExtra("catname");
			noSubscribeData = JSONArray.parseArray(jsonOther,
					SubscribeDataBean.class);
			// The unsubscribed list is stored before the check below, so it is saved even when the
			// subscribed JSON is empty.
			if (TextUtils.isEmpty(application.getC())) {
				application.setNoVideoList(jsonOther);
			}
			if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(jsonOther)) {
				subscribeData = JSONArray.parseArray(json,
						SubscribeDataBean.class);
				adapter.setProgramasBeanList(subscribeData);
				// Pages already made keep their place: point them at their new channels.
				for (int i = 1; i < subscribeData.size(); i++) {
					if (adapter.map.get(i) != null) {
						adapter.map.get(i).setProgramaId(subscribeData.get(i).getId());
					}
				}
				if (TextUtils.isEmpty(application.getC())) {
					application.setVideoList(json);
				}
				// The pager moves to the page whose catname matches the picked channel, and with
				// duplicate names the last match wins; the back icon and back key send no catname,
				// so the page stays.
				if (!TextUtils.isEmpty(catname)) {
					for (int i = 0; i < subscribeData.size(); i++) {
						if (catname.equals(subscribeData.get(i).getCatname())) {
							tag = i;
							pager.setCurrentItem(tag);
						}
					}
				}
				tabs.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Opens AudioSearchUI with type "2".
	 */
	@OnClick({ R.id.ll_video_search })
	private void getSearch(View view) {
		Intent intent = new Intent(this, AudioSearchUI.class);
		intent.putExtra("type", "2");
		startActivity(intent);
	}

}
