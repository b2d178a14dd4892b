/*
 * Shows one column's paged list, identified by programaId, with a carousel header above it and ad
 * rows mixed in. onCreate builds two presenters: VideoFragmentP, which delivers list pages to
 * getListData, and AdUIP, which delivers carousel images to setViewPagerImage. onViewCreated adds
 * the banner header and sets up the pull view, whose refresh resets page to 1 and asks both
 * presenters for data; loading more asks only for the next list page. getListData turns each
 * result into rows through getArticleList, and the item click handler reads those rows to open
 * either an ad or a video detail.
 */
package com.elsanix.jingbang.ui.video.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.bumptech.glide.Glide;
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
 * Callers pass the column id through the constructor rather than arguments, which the lint
 * suppression allows; the id is kept in the saved state, so a fragment the system recreates with
 * the no-arg constructor gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements VideoFragmentP.VideoFragmentFace, AdUIP.AdUIPFace {
    private ListView video_layout_listView;
    private View views;

    private ViewPager vp_banner;
    private LinearLayout ll_banner;
    private TextView tv_banner;
    private RelativeLayout ll_banner_home;
    private XRefreshView outView;

    private AudioLvAdapter audioLvAdapter;

    private VideoFragmentP videoFragmentP;
    private AdUIP aduip;

    private BitmapUtils bitmapUtils;
    private BannerUtils<CarouselImgsBean> bannerUtils = new BannerUtils<>();
    private List<CarouselImgsBean> mCarouselist;
    /**
     * Rows currently shown, shared by getListData (which replaces or extends it) and the click
     * handler (which indexes it by position); it stays null until a first page arrives.
     */
    private List<HomeResultListBean> articleList;
    /**
     * Page most recently requested; getListData treats 1 as a fresh load that replaces the rows
     * and any other value as an appended page.
     */
    private int page = 1;
    private String getLink;
    private int visiblePosition;
    private String positionId;

    private String getType;
    /**
     * Set from each response; load more sends no request while it is false.
     */
    private boolean hasNext = true;
    private MyApplication application;
    private String programaId;

    public VideoFragment() {
    }

    public VideoFragment(String programaId) {
        this.programaId = programaId;
    }

    /**
     * 切换栏目: after the channel editor this page shows another channel, from its first page.
     */
    public void setProgramaId(String programaId) {
        this.programaId = programaId;
        // Before onViewCreated there are no views yet, so only the id is stored and the refresh
        // listener set up in getRefresh loads with it later.
        if (outView != null) {
            // Resetting the page makes the coming getListData replace the old column's rows
            // instead of appending to them.
            page = 1;
            aduip.getCarouselImage(programaId);
            videoFragmentP.getVideoLists(page, "2", programaId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            programaId = savedInstanceState.getString("programaId");
        }
        // Used only to record the id of a clicked item.
        application = new MyApplication();
        // The presenters need the activity, so they are built here, before onViewCreated wires the
        // listeners that call them.
        videoFragmentP = new VideoFragmentP(this, getActivity());
        aduip = new AdUIP(this, getActivity());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("programaId", programaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied until the
        // fragment manager attaches the view.
        return LayoutInflater.from(getActivity()).inflate(R.layout.video_frag_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        video_layout_listView = view.findViewById(R.id.video_layout_listView);

        views = View.inflate(getActivity(), R.layout.banner, null);
        // The header is added before initListView sets the adapter; it is kept in views so
        // setViewPagerImage can remove it and add it again.
        video_layout_listView.addHeaderView(views);

        vp_banner = views.findViewById(R.id.vp_banner);
        ll_banner = views.findViewById(R.id.ll_banner);
        tv_banner = views.findViewById(R.id.tv_banner);
        ll_banner_home = views.findViewById(R.id.ll_banner_home);

        outView = view.findViewById(R.id.main_pull_refresh_view);
        video_layout_listView.setFocusable(false);
        getRefresh();
        initListView();
    }


    private void getRefresh() {
        outView.setAutoRefresh(true);
        outView.setPullLoadEnable(true);
        outView.setPinnedTime(1000);
        outView.setAutoLoadMore(false);
        outView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh fetches the carousel and the first list page as separate requests, so
                // their callbacks may arrive in either order.
                page = 1;
                aduip.getCarouselImage(programaId);
                videoFragmentP.getVideoLists(page, "2", programaId);
                aduip.getStatisticsData("音频");
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Right after a refresh, hasNext is forced back to true, so the first load more
                // always requests page 2, even if page 1 reported that no more pages follow.
                if (page == 1) {
                    hasNext = true;
                }
                if (hasNext) {
                    // The page is advanced before the request, so the reply lands in the append
                    // branch of getListData.
                    page++;
                    videoFragmentP.getVideoLists(page, "2", programaId);
                } else {
                    outView.stopLoadMore();
                }
            }
        });
        outView.setCustomFooterView(new CustomerFooter(getActivity()));
    }

    /**
     * Runs each time carousel images arrive, configuring the shared bannerUtils again before the
     * new list is set.
     */
    private void initBanner() {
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

    private void initListView() {
        audioLvAdapter = new AudioLvAdapter("2");
        video_layout_listView.setAdapter(audioLvAdapter);
        audioLvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row is marked and then redrawn alone through updateView, which needs
                // its position among the visible rows.
                articleList.get(position).setHasClick(true);
                DatasUtils.getInstance(getActivity()).getAdvertisement(position, articleList);
                application.setSearchId(articleList.get(position).getId());

                // The header counts as the list's first position, and it is present only when
                // carousel images exist (see setViewPagerImage). For example, with the header
                // shown and first visible position 3, the first visible data row is 2.
                if (mCarouselist != null && mCarouselist.size() > 0) {
                    visiblePosition = video_layout_listView.getFirstVisiblePosition() - 1;
                } else {
                    visiblePosition = video_layout_listView.getFirstVisiblePosition();
                }
                audioLvAdapter.updateView(video_layout_listView, position, visiblePosition);
                // Ad rows carry a link, position id and type instead of an item id; the detail is
                // opened and a visit is reported with the same three values.
                if (articleList.get(position).isAd()) {
                    getType = articleList.get(position).getAdIsDefaultOrAd();
                    getLink = articleList.get(position).getAdLink();
                    positionId = articleList.get(position).getAdPositionId();
                    DatasUtils.getInstance(getActivity()).getAdDetials(getLink, positionId, getType);
                    aduip.getAdvisitorsData(positionId, getType, getLink);
                } else {
                    DatasUtils.getInstance(getActivity()).getVideoDetials(position, articleList);
                }
            }
        });
    }

    @Override
    public void setViewPagerImage(List<CarouselImgsBean> list) {
        // Kept so the click handler can choose the header offset and BannerView can read each
        // page's link.
        mCarouselist = list;
        if (list != null && list.size() > 0) {
            if (ll_banner_home != null) {
                ll_banner_home.setVisibility(View.VISIBLE);
            }
            // A refresh without images removed the header; put it back for these.
            if (video_layout_listView.getHeaderViewsCount() == 0) {
                video_layout_listView.addHeaderView(views);
            }
            // Configuration comes first, then the list, then info and start, so the pager is built
            // from a configured bannerUtils.
            initBanner();
            bannerUtils.setList(list);
            bannerUtils.info();
            bannerUtils.start();
        } else {
            // With no carousel images the header is removed, which also stops the position offset
            // used in the click handler, until a later refresh brings images again.
            video_layout_listView.removeHeaderView(views);
        }
    }

    @Override
    public void getListData(List<ArticleResultsBean.DataBean.ResultsBean> resultsBeanList, boolean hasNext) {
        // VideoFragmentP reports more pages when a page is non-empty and its size is a multiple of
        // 15: 15 rows give true, while 7 or 0 give false.
        this.hasNext = hasNext;
        if (page == 1) {
            // getArticleList returns a new ArrayList, so later pages can addAll to it.
            articleList = getArticleList(resultsBeanList);
            audioLvAdapter.setList(articleList);
            // Only the branch matching the request ends its indicator: stopRefresh for page 1,
            // stopLoadMore otherwise.
            outView.stopRefresh();
        } else {
            articleList.addAll(getArticleList(resultsBeanList));
            audioLvAdapter.setList(articleList);
            outView.stopLoadMore();
        }

    }

    /**
     * Each result yields one content row, preceded by an ad row when it carries adData. For
     * example, three results where only the second has an ad give four rows: content, ad, content,
     * content.
     */
    private List<HomeResultListBean> getArticleList(List<ArticleResultsBean.DataBean.ResultsBean> resultsBeanList) {

        ArrayList<HomeResultListBean> articles = new ArrayList<>();
        for (ArticleResultsBean.DataBean.ResultsBean bean : resultsBeanList) {
            HomeResultListBean resultBean;
            if (bean.getAdData() != null) {
                resultBean = new HomeResultListBean();
                resultBean.setAd(true);
                // Ad templates "0" to "3" become client styles "1" to "4"; any other template
                // leaves the style unset.
                switch (bean.getAdData().getTemplate()) {
                    case "0":
                        resultBean.setClientStyle("1");
                        break;
                    case "1":
                        resultBean.setClientStyle("2");
                        break;
                    case "2":
                        resultBean.setClientStyle("3");
                        break;
                    case "3":
                        resultBean.setClientStyle("4");
                        break;
                    default:
                        break;
                }
                resultBean.setTitle(bean.getAdData().getTitle());
                resultBean.setCoverImgOne(bean.getAdData().getImgOne());
                resultBean.setCoverImgTwo(bean.getAdData().getImgTwo());
                resultBean.setCoverImgThree(bean.getAdData().getImgThree());
                resultBean.setAdIsDefaultOrAd(bean.getAdData().getIsDefaultOrAd());
                resultBean.setAdLink(bean.getAdData().getLink());
                resultBean.setAdPositionId(bean.getAdData().getPositonId());
                resultBean.setListSwitch("");
                articles.add(resultBean);
            }
            // The variable is reused, but a new bean is created, so the ad row added above is not
            // overwritten.
            resultBean = new HomeResultListBean();
            resultBean.setAd(false);
            resultBean.setClientStyle(bean.getClientStyle());
            resultBean.setType(bean.getType());
            resultBean.setBrowseNum(bean.getBrowseNum());
            resultBean.setCoverImgOne(bean.getCoverImgOne());
            resultBean.setCoverImgTwo(bean.getCoverImgTwo());
            resultBean.setCoverImgThree(bean.getCoverImgThree());
            resultBean.setId(bean.getId());
            resultBean.setLabel(bean.getLabel());
            resultBean.setTitle(bean.getTitle());
            resultBean.setFileUrl(bean.getFileUrl());
            resultBean.setCommentCount(bean.getCommentCount());
            resultBean.setClickNum(bean.getClickNum());
            resultBean.setClientReleaseTime(bean.getClientReleaseTime());
            resultBean.setAuthorName(bean.getAuthorName());
            resultBean.setFileTime(bean.getFileTime());
            resultBean.setHomeSwitch(bean.getHomeSwitch());
            resultBean.setListSwitch(bean.getListSwitch());
            articles.add(resultBean);
        }
        return articles;
    }

    /**
     * Builds each carousel page view for bannerUtils from the item at the same position.
     */
    private class BannerView extends BaseBannerView {

        @Override
        protected View getView(final int position) {
            View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.imagev, null);
            ImageView iv_imagev = photoView.findViewById(R.id.iv_imagev);
            // Both bannerUtils and mCarouselist hold the list passed in setViewPagerImage, so the
            // same position gives the image here and the link in the click handler.
            BannerBean bannerBean = bannerUtils.getItem(position);
            Glide.with(getActivity()).load(bannerBean.getBannerBeanImage()).placeholder(R.drawable.hotel_banner).error(R.drawable.hotel_banner).into(iv_imagev);
            tv_banner.setText(bannerBean.getBannerBeanTitle());
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or null link makes the page inert; otherwise the link opens in
                    // SerializeDetialUI with sharing off and type -1.
                    if (TextUtils.isEmpty(mCarouselist.get(position).getLink())) {
                    } else {
                        Intent intent = new Intent(getActivity(), SerializeDetialUI.class);
                        intent.putExtra("url", mCarouselist.get(position).getLink());
                        intent.putExtra("share", false);
                        intent.putExtra("type", -1);
                        startActivity(intent);
                    }
                }
            });
            return photoView;
        }
    }
}
