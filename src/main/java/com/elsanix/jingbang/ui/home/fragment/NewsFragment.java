/*
 * Shows the home screen's recommended list as a pull-to-refresh ListView with a carousel header.
 * NewsFragmentP fetches article pages and hands them to getListData. AdUIP fetches carousel images
 * for setViewPagerImage and records visits. The page field links requests to replies: onRefresh
 * sets it to 1 so the reply replaces the rows, onLoadMore increments it so the reply is appended,
 * and the ismore flag from each reply decides whether another pull-up sends a request. Each server
 * item becomes a row, preceded by an extra ad row when it carries ad data. Taps are routed by row
 * kind and type through DatasUtils. Download broadcasts redraw the rows while the view exists.
 */
package com.elsanix.jingbang.ui.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.mutils.banner.BannerUtils;
import com.lidroid.mutils.banner.BaseBannerView;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.adapter.HomeLvAdapter;
import com.elsanix.jingbang.beans.ArticleResultsBean;
import com.elsanix.jingbang.beans.BannerBean;
import com.elsanix.jingbang.beans.CarouselImgsBean;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.ui.home.AdUIP;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.utils.DatasUtils;
import com.elsanix.jingbang.views.CustomerFooter;

import java.util.ArrayList;
import java.util.List;

import refreshview.XRefreshView;

/**
 * 首页“推荐”列表：顶部轮播图，下拉刷新、上拉加载更多（每页 15 条，断网时显示缓存的页），
 * 点击条目按类型进入详情、视频、音频或广告页。
 */
public class NewsFragment extends Fragment implements NewsFragmentP.NewsFragmentsFace, AdUIP.AdUIPFace {

	/** “推荐”的栏目 id，与 NewsFragmentP 取列表时所用的一致 */
	private static final String PROGRAMA_ID = "1";

	private NewsFragmentP newsFragmentP;
	private AdUIP aduip; // 广告presenter
	/**
	 * Rows in adapter order, including generated ad rows. It is null until the first page arrives.
	 * onItemClick indexes it directly, so it must stay the same list the adapter shows.
	 */
	private List<HomeResultListBean> articleList;
	/**
	 * Holds the last carousel reply, which can be null or empty. The banner click handler reads
	 * links from it by the same index the banner page was built from.
	 */
	private List<CarouselImgsBean> mCarouselist;
	private ListView news_listView;
	/** 上一页是否满页，决定上拉时是否再请求下一页 */
	private boolean hasNext = true;
	private View views; // 轮播图所在的列表头
	private ViewPager vp_banner;
	private LinearLayout ll_banner;
	private TextView tv_banner;
	private RelativeLayout ll_banner_home;
	/**
	 * Created once and reconfigured by initBanner on each non-empty carousel reply.
	 */
	private BannerUtils<CarouselImgsBean> bannerUtils = new BannerUtils<>();
	private HomeLvAdapter<HomeResultListBean> homeLvAdapter; // 适配器
	private XRefreshView outView;
	/** 第几页：下拉刷新回到 1 并替换列表，上拉加载先加一再请求并追加 */
	private int page = 1;
	/**
	 * Set in receiveAdDownload and used in onDestroyView to unregister the same receiver.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * 广播接收器，下载状态变化时刷新列表
	 */
	private BroadcastReceiver mbroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws the rows so the download state HomeLvAdapter shows catches up; the toast
			// appears once per broadcast received.
			if (homeLvAdapter != null) {
				homeLvAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "正在下载", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenters are created in onCreate, so they outlive view recreation and keep the
		// activity obtained at that point.
		newsFragmentP = new NewsFragmentP(this, getActivity());
		aduip = new AdUIP(this, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		news_listView = (ListView) view.findViewById(R.id.news_listView);
		outView = (XRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		// 轮播图作为列表头，它的控件在列表头里查找
		views = LayoutInflater.from(getActivity()).inflate(R.layout.banner, news_listView, false);
		vp_banner = (ViewPager) views.findViewById(R.id.vp_banner);
		ll_banner = (LinearLayout) views.findViewById(R.id.ll_banner);
		tv_banner = (TextView) views.findViewById(R.id.tv_banner);
		ll_banner_home = (RelativeLayout) views.findViewById(R.id.ll_banner_home);
		// The header is added before initListView calls setAdapter, because older Android versions
		// accept addHeaderView only before an adapter is set.
		news_listView.addHeaderView(views);
		news_listView.setHeaderDividersEnabled(false);
		news_listView.setFocusable(false);
		// Replies to the refresh that this enables go to getListData, which uses homeLvAdapter
		// created by initListView.
		getRefresh(); // 刷新
		initListView(); // ListView的监听
		// Registration here pairs with the unregister in onDestroyView, so each view registers the
		// receiver once.
		receiveAdDownload();
	}

	/**
	 * Re-checks download state each time the fragment returns to the front, for example after a
	 * detail screen closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 判断是否下载成功
		DatasUtils.getInstance(getActivity()).getDownList(articleList, homeLvAdapter);
	}

	/**
	 * 刷新
	 */
	private void getRefresh() {
		// 进入时自动刷新一次，取轮播图和第一页
		outView.setAutoRefresh(true);
		outView.setPullLoadEnable(true); // 加载
		outView.setPinnedTime(1000); // 刷新
		outView.setAutoLoadMore(false); // 加载更多
		outView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			// 下拉刷新
			@Override
			public void onRefresh(boolean isPullDown) {
				// Resetting page to 1 makes getListData replace the rows; the carousel and the
				// visit statistics are reloaded on every pull-down.
				page = 1;
				aduip.getCarouselImage(PROGRAMA_ID); // 轮播
				newsFragmentP.getMoreListData(page);
				aduip.getStatisticsData("首页"); // 统计
			}

			// 上拉加载
			@Override
			public void onLoadMore(boolean isSilence) {
				// For example, if the page 3 reply had ismore false, the next pull-up only stops
				// the footer and page stays 3.
				if (hasNext) {
					// page is advanced before the request so that the reply, seen with a page
					// other than 1, is appended.
					page++;
					newsFragmentP.getMoreListData(page);
				} else {
					outView.stopLoadMore();
				}
			}
		});
		// 设置footview
		outView.setCustomFooterView(new CustomerFooter(getActivity()));
	}

