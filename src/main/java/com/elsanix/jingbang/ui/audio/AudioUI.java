/*
 * Audio home screen with a CategoryTabStripUI over a ViewPager that holds one AudioFragment per
 * subscribed channel. Channel lists come from HomeUIP.getSubscribes("3") through setProgramasData,
 * or, when getC() is empty and this is not the first run, from JSON cached in the application. The
 * category icon opens AudioTopUI with both lists. Its code-3 result rebuilds the tabs, points
 * existing fragments at their new channels and can jump to a chosen channel.
 */
package com.elsanix.jingbang.ui.audio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.elsanix.jingbang.ui.audio.fragment.AudioFragment;
import com.elsanix.jingbang.ui.home.CategoryTabStripUI;
import com.elsanix.jingbang.ui.home.HomeUIP;
import com.elsanix.jingbang.ui.vip.MyDownloadUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频主界面
 */
@ContentView(R.layout.audio_ui)
public class AudioUI extends BaseUI implements HomeUIP.HomeUIface {
	@ViewInject(R.id.category_strip)
	private CategoryTabStripUI tabs;
	@ViewInject(R.id.view_pager)
	private ViewPager pager;
	@ViewInject(R.id.icon_category)
	private ImageView icon_category;
	/**
	 * Index of the last page whose catname matched the one returned from AudioTopUI.
	 */
	private int tag=-1;
	
    @ViewInject(R.id.tv_audio_search)
    private TextView tv_audio_search;
    @ViewInject(R.id.ll_mydownload_audio)
    private LinearLayout ll_mydownload_audio;
	protected void back() {
		exit();
	}

	/**
	 * Index 0 is always the "推荐" entry added in setProgramasData; AudioTopUI keeps that position
	 * fixed.
	 */
	private List<SubscribeDataBean> subscribeData;

	private List<SubscribeDataBean> noSubscribeData;

	private MyPagerAdapter adapter;
	private HomeUIP homeuip;

