/*
 * Binds a list of feed items to one of several card layouts, chosen from each item's client style,
 * and changes icons, title highlighting and download buttons by a mode string ("2", "3" or "4")
 * fixed at construction. Before a new list is shown, setList marks items already opened by
 * matching their ids against comma-separated id lists in shared preferences, so getData can dim
 * those titles. For each row, getViewId picks the layout, loadView builds a ViewHolder for it, and
 * prepareData fills the row, then lays ad styling over it, then sets the download button's click
 * handler. The search text in userInput is highlighted in titles by getText. updateView lets a
 * caller refresh the title of one visible row after its item changes.
 */
package com.elsanix.jingbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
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
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.utils.Colans;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.utils.DatasUtils;
import com.elsanix.jingbang.utils.TimeUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Rows are typed by HomeResultListBean so the binder can read style, switches, counts and ad
 * flags; list, position and context used below are not declared here and come from the base
 * adapter and holder classes.
 */
public class AudioLvAdapter<T extends HomeResultListBean> extends BaseListAdapter<T> {


    /**
     * Ids of ad items that have been bound at least once, added in prepareData; as a set it holds
     * each id only once however often the row is redrawn.
     */
    private HashSet<String> loadedAdSet = new HashSet<String>();
    /**
     * Mode string given to the constructor; prepareData reacts only to "2", "3" and "4", and any
     * other value leaves icons, title highlighting and download visibility as the style binding
     * set them.
     */
    private String type;
    private int donwloadId;
    /**
     * Search text to highlight in titles; null or empty turns highlighting off, because getText
     * then does nothing and the plain title written by getData stays.
     */
    private String userInput;

    /**
     * The mode is fixed for the adapter's life; no setter here changes it.
     */
    public AudioLvAdapter(String type) {
        super();
        this.type = type;
    }

    public int getDonwloadId() {
        return donwloadId;
    }