	/**
	 * 初始化轮播图
	 */
	private void initBanner() {
		// This runs again on each non-empty carousel reply, pointing bannerUtils at the same
		// header views each time.
		bannerUtils.setActivity(getActivity());
		bannerUtils.setViewPager(vp_banner);
		bannerUtils.setDianGroup(ll_banner);
		bannerUtils.setTextView(tv_banner);
		bannerUtils.setDianSize(Utils.getUtils().getDimen(R.dimen.dm010));
		bannerUtils.setDefaultImg(R.drawable.banner);
		bannerUtils.setColorTrue(Color.RED);
		bannerUtils.setColorFalse(Color.WHITE);
		bannerUtils.setBaseBannerView(new BannerView());
	}

	/**
	 * 加载轮播图内容
	 */
	private class BannerView extends BaseBannerView {

		@Override
		protected View getView(final int i) {
			// A fresh view is built for each banner index i. Glide shows hotel_banner while the
			// image loads and if loading fails.
			View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.imagev, null);
			ImageView iv_imagev = (ImageView) photoView.findViewById(R.id.iv_imagev);
			// bannerUtils holds the same list that setViewPagerImage stores in mCarouselist, so
			// the image, caption and link for i come from one entry.
			BannerBean bannerBean = bannerUtils.getItem(i);
			Glide.with(getActivity())
					.load(bannerBean.getBannerBeanImage())
					.placeholder(R.drawable.hotel_banner)
					.error(R.drawable.hotel_banner)
					.into(iv_imagev);
			tv_banner.setText(bannerBean.getBannerBeanTitle());
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 只有带链接的轮播图可以点开
					if (!TextUtils.isEmpty(mCarouselist.get(i).getLink())) {
						Intent intent = new Intent(getActivity(), SerializeDetialUI.class);
						intent.putExtra("url", mCarouselist.get(i).getLink());
						intent.putExtra("share", false);
						intent.putExtra("type", -1);
						startActivity(intent);
					}
				}
			});
			return photoView;
		}
	}

	/**
	 * 设置ListView的监听程序
	 */
	private void initListView() {
		// The adapter starts empty; rows arrive through setList in getListData.
		homeLvAdapter = new HomeLvAdapter<HomeResultListBean>();
		homeLvAdapter.setActivity(getActivity());
		news_listView.setAdapter(homeLvAdapter);
		news_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// 列表位置含列表头，减去后才是数据的下标
				int index = position - news_listView.getHeaderViewsCount();
				// For example, with one header, a tap on position 0 (the header) gives index -1
				// and returns, and position 3 gives articleList index 2.
				if (articleList == null || index < 0 || index >= articleList.size()) {
					return;
				}
				HomeResultListBean bean = articleList.get(index);
				// 更新数据变色
				bean.setHasClick(true);
				// 记录已点击的广告或资讯
				DatasUtils.getInstance(getActivity()).getAdvertisement(index, articleList);
				// 只刷新被点的这一行
				int visiblePosition = news_listView.getFirstVisiblePosition() - news_listView.getHeaderViewsCount();
				// Both indexes have the header removed, so while the header is still on screen
				// visiblePosition is -1.
				homeLvAdapter.updateView(news_listView, index, visiblePosition);
				// Ad rows are checked first because getArticleList sets no type on them. A row
				// whose type is not one of the listed values only gets the highlight and the click
				// record.
				if (bean.isAd()) {
					// 广告详情，并统计这次点击
					DatasUtils.getInstance(getActivity()).getAdDetials(bean.getAdLink(), bean.getAdPositionId(),
							bean.getAdIsDefaultOrAd());
					// The tap is also reported to AdUIP with the position id, the default-or-ad
					// flag and the link.
					aduip.getAdvisitorsData(bean.getAdPositionId(), bean.getAdIsDefaultOrAd(), bean.getAdLink());
				} else if ("4".equals(bean.getType())) {
					// 视频
					DatasUtils.getInstance(getActivity()).getVideoDetials(index, articleList);
				} else if ("5".equals(bean.getType())) {
					// 音频
					DatasUtils.getInstance(getActivity()).getAudioDetials(index, articleList);
				} else if ("1".equals(bean.getType()) || "2".equals(bean.getType()) || "3".equals(bean.getType())) {
					// 单篇、连载、专辑
					DatasUtils.getInstance(getActivity()).getDetials(index, articleList);
				}
			}
		});
	}

	@Override
	public void setViewPagerImage(List<CarouselImgsBean> list) {
		// The list is stored even when null or empty, so a banner click reads the current reply.
		mCarouselist = list;
		if (list != null && list.size() > 0) {
			ll_banner_home.setVisibility(View.VISIBLE);
			// Without carousel images the header is only hidden, not removed, so header count and
			// tap index offsets stay the same between refreshes.
			initBanner();
			bannerUtils.setList(list);
			bannerUtils.info(); // 刷新
			bannerUtils.start();
		} else {
			// 没有轮播图时收起列表头（保留它，下次刷新有图时再显示）
			ll_banner_home.setVisibility(View.GONE);
		}
	}

	@Override
	public void getListData(List<ArticleResultsBean.DataBean.ResultsBean> data, boolean ismore) {
		// The flag is taken from every reply, whether from a refresh or a load-more.
		hasNext = ismore;
		// The branch depends on the page field at the time of the reply: 1 replaces the rows,
		// anything else appends to them.
		if (page == 1) {
			articleList = getArticleList(data);
			homeLvAdapter.setList(articleList);
			// Ends the pull-down animation started by the refresh.
			outView.stopRefresh();
		} else {
			// New rows go after the existing ones in the same list object, which is handed to the
			// adapter again.
			articleList.addAll(getArticleList(data));
			homeLvAdapter.setList(articleList);
			// Ends the footer animation started by the pull-up.
			outView.stopLoadMore();
		}
		// 判断数据是否下载完毕
		DatasUtils.getInstance(getActivity()).getDownList(articleList, homeLvAdapter);
	}

	/**
	 * 数据格式封装：带广告的条目先出一行广告，再出它本身
	 */
	private List<HomeResultListBean> getArticleList(List<ArticleResultsBean.DataBean.ResultsBean> resultsBeen) {
		// For example, 15 items of which 2 carry ad data give 17 rows, each ad row directly before
		// its item.
		List<HomeResultListBean> articles = new ArrayList<HomeResultListBean>();
		for (ArticleResultsBean.DataBean.ResultsBean resultsBeen1 : resultsBeen) {
			if (resultsBeen1.getAdData() != null) {
				HomeResultListBean ad = new HomeResultListBean();
				ad.setAd(true);
				// 广告模板 "0"～"3" 对应样式 "1"～"4"
				switch (resultsBeen1.getAdData().getTemplate()) {
				case "0":
					ad.setClientStyle("1");
					break;
				case "1":
					ad.setClientStyle("2");
					break;
				case "2":
					ad.setClientStyle("3");
					break;
				case "3":
					ad.setClientStyle("4");
					break;
				default:
					break;
				}
				ad.setTitle(resultsBeen1.getAdData().getTitle());
				ad.setCoverImgOne(resultsBeen1.getAdData().getImgOne());
				ad.setCoverImgTwo(resultsBeen1.getAdData().getImgTwo());
				ad.setCoverImgThree(resultsBeen1.getAdData().getImgThree());
				ad.setAdIsDefaultOrAd(resultsBeen1.getAdData().getIsDefaultOrAd());
				ad.setAdLink(resultsBeen1.getAdData().getLink());
				ad.setAdPositionId(resultsBeen1.getAdData().getPositonId());
				// 广告行不显示作者、播放量等可开关的项（HomeLvAdapter 读这两个开关串）
				ad.setHomeSwitch("");
				ad.setListSwitch("");
				articles.add(ad);
			}

			// Every item yields its own row whether or not an ad row was added; type is copied so
			// onItemClick can route the tap.
			HomeResultListBean homeResultListBean = new HomeResultListBean();
			homeResultListBean.setAd(false);
			homeResultListBean.setClientStyle(resultsBeen1.getClientStyle());
			homeResultListBean.setType(resultsBeen1.getType());
			homeResultListBean.setBrowseNum(resultsBeen1.getBrowseNum());
			homeResultListBean.setCoverImgOne(resultsBeen1.getCoverImgOne());
			homeResultListBean.setCoverImgTwo(resultsBeen1.getCoverImgTwo());
			homeResultListBean.setCoverImgThree(resultsBeen1.getCoverImgThree());
			homeResultListBean.setId(resultsBeen1.getId());
			homeResultListBean.setLabel(resultsBeen1.getLabel());
			homeResultListBean.setTitle(resultsBeen1.getTitle());
			homeResultListBean.setFileUrl(resultsBeen1.getFileUrl());
			homeResultListBean.setCommentCount(resultsBeen1.getCommentCount());
			homeResultListBean.setClickNum(resultsBeen1.getClickNum());
			homeResultListBean.setClientReleaseTime(resultsBeen1.getClientReleaseTime());
			homeResultListBean.setAuthorName(resultsBeen1.getAuthorName());
			homeResultListBean.setFileTime(resultsBeen1.getFileTime());
			homeResultListBean.setHomeSwitch(resultsBeen1.getHomeSwitch());
			homeResultListBean.setListSwitch(resultsBeen1.getListSwitch());
			articles.add(homeResultListBean);
		}
		return articles;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here matches the registration in onViewCreated, so a recreated view does
		// not leave a second receiver behind.
		broadcastManager.unregisterReceiver(mbroadcastReceiver);
	}

	/**
	 * 注册下载状态的广播
	 */
	private void receiveAdDownload() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Only local broadcasts with the DownLoadService.ACTION_UPLOAD action reach the receiver.
		IntentFilter intentfilter = new IntentFilter(DownLoadService.ACTION_UPLOAD);
		broadcastManager.registerReceiver(mbroadcastReceiver, intentfilter);
	}
}
