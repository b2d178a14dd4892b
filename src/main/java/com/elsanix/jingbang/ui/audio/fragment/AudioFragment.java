/*
 * Shows one channel's audio list in a pull-to-refresh ListView, with an optional carousel header
 * above it. A refresh resets page to 1, then asks AdUIP for the carousel and AudioFragmentP for
 * the list. AdUIP answers through setViewPagerImage, and the list presenter answers through
 * getListData, which either replaces or extends articleList depending on page. Each server result
 * becomes one row, with an ad row placed before it when it carries ad data, and taps are routed to
 * ad or audio handling in DatasUtils. The banner, list and refresh views exist only after
 * onViewCreated, so the list and carousel callbacks rely on it having run.
 */
package com.elsanix.jingbang.ui.audio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.banner.BannerUtils;
import com.lidroid.mutils.banner.BaseBannerView;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.adapter.AudioLvAdapter;
import com.elsanix.jingbang.beans.ArticleResultsBean;
import com.elsanix.jingbang.beans.BannerBean;
import com.elsanix.jingbang.beans.CarouselImgsBean;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.home.AdUIP;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.utils.DatasUtils;
import com.elsanix.jingbang.views.CustomerFooter;

import java.util.ArrayList;
import java.util.List;

import refreshview.XRefreshView;

/**
 * 音频列表界面
 */
@SuppressLint("ValidFragment")
public class AudioFragment extends Fragment implements AudioFragmentP.AudioFragmentFace, AdUIP.AdUIPFace {
    /**
     * Loads list pages for this fragment; its answers arrive in getListData.
     */
    private AudioFragmentP audioFragmentP;
    /**
     * Sent with every carousel and list request; setProgramaId replaces it.
     */
    private String programaId;//栏目详情id
    /**
     * Rows shown by the adapter. They are replaced on page 1 and appended to on later pages, and a
     * tap finds its row by list position minus the header count.
     */
    private List<HomeResultListBean> articleList;
    /**
     * The last carousel list received, which may be null or empty. Banner click handlers read
     * links from it by the same index that bannerUtils uses.
     */
    private List<CarouselImgsBean> mCarouselist;
    private String positionId;//广告id
    private ListView audio_layout_listView;
    /**
     * Whether another page may exist. It is set from the presenter's isLoadMore flag, which is
     * true when a page came back non-empty with a size that is a multiple of 15.
     */
    private boolean hasNext = true;
    /**
     * The banner layout used as the list header; it is removed from the list when the carousel
     * comes back empty.
     */
    private View views;
    private ViewPager vp_banner;
    private LinearLayout ll_banner;
    private TextView tv_banner;
    private RelativeLayout ll_banner_home;
    private BannerUtils<CarouselImgsBean> bannerUtils = new BannerUtils<>();
    private String getType;  //是否为默认或广告的标记
    private String getLink; //广告链接
    private AdUIP aduip;  //广告presenter
    private AudioLvAdapter audioLvAdapter;  //适配器
    private XRefreshView outView;
    private int page = 1;  //分页：第几页
    private LocalBroadcastManager broadcastManager;
    private int visiblePosition;//每次listview最上面可见的item的position
    private MyApplication application;
    private BitmapUtils bitmapUtils;

    /**
     * 广播接收器，广告下载
     */
    BroadcastReceiver mbroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter exists only after initListView has run, so a broadcast that arrives
            // earlier is ignored.
            if (audioLvAdapter != null) {
                audioLvAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "正在下载", Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Passes the current rows and adapter to DatasUtils.getDownList on every resume, so the check
     * also runs after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        //判断广告是否下载成功
        DatasUtils.getInstance(getActivity()).getDownList(articleList, audioLvAdapter);
    }