	@Override
	protected void onCreate() {
		super.onCreate();
	}
	@Override
	protected void setControlBasis() {
		homeuip=new HomeUIP(this,getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
			// With getC() empty, the first run (isOne "1") fetches and sets isOne to "2". Later
			// runs use the cached lists when both are present and fetch otherwise. A non-empty
			// getC() always fetches.
			if(TextUtils.isEmpty(application.getC())){
				if (application.getIsOne().equals("1")) {
					homeuip.getSubscribes("3");
					application.setIsOne("2");
				} else {
					if(TextUtils.isEmpty(application.getAudioList())|| TextUtils.isEmpty(application.getNoAudioList())){
						homeuip.getSubscribes("3");
					}else{
						subscribeData=JSONArray.parseArray(application.getAudioList(),SubscribeDataBean.class);
						noSubscribeData=JSONArray.parseArray(application.getNoAudioList(),SubscribeDataBean.class);
						adapter.setProgramasBeanList(subscribeData);
						tabs.notifyDataSetChanged();
					}
				}
			}else{
				homeuip.getSubscribes("3");
			}
	}

	@Override
	protected void prepareData() {
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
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
		super.onDestroy();
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private List<SubscribeDataBean> programasBeanList = new ArrayList<>();
		private final AudioFragment nf = new AudioFragment("");
		public void setProgramasBeanList(List<SubscribeDataBean> programasBeanList) {
			this.programasBeanList = programasBeanList;
			notifyDataSetChanged();
		}
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/** 创建片段 复写 FragmentAdapter 的实现 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With no channels the single fallback page has an empty title.
			return (programasBeanList == null || programasBeanList.size() == 0) ? "" 
					: programasBeanList.get(position).getCatname();
		}

		@Override
		public int getCount() {
			// Never returns 0, so the pager and tab strip always have one page.
			return (programasBeanList == null || programasBeanList.size() == 0) ? 1
					: programasBeanList.size();
		}

		public Map<Integer, AudioFragment> map = new HashMap<Integer, AudioFragment>();

		/**
		 * Page 0 always loads channel "21", and every other page uses the id at the same index in
		 * subscribeData. Each created fragment is kept in map so onActivityResult can change its
		 * channel later.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				map.put(position, new AudioFragment("21")); // 业务
			} else {
				map.put(position, new AudioFragment(subscribeData.get(position).getId())); // 业务
			}
			return map.get(position);

		}
		/** 不销毁片段，确保不被重用 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	@Override
	public void setProgramasData(String programasData) {
		// The server lists get "推荐" inserted at index 0, so a reply of [A, B] gives the tabs 推荐,
		// A, B. The cached copy includes that entry too.
		final ProgramasBean programasBean = JSONObject.parseObject(programasData,ProgramasBean.class);
			subscribeData=programasBean.getSubscribeData();
			noSubscribeData=programasBean.getNotSubscribeData();
			subscribeData.add(0,new SubscribeDataBean("推荐"));
			adapter.setProgramasBeanList(subscribeData);
			tabs.notifyDataSetChanged();
			if(TextUtils.isEmpty(application.getC())){
				application.setAudioList(JSON.toJSONString(subscribeData));
				application.setNoAudioList(JSON.toJSONString(noSubscribeData));
			}
	}
	@Override
	public void onLoadOver() {
		
	}
	@OnClick(R.id.icon_category)
	private void getCategory(View v){
			// Before any list has loaded the icon does nothing.
			if(subscribeData==null && noSubscribeData==null){
				
			}else{
				Intent intent = new Intent(this, AudioTopUI.class);
				intent.putExtra("subscribeData", JSONArray.toJSONString(subscribeData));
				intent.putExtra("noSubscribeData", JSONArray.toJSONString(noSubscribeData));
				// Index of the current page, used to tell AudioTopUI which catname to highlight.
				int s=tabs.onPageSelected();
				intent.putExtra("subscribeData_selete", subscribeData.get(s).getCatname());
				intent.putExtra("type", "3");
				startActivityForResult(intent, 1);
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// noSubscribeData is parsed and cached even when the early return below skips the rest.
		if (resultCode == 3 && requestCode >= 0 && data!=null) {
			String json=data.getStringExtra("userChannelList2");
			String json_other=data.getStringExtra("otherChannelList2");
			String catname=data.getStringExtra("catname");
			// 为其他页签获得新的更新后的数据
			noSubscribeData=JSONArray.parseArray(json_other,SubscribeDataBean.class);
			if(TextUtils.isEmpty(application.getC())){
				application.setNoAudioList(json_other);
			}
			if(TextUtils.isEmpty(json) || TextUtils.isEmpty( json_other)){
				return;
			}else{
				subscribeData=JSONArray.parseArray(json,SubscribeDataBean.class);
				adapter.setProgramasBeanList(subscribeData);
				// Pages already made keep their place: point them at their new channels.
				for (int i = 1; i < subscribeData.size(); i++) {
					if (adapter.map.get(i) != null) {
						adapter.map.get(i).setProgramaId(subscribeData.get(i).getId());
					}
				}
				if(TextUtils.isEmpty(application.getC())){
					application.setAudioList(json);
				}
				// Only a tap in AudioTopUI's browse mode returns a catname; if several pages share
				// it, the last match becomes the current page.
				if(!TextUtils.isEmpty(catname)){
					for (int i = 0; i < subscribeData.size(); i++) {
						if(catname.equals(subscribeData.get(i).getCatname())){
							tag=i;
							pager.setCurrentItem(tag);
						}
					}
				}

			}
			tabs.notifyDataSetChanged();
			
		}
	}
	@OnClick(R.id.ll_mydownload_audio)
	private void getDownLoadAudio(View v){
		Intent intent=new Intent(AudioUI.this,MyDownloadUI.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_audio_search)
	private void getSearch(View v) {
		Intent intent=new Intent(AudioUI.this,AudioSearchUI.class);
		// The same type "3" used by getSubscribes and passed to AudioTopUI.
		intent.putExtra("type","3");
		startActivity(intent);
	}
}