    public void setDonwloadId(int donwloadId) {
        this.donwloadId = donwloadId;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    /**
     * Builds the holder with the same layout id that getViewId reports, so the inflated view and
     * the ViewInject fields match the item's client style.
     */
    @Override
    protected BaseViewHolder<T> loadView(Context context, T t, int position) {
        return new AudioLvAdapter.ViewHolder(context, getViewId(t, position));
    }

    /**
     * Marks items the user has already opened before handing the list to the base adapter, so the
     * first bind already shows dimmed titles. Ads are looked up only in the ad id list and other
     * items only in the news id list. The flag is only ever set to true here, never cleared.
     */
    @Override
    public void setList(List<T> list) {
        // Each preference holds ids joined by commas; for example "a1,a7" becomes ["a1", "a7"], so
        // an ad whose id is "a7" gets hasClick set.
        List<String> clickAdIdList = Arrays.asList(MUtils.getMUtils().getShared("clickAdIdList").split(","));
        List<String> clickNewsIdLists = Arrays.asList(MUtils.getMUtils().getShared("clickNewsIdList").split(","));
        // The beans are changed in place, so the caller's item objects carry the flag as well.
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
        super.setList(list);
    }

    /**
     * Binds one row. Each group of fields repeats the same view ids under different names, one
     * group per card layout, so only the ids present in the inflated layout resolve to views, and
     * the branch for the item's style uses its own group.
     */
    private class ViewHolder extends BaseViewHolder<T> {

        public ViewHolder(Context cx, int id) {
            super(cx, id);
        }

        @ViewInject(R.id.tv_audio_times)
        private TextView tv_audio_times;
        @ViewInject(R.id.home_item2_layout2)
        private LinearLayout home_item2_layout2;
        @ViewInject(R.id.iv_audio_big_img)
        private ImageView iv_audio_big_img;
        @ViewInject(R.id.ll_audio_guanggao_bq)
        private LinearLayout ll_audio_big_guanggao_bq;
        @ViewInject(R.id.tv_audio_guanggao_bq)
        private TextView tv_audio_big_guanggao_bq;
        @ViewInject(R.id.tv_audio_big_title)
        private TextView tv_audio_big_title;
        @ViewInject(R.id.ll_lablel)
        private LinearLayout ll_lablel_big;
        @ViewInject(R.id.tv_audio_big_label)
        private TextView tv_audio_big_label;
        @ViewInject(R.id.tv_audio_vitor_shuming)
        private TextView tv_audio_big_vitor_shuming;
        @ViewInject(R.id.tv_audio_big_browse)
        private TextView tv_audio_big_browse;
        @ViewInject(R.id.audio_small_one_pinglun)
        private TextView audio_big_small_one_pinglun;
        @ViewInject(R.id.tv_audio_time)
        private TextView tv_audio_big_time;
        @ViewInject(R.id.ll_download)
        private LinearLayout ll_download_onebig;
        @ViewInject(R.id.iv_download)
        private ImageView iv_download_onebig;
        @ViewInject(R.id.ll_biaoqian)
        private LinearLayout ll_biaoqian_big;
        @ViewInject(R.id.tv_audio_big_biaoqian)
        private TextView tv_audio_big_biaoqian;
        @ViewInject(R.id.iv_audio_stop)
        private ImageView iv_audio_big_stop;
        @ViewInject(R.id.tv_audio_times)
        private TextView tv_audio_times_big;
        @ViewInject(R.id.iv_audio_small_one_img)
        private ImageView iv_audio_small_one_img;
        @ViewInject(R.id.ll_audio_guanggao_bq)
        private LinearLayout ll_audio_guanggao_bq;
        @ViewInject(R.id.tv_audio_guanggao_bq)
        private TextView tv_audio_guanggao_bq;
        @ViewInject(R.id.tv_audio_small_one_title)
        private TextView tv_audio_small_one_title;
        @ViewInject(R.id.ll_lablel)
        private LinearLayout ll_lablel;
        @ViewInject(R.id.tv_audio_small_one_label)
        private TextView tv_audio_small_one_label;
        @ViewInject(R.id.tv_audio_vitor_shuming)
        private TextView tv_audio_vitor_shuming;
        @ViewInject(R.id.tv_audio_small_one_browse)
        private TextView tv_audio_small_one_browse;
        @ViewInject(R.id.audio_small_one_pinglun)
        private TextView audio_small_one_pinglun;
        @ViewInject(R.id.tv_audio_time)
        private TextView tv_audio_time;
        @ViewInject(R.id.ll_download)
        private LinearLayout ll_download_onesmall;
        @ViewInject(R.id.iv_download)
        private ImageView iv_downloads_onesmall;
        @ViewInject(R.id.ll_biaoqian)
        private LinearLayout ll_biaoqian;
        @ViewInject(R.id.iv_audio_stop)
        private ImageView iv_audio_stop_small;
        @ViewInject(R.id.tv_audio_small_one_biaoqian)
        private TextView tv_audio_small_one_biaoqian;
        @ViewInject(R.id.home_item3_layout3)
        private LinearLayout home_item3_layout3;
        @ViewInject(R.id.iv_audio_three_img1)
        private ImageView iv_audio_three_img1;
        @ViewInject(R.id.ll_audio_guanggao_bq)
        private LinearLayout ll_audio_three_guanggao_bq;
        @ViewInject(R.id.tv_audio_guanggao_bq)
        private TextView tv_audio_three_guanggao_bq;
        @ViewInject(R.id.tv_audio_three_title)
        private TextView tv_audio_three_title;
        @ViewInject(R.id.ll_lablel)
        private LinearLayout ll_lablel_three;
        @ViewInject(R.id.tv_audio_three_label)
        private TextView tv_audio_three_label;
        @ViewInject(R.id.tv_audio_vitor_shuming)
        private TextView tv_audio_three_vitor_shuming;
        @ViewInject(R.id.tv_audio_three_browse)
        private TextView tv_audio_three_browse;
        @ViewInject(R.id.audio_small_one_pinglun)
        private TextView audio_three_small_one_pinglun;
        @ViewInject(R.id.tv_audio_time)
        private TextView tv_audio_three_time;
        @ViewInject(R.id.ll_download)
        private LinearLayout ll_download_threeone;
        @ViewInject(R.id.iv_download)
        private ImageView iv_download_threeone;
        @ViewInject(R.id.ll_biaoqian)
        private LinearLayout ll_biaoqian_three;
        @ViewInject(R.id.tv_audio_three_biaoqian)
        private TextView tv_audio_three_biaoqian;
        @ViewInject(R.id.tv_audio_times_three)
        private TextView tv_audio_times_three;
        @ViewInject(R.id.iv_audio_three_img2)
        private ImageView iv_audio_three_img2;
        @ViewInject(R.id.iv_audio_three_img3)
        private ImageView iv_audio_three_img3;
        @ViewInject(R.id.ll_video)
        private LinearLayout ll_video;
        @ViewInject(R.id.tv_audio_times_three_video)
        private TextView tv_audio_times_three_video;
        @ViewInject(R.id.ll_audio)
        private LinearLayout ll_audio;
        @ViewInject(R.id.iv_chun)
        private ImageView iv_chun;
        @ViewInject(R.id.ll_chun)
        private LinearLayout ll_chun;
        /**
         * Fills the row in three passes that must stay in this order: normal content for the
         * item's style, then ad overrides that hide and show pieces, then the download click
         * handler. Because the ad pass runs last, its visibility choices win over the style pass
         * for ad items.
         */
        @Override
        protected void prepareData() {
            // Style "1" uses the audio_small_one_imgs layout, as chosen in getViewId.
            if ("1".equals(list.get(position).getClientStyle())) {
                // Sets the download icon from the item's stu state; the click handler below
                // updates the same icon through setImageState.
                DatasUtils.getInstance(context).getDownImageState(iv_downloads_onesmall, list.get(position).getStu());
                // A row recycled from an ad comes with these blocks hidden.
                ll_lablel.setVisibility(View.VISIBLE);
                ll_biaoqian.setVisibility(View.VISIBLE);
                iv_audio_stop_small.setVisibility(View.VISIBLE);
                // List switch "1" controls the label: it is shown only when the switch is on and
                // the label text is non-empty, so a switch containing "1" with an empty label
                // still hides it.
                if (list.get(position).getListSwitch().contains("1")) {
                    tv_audio_small_one_label.setVisibility(View.VISIBLE);
                    ll_audio_guanggao_bq.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        tv_audio_small_one_label.setVisibility(View.GONE);
                        ll_audio_guanggao_bq.setVisibility(View.GONE);
                    } else {
                        tv_audio_small_one_label.setText(list.get(position).getLabel());
                        tv_audio_small_one_label.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_audio_small_one_label.setVisibility(View.GONE);
                    ll_audio_guanggao_bq.setVisibility(View.GONE);
                }

                // Switches "2" to "5" each toggle one field: author, play count, comment count and
                // release time, in that order, matching the views handed to getData.
                if (list.get(position).getListSwitch().contains("2")) {
                    tv_audio_vitor_shuming.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_vitor_shuming.setVisibility(View.GONE);
                }

                if (list.get(position).getListSwitch().contains("3")) {
                    tv_audio_small_one_browse.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_small_one_browse.setVisibility(View.GONE);
                }

                if (list.get(position).getListSwitch().contains("4")) {
                    audio_small_one_pinglun.setVisibility(View.VISIBLE);
                } else {
                    audio_small_one_pinglun.setVisibility(View.GONE);
                }

                if (list.get(position).getListSwitch().contains("5")) {
                    tv_audio_time.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_time.setVisibility(View.GONE);
                }
                // The small card never shows the duration text, even though getData writes into
                // it.
                tv_audio_times.setVisibility(View.GONE);
                // getData writes text into every field, including ones the switches just hid;
                // visibility and content are set independently.
                getData(position, iv_audio_small_one_img, tv_audio_small_one_title, tv_audio_small_one_browse, audio_small_one_pinglun, tv_audio_times,
                        tv_audio_vitor_shuming, tv_audio_time,context);
                // Modes "2" and "3" set the title again through getText for search highlighting
                // and hide the download button; mode "4" keeps the plain title and shows the
                // download button.
                if ("2".equals(type)) {
                    getText(position,tv_audio_small_one_title);
                    iv_audio_stop_small.setBackgroundResource(R.drawable.video_stop);
                    ll_download_onesmall.setVisibility(View.GONE);
                } else if ("3".equals(type)) {
                    getText(position,tv_audio_small_one_title);
                    iv_audio_stop_small.setBackgroundResource(R.drawable.audio_small_img);
                    ll_download_onesmall.setVisibility(View.GONE);
                } else if ("4".equals(type)) {
                    iv_audio_stop_small.setBackgroundResource(R.drawable.audio_small_img);
                    ll_download_onesmall.setVisibility(View.VISIBLE);
                }
            } else if ("2".equals(list.get(position).getClientStyle())) {
                // Style "2" uses audio_big_one_imgs; its duration text is made visible, unlike on
                // the small card.
                DatasUtils.getInstance(context).getDownImageState(iv_download_onebig, list.get(position).getStu());
                // A row recycled from an ad comes with the "推广" badge shown and these blocks hidden.
                ll_audio_big_guanggao_bq.setVisibility(View.GONE);
                ll_lablel_big.setVisibility(View.VISIBLE);
                ll_biaoqian_big.setVisibility(View.VISIBLE);
                iv_audio_big_stop.setVisibility(View.VISIBLE);
                tv_audio_times_big.setVisibility(View.VISIBLE);
                if (list.get(position).getListSwitch().contains("1")) {
                    tv_audio_big_label.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        tv_audio_big_label.setVisibility(View.GONE);
                        ll_audio_big_guanggao_bq.setVisibility(View.GONE);
                    } else {
                        tv_audio_big_label.setText(list.get(position).getLabel());
                        tv_audio_big_label.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_audio_big_label.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("2")) {
                    tv_audio_big_vitor_shuming.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_big_vitor_shuming.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("3")) {
                    tv_audio_big_browse.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_big_browse.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("4")) {
                    audio_big_small_one_pinglun.setVisibility(View.VISIBLE);
                } else {
                    audio_big_small_one_pinglun.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("5")) {
                    tv_audio_big_time.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_big_time.setVisibility(View.GONE);
                }
                getData(position, iv_audio_big_img, tv_audio_big_title, tv_audio_big_browse, audio_big_small_one_pinglun, tv_audio_times_big,
                        tv_audio_big_vitor_shuming, tv_audio_big_time,context);
                // iv_audio_stop_small is injected from the same iv_audio_stop id as
                // iv_audio_big_stop, so in this layout both fields resolve to the layout's one
                // stop icon.
                if ("2".equals(type)) {
                    getText(position,tv_audio_big_title);
                    iv_audio_stop_small.setBackgroundResource(R.drawable.video_stop);
                    ll_download_onebig.setVisibility(View.GONE);
                } else if ("3".equals(type)) {
                    getText(position,tv_audio_big_title);
                    iv_audio_stop_small.setBackgroundResource(R.drawable.audio_small_img);
                    ll_download_onebig.setVisibility(View.GONE);
                } else if ("4".equals(type)) {
                    iv_audio_stop_small.setBackgroundResource(R.drawable.audio_small_img);
                    ll_download_onebig.setVisibility(View.VISIBLE);
                }
            } else if ("3".equals(list.get(position).getClientStyle())) {
                // Style "3" uses audio_three_imgs; getData loads only the first cover, so the
                // second and third covers are loaded right after it.
                DatasUtils.getInstance(context).getDownImageState(iv_download_threeone, list.get(position).getStu());
                // A row recycled from an ad comes with the "推广" badge shown and these blocks hidden.
                ll_audio_three_guanggao_bq.setVisibility(View.GONE);
                ll_lablel_three.setVisibility(View.VISIBLE);
                ll_biaoqian_three.setVisibility(View.VISIBLE);
                tv_audio_times_three.setVisibility(View.VISIBLE);
                if (list.get(position).getListSwitch().contains("1")) {
                    tv_audio_three_label.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(list.get(position).getLabel())) {
                        tv_audio_three_label.setVisibility(View.GONE);
                        ll_audio_three_guanggao_bq.setVisibility(View.GONE);
                    } else {
                        tv_audio_three_label.setText(list.get(position).getLabel());
                        tv_audio_three_label.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_audio_three_label.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("2")) {
                    tv_audio_three_vitor_shuming.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_three_vitor_shuming.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("3")) {
                    tv_audio_three_browse.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_three_browse.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("4")) {
                    audio_three_small_one_pinglun.setVisibility(View.VISIBLE);
                } else {
                    audio_three_small_one_pinglun.setVisibility(View.GONE);
                }
                if (list.get(position).getListSwitch().contains("5")) {
                    tv_audio_three_time.setVisibility(View.VISIBLE);
                } else {
                    tv_audio_three_time.setVisibility(View.GONE);
                }
                getData(position, iv_audio_three_img1, tv_audio_three_title, tv_audio_three_browse, audio_three_small_one_pinglun, tv_audio_times_three,
                        tv_audio_three_vitor_shuming, tv_audio_three_time,context);
                Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgTwo()).placeholder(R.drawable.hotel_banner).dontAnimate()
                        .error(R.drawable.hotel_banner).into(iv_audio_three_img2);
                Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgThree()).placeholder(R.drawable.hotel_banner).dontAnimate()
                        .error(R.drawable.hotel_banner).into(iv_audio_three_img3);
                // This card has separate video and audio duration panels: mode "2" shows the video
                // panel with its own duration text, modes "3" and "4" show the audio panel; an
                // empty file time shows "00:00".
                if ("2".equals(type)) {
                    getText(position,tv_audio_three_title);
                    ll_video.setVisibility(View.VISIBLE);
                    ll_audio.setVisibility(View.GONE);
                    ll_download_threeone.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getFileTime())) {
                        tv_audio_times_three_video.setText("00:00");
                    } else {
                        tv_audio_times_three_video.setText(list.get(position).getFileTime());
                    }
                } else if ("3".equals(type)) {
                    getText(position,tv_audio_three_title);
                    ll_video.setVisibility(View.GONE);
                    ll_audio.setVisibility(View.VISIBLE);
                    ll_download_threeone.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(list.get(position).getFileTime())) {
                        tv_audio_times_three.setText("00:00");
                    } else {
                        tv_audio_times_three.setText(list.get(position).getFileTime());
                    }
                } else if ("4".equals(type)) {
                    ll_video.setVisibility(View.GONE);
                    ll_audio.setVisibility(View.VISIBLE);
                    ll_download_threeone.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(list.get(position).getFileTime())) {
                        tv_audio_times_three.setText("00:00");
                    } else {
                        tv_audio_times_three.setText(list.get(position).getFileTime());
                    }
                }
            }
            // Ad overrides: each style shows a "推广" badge in place of the label and hides most of
            // the metadata, download and duration fields that the style pass may have shown.
            if (list.get(position).isAd()) {
                // Records the ad id; the contains check only skips an add the set would ignore
                // anyway.
                if (!loadedAdSet.contains(list.get(position).getId())) {
                    loadedAdSet.add(list.get(position).getId());
                }
                // Cover and title are set again from the same fields getData used, then the badge
                // is shown and the label, tag, download, stop icon and duration are hidden.
                if ("1".equals(list.get(position).getClientStyle())) {
                    Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgOne())
                            .placeholder(R.drawable.hotel_banner).dontAnimate()
                            .error(R.drawable.hotel_banner).into(iv_audio_small_one_img);
                    tv_audio_small_one_title.setText(list.get(position).getTitle());
                    tv_audio_guanggao_bq.setText("推广");
                    ll_audio_guanggao_bq.setVisibility(View.VISIBLE);
                    ll_lablel.setVisibility(View.GONE);
                    ll_biaoqian.setVisibility(View.GONE);
                    ll_download_onesmall.setVisibility(View.GONE);
                    iv_audio_stop_small.setVisibility(View.GONE);
                    tv_audio_times.setVisibility(View.GONE);
                } else if ("2".equals(list.get(position).getClientStyle())) {
                    // The card container is forced visible for ad items.
                    home_item2_layout2.setVisibility(View.VISIBLE);
                    tv_audio_big_title.setText(list.get(position).getTitle());
                    ll_audio_big_guanggao_bq.setVisibility(View.VISIBLE);
                    tv_audio_big_guanggao_bq.setText("推广");
                    Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgOne())
                            .placeholder(R.drawable.hotel_banner).dontAnimate()
                            .error(R.drawable.hotel_banner).into(iv_audio_big_img);
                    ll_lablel_big.setVisibility(View.GONE);
                    ll_biaoqian_big.setVisibility(View.GONE);
                    ll_download_onebig.setVisibility(View.GONE);
                    iv_audio_big_stop.setVisibility(View.GONE);
                    tv_audio_times_big.setVisibility(View.GONE);
                } else if ("3".equals(list.get(position).getClientStyle())) {
                    // Style "3" ads also hide the play-count text, which the style pass may have
                    // shown through switch "3".
                    home_item3_layout3.setVisibility(View.VISIBLE);
                    tv_audio_three_title.setText(list.get(position).getTitle());
                    ll_audio_three_guanggao_bq.setVisibility(View.VISIBLE);
                    tv_audio_three_guanggao_bq.setText("推广");
                    Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgOne())
                            .placeholder(R.drawable.hotel_banner).dontAnimate()
                            .error(R.drawable.hotel_banner).into(iv_audio_three_img1);
                    Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgTwo())
                            .placeholder(R.drawable.hotel_banner).dontAnimate()
                            .error(R.drawable.hotel_banner).into(iv_audio_three_img2);
                    Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgThree())
                            .placeholder(R.drawable.hotel_banner).dontAnimate()
                            .error(R.drawable.hotel_banner).into(iv_audio_three_img3);
                    ll_lablel_three.setVisibility(View.GONE);
                    tv_audio_three_browse.setVisibility(View.GONE);
                    ll_download_threeone.setVisibility(View.GONE);
                    ll_biaoqian_three.setVisibility(View.GONE);
                    tv_audio_times_three.setVisibility(View.GONE);
                } else if ("4".equals(list.get(position).getClientStyle())) {
                    // Style "4" has no branch in the style pass; getViewId gives it the home_item1
                    // fallback layout, and only ad items of this style get content here, a single
                    // cover image in ll_chun.
                    ll_chun.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgOne())
                            .placeholder(R.drawable.hotel_banner).dontAnimate()
                            .error(R.drawable.hotel_banner).into(iv_chun);
                }
            }


            //一张小图的下载
            if ("1".equals(list.get(position).getClientStyle())) {
                // Download handlers are set on every bind, replacing the listener left by a
                // previous item on a recycled row.
                ll_download_onesmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The small card starts the download and then refreshes the icon; the
                        // other two styles refresh the icon first. Each passes "2" as the last
                        // argument to getDownload.
                        DatasUtils.getInstance(context).getDownload(position, context, list, "2");
                        DatasUtils.getInstance(context).setImageState(list.get(position).getId(), iv_downloads_onesmall);
                        System.out.println("一张小图下载");
                    }
                });
            } else if ("2".equals(list.get(position).getClientStyle())) {
                ll_download_onebig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Icon refresh comes before the download here, the reverse of the small
                        // card's order.
                        DatasUtils.getInstance(context).setImageState(list.get(position).getId(), iv_download_onebig);
                        DatasUtils.getInstance(context).getDownload(position, context, list, "2");
                        System.out.println("一张大图下载");
                    }
                });
            } else if ("3".equals(list.get(position).getClientStyle())) {
                ll_download_threeone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatasUtils.getInstance(context).setImageState(list.get(position).getId(), iv_download_threeone);
                        DatasUtils.getInstance(context).getDownload(position, context, list, "2");
                        System.out.println("三张小图下载");
                    }
                });
            }
        }
    }

    /**
     * Picks the layout from the item at position rather than from t; any style other than "1", "2"
     * or "3", null included, falls back to home_item1.
     */
    @Override
    protected int getViewId(T t, int position) {
        return "1".equals(list.get(position).getClientStyle()) ? R.layout.audio_small_one_imgs : "2".equals(list.get(position).getClientStyle()) ?
                R.layout.audio_big_one_imgs : "3".equals(list.get(position).getClientStyle()) ? R.layout.audio_three_imgs : R.layout.home_item1;
    }

    /**
     * Refreshes one row in place without redrawing the whole list. itemIndex is the adapter
     * position and visiblePosition the first visible position, so their difference is the child
     * index; for example item 12 with first visible 9 updates child 3. A negative difference,
     * meaning the item is above the screen, is ignored.
     */
    public void updateView(ListView listView, int itemIndex, int visiblePosition) {
        if (itemIndex - visiblePosition >= 0) {
            View view = listView.getChildAt(itemIndex - visiblePosition);
            // All three title ids are looked up, but only the one matching the item's style is
            // used; the others can be null because the row's layout lacks them.
            TextView tv_audio_small_one_title = (TextView) view.findViewById(R.id.tv_audio_small_one_title);
            TextView tv_audio_big_title = (TextView) view.findViewById(R.id.tv_audio_big_title);
            TextView tv_audio_three_title = (TextView) view.findViewById(R.id.tv_audio_three_title);
            // Items with a style outside "1" to "3" are left unchanged.
            if ("1".equals(list.get(itemIndex).getClientStyle())) {
                updateData(itemIndex, tv_audio_small_one_title);
            } else if ("2".equals(list.get(itemIndex).getClientStyle())) {
                updateData(itemIndex, tv_audio_big_title);
            } else if ("3".equals(list.get(itemIndex).getClientStyle())) {
                updateData(itemIndex, tv_audio_three_title);
            }
        }
    }

    /**
     * Fills the fields shared by all three card styles from the item at position; each caller
     * passes the views of its own layout.
     */
    private void getData(int position, ImageView mImag, TextView mTitleView, TextView mBrowseView, TextView mPingLun, TextView mTimes,
                         TextView shuming, TextView mCreateTime, Context context) {
        // Image URLs are Colans.imgPath followed by the cover path; hotel_banner shows while
        // loading and when loading fails.
        Glide.with(context).load(Colans.imgPath + list.get(position).getCoverImgOne()).placeholder(R.drawable.hotel_banner).dontAnimate()
                .error(R.drawable.hotel_banner).into(mImag);
        mTitleView.setText(list.get(position).getTitle());
        // Opened items get #88000000, which is black with alpha 0x88 (136 of 255, about 53%
        // opacity); other items get solid black.
        mTitleView.setTextColor(list.get(position).isHasClick() ? Color.parseColor("#88000000") : Color.parseColor("#000000"));
        // Null or empty counts show as zero; for example clickNum "35" shows as "35播放".
        if (!TextUtils.isEmpty(list.get(position).getClickNum())) {
            mBrowseView.setText(list.get(position).getClickNum() + "播放");
        } else {
            mBrowseView.setText("0播放");
        }
        // Stores the id in the application on every bind, so it ends up holding the id of
        // whichever row was bound last.
        MyApplication.getInstance().setSearchId(list.get(position).getId());
        if (TextUtils.isEmpty(list.get(position).getFileTime())) {
            mTimes.setText("00:00");
        } else {
            mTimes.setText(list.get(position).getFileTime());
        }
        if (!TextUtils.isEmpty(list.get(position).getCommentCount())) {
            mPingLun.setText(list.get(position).getCommentCount() + "评论");
        } else {
            mPingLun.setText("0评论");
        }
        // An empty author name leaves whatever text the view already had.
        if (!TextUtils.isEmpty(list.get(position).getAuthorName())) {
            shuming.setText(list.get(position).getAuthorName());
        }
        // The release time must be a decimal string; Long.valueOf throws NumberFormatException on
        // null, empty or non-numeric values, which stops the bind.
        mCreateTime.setText(TimeUtil.getSpaceTime(Long.valueOf(list.get(position).getClientReleaseTime())));
    }

    /**
     * Highlights the first case-sensitive match of userInput in the title in red by building an
     * HTML string and parsing it with Html.fromHtml.
     */
    private void getText(int position,TextView view) {
     String name  = list.get(position).getTitle();
        if (!TextUtils.isEmpty(userInput)) {
            if (name != null && name.contains(userInput)) {
                // Example: title "Daily news" with input "news" gives index 6 and length 4,
                // producing "Daily " + "<font color=#FF0000>news</font>" + an empty tail.
                int index = name.indexOf(userInput);
                int len = userInput.length();
                // The whole title passes through Html.fromHtml, so markup characters in it are
                // parsed as HTML rather than shown as typed.
                Spanned temp = Html.fromHtml(name.substring(0, index) + "<font color=#FF0000>" + name.substring(index, index + len) + "</font>" + name.substring(index + len, name.length()));
                view.setText(temp);
            } else {
                // A title without a match gets its plain text back, which clears any highlight
                // left on a recycled row.
                view.setText(list.get(position).getTitle());
            }
        }
    }

    /**
     * Refreshes only the title text, its read or unread color and the stored search id; search
     * highlighting from getText is not applied again.
     */
    private void updateData(int position, TextView mTitleView) {
        mTitleView.setText(list.get(position).getTitle());
        mTitleView.setTextColor(list.get(position).isHasClick() ? Color.parseColor("#88000000") : Color.parseColor("#000000"));
        MyApplication.getInstance().setSearchId(list.get(position).getId());
    }
}