    /**
     * Both presenters are built with this fragment as their callback before any view exists;
     * requests start later, from setProgramaId or the refresh listener.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = new MyApplication();
        audioFragmentP = new AudioFragmentP(this, getActivity());
        aduip = new AdUIP(this, getActivity());
    }

    public AudioFragment(String programaId) {
        this.programaId = programaId;
    }

    /**
     * 切换栏目: after the channel editor this page shows another channel, from its first page.
     */
    public void setProgramaId(String programaId) {
        this.programaId = programaId;
        // Before onViewCreated outView is null, so only the id is stored and the next refresh uses
        // it; once the view exists, the carousel and page 1 are requested right away.
        if (outView != null) {
            page = 1;
            aduip.getCarouselImage(programaId);
            audioFragmentP.getVideoLists(page, "3", programaId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the root element of audio_frag_list are
        // not applied.
        return LayoutInflater.from(getActivity()).inflate(R.layout.audio_frag_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        audio_layout_listView = (ListView) view.findViewById(R.id.audio_layout_listView);
        views = View.inflate(getActivity(), R.layout.banner, null);
        // The banner layout is added as a list header; its views are looked up in that header.
        audio_layout_listView.addHeaderView(views);
        vp_banner = (ViewPager) views.findViewById(R.id.vp_banner);
        ll_banner = (LinearLayout) views.findViewById(R.id.ll_banner);
        tv_banner = (TextView) views.findViewById(R.id.tv_banner);
        ll_banner_home = (RelativeLayout) views.findViewById(R.id.ll_banner_home);
        outView = (XRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        audio_layout_listView.setFocusable(false);
        getRefresh();   //刷新
        initListView();//ListView的监听
        //广播重新注册，设置轮询广播
        receiveAdDownload();
    }

    /**
     * 刷新
     */
    private void getRefresh() {
        // onViewCreated makes no request of its own; the first data comes through the refresh
        // listener below, started by this auto refresh setting.
        outView.setAutoRefresh(true);
        outView.setPullLoadEnable(true);//加载
        outView.setPinnedTime(1000);//刷新
        outView.setAutoLoadMore(false);//加载更多

        //下拉刷新与上拉刷新
        outView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            //上拉加载
            @Override
            public void onLoadMore(boolean isSilence) {
                MUtils.getMUtils().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After a refresh page is 1, so the flag is forced back to true and the
                        // first load-more always asks for page 2, even if page 1 was short.
                        if (page == 1) {
                            hasNext = true;
                        }
                        // Example: page 1 returned 15 rows, so hasNext is true, page becomes 2 and
                        // page 2 is requested; if page 2 returned 9 rows, hasNext is false and the
                        // next pull only closes the footer.
                        if (hasNext) {
                            page++;
                            audioFragmentP.getVideoLists(page, "3", programaId);
                        } else {
                            outView.stopLoadMore();
                        }
                    }
                }, 100);
            }

            //下拉刷新
            @Override
            public void onRefresh(boolean isPullDown) {
                // Both listeners post their work with a 100 ms delay on the MUtils handler, so it
                // runs after the gesture callback has returned.
                MUtils.getMUtils().getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        //判断广告是否下载成功
                        DatasUtils.getInstance(getActivity()).getDownList(articleList, audioLvAdapter);
                        // page must be reset before the list request so that getListData replaces
                        // articleList instead of appending to it.
                        page = 1;
                        aduip.getCarouselImage(programaId);//轮播
                        audioFragmentP.getVideoLists(page, "3", programaId);
                        aduip.getStatisticsData("音频");//统计
                        //广播重新注册，设置轮询广播
                        receiveAdDownload();
                    }

                }, 100);
            }
        });

        //设置footview
        outView.setCustomFooterView(new CustomerFooter(getActivity()));
    }

    /**
     * 初始化轮播图
     */
    private void initBanner() {
        // Runs each time a non-empty carousel arrives, so every banner setting and the BitmapUtils
        // instance are set up again on each refresh.
        bannerUtils.setActivity(getActivity());
        bannerUtils.setViewPager(vp_banner);
        bannerUtils.setDianGroup(ll_banner);
        bannerUtils.setTextView(tv_banner);
        bannerUtils.setDianSize(Utils.getUtils().getDimen(R.dimen.dm010));
        bannerUtils.setDefaultImg(R.drawable.banner);
        bannerUtils.setColorTrue(Color.RED);
        bannerUtils.setColorFalse(Color.WHITE);
        bannerUtils.setBaseBannerView(new BannerView());
        bitmapUtils = new BitmapUtils(getActivity());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.hotel_banner);
        bitmapUtils.configDefaultLoadingImage(R.drawable.hotel_banner);
    }

    /**
     * 加载轮播图内容
     */
    private class BannerView extends BaseBannerView {

        /**
         * Builds the banner page for index i from the BannerBean at i. A click opens the link of
         * mCarouselist entry i in SerializeDetialUI with sharing off and type -1; entries without
         * a link do nothing on click.
         */
        @Override
        protected View getView(final int i) {
            final View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.imagev, null);
            ImageView iv_imagev = (ImageView) photoView.findViewById(R.id.iv_imagev);
            BannerBean bannerBean = bannerUtils.getItem(i);
            Glide.with(getActivity())
                    .load(bannerBean.getBannerBeanImage())
                    .placeholder(R.drawable.hotel_banner)
                    .error(R.drawable.hotel_banner)
                    .into(iv_imagev);
            // The shared title view is overwritten each time a page view is built, so it shows the
            // title of the most recently built page.
            tv_banner.setText(bannerBean.getBannerBeanTitle());
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
        // The adapter is created here, so getListData and the download receiver can only use it
        // after onViewCreated.
        audioLvAdapter = new AudioLvAdapter("4");
        audio_layout_listView.setAdapter(audioLvAdapter);
        audioLvAdapter.setActivity(getActivity());

        audio_layout_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // List positions include the carousel header while it is present; for example, with
            // the header a tap at list position 3 is row 2 of articleList.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                position -= audio_layout_listView.getHeaderViewsCount(); // 列表位置含轮播头
                //更新数据变色
                articleList.get(position).setHasClick(true);
                //普通和广告条目和功能点击以及统计
                DatasUtils.getInstance(getActivity()).getAdvertisement(position, articleList);
                // Stores the tapped item's id.
                application.setSearchId(articleList.get(position).getId());
                //点击某个item后快速更新view的方法
                if (mCarouselist != null && mCarouselist.size() > 0) {
                    // The header is in the list only while the carousel has items, so one is
                    // subtracted then to turn the first visible list position into a row index;
                    // for example, first visible 4 with the header gives 3.
                    visiblePosition = audio_layout_listView.getFirstVisiblePosition() - 1;
                } else {
                    visiblePosition = audio_layout_listView.getFirstVisiblePosition();
                }

                // Passes the row index and the first visible row index, both counted without the
                // header, to the adapter.
                audioLvAdapter.updateView(audio_layout_listView, position, visiblePosition);
                // An ad row sends its link, position id and default-or-ad flag to DatasUtils for
                // the ad details and to AdUIP for click statistics; other rows go to
                // DatasUtils.getAudioList.
                if (articleList.get(position).isAd()) {
                    getType = articleList.get(position).getAdIsDefaultOrAd();
                    getLink = articleList.get(position).getAdLink();
                    positionId = articleList.get(position).getAdPositionId();
                    //获取广告信息接口
                    DatasUtils.getInstance(getActivity()).getAdDetials(getLink, positionId, getType);
                    //点击广告，统计接口
                    aduip.getAdvisitorsData(positionId, getType, getLink);

                } else {
                    //正常条目跳转页面
                    DatasUtils.getInstance(getActivity()).getAudioList(position, articleList);

                }
            }

        });
    }

    @Override
    public void setViewPagerImage(List<CarouselImgsBean> carouselImgsBeanList) {
        // Stored even when null or empty, because banner clicks and the tap handler's header check
        // both read it.
        mCarouselist = carouselImgsBeanList;
        if (carouselImgsBeanList != null && carouselImgsBeanList.size() > 0) {
            ll_banner_home.setVisibility(View.VISIBLE);
            initBanner();
            bannerUtils.setList(carouselImgsBeanList);
            bannerUtils.info();//刷新
            bannerUtils.start();
        } else {
            // With no carousel the header view is removed, which makes list positions equal to row
            // indexes.
            audio_layout_listView.removeHeaderView(views);
        }
    }

    @Override
    public void getListData(List<ArticleResultsBean.DataBean.ResultsBean> resultsBeen, boolean isLoadMore) {
        // Example: a page of 15 results sets hasNext to true and 12 sets it to false. Ad rows
        // added by getArticleList don't count, because the flag comes from the raw result size.
        hasNext = isLoadMore;
        // page is read when the reply arrives. On page 1 the rows are replaced and the refresh
        // animation ends; on later pages rows are appended and the load-more footer closes.
        if (page == 1) {
            articleList = getArticleList(resultsBeen);
            audioLvAdapter.setList(articleList);
            outView.stopRefresh();
        } else {
            articleList.addAll(getArticleList(resultsBeen));
            audioLvAdapter.setList(articleList);
            outView.stopLoadMore();
        }
        //判断数据是否下载完毕

        DatasUtils.getInstance(getActivity()).getDownList(articleList, audioLvAdapter);
    }

    /**
     * 数据格式封装
     *
     * @param resultsBeen
     * @return
     */
    private List<HomeResultListBean> getArticleList(List<ArticleResultsBean.DataBean.ResultsBean> resultsBeen) {
        // Each result yields one normal row, with an ad row before it when it has ad data, so 15
        // results with 2 ads give 17 rows in the same order.
        List<HomeResultListBean> articles = new ArrayList<HomeResultListBean>();
        for (ArticleResultsBean.DataBean.ResultsBean resultsBeen1 : resultsBeen) {
            if (resultsBeen1.getAdData() != null) {
                HomeResultListBean homeResultListBean1 = new HomeResultListBean();
                homeResultListBean1.setAd(true);
                // Ad templates 0 to 3 map to client styles 1 to 4; any other template leaves the
                // style unset.
                switch (resultsBeen1.getAdData().getTemplate()) {
                    case "0":
                        homeResultListBean1.setClientStyle("1");
                        break;
                    case "1":
                        homeResultListBean1.setClientStyle("2");
                        break;
                    case "2":
                        homeResultListBean1.setClientStyle("3");
                        break;
                    case "3":
                        homeResultListBean1.setClientStyle("4");
                        break;
                }
                homeResultListBean1.setTitle(resultsBeen1.getAdData().getTitle());
                homeResultListBean1.setCoverImgOne(resultsBeen1.getAdData().getImgOne());
                homeResultListBean1.setCoverImgTwo(resultsBeen1.getAdData().getImgTwo());
                homeResultListBean1.setCoverImgThree(resultsBeen1.getAdData().getImgThree());
                homeResultListBean1.setAdIsDefaultOrAd(resultsBeen1.getAdData().getIsDefaultOrAd());
                homeResultListBean1.setAdLink(resultsBeen1.getAdData().getLink());
                homeResultListBean1.setAdPositionId(resultsBeen1.getAdData().getPositonId());
                homeResultListBean1.setListSwitch(""); // 广告行不显示可开关的项
                articles.add(homeResultListBean1);

            }

            // A normal row copies the result's fields as they are, including its own client style
            // and both switches.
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

    /**
     * 取消广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver instance that receiveAdDownload registers.
        broadcastManager.unregisterReceiver(mbroadcastReceiver);
    }

    /**
     * 广播重新注册，设置轮询广播
     */
    private void receiveAdDownload() {
        // Called from onViewCreated and again on every pull-down refresh; each call registers the
        // same receiver object for the download action.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentfilter = new IntentFilter("DownLoadService_ACTION_UPLOAD");
        broadcastManager.registerReceiver(mbroadcastReceiver, intentfilter);
    }


}
