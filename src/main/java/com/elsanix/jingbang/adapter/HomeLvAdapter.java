/*
 * Binds home-feed rows of HomeResultListBean items to one of four row layouts, picked per item by
 * its client style string. setList first marks items whose ids appear in the comma-separated click
 * lists kept in MUtils shared storage, then hands the list to the base adapter. loadView asks
 * getViewId for the layout and wraps it in a ViewHolder whose prepareData fills the row: markers
 * come from the item's type, counters from the digit flags in homeSwitch, covers load through
 * Glide, and an ad block runs last to override markers. updateView and updateData repaint only a
 * visible row's title color after a click, and both they and getData write the row's id into
 * MyApplication.
 */
package com.elsanix.jingbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.adapter.BaseListAdapter;
import com.lidroid.mutils.adapter.BaseViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.utils.Colans;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.utils.DatasUtils;
import com.elsanix.jingbang.utils.MyConfig;
import com.elsanix.jingbang.utils.TimeUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 首页列表适配器
 *
 */
public class HomeLvAdapter<T extends HomeResultListBean> extends BaseListAdapter<T> {
    /**
     * Called by the base adapter to create a holder; the layout id comes from getViewId for the
     * same position, so the holder's layout follows the item's client style at the moment it is
     * created.
     */
    @Override
    protected BaseViewHolder<T> loadView(Context context, T bean, int position) {
        return new ViewHolder(context, getViewId(bean, position));
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Marks read items before the list reaches the base adapter, so getData can dim their titles
     * on the first bind. Each click list is stored as one comma-separated string. Ads are matched
     * only against the ad list and other items only against the news list, so an id stored in the
     * other list has no effect. A match sets hasClick to true, but a miss never clears it, so a
     * flag already true on an incoming bean stays true. Example: stored clickAdIdList "a1,a7" and
     * an ad bean with id "a7" gets hasClick true.
     */
    @Override
    public void setList(List<T> list) {
        //列表数据加载进item的时候 对已点击过的条目进行标记
        List<String> clickAdIdList = Arrays.asList(MUtils.getMUtils().getShared("clickAdIdList").split(","));
        // Arrays.asList over the split array gives a fixed-size list used only for contains
        // lookups; contains compares with equals, so ids must match the stored text exactly, with
        // no trimming of spaces around the commas.
        List<String> clickNewsIdLists = Arrays.asList(MUtils.getMUtils().getShared("clickNewsIdList").split(","));
        // The loop changes the beans of the caller's list in place, so the caller sees the new
        // hasClick flags as well.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isAd()) {
                if (clickAdIdList.contains(list.get(i).getId())) {
                    list.get(i).setHasClick(true);
                }
            } else {
                if (clickNewsIdLists.contains(list.get(i).getId())) {
                    list.get(i).setHasClick(true);
                }
            }
        }
        notifyDataSetChanged();
        // The flags are set before the list is handed over, so any row bound from it already sees
        // them.
        super.setList(list);
    }

    /**
     * Maps clientStyle to a row layout: "1" gives home_small_one_imgs_item, "2"
     * home_big_one_imgs_item, "3" home_three_imgs_item, and any other value, including null or
     * "4", gives home_item1. The lookup reads list.get(position) rather than the bean argument, so
     * it goes by the adapter's current list.
     */
    @Override
    protected int getViewId(T bean, int position) {
        // Example: clientStyle "3" fails the first two equals tests and returns
        // home_three_imgs_item; equals on the literal means a null style falls through to
        // home_item1 without throwing.
        return "1".equals(list.get(position).getClientStyle()) ? R.layout.home_small_one_imgs_item : "2".equals(list.get(position).getClientStyle()) ? R.layout.home_big_one_imgs_item : "3".equals(list.get(position).getClientStyle()) ? R.layout.home_three_imgs_item : R.layout.home_item1;
    }

    /**
     * 局部刷新ListView中的标题item的字体
     */
    public void updateView(ListView listView, int itemIndex, int visiblePosition) {

        // Repaints one row's title without rebinding the whole list; the caller passes the data
        // index of the changed item and the list's first visible position. Their difference is the
        // child index among the ListView's on-screen children, and only if it lies in [0,
        // childCount) is the row on screen now. Otherwise nothing happens and the row picks up the
        // new state on its next bind. Example: itemIndex 12, first visible 10 and 6 children
        // update child 2; itemIndex 17 gives 7 and is skipped.
        if (itemIndex - visiblePosition >= 0 && itemIndex - visiblePosition < listView.getChildCount()) {
            //得到要更新的item的view
            View view = listView.getChildAt(itemIndex - visiblePosition);
            //从view中获取控件对象
            TextView home_item1_title = (TextView) view.findViewById(R.id.home_item1_title);
            // All three title views are looked up, but only the one matching the item's client
            // style is used, since findViewById returns null when the row's layout lacks that id.
            TextView home_item2_title = (TextView) view.findViewById(R.id.home_item2_title);
            TextView home_item3_title = (TextView) view.findViewById(R.id.home_item3_title);
            // Rows of any other client style, such as "4", are left untouched.
            if ("1".equals(list.get(itemIndex).getClientStyle())) {
                //调用adapter更新界面
                updateData(itemIndex, home_item1_title);
            } else if ("2".equals(list.get(itemIndex).getClientStyle())) {
                updateData(itemIndex, home_item2_title);
            } else if ("3".equals(list.get(itemIndex).getClientStyle())) {
                updateData(itemIndex, home_item3_title);
            }
        }
    }

    /**
     * 加载预览图并设置标题、浏览量和时长
     */
    private void getData(int position, ImageView mImag, TextView mTitleView, TextView mBrowseView, TextView mTimes, Context context) {
        //设置视频预览图
        Glide.with(context)
                .load(Colans.imgPath + list.get(position).getCoverImgOne())
                .placeholder(R.drawable.hotel_banner)
                .dontAnimate()
                .error(R.drawable.hotel_banner)
                .into(mImag);
        //设置视频标题
        mTitleView.setText(list.get(position).getTitle());
        //设置颜色变化
        mTitleView.setTextColor(list.get(position).isHasClick() ? (Color.parseColor("#88000000")) : Color.parseColor("#000000"));
        //设置浏览量
        mBrowseView.setText(list.get(position).getClickNum());
        //将此条目存起来，供其他地方获取
        MyApplication.getInstance().setSearchId(list.get(position).getId());
        //视频播放时长
        if (TextUtils.isEmpty(list.get(position).getFileTime())) {
            // getData is the shared binder that prepareData calls for styles 1 to 3. It loads
            // cover one with hotel_banner as both placeholder and error image and sets the title.
            // The title is dimmed to translucent black when hasClick is set, clickNum is written
            // as-is, and the item id is stored in MyApplication, so the stored id is that of the
            // last row bound. An empty or null fileTime shows "00:00" instead of a blank duration.
            mTimes.setText("00:00");
        } else {
            mTimes.setText(list.get(position).getFileTime());
        }
    }

    /**
     * 局部刷新标题
     *
     * @param position   要更新的条目位置
     * @param mTitleView 要更新的标题控件
     */
    private void updateData(int position, TextView mTitleView) {
        // Sets the title text and its read color the same way getData does, but leaves the cover
        // and counters alone, so updateView can repaint after a click cheaply. The color comes
        // from the bean's hasClick, so that flag must already be set when updateView is called;
        // the id is stored in MyApplication as in getData.
        mTitleView.setText(list.get(position).getTitle());
        //更新已浏览的标题颜色
        mTitleView.setTextColor(list.get(position).isHasClick() ? (Color.parseColor("#88000000")) : Color.parseColor("#000000"));

        MyApplication.getInstance().setSearchId(list.get(position).getId());
    }


    /**
     * 新的ViewHolder
     *
     */
    private class ViewHolder extends BaseViewHolder<T> {
        //第一种样式
        @ViewInject(R.id.home_item1_layout1)
        private LinearLayout home_item1_layout1;//整个列表
        /**
         * This field and iv_audio_stop are injected from the same id, as are several pairs below,
         * so both names get the same view and changing one changes the other.
         */
        @ViewInject(R.id.iv_audio_stop)
        private ImageView iv_audio_big_stop;//开始按钮图片
        @ViewInject(R.id.tv_audio_times)
        private TextView tv_audio_times_big;
        @ViewInject(R.id.ll_audio_layput_one)
        private LinearLayout ll_audio_home_one;//音频整个布局
        @ViewInject(R.id.ll_pinglun_tuig)
        private LinearLayout ll_pinglun_tuig_big;//时间评论整个布局
        @ViewInject(R.id.iv_download)
        private ImageView iv_download_onebig;//下载标记
        @ViewInject(R.id.ll_download)
        private LinearLayout ll_download_onebig;//下载整个布局
        @ViewInject(R.id.audio_small_one_pinglun)
        private TextView audio_big_small_one_pinglun;//评论
        @ViewInject(R.id.tv_audio_vitor_shuming)
        private TextView tv_audio_big_vitor_shuming;//主播
        @ViewInject(R.id.tv_audio_time)
        private TextView tv_audio_big_time;//头条时间
        @ViewInject(R.id.tv_audio_big_browse)
        private TextView tv_audio_big_browse;//播放量

        /**
         * Cover view filled by getData for style 1 rows; the ad block loads the same cover into it
         * again.
         */
        @ViewInject(R.id.home_item1_img)
        private ImageView home_item1_img;/*视频预览图*/
        @ViewInject(R.id.home_item1_title)
        private TextView home_item1_title; /*视频标题*/
        @ViewInject(R.id.home_item1_browse)
        private TextView home_item1_browse;          /*浏览量*/
        @ViewInject(R.id.home_item1_mark_importnews)
        private TextView home_item1_mark_importnews; /*标记为重要新闻*/
        @ViewInject(R.id.home_item1_mark_type)
        private TextView home_item1_mark_type;//标记为（连载、专辑）
        @ViewInject(R.id.home_item1_spread)
        private TextView home_item1_spread;//标记为（推广）
        @ViewInject(R.id.tv_audio_small_one_browse)
        private TextView tv_audio_small_one_browse;//这今日头条沾边的播放量
        @ViewInject(R.id.tv_audio_vitor_shuming)
        private TextView tv_audio_vitor_shuming;//这今日头条沾边的主播
        @ViewInject(R.id.audio_small_one_pinglun)
        private TextView audio_small_one_pinglun;//这今日头条沾边的评论
        @ViewInject(R.id.tv_audio_time)
        private TextView tv_audio_time;//这今日头条沾边的时间
        @ViewInject(R.id.tv_audio_times)
        private TextView tv_audio_times;//时长
        @ViewInject(R.id.iv_audio_stop)
        private ImageView iv_audio_stop;//开始按钮图片
        @ViewInject(R.id.ll_audio_layput_one)
        private LinearLayout ll_audio_layput_one;//音频整个布局
        @ViewInject(R.id.ll_download)
        private LinearLayout ll_download;//下载整个布局
        @ViewInject(R.id.iv_download)
        private ImageView iv_download;//下载标记
        @ViewInject(R.id.ll_pinglun_tuig)
        private LinearLayout ll_pinglun_tuig;//时间评论整个布局
        //推广
        @ViewInject(R.id.home_item2_layout2)
        private LinearLayout home_item2_layout2;
        /**
         * Image for the client style "4" ad row, filled through ImageLoader with MyConfig.fangxing
         * options rather than Glide.
         */
        @ViewInject(R.id.iv_chun)
        private ImageView iv_chun;
        /**
         * Container for that ad row; the style 1 type "3" branch hides it and only the style 4 ad
         * branch shows it.
         */
        @ViewInject(R.id.ll_chun)
        private LinearLayout ll_chun;

        //第二种样式
        @ViewInject(R.id.home_item2_title)
        private TextView home_item2_title;  /*视频标题*/
        @ViewInject(R.id.home_item2_img)
        private ImageView home_item2_img;  /*视频预览图*/
        @ViewInject(R.id.home_item2_mark_type)
        private TextView home_item2_mark_type;//标记为（连载、专辑）
        @ViewInject(R.id.home_item2_mark_albums)
        private TextView home_item2_mark_albums; /*标记为专辑*/
        @ViewInject(R.id.home_item2_browse)
        private TextView home_item2_browse; /*浏览量*/
        @ViewInject(R.id.home_item2_spread)
        private TextView home_item2_spread;//标记为（推广）
        //第三种样式
        @ViewInject(R.id.home_item3_title)
        private TextView home_item3_title;  /*视频标题*/
        @ViewInject(R.id.home_item3_img1)
        private ImageView home_item3_img1;  /*视频预览图*/
        @ViewInject(R.id.home_item3_img2)
        private ImageView home_item3_img2;  /*视频预览图*/
        @ViewInject(R.id.home_item3_img3)
        private ImageView home_item3_img3;  /*视频预览图*/

        @ViewInject(R.id.home_item3_picture)
        private TextView home_item3_picture;       /*标记为重要新闻*/
        @ViewInject(R.id.home_item3_albums)
        private TextView home_item3_albums;            /*标记为专辑*/
        @ViewInject(R.id.home_item3_spread)
        private TextView home_item3_spread; /*标记为（推广）*/
        @ViewInject(R.id.home_item3_layout3)
        private LinearLayout home_item3_layout3;

        @ViewInject(R.id.home_item3_browse)
        private TextView home_item3_browse; /*浏览量*/

        /**
         * These style 3 fields share ids with the style 1 and 2 fields above, so they reach the
         * same views in whichever layout was inflated.
         */
        @ViewInject(R.id.audio_small_one_pinglun)
        private TextView audio_three_small_one_pinglun;//连载今日头条沾边的评论
        @ViewInject(R.id.tv_audio_vitor_shuming)
        private TextView tv_audio_three_vitor_shuming;//连载今日头条沾边的主播名字
        @ViewInject(R.id.tv_audio_time)
        private TextView tv_audio_three_time;//连载今日头条沾边的时间
        /**
         * Style 3 has two duration views: tv_audio_times_three gets fileTime through getData,
         * while tv_audio_times_three_video is filled directly near the end of the style 3 branch
         * with the same fallback.
         */
        @ViewInject(R.id.tv_audio_times_three)
        private TextView tv_audio_times_three;//时长
        @ViewInject(R.id.tv_audio_times_three_video)
        private TextView tv_audio_times_three_video;//视频时长
        @ViewInject(R.id.ll_audio)
        private LinearLayout ll_audio;//音频整个布局
        @ViewInject(R.id.ll_download)
        private LinearLayout ll_download_threeone;//下载整个布局
        @ViewInject(R.id.iv_download)
        private ImageView iv_download_threeone;//下载标记
        @ViewInject(R.id.ll_pinglun_tuig)
        private LinearLayout ll_pinglun_tuig_three;//时间评论整个布局

        @ViewInject(R.id.tv_audio_three_browse)
        private TextView tv_audio_three_browse;//连载今日头条沾边的播放量

        @ViewInject(R.id.ll_biaoqian)
        private LinearLayout ll_biaoqian_three;//标签
        /**
         * Both label fields are injected from ll_biaoqian, so the style 2 code showing
         * ll_biaoqian_big and the style 3 code showing ll_biaoqian_three act on the same view id.
         */
        @ViewInject(R.id.ll_biaoqian)
        private LinearLayout ll_biaoqian_big;//标签
        /**
         * Video block of the three-image row; types "4" and "5" toggle it against ll_audio.
         */
        @ViewInject(R.id.ll_video)
        private LinearLayout ll_video;//视频布局

        public ViewHolder(Context context, int layoutID) {
            super(context, layoutID);
        }

        /**
         * Fills the holder for the item at the current position in stages. A client style block
         * for "1", "2" or "3" picks markers by type and counters by homeSwitch flags and loads
         * covers. An ad block then runs when isAd is true and overrides the markers. Style "4"
         * matches none of the first blocks, so only the ad block can fill such a row. Each branch
         * sets VISIBLE or GONE on the views it owns; a view no branch touches for this item keeps
         * whatever state it had before this call.
         */
        @Override
        protected void prepareData() {
            // Style 1 first sorts by type: "1" plain, "2" marked 连载, "3" marked 专辑, "4" with the
            // video_stop button, "5" with the audio button and download row; any other type sets
            // no markers here. For types 1 to 3 the label shows getLabel whenever it is non-empty,
            // while types 4 and 5 show it only when homeSwitch also contains "1".
            if ("1".equals(list.get(position).getClientStyle())) {
                //小图1图的判断是否是连载样式2 专辑样式3
                if ("1".equals(list.get(position).getType())) {
                    // The plain type hides the play button, series marker and audio block, so none
                    // of them show from an earlier state.
                    iv_audio_stop.setVisibility(View.GONE);
                    home_item1_mark_type.setVisibility(View.GONE);
                    home_item1_spread.setVisibility(View.GONE);
                    ll_audio_layput_one.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {//重要新闻
                        home_item1_mark_importnews.setVisibility(View.GONE);
                        home_item1_spread.setVisibility(View.GONE);
                    } else {
                        home_item1_mark_importnews.setText(list.get(position).getLabel());
                        home_item1_mark_importnews.setVisibility(View.VISIBLE);
                    }
                    //连载样式
                } else if ("2".equals(list.get(position).getType())) {
                    iv_audio_stop.setVisibility(View.GONE);
                    home_item1_spread.setVisibility(View.GONE);
                    home_item1_mark_type.setVisibility(View.VISIBLE);
                    home_item1_mark_type.setText("连载");
                    home_item1_mark_type.setTextColor(Color.WHITE);
                    ll_audio_layput_one.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {//重要新闻
                        home_item1_mark_importnews.setVisibility(View.GONE);
                        home_item1_spread.setVisibility(View.GONE);
                    } else {
                        home_item1_mark_importnews.setText(list.get(position).getLabel());
                        home_item1_mark_importnews.setVisibility(View.VISIBLE);
                    }
                    //专辑样式
                } else if ("3".equals(list.get(position).getType())) {
                    // Type "3" also hides ll_chun, the container the style 4 ad branch shows.
                    ll_chun.setVisibility(View.GONE);
                    iv_audio_stop.setVisibility(View.GONE);
                    home_item1_spread.setVisibility(View.GONE);
                    home_item1_mark_type.setVisibility(View.VISIBLE);
                    home_item1_mark_type.setText("专辑");
                    home_item1_mark_type.setTextColor(Color.WHITE);
                    ll_audio_layput_one.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {//重要新闻
                        home_item1_mark_importnews.setVisibility(View.GONE);
                        home_item1_spread.setVisibility(View.GONE);
                    } else {
                        home_item1_mark_importnews.setText(list.get(position).getLabel());
                        home_item1_mark_importnews.setVisibility(View.VISIBLE);
                    }
                    //视频样式
                } else if ("4".equals(list.get(position).getType())) {
                    // The duration shown here does not last: after the counters, the style 1 block
                    // hides tv_audio_times for every type.
                    tv_audio_times.setVisibility(View.VISIBLE);
                    iv_audio_stop.setVisibility(View.VISIBLE);
                    iv_audio_stop.setBackgroundResource(R.drawable.video_stop);
                    home_item1_title.setText(list.get(position).getTitle());
                    home_item1_mark_type.setVisibility(View.GONE);
                    home_item1_spread.setVisibility(View.GONE);
                    ll_audio_layput_one.setVisibility(View.VISIBLE);
                    ll_download.setVisibility(View.GONE);
                    ll_pinglun_tuig.setVisibility(View.GONE);
                    // homeSwitch is a string of digit flags read with contains: "1" enables the
                    // label, "2" the author, "3" the play count, "4" the comment count, "5" the
                    // release time. Example: "135" with a non-empty label shows the label, play
                    // count and time but hides author and comments. A null homeSwitch throws
                    // NullPointerException on this call.
                    if (list.get(position).getHomeSwitch().contains("1")) {
                        home_item1_mark_importnews.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(list.get(position).getLabel())) {
                            home_item1_mark_importnews.setVisibility(View.GONE);
                            home_item1_spread.setVisibility(View.GONE);
                        } else {
                            home_item1_mark_importnews.setText(list.get(position).getLabel());
                            home_item1_mark_importnews.setVisibility(View.VISIBLE);
                        }
                    } else {
                        home_item1_mark_importnews.setVisibility(View.GONE);
                    }
                    //音频样式
                } else if ("5".equals(list.get(position).getType())) {
                    // For audio, DatasUtils sets the download icon from the item's stu value;
                    // iv_download_onebig shares its id with iv_download, which the click listener
                    // later updates.
                    DatasUtils.getInstance(context).getDownImageState(iv_download_onebig, list.get(position).getStu());
                    iv_audio_stop.setVisibility(View.VISIBLE);
                    tv_audio_times.setVisibility(View.VISIBLE);
                    iv_audio_stop.setBackgroundResource(R.drawable.audio_small_img);
                    home_item1_title.setText(list.get(position).getTitle());
                    home_item1_mark_type.setVisibility(View.GONE);
                    home_item1_spread.setVisibility(View.GONE);
                    ll_audio_layput_one.setVisibility(View.VISIBLE);
                    ll_pinglun_tuig.setVisibility(View.GONE);
                    ll_download.setVisibility(View.VISIBLE);
                    //下载按钮的监听
                    ll_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new listener is set on each bind and replaces the previous one; it
                            // reads position when clicked. It starts the download through
                            // DatasUtils with the whole list and the flag "2", then updates the
                            // icon for the item's id.
                            DatasUtils.getInstance(context).getDownload(position, context, list, "2");
                            //设置背景颜色的状态变化
                            DatasUtils.getInstance(context).setImageState(list.get(position).getId(), iv_download);
                        }
                    });
                    if (list.get(position).getHomeSwitch().contains("1")) {
                        home_item1_mark_importnews.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(list.get(position).getLabel())) {
                            home_item1_mark_importnews.setVisibility(View.GONE);
                            home_item1_spread.setVisibility(View.GONE);
                        } else {
                            home_item1_mark_importnews.setText(list.get(position).getLabel());
                            home_item1_mark_importnews.setVisibility(View.VISIBLE);
                        }
                    } else {
                        home_item1_mark_importnews.setVisibility(View.GONE);
                    }
                }
                //判断小图1图的 主播样式
                if (list.get(position).getHomeSwitch().contains("2")) {
                    // The author name is written only when non-empty; otherwise the view is shown
                    // with whatever text it held before.
                    tv_audio_vitor_shuming.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(list.get(position).getAuthorName())) {
                        tv_audio_vitor_shuming.setText(list.get(position).getAuthorName());
                    }
                } else {
                    tv_audio_vitor_shuming.setVisibility(View.GONE);
                }
                //判断小图1图的 今日头条样式
                if (list.get(position).getHomeSwitch().contains("3")) {
                    // Play count text is clickNum followed by 播放, with 0播放 for an empty value;
                    // e.g. "120" shows 120播放. The comment count below follows the same pattern
                    // with 评论.
                    tv_audio_small_one_browse.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(list.get(position).getClickNum())) {
                        tv_audio_small_one_browse.setText(list.get(position).getClickNum() + "播放");
                    } else {
                        tv_audio_small_one_browse.setText("0播放");
                    }
                } else {
                    tv_audio_small_one_browse.setVisibility(View.GONE);
                }
                //判断小图1图的 评论样式
                if (list.get(position).getHomeSwitch().contains("4")) {
                    audio_small_one_pinglun.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(list.get(position).getCommentCount())) {
                        audio_small_one_pinglun.setText(list.get(position).getCommentCount() + "评论");
                    } else {
                        audio_small_one_pinglun.setText("0评论");
                    }
                } else {
                    audio_small_one_pinglun.setVisibility(View.GONE);
                }
                //判断小图1图的 头条时间样式
                if (list.get(position).getHomeSwitch().contains("5")) {
                    tv_audio_time.setVisibility(View.VISIBLE);
                    // The release time must be a decimal string of the value TimeUtil.getSpaceTime
                    // expects; Long.valueOf throws NumberFormatException for null or non-numeric
                    // text, which aborts the bind.
                    tv_audio_time.setText(TimeUtil.getSpaceTime(Long.valueOf(list.get(position).getClientReleaseTime())));
                } else {
                    tv_audio_time.setVisibility(View.GONE);
                }
                // This hides the duration for every style 1 row after the type branch ran; getData
                // still writes the fileTime text into it.
                tv_audio_times.setVisibility(View.GONE);
                //加载图片
                HomeLvAdapter.this.getData(position, home_item1_img, home_item1_title, home_item1_browse, tv_audio_times, context);
            } else if ("2".equals(list.get(position).getClientStyle())) {
                //大图1图的判断是否是连载样式2 专辑样式3
                if ("1".equals(list.get(position).getType())) {
                    // Style 2 repeats the style 1 pattern with the big-row views: types 1 to 3
                    // hide the play button and duration, types 4 and 5 show them with the video or
                    // audio icon.
                    home_item2_mark_type.setVisibility(View.GONE);
                    home_item2_spread.setVisibility(View.GONE);
                    iv_audio_big_stop.setVisibility(View.GONE);
                    tv_audio_times_big.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        home_item2_mark_albums.setVisibility(View.GONE);
                        home_item2_spread.setVisibility(View.GONE);
                    } else {
                        home_item2_mark_albums.setText(list.get(position).getLabel());
                        home_item2_mark_albums.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(list.get(position).getType())) {//连载样式
                    home_item2_spread.setVisibility(View.GONE);
                    home_item2_mark_type.setVisibility(View.VISIBLE);
                    home_item2_mark_type.setText("连载");
                    home_item2_mark_type.setTextColor(Color.WHITE);
                    iv_audio_big_stop.setVisibility(View.GONE);
                    tv_audio_times_big.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        home_item2_mark_albums.setVisibility(View.GONE);
                        home_item2_spread.setVisibility(View.GONE);
                    } else {
                        home_item2_mark_albums.setText(list.get(position).getLabel());
                        home_item2_mark_albums.setVisibility(View.VISIBLE);
                    }
                    //专辑样式
                } else if ("3".equals(list.get(position).getType())) {
                    home_item2_spread.setVisibility(View.GONE);
                    home_item2_mark_type.setVisibility(View.VISIBLE);
                    home_item2_mark_type.setText("专辑");
                    home_item2_mark_type.setTextColor(Color.WHITE);
                    tv_audio_times_big.setVisibility(View.GONE);
                    iv_audio_big_stop.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        home_item2_mark_albums.setVisibility(View.GONE);
                        home_item2_spread.setVisibility(View.GONE);
                    } else {
                        home_item2_mark_albums.setText(list.get(position).getLabel());
                        home_item2_mark_albums.setVisibility(View.VISIBLE);
                    }
                    //视频样式
                } else if ("4".equals(list.get(position).getType())) {
                    if (list.get(position).getHomeSwitch().contains("1")) {
                        home_item2_mark_albums.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(list.get(position).getLabel())) {
                            home_item2_mark_albums.setVisibility(View.GONE);
                            home_item2_spread.setVisibility(View.GONE);
                        } else {
                            home_item2_mark_albums.setText(list.get(position).getLabel());
                            home_item2_mark_albums.setVisibility(View.VISIBLE);
                        }
                    } else {
                        home_item2_mark_albums.setVisibility(View.GONE);
                    }
                    tv_audio_times_big.setVisibility(View.VISIBLE);
                    iv_audio_big_stop.setVisibility(View.VISIBLE);
                    iv_audio_big_stop.setBackgroundResource(R.drawable.video_stop);
                    home_item2_title.setText(list.get(position).getTitle());
                    home_item2_mark_type.setVisibility(View.GONE);
                    home_item2_spread.setVisibility(View.GONE);
                    // ll_biaoqian_big shares its id with ll_biaoqian_three, so this shows the
                    // label container in this row's layout.
                    ll_biaoqian_big.setVisibility(View.VISIBLE);
                    ll_download_onebig.setVisibility(View.GONE);
                    ll_pinglun_tuig_big.setVisibility(View.GONE);
                    //音频样式
                } else if ("5".equals(list.get(position).getType())) {
                    // Same download wiring as style 1, on big-row fields that share ids with
                    // iv_download and ll_download.
                    DatasUtils.getInstance(context).getDownImageState(iv_download_onebig, list.get(position).getStu());
                    iv_audio_big_stop.setVisibility(View.VISIBLE);
                    tv_audio_times_big.setVisibility(View.VISIBLE);
                    iv_audio_big_stop.setBackgroundResource(R.drawable.audio_small_img);
                    home_item2_title.setText(list.get(position).getTitle());
                    home_item2_mark_type.setVisibility(View.GONE);
                    home_item2_spread.setVisibility(View.GONE);
                    ll_biaoqian_big.setVisibility(View.VISIBLE);
                    ll_pinglun_tuig_big.setVisibility(View.GONE);
                    ll_download_onebig.setVisibility(View.VISIBLE);
                    //下载按钮的监听
                    ll_download_onebig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatasUtils.getInstance(context).getDownload(position, context, list, "2");
                            //设置背景颜色的状态变化
                            DatasUtils.getInstance(context).setImageState(list.get(position).getId(), iv_download_onebig);
                        }
                    });
                    if (list.get(position).getHomeSwitch().contains("1")) {
                        home_item2_mark_albums.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(list.get(position).getLabel())) {
                            home_item2_mark_albums.setVisibility(View.GONE);
                            home_item2_spread.setVisibility(View.GONE);
                        } else {
                            home_item2_mark_albums.setText(list.get(position).getLabel());
                            home_item2_mark_albums.setVisibility(View.VISIBLE);
                        }
                    } else {
                        home_item2_mark_albums.setVisibility(View.GONE);
                    }
                }
                //判断大图1图的 主播样式
                if (list.get(position).getHomeSwitch().contains("2")) {
                    // The counter checks after the type branch run for every style 2 type, as they
                    // do for style 1, so homeSwitch must be non-null for all rows of these two
                    // styles.
                    tv_audio_big_vitor_shuming.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(list.get(position).getAuthorName())) {
                        tv_audio_big_vitor_shuming.setText(list.get(position).getAuthorName());
                    }
                } else {
                    tv_audio_big_vitor_shuming.setVisibility(View.GONE);
                }
                //判断大图1图的 今日头条样式
                if (list.get(position).getHomeSwitch().contains("3")) {
                    tv_audio_big_browse.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(list.get(position).getClickNum())) {
                        tv_audio_big_browse.setText(list.get(position).getClickNum() + "播放");
                    } else {
                        tv_audio_big_browse.setText("0播放");
                    }
                } else {
                    tv_audio_big_browse.setVisibility(View.GONE);
                }
                //判断大图1图的 评论样式
                if (list.get(position).getHomeSwitch().contains("4")) {
                    audio_big_small_one_pinglun.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(list.get(position).getCommentCount())) {
                        audio_big_small_one_pinglun.setText(list.get(position).getCommentCount() + "评论");
                    } else {
                        audio_big_small_one_pinglun.setText("0评论");
                    }
                } else {
                    audio_big_small_one_pinglun.setVisibility(View.GONE);
                }
                //判断大图1图的 头条时间样式
                if (list.get(position).getHomeSwitch().contains("5")) {
                    tv_audio_big_time.setVisibility(View.VISIBLE);
                    tv_audio_big_time.setText(TimeUtil.getSpaceTime(Long.valueOf(list.get(position).getClientReleaseTime())));
                } else {
                    tv_audio_big_time.setVisibility(View.GONE);
                }
                //加载图片
                HomeLvAdapter.this.getData(position, home_item2_img, home_item2_title, home_item2_browse, tv_audio_times_big, context);
            } else if ("3".equals(list.get(position).getClientStyle())) {
                //判断是否是连载样式2 专辑样式3

                if ("1".equals(list.get(position).getType())) {
                    // Style 3 sets only markers for types 1 to 3; author, counter and time flags
                    // are applied inside types 4 and 5 alone, so for other types those views keep
                    // their prior state.
                    home_item3_albums.setVisibility(View.GONE);
                    home_item3_spread.setVisibility(View.GONE);
                    tv_audio_times_three.setVisibility(View.GONE);
                    ll_audio.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        home_item3_picture.setVisibility(View.GONE);
                        home_item3_spread.setVisibility(View.GONE);
                    } else {
                        home_item3_picture.setText(list.get(position).getLabel());
                        home_item3_picture.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(list.get(position).getType())) {//连载样式
                    home_item3_spread.setVisibility(View.GONE);
                    home_item3_albums.setVisibility(View.VISIBLE);
                    home_item3_albums.setText("连载");
                    home_item3_albums.setTextColor(Color.WHITE);
                    ll_audio.setVisibility(View.GONE);
                    tv_audio_times_three.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        home_item3_picture.setVisibility(View.GONE);
                        home_item3_spread.setVisibility(View.GONE);
                    } else {
                        home_item3_picture.setText(list.get(position).getLabel());
                        home_item3_picture.setVisibility(View.VISIBLE);
                    }
                    //专辑样式
                } else if ("3".equals(list.get(position).getType())) {
                    home_item3_spread.setVisibility(View.GONE);
                    home_item3_albums.setVisibility(View.VISIBLE);
                    home_item3_albums.setText("专辑");
                    ll_audio.setVisibility(View.GONE);
                    home_item3_albums.setTextColor(Color.WHITE);
                    tv_audio_times_three.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        home_item3_picture.setVisibility(View.GONE);
                        home_item3_spread.setVisibility(View.GONE);
                    } else {
                        home_item3_picture.setText(list.get(position).getLabel());
                        home_item3_picture.setVisibility(View.VISIBLE);
                    }
                } else if ("4".equals(list.get(position).getType())) {//视频
                    // Video turns ll_video on and ll_audio off and audio does the reverse; types 1
                    // to 3 hide ll_audio but leave ll_video as it was.
                    ll_video.setVisibility(View.VISIBLE);
                    ll_audio.setVisibility(View.GONE);
                    tv_audio_times_three.setVisibility(View.VISIBLE);
                    home_item3_title.setText(list.get(position).getTitle());
                    home_item3_albums.setVisibility(View.GONE);
                    home_item3_spread.setVisibility(View.GONE);
                    ll_biaoqian_three.setVisibility(View.VISIBLE);
                    ll_download_threeone.setVisibility(View.GONE);
                    ll_pinglun_tuig_three.setVisibility(View.GONE);
                    //判断是否有重要新闻
                    if (list.get(position).getHomeSwitch().contains("1")) {
                        // With flag "1" and an empty label the picture marker ends GONE; the
                        // VISIBLE set just before has no lasting effect within this call.
                        if (TextUtils.isEmpty(list.get(position).getLabel())) {
                            home_item3_picture.setVisibility(View.VISIBLE);
                            home_item3_picture.setVisibility(View.GONE);
                            home_item3_spread.setVisibility(View.GONE);
                        } else {
                            home_item3_picture.setText(list.get(position).getLabel());
                            home_item3_picture.setVisibility(View.VISIBLE);
                        }
                    } else {
                        home_item3_picture.setVisibility(View.GONE);
                    }
                    //判断是否主播
                    if (list.get(position).getHomeSwitch().contains("2")) {
                        tv_audio_three_vitor_shuming.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(list.get(position).getAuthorName())) {
                            tv_audio_three_vitor_shuming.setText(list.get(position).getAuthorName());
                        }
                    } else {
                        tv_audio_three_vitor_shuming.setVisibility(View.GONE);
                    }
                    //判断三图的 今日头条样式
                    if (list.get(position).getHomeSwitch().contains("3")) {
                        tv_audio_three_browse.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(list.get(position).getClickNum())) {
                            tv_audio_three_browse.setText(list.get(position).getClickNum() + "播放");
                        } else {
                            tv_audio_three_browse.setText("0播放");
                        }
                    } else {
                        tv_audio_three_browse.setVisibility(View.GONE);
                    }
                    //判断三图的 评论样式
                    if (list.get(position).getHomeSwitch().contains("4")) {
                        audio_three_small_one_pinglun.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(list.get(position).getCommentCount())) {
                            audio_three_small_one_pinglun.setText(list.get(position).getCommentCount() + "评论");
                        } else {
                            audio_three_small_one_pinglun.setText("0评论");
                        }
                    } else {
                        audio_three_small_one_pinglun.setVisibility(View.GONE);
                    }
                    //判断三图的 头条时间样式
                    if (list.get(position).getHomeSwitch().contains("5")) {
                        tv_audio_three_time.setVisibility(View.VISIBLE);
                        tv_audio_three_time.setText(TimeUtil.getSpaceTime(Long.valueOf(list.get(position).getClientReleaseTime())));
                    } else {
                        tv_audio_three_time.setVisibility(View.GONE);
                    }
                    //音频
                } else if ("5".equals(list.get(position).getType())) {
                    // The download icon state goes to iv_download_onebig, which shares the
                    // iv_download id with iv_download_threeone used by the click listener below.
                    DatasUtils.getInstance(context).getDownImageState(iv_download_onebig, list.get(position).getStu());
                    ll_video.setVisibility(View.GONE);
                    ll_audio.setVisibility(View.VISIBLE);
                    tv_audio_times_three.setVisibility(View.VISIBLE);
                    home_item3_title.setText(list.get(position).getTitle());
                    home_item3_albums.setVisibility(View.GONE);
                    home_item3_spread.setVisibility(View.GONE);
                    ll_biaoqian_three.setVisibility(View.VISIBLE);
                    ll_pinglun_tuig_three.setVisibility(View.GONE);
                    ll_download_threeone.setVisibility(View.VISIBLE);
                    //下载按钮的监听
                    ll_download_threeone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same per-bind listener as in styles 1 and 2, updating
                            // iv_download_threeone after starting the download.
                            DatasUtils.getInstance(context).getDownload(position, context, list, "2");
                            //设置背景颜色的状态变化
                            DatasUtils.getInstance(context).setImageState(list.get(position).getId(), iv_download_threeone);
                        }
                    });
                    if (list.get(position).getHomeSwitch().contains("1")) {
                        if (TextUtils.isEmpty(list.get(position).getLabel())) {
                            home_item3_picture.setVisibility(View.VISIBLE);
                            home_item3_picture.setVisibility(View.GONE);
                            home_item3_spread.setVisibility(View.GONE);
                        } else {
                            home_item3_picture.setText(list.get(position).getLabel());
                            home_item3_picture.setVisibility(View.VISIBLE);
                        }
                    } else {
                        home_item3_picture.setVisibility(View.GONE);
                    }
                }
                //设置视频时长
                if (TextUtils.isEmpty(list.get(position).getFileTime())) {
                    // Runs for every style 3 type; an empty or null fileTime shows 00:00, the same
                    // fallback getData applies to tv_audio_times_three.
                    tv_audio_times_three_video.setText("00:00");
                } else {
                    tv_audio_times_three_video.setText(list.get(position).getFileTime());
                }
                //加载图片
                HomeLvAdapter.this.getData(position, home_item3_img1, home_item3_title, home_item3_browse, tv_audio_times_three, context);
                // This runs before the ad block, so an ad row still ends with the count hidden
                // while a non-ad style 3 row gets it back on every bind.
                home_item3_browse.setVisibility(View.VISIBLE); // a recycled three-image ad row hid it
                // Covers two and three load with the same placeholder and error drawable as cover
                // one; dontAnimate shows the loaded image without Glide's fade-in.
                Glide.with(context)
                        .load(Colans.imgPath + list.get(position).getCoverImgTwo())
                        .placeholder(R.drawable.hotel_banner)
                        .dontAnimate()
                        .error(R.drawable.hotel_banner)
                        .into(home_item3_img2);
                Glide.with(context)
                        .load(Colans.imgPath + list.get(position).getCoverImgThree())
                        .placeholder(R.drawable.hotel_banner)
                        .dontAnimate()
                        .error(R.drawable.hotel_banner)
                        .into(home_item3_img3);
            }
            //判断是否推广样式
            if (list.get(position).isAd()) {
                //小图1图的推广
                if ("1".equals(list.get(position).getClientStyle())) {
                    //设置视频预览图，加载中或失败时显示默认图
                    Glide.with(context)
                            .load(Colans.imgPath + list.get(position).getCoverImgOne())
                            .placeholder(R.drawable.hotel_banner)
                            .dontAnimate()
                            .error(R.drawable.hotel_banner)
                            .into(home_item1_img);
                    //设置视频标题
                    home_item1_title.setText(list.get(position).getTitle());
                    // For ads the style 1 cover and title are set again, the 推广 marker is shown
                    // and the label and series markers are hidden; since this runs after the style
                    // block it overrides what the type branch chose.
                    home_item1_spread.setText("推广");
                    home_item1_spread.setVisibility(View.VISIBLE);
                    home_item1_mark_importnews.setVisibility(View.GONE);
                    home_item1_mark_type.setVisibility(View.GONE);

                    //大图1图的推广
                } else if ("2".equals(list.get(position).getClientStyle())) {
                    // The big ad row forces the whole home_item2_layout2 container visible, then
                    // applies the same override pattern.
                    home_item2_layout2.setVisibility(View.VISIBLE);
                    home_item2_title.setText(list.get(position).getTitle());
                    home_item2_spread.setVisibility(View.VISIBLE);
                    home_item2_spread.setText("推广");
                    //加载中或失败时显示默认图
                    Glide.with(context)
                            .load(Colans.imgPath + list.get(position).getCoverImgOne())
                            .placeholder(R.drawable.hotel_banner)
                            .dontAnimate()
                            .error(R.drawable.hotel_banner)
                            .into(home_item2_img);
                    home_item2_mark_albums.setVisibility(View.GONE);//专辑gone
                    home_item2_mark_type.setVisibility(View.GONE);//连载gone

                } else if ("3".equals(list.get(position).getClientStyle())) {
                    //3图的推广
                    home_item3_layout3.setVisibility(View.VISIBLE);
                    home_item3_title.setText(list.get(position).getTitle());
                    home_item3_spread.setVisibility(View.VISIBLE);
                    home_item3_spread.setText("推广");
                    //加载中或失败时显示默认图
                    Glide.with(context)
                            .load(Colans.imgPath + list.get(position).getCoverImgOne())
                            .placeholder(R.drawable.hotel_banner)
                            .dontAnimate()
                            .error(R.drawable.hotel_banner)
                            .into(home_item3_img1);
                    Glide.with(context)
                            .load(Colans.imgPath + list.get(position).getCoverImgTwo())
                            .placeholder(R.drawable.hotel_banner)
                            .dontAnimate()
                            .error(R.drawable.hotel_banner)
                            .into(home_item3_img2);
                    Glide.with(context)
                            .load(Colans.imgPath + list.get(position).getCoverImgThree())
                            .placeholder(R.drawable.hotel_banner)
                            .dontAnimate()
                            .error(R.drawable.hotel_banner)
                            .into(home_item3_img3);
                    // Ads drop the label, view count and album marker, leaving home_item3_spread
                    // as the only marker.
                    home_item3_picture.setVisibility(View.GONE); //重要新闻gone
                    home_item3_browse.setVisibility(View.GONE);   //浏览量gone
                    home_item3_albums.setVisibility(View.GONE);  //专辑的gone
                    //判断是否纯推广
                } else if ("4".equals(list.get(position).getClientStyle())) {
                    // A style "4" item reaches only this branch, so one that is not an ad gets no
                    // binding at all from prepareData.
                    ll_chun.setVisibility(View.VISIBLE);
                    // ImageLoader uses the same Colans.imgPath prefix as the Glide loads, so cover
                    // paths are stored relative to that prefix for every style.
                    ImageLoader.getInstance().displayImage(Colans.imgPath + list.get(position).getCoverImgOne(), iv_chun, MyConfig.fangxing);
                }
            }
        }
    }
}
