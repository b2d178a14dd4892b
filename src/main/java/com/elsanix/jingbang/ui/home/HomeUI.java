/*
 * Shows the home screen: a tab strip over a ViewPager, with one page per subscribed news channel.
 * Channel lists arrive as JSON either from HomeUIP through setProgramasData or from strings cached
 * on application, and they feed MyPagerAdapter, which supplies the tab titles, the page count and
 * the page fragments. Page 0 is always the one shared NewsFragment. The other pages are
 * OtherFragments whose URLs are built from the channel id and application.getC(). The category
 * icon opens TopNewGridUI with both lists, and onActivityResult takes the edited lists back,
 * updates the URLs of pages already built and may jump to a chosen channel.
 */
package com.elsanix.jingbang.ui.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.utils.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.ProgramasBean;
import com.elsanix.jingbang.beans.SubscribeDataBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.home.fragment.NewsFragment;
import com.elsanix.jingbang.ui.home.fragment.OtherFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页展示界面
 * 
 */
@ContentView(R.layout.textui)
public class HomeUI extends BaseUI implements HomeUIP.HomeUIface {
	/**
	 * Created in setControlBasis with this screen as the callback; getSubscribes on it ends in
	 * setProgramasData here.
	 */
	private HomeUIP homeuip;
	private MyPagerAdapter adapter;

	@ViewInject(R.id.category_strip)
	private CategoryTabStripUI tabs;

	@ViewInject(R.id.view_pager)
	private ViewPager pager;

	@ViewInject(R.id.icon_category)
	private ImageView icon_category;// 频道管理

	@ViewInject(R.id.back)
	private RelativeLayout back;

	/**
	 * Index of the last channel whose catname matched in onActivityResult; it is set only there.
	 */
	private int tag = -1;
	private List<SubscribeDataBean> noSubscribeData;
	/**
	 * Subscribed channels, with index i matching pager page i once the 推荐 entry sits at index 0.
	 */
	private List<SubscribeDataBean> subscribeData;

	@Override
	protected void back() {
		exit();
	}

	@Override
	protected void setControlBasis() {
		setTitle("三分资讯");
		backGone();
		rightVisible(R.drawable.search_home_gai);
		homeuip = new HomeUIP(this, getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// With c empty, the first resume fetches and sets isOne to "2", so later resumes read the
		// cached lists and fetch again only if either cached string is empty. With c non-empty,
		// every resume fetches.
		if (TextUtils.isEmpty(application.getC())) {
			if (application.getIsOne().equals("1")) {
				homeuip.getSubscribes("1");
				application.setIsOne("2");
			} else {
				if (TextUtils.isEmpty(application.getList()) || TextUtils.isEmpty(application.getNoList())) {
					homeuip.getSubscribes("1");
				} else {
					// The cached JSON is used as stored, with no 推荐 entry inserted here.
					subscribeData = JSONArray.parseArray(application.getList(),
							SubscribeDataBean.class);// 获取已订阅条目数据
					noSubscribeData = JSONArray.parseArray(application.getNoList(),
							SubscribeDataBean.class);// 获取未订阅条目数据
					adapter.setProgramasBeanList(subscribeData);
					tabs.notifyDataSetChanged();
				}
				
			}
			
		} else {
			homeuip.getSubscribes("1");
		}
	}

	@Override
	protected void prepareData() {
		
		// The adapter starts with an empty list, so getCount returns 1 and page 0 (NewsFragment)
		// can show before any channel data arrives.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
	}

	@Override
	public void onLoadOver() {
	}

	@Override
	public void setProgramasData(String programasData) {
		// programasData is the data field of a BaseBean whose status was true in HomeUIP.
		ProgramasBean programasBean = JSONObject.parseObject(programasData, ProgramasBean.class);
		subscribeData = programasBean.getSubscribeData();
		for (int i = 0; i < subscribeData.size(); i++) {
		}
		noSubscribeData = programasBean.getNotSubscribeData();
		for (int i = 0; i < noSubscribeData.size(); i++) {
		}
		// Inserting at 0 shifts every server channel up by one page: three channels from the
		// server give four tabs, with channel k on page k+1.
		subscribeData.add(0, new SubscribeDataBean("推荐"));
		adapter.setProgramasBeanList(subscribeData);
		tabs.notifyDataSetChanged();
		// Saved after the insertion, so the cached subscribed list already holds the 推荐 entry.
		if (TextUtils.isEmpty(application.getC())) {// c为空时保存已订阅和未订阅的频道条目
			application.setList(JSON.toJSONString(subscribeData));
			application.setNoList(JSON.toJSONString(noSubscribeData));
		}
	}

	/**
	 * 订阅(点击进入订阅管理界面)
	 * 
	 * @param v
	 */
	@OnClick(R.id.icon_category)
	private void getCategory(View v) {
		if (subscribeData != null || noSubscribeData != null) {
			Intent intent = new Intent(this, TopNewGridUI.class);
			intent.putExtra("subscribeData", JSONArray.toJSONString(subscribeData));// 进入订阅管理界面的已订阅的数据
			intent.putExtra("noSubscribeData", JSONArray.toJSONString(noSubscribeData));// 进入订阅管理界面的未订阅的数据
			// Position of the selected tab, used to look up its catname so the management screen
			// receives the current channel.
			int s = tabs.onPageSelected();
			intent.putExtra("subscribeData_selete",subscribeData.get(s).getCatname());
			intent.putExtra("type", "1");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The subscribed and unsubscribed lists come back as JSON extras, and catname names
			// the channel to select.
			if (requestCode >= 0 && data != null) {
				String json = data.getStringExtra("userChannelList2");// 收到的已订阅频道条目数据
				String jsonOther = data.getStringExtra("otherChannelList2");// 收到的未订阅频道条目数据
				String catname = data.getStringExtra("catname");//重新选择新闻频道
				// The unsubscribed list is replaced even when the subscribed JSON is empty and the
				// branch below is skipped.
				noSubscribeData = JSONArray.parseArray(jsonOther, SubscribeDataBean.class);
				if (TextUtils.isEmpty(application.getC())) {
					application.setNoList(jsonOther);
				}
				if (!TextUtils.isEmpty(json)&&!TextUtils.isEmpty(jsonOther)) {
					subscribeData = JSONArray.parseArray(json, SubscribeDataBean.class);
					adapter.setProgramasBeanList(subscribeData);
					// Starts at 1 because page 0 is the NewsFragment, which has no URL. Only
					// fragments already in adapter.map are updated; the rest get their URL when
					// getItem builds them. For example, channel id 12 with c "abc" gives host +
					// column path + "?programaId=12&c=abc".
					for (int i = 1; i < subscribeData.size(); i++) {
						if (adapter.map.get(i)!=null) {
							String url = null;
							if ("8".equals(subscribeData.get(i).getId())) {
								 url = getString(R.string.getStaggererColumn);
							}else{
								 url = getString(R.string.getSpecialColumn);
							}
						    
							url = getResources().getString(R.string.service_host_address).concat(url);
							url += "?programaId=" + subscribeData.get(i).getId() + "&c=" + application.getC();
							adapter.map.get(i).setUrl(url);
						}
						
					}
					if (TextUtils.isEmpty(application.getC())) {
						application.setList(json);
					}
					
					// Every list entry is checked, so if two entries share the catname the pager
					// ends on the later one.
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
	}

	/**
	 * Gives the ViewPager its pages. Titles and count come from programasBeanList, position 0
	 * returns the single NewsFragment, and other positions get a new OtherFragment that is
	 * recorded in map so onActivityResult can change its URL later.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Keyed by page position; getItem overwrites the entry each time it builds that position.
		 */
		public Map<Integer, OtherFragment> map;
		private List<SubscribeDataBean> programasBeanList;
		private final NewsFragment nf;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			map = new HashMap<Integer, OtherFragment>();
			programasBeanList = new ArrayList<SubscribeDataBean>();
			nf = new NewsFragment();
		}

		/**
		 * Keeps the given list reference rather than a copy, then asks the pager to refresh its
		 * pages and titles.
		 */
		public void setProgramasBeanList(List<SubscribeDataBean> programasBeanList) {
			this.programasBeanList = programasBeanList;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		// 不销毁滑动过的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// An empty or null list gives the single placeholder page an empty title.
			return (programasBeanList == null || programasBeanList.size() == 0) ? "" : programasBeanList.get(position)
					.getCatname();
		}

		@Override
		public int getCount() {
			// Never 0, so the pager always has at least the NewsFragment page.
			return (programasBeanList == null || programasBeanList.size() == 0) ? 1 : programasBeanList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			String url = null;
			if (position == 0) {
				fragment = nf;
			} else {
				// Reads the activity's subscribeData, the same list that setProgramasData and
				// onActivityResult hand to this adapter. When the id is "8" the staggerer column
				// path is used; any other id uses the special column path.
				url = getString("8".equals(subscribeData.get(position).getId()) ? R.string.getStaggererColumn : R.string.getSpecialColumn);
				url = getResources().getString(R.string.service_host_address).concat(url);
				url += "?programaId=" + subscribeData.get(position).getId() + "&c=" + application.getC();
				Log.i(url + "------------------URL------------------");
				map.put(position, new OtherFragment(url, position));
				fragment = map.get(position);
			}
			return fragment;
		}
	}

	/**
	 * 搜索按鈕
	 * 
	 * @param v
	 */
	@OnClick(R.id.ll_right)
	private void homeSearch(View v) {
		// Opens the search screen, which holds the search web page.
		Intent searchIt = new Intent(this, SearchUI.class);
		getActivity().startActivity(searchIt);
	}

}
