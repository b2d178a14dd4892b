/*
 * Lists collected or shared articles, chosen by the "myType" intent extra, and lets the user
 * search them, open one, or remove one by swiping its row open. Data is loaded through
 * MyCollectionUIP, which hands results back via setGroupFans and reads the search text and each
 * row's article id and type through this class's getters. The nested CollectionAdapter picks a row
 * layout from each item's client style, and its ViewHolder binds the row, routes taps to the
 * article, video or audio screen, and sends removals to the presenter. On resume the screen also
 * checks the network and the music service.
 */
package com.elsanix.jingbang.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lidroid.mutils.adapter.BaseListAdapter;
import com.lidroid.mutils.adapter.BaseViewHolder;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.utils.Colans;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;
import com.elsanix.jingbang.utils.AppUtils;
import com.elsanix.jingbang.utils.NetworkDetector;
import com.elsanix.jingbang.views.EditTextContent;
import com.elsanix.jingbang.views.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 / 我的分享
 */
@ContentView(R.layout.mycollection_layout)
public class MyCollectionUI extends BaseUI implements com.elsanix.jingbang.ui.vip.MyCollectionUIP.MyCollectioUIFace{


    /**
     * List that shows the rows built by CollectionAdapter; it is given the adapter in
     * setControlBasis before any data arrives.
     */
    @ViewInject(R.id.myCollection_xlistview)
    private ListView myCollection_xlistview;
    @ViewInject(R.id.back)
    private RelativeLayout back;
    @ViewInject(R.id.ll_nullWork)
    private LinearLayout ll_nullWork;//没有网络
    @ViewInject(R.id.tv_show_refresh)
    private TextView tv_show_refresh;
    @ViewInject(R.id.ll_nulldatas)
    private LinearLayout ll_nulldatas;//数据为空
    @ViewInject(R.id.ll_nulldatas_share)
    private LinearLayout ll_nulldatas_share;//数据为分享空
    /**
     * Holds the list and search field; it is hidden while the no-network panel or either
     * empty-data panel is shown, and shown again by the retry click.
     */
    @ViewInject(R.id.ll_haveDatas)
    private LinearLayout ll_haveDatas;

    @ViewInject(R.id.myCollection_search)
    private EditTextContent myCollection_search;//搜索

    /**
     * Presenter that fetches and deletes entries; it calls back into this activity through the
     * MyCollectioUIFace methods below.
     */
    private MyCollectionUIP myCollectionUIP;
    /**
     * Latest list passed to setGroupFans; getarticleType and getarticleId index into it by row
     * position, so it is replaced on every result and starts as an empty list.
     */
    private List<HomeResultListBean> collectionList; //数据源
    /**
     * Row adapter; setGroupFans feeds it each new result, and its rows remove themselves from the
     * adapter's own list when deleted.
     */
    private CollectionAdapter<HomeResultListBean> adapter;
    /**
     * Detector built from the swipe-back listener in setControlBasis; dispatchTouchEvent hands it
     * every touch, so it must be assigned before the first touch arrives.
     */
    private GestureDetector mGestureDetector;
    /**
     * Result of the most recent network check, written in onResume and again by the retry click.
     */
    private boolean networkState;//网络状态
    /**
     * Intent extra choosing the mode: "1" shows collections and "2" shows shares. Any other value,
     * including null, sets no title, loads nothing and leaves the delete label unchanged.
     */
    private String myType;

    /**
     * Leaves the screen without any extra transition, unlike the swipe-back gesture.
     */
    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void setControlBasis() {
        // Read once here; every later branch in this class compares against this value, so a
        // changed mode needs a new intent.
        myType = getIntent().getStringExtra("myType");
        // Comparing with the literal first keeps a missing extra from throwing; a null myType
        // simply matches neither branch.
        if("1".equals(myType)){
            setTitle("我的收藏");
        } else if("2".equals(myType)){
            setTitle("我的分享");
        }

        // Starts empty so the getters have a list to read before the first result; it is swapped
        // for the presenter's list in setGroupFans.
        collectionList = new ArrayList<>();
        // The activity passes itself as the callback interface, so results come back through
        // setGroupFans and searches read getSearch.
        myCollectionUIP = new MyCollectionUIP(this,getActivity());

        // The adapter is attached empty; rows appear only after setGroupFans calls setList.
        adapter = new CollectionAdapter<>();
        myCollection_xlistview.setAdapter(adapter);

        // A rightward swipe finishes the activity with a slide-out animation;
        // overridePendingTransition is called right after finish so the closing transition uses
        // these animations.
        prepareGestureDetector(new BaseUI.MyGestureListener() {
            @Override
            public void goPrePage() {
                finish();
                overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
            }

            // Swiping the other way does nothing on this screen.
            @Override
            public void goNextPage() {
            }
        });
       // 创建出手势识别器
        mGestureDetector = getMyGestureDetector();

    }

    /**
     * Runs on every return to the screen, so the network and music checks repeat each time, not
     * just on first launch.
     */
    @Override
    public void onResume() {
        super.onResume();
        //网络监听
        networkState = NetworkDetector.detect(MyCollectionUI.this);
        // When offline, the data area is swapped for the no-network panel and a retry handler is
        // attached; when online, nothing here changes the panels.
        if(!networkState){
            ll_nullWork.setVisibility(View.VISIBLE);
            ll_haveDatas.setVisibility(View.GONE);
            tv_show_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks the network again, so a network back since onResume reloads.
                    networkState = NetworkDetector.detect(MyCollectionUI.this);
                    if(!networkState){
                        makeText("请连接网络");
                    } else{
                        ll_nullWork.setVisibility(View.GONE);
                        ll_haveDatas.setVisibility(View.VISIBLE);
                        // Reloads with the same arguments prepareData uses: mode "1" requests
                        // "2","1" and mode "2" requests "1","1". The matching empty panel is
                        // hidden first so stale empty state does not cover new results.
                        if("1".equals(myType)){
                            myCollectionUIP.getCollection("2","1");
                            ll_nulldatas.setVisibility(View.GONE);
                        } else if("2".equals(myType)){
                            myCollectionUIP.getCollection("1","1");
                            ll_nulldatas_share.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        // MusicUtil.sService is checked for null because the service may not be connected yet;
        // isPlaying can throw RemoteException, which is caught and printed so resume carries on.
        try {
            if (MusicUtil.sService != null && MusicUtil.sService.isPlaying()) {
                MusicUtil.sService.isPlaying();
                System.out.println("-------------------->ssssssssssssssssssss");
                // Only reached while audio is playing; showDailog then decides by process name
                // whether to show the floating ball.
                showDailog();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Every touch goes to the gesture detector before normal dispatch, so a swipe-back is seen
     * even over a list row that consumes the touch. The super result is returned, so child views
     * still receive the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 拦截事件
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Makes the first load and attaches both search listeners; loading uses second argument "1",
     * while both search paths below use "2".
     */
    @Override
    protected void prepareData() {
        // Note the swap: collections (myType "1") ask for "2" and shares (myType "2") ask for "1".
        // The same swap is used by the retry click, search, and delete calls.
        if("1".equals(myType)){
            myCollectionUIP.getCollection("2","1");
        } else if("2".equals(myType)){
            myCollectionUIP.getCollection("1","1");
        }

        //搜索点击
        myCollection_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Fires when the keyboard action key is pressed in the search box.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed the same way as getSearch, so a query of only spaces counts as empty and
                // only shows a prompt.
                String trim = myCollection_search.getText().toString().trim();
                if(TextUtils.isEmpty(trim)){
                    makeText("请输入搜索内容");
                }else{
                    // Starts a search with second argument "2"; the presenter reads the query
                    // through getSearch.
                    if("1".equals(myType)){

                        myCollectionUIP.getCollection("2","2");
                    } else if("2".equals(myType)){
                        myCollectionUIP.getCollection("1","2");
                    }
                    if(collectionList == null){
                        ll_nulldatas.setVisibility(View.GONE);
                    }
                }
                // Returning false reports the action as not handled, so the editor's default
                // action handling still runs.
                return false;
            }
        });

        // Watches the search box so clearing it brings back the whole list without pressing the
        // action key.
        myCollection_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Triggers only when the field becomes empty, for example after the last character
                // is deleted; the request still uses second argument "2" and getSearch then
                // returns an empty string.
                if(TextUtils.isEmpty(s)){
                    if("1".equals(myType)){
                        myCollectionUIP.getCollection("2","2");
                    } else if("2".equals(myType)){
                        myCollectionUIP.getCollection("1","2");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Required by the callback interface; nothing happens when loading finishes.
     */
    @Override
    public void onLoadOver() {

    }

    /**
     * Result callback from the presenter. isOne decides how an empty result is shown: "1" shows
     * the empty panel for the current mode and "2" shows a toast.
     */
    @Override
    public void setGroupFans(List<HomeResultListBean> collectionBeenList,String isOne) {
        // Kept so the getters read the same list the adapter is showing; a null result is stored
        // too, which would make the getters throw until a non-null list arrives.
        collectionList = collectionBeenList;
        adapter.setList(collectionBeenList);
        // A non-empty result leaves the panels as they are; only null or size 0 reaches the
        // branches below.
        if(collectionBeenList == null || collectionBeenList.size() == 0){
            // Example: myType "1" with an empty list and isOne "1" shows ll_nulldatas and hides
            // the data area; the same list with isOne "2" only shows the "暂无搜索内容" toast and keeps
            // the current panels.
            if("1".equals(isOne)){
                if("1".equals(myType)){
                    ll_nulldatas.setVisibility(View.VISIBLE);
                    ll_haveDatas.setVisibility(View.GONE);
                }else if("2".equals(myType)){
                    ll_nulldatas_share.setVisibility(View.VISIBLE);
                    ll_haveDatas.setVisibility(View.GONE);
                }
            } else if("2".equals(isOne)){
                makeText("暂无搜索内容");
            }
        }
    }

    /**
     * Folds types "4" and "5" into "1" and passes others through. Example: articleType "5" returns
     * "1", "2" returns "2", and null returns null. Indexes collectionList, so position must be
     * within its current size.
     */
    @Override
    public String getarticleType(int position) {
        return "4".equals(collectionList.get(position).getArticleType()) ? "1":"5".equals(collectionList.get(position).getArticleType()) ? "1" :collectionList.get(position).getArticleType();
    }

    /**
     * Returns the article id at the row position from collectionList, not from the adapter's list.
     */
    @Override
    public String getarticleId(int position) {
        return collectionList.get(position).getArticleId();
    }

    /**
     * Trimmed current text of the search box; an empty box gives an empty string, not null.
     */
    @Override
    public String getSearch() {
        return myCollection_search.getText().toString().trim();
    }


    /**
     * One adapter for all rows; the item's client style picks the layout and the ViewHolder fills
     * whichever layout was inflated.
     */
    class CollectionAdapter<T extends HomeResultListBean> extends BaseListAdapter<T>{
        /**
         * Swipe layouts currently open, shared by all rows of this adapter; onOpen adds to it,
         * onClose removes from it, and onStartOpen closes everything in it.
         */
        private ArrayList<SwipeLayout> swipeLayouts = new ArrayList<>();

        /**
         * Builds a holder for the layout chosen by getViewId for this item.
         */
        @Override
        protected BaseViewHolder<T> loadView(Context context, T t, int position) {
            return new ViewHolder(context, getViewId(t, position));
        }

        /**
         * Client style maps to a layout: "1" small image, "2" big image, "3" three images, and
         * anything else, including null, falls back to home_item1. For example "3" gives
         * home_three_imgs and "7" gives home_item1.
         */
        @Override
        protected int getViewId(T t, int position) {
            return "1".equals(list.get(position).getClientStyle()) ? R.layout.home_small_one_imgs : "2".equals(list.get(position).getClientStyle()) ? R.layout.home_big_one_imgs
                    : "3".equals(list.get(position).getClientStyle()) ? R.layout.home_three_imgs : R.layout.home_item1;
        }

        /**
         * Asks each open layout to close; each close later reaches onClose, which takes it out of
         * the list.
         */
        private void closeSwipeLayout() {
            for (SwipeLayout swipeLayout : swipeLayouts) {
                swipeLayout.close();
            }
        }

        /**
         * Holds the views for all three styled layouts at once. Fields whose ids are missing from
         * the inflated layout are not used by that layout's branch in prepareData.
         */
        private class ViewHolder extends BaseViewHolder<T> implements SwipeLayout.OnSwipeStateChangeListener{

            //小图(分享)view

            @ViewInject(R.id.home_item1_img)
            private ImageView home_item1_img; // 图片
            @ViewInject(R.id.home_item1_title)
            private TextView home_item1_title;// 名称
            @ViewInject(R.id.home_item1_browse)
            private TextView home_item1_browse;// 浏览量
            @ViewInject(R.id.home_item1_mark_type)
            private TextView home_item1_mark_type;// 首页显示图片下方文字（精）
            @ViewInject(R.id.home_item1_mark_importnews)
            private TextView home_item1_mark_importnews;// 首页显示图片下方文字（标签）
            @ViewInject(R.id.home_item1_spread)
            private TextView home_item1_spread;// 首页显示图片下方文字(.)
            @ViewInject(R.id.home_item1_layout1)
            private LinearLayout home_item1_layout1;
            @ViewInject(R.id.iv_audio_stop)
            private ImageView iv_audio_stop; //音频停止播放
            @ViewInject(R.id.tv_audio_times)
            private TextView tv_audio_times; //音频时间
            @ViewInject(R.id.swipeLayout)
            private SwipeLayout swipeLayout;
            @ViewInject(R.id.txtDelete)
            private TextView txtDelete; // 删除收藏


            //大图(分享)view

            @ViewInject(R.id.home_item2_img)
            private ImageView home_item2_img;
            @ViewInject(R.id.home_item2_title)
            private TextView home_item2_title;
            @ViewInject(R.id.home_item2_browse)
            private TextView home_item2_browse;
            @ViewInject(R.id.home_item2_mark_type)
            private TextView home_item2_mark_type;
            @ViewInject(R.id.home_item2_mark_albums)
            private TextView home_item2_mark_albums;
            @ViewInject(R.id.home_item2_spread)
            private TextView home_item2_spread;
            @ViewInject(R.id.home_item2_layout2)
            private LinearLayout home_item2_layout2;
            /**
             * These big-layout fields reuse the small layout's ids, so in whichever layout is
             * inflated they resolve to the same audio icon, duration text, swipe layout and delete
             * button.
             */
            @ViewInject(R.id.iv_audio_stop)
            private ImageView iv_audio_stop_big; //音频停止播放
            @ViewInject(R.id.tv_audio_times)
            private TextView tv_audio_times_big; //音频时间
            @ViewInject(R.id.swipeLayout)
            private SwipeLayout swipeLayout_big;
            @ViewInject(R.id.txtDelete)
            private TextView txtDelete_big; // 删除收藏


            //三图(分享)

            @ViewInject(R.id.home_item3_img1)
            private ImageView home_item3_img1;// 图片
            @ViewInject(R.id.home_item3_img2)
            private ImageView home_item3_img2;// 图片
            @ViewInject(R.id.home_item3_img3)
            private ImageView home_item3_img3;// 图片
            @ViewInject(R.id.home_item3_title)
            private TextView home_item3_title;// 名称
            @ViewInject(R.id.home_item3_browse)
            private TextView home_item3_browse;// 浏览量
            @ViewInject(R.id.home_item3_picture)
            private TextView home_item3_picture;// 首页不显示图片下方文字（小）
            @ViewInject(R.id.home_item3_albums)
            private TextView home_item3_albums;// 首页显示图片下方文字
            @ViewInject(R.id.home_item3_spread)
            private TextView home_item3_spread;// 首页不显示图片下方文字
            @ViewInject(R.id.home_item3_layout3)
            private LinearLayout home_item3_layout3;
            @ViewInject(R.id.ll_audio)
            private LinearLayout ll_audio;
            @ViewInject(R.id.tv_audio_times_three)
            private TextView tv_audio_times_three; //音频时间
            /**
             * Same shared ids again, so swipeLayout, swipeLayout_big and swipeLayout_three all
             * point to the single swipe layout of the inflated row, as do the three delete
             * buttons.
             */
            @ViewInject(R.id.swipeLayout)
            private SwipeLayout swipeLayout_three;
            @ViewInject(R.id.txtDelete)
            private TextView txtDelete_three; // 删除收藏
            @ViewInject(R.id.ll_video)
            private LinearLayout ll_video;
            @ViewInject(R.id.tv_audio_times_three_video)
            private TextView tv_audio_times_three_video; //视频时间


            /**
             * Inflates the given layout; the layout id comes from getViewId.
             */
            public ViewHolder(Context context, int layoutID) {
                super(context, layoutID);
            }

            /**
             * Binds the item at position into the inflated layout and wires its delete and open
             * actions. Client style picks the branch, matching the layout choice in getViewId.
             */
            @Override
            protected void prepareData() {

                // txtDelete shares its id with txtDelete_big and txtDelete_three, so this label
                // also applies to the big and three-image rows.
                if("1".equals(myType)){
                    txtDelete.setText("取消收藏");
                } else if("2".equals(myType)){
                    txtDelete.setText("取消分享");
                }
                // Small-image row. Each branch reads list.get(position) from the adapter's list,
                // which is the list the delete handlers remove from.
                if ("1".equals(list.get(position).getClientStyle())) {
                    //Glide 加载图片
                    Glide.with(context)
                            .load(Colans.imgPath+list.get(position).getImgUrl1())
                            .placeholder(R.drawable.hotel_banner) // 先加载占位图
                            .error(R.drawable.hotel_banner) // 当图片加载失败后所显示的图片
                            .into(home_item1_img);
                    home_item1_title.setText(list.get(position).getTitle());
                    // Concatenating with an empty string turns the count into text, so setText
                    // never treats it as a resource id.
                    home_item1_browse.setText(list.get(position).getBrowseCount() + "");
                    // The item's id is stored here.
                    MyApplication.getInstance().setSearchId(list.get(position).getId());
                    //音频文件时长
                    if(TextUtils.isEmpty(list.get(position).getFileTime())){
                        // An empty or null duration shows "00:00"; the label is hidden below
                        // unless the article type is "4" or "5".
                        tv_audio_times.setText("00:00");
                    }else {
                        tv_audio_times.setText(list.get(position).getFileTime());
                    }
                    // Article type sets the tags: "1" hides the type tag and media icon, "2" and
                    // "3" show a white tag, and "4" and "5" show a video or audio icon with the
                    // duration. Other values leave the recycled views as they were.
                    if("1".equals(list.get(position).getArticleType())){//单篇
                        home_item1_mark_type.setVisibility(View.GONE);//文字标签
                        home_item1_spread.setVisibility(View.GONE);// .标签
                        iv_audio_stop.setVisibility(View.GONE);
                        tv_audio_times.setVisibility(View.GONE);
                    }else if ("2".equals(list.get(position).getArticleType())){//连载
                        home_item1_mark_type.setVisibility(View.VISIBLE);//文字标签
                        home_item1_mark_type.setText("连载");
                        home_item1_mark_type.setTextColor(Color.WHITE);
                        iv_audio_stop.setVisibility(View.GONE);
                        tv_audio_times.setVisibility(View.GONE);
                    }else if ("3".equals(list.get(position).getArticleType())){//专辑
                        home_item1_mark_type.setVisibility(View.VISIBLE);//文字标签
                        home_item1_mark_type.setText("专辑");
                        home_item1_mark_type.setTextColor(Color.WHITE);
                        iv_audio_stop.setVisibility(View.GONE);
                        tv_audio_times.setVisibility(View.GONE);
                    }else if ("4".equals(list.get(position).getArticleType())){//视频
                        home_item1_mark_type.setVisibility(View.GONE);//文字标签
                        home_item1_spread.setVisibility(View.GONE);// .标签
                        iv_audio_stop.setVisibility(View.VISIBLE);
                        tv_audio_times.setVisibility(View.VISIBLE);
                        iv_audio_stop.setBackgroundResource(R.drawable.video_stop);
                    }else if ("5".equals(list.get(position).getArticleType())){//音频
                        home_item1_mark_type.setVisibility(View.GONE);//文字标签
                        home_item1_spread.setVisibility(View.GONE);// .标签
                        iv_audio_stop.setVisibility(View.VISIBLE);
                        tv_audio_times.setVisibility(View.VISIBLE);
                        iv_audio_stop.setBackgroundResource(R.drawable.audio_small_img);
                    }
                    // With no label, both the label tag and the dot separator are hidden,
                    // overriding any earlier VISIBLE setting for the dot.
                    if(TextUtils.isEmpty(list.get(position).getLabel())){
                        home_item1_mark_importnews.setVisibility(View.GONE);//精标签
                        home_item1_spread.setVisibility(View.GONE);// .标签
                    }else{
                        home_item1_mark_importnews.setText(list.get(position).getLabel());
                        home_item1_mark_importnews.setVisibility(View.VISIBLE);
                    }
                    //取消收藏
                    txtDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tells the presenter first, then drops the row locally so the list
                            // shrinks at once. The presenter gets the row index while it still
                            // names this item; the second argument follows the same swap as
                            // loading.
                            if("1".equals(myType)){
                                myCollectionUIP.getdelCollection(position,"2");
                                // Removing by index shifts later rows up by one, and
                                // notifyDataSetChanged makes them rebind with their new positions.
                                list.remove(position);
                                notifyDataSetChanged();
                            } else if("2".equals(myType)){
                                myCollectionUIP.getdelCollection(position,"1");
                                list.remove(position);
                                notifyDataSetChanged();
                            }

                        }
                    });
                    /**
                     * 小图点击事件 1
                     */
                    home_item1_layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the article page URL as host plus endpoint plus query.
                            // Example: type "1", id "12", empty c gives host + getArticleInfo +
                            // "?id=12&type=1"; with c "x" it gains "&c=x". Type "2" gives host +
                            // getSerializeList + "?id=12".
                            String urlString = "";
                            // Only types "1", "2" and "3" pick an endpoint; for others urlString
                            // stays empty and the video and audio branches below pass their own
                            // fields instead.
                            if("1".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getArticleInfo);
                            } else if("3".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getSpecialList);
                            } else if("2".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getSerializeList);
                            }
                            String string = getResources().getString(R.string.service_host_address);
                            String stringUrl = string.concat(urlString);
                            // Unlike the checks around it, this call needs a non-null article
                            // type.
                            if (list.get(position).getArticleType().equals("1")) {
                                if (TextUtils.isEmpty(application.getC())) {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&type=" + list.get(position).getArticleType();
                                } else {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&type=" + list.get(position).getArticleType() + "&c=" + application.getC();
                                }
                            } else {
                                if (TextUtils.isEmpty(application.getC())) {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId();
                                } else {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&c=" + application.getC();
                                }
                            }
                            //单篇跳转
                            if ("1".equals(list.get(position).getArticleType())) {
                                // Types "1", "2" and "3" all open the same detail screen with the
                                // built URL and sharing turned on; only the URL differs between
                                // them.
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            // 连载
                            if ("2".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            //专辑
                            if ("3".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            //视频
                            if("4".equals(list.get(position).getArticleType())){
                                // Video opens its own player screen with the title, file URL and
                                // article id instead of a web URL.
                                Intent intent = new Intent(context, VideoDetialsUI.class);
                                intent.putExtra("title", list.get(position).getTitle());
                                intent.putExtra("URL", list.get(position).getFileUrl());
                                intent.putExtra("articleId", list.get(position).getArticleId());
                                startActivity(intent);
                            }else if("5".equals(list.get(position).getArticleType())){//音频跳音频辅助界面 AudioInfoUI
                                // Audio goes to AudioInfoUI with a one-item playlist. A new bean
                                // copies only the fields the audio screen needs, with the article
                                // id set as its id and the first image as the cover.
                                ArrayList<HomeResultListBean> homeResultList = new ArrayList<HomeResultListBean>();
                                Intent intent = new Intent(MyCollectionUI.this,AudioInfoUI.class);
                                HomeResultListBean be = new HomeResultListBean();
                                be.setFileUrl(list.get(position).getFileUrl());
                                be.setAuthorName(list.get(position).getAuthorName());
                                be.setCoverImgOne(list.get(position).getImgUrl1());
                                be.setFileTime(list.get(position).getFileTime());
                                be.setId(list.get(position).getArticleId());
                                be.setTitle(list.get(position).getTitle());
                                homeResultList.add(be);
                                // The playlist travels as a fastjson string in "mSong", so the
                                // receiving screen has to parse it back into beans.
                                String homeList = JSON.toJSONString(homeResultList);
                                intent.putExtra("mSong",homeList);
                                intent.putExtra("audioType","1");
                                intent.putExtra("articleId",list.get(position).getArticleId());
                                // 跳转到音频辅助页面
                                startActivity(intent);
                            }

                        }
                    });
                } else if ("2".equals(list.get(position).getClientStyle())) {

                    // Big-image row; it binds the same fields as the small row but with the _big
                    // and home_item2 views.
                    home_item2_title.setText(list.get(position).getTitle());
                    Glide.with(context)
                            .load(Colans.imgPath+list.get(position).getImgUrl1())
                            .placeholder(R.drawable.hotel_banner) // 先加载占位图
                            .error(R.drawable.hotel_banner) // 当图片加载失败后所显示的图片
                            .into(home_item2_img);
                    home_item2_browse.setText(list.get(position).getBrowseCount() + "");
                    // As in the small row, each bind overwrites the stored search id, so it ends
                    // up holding the id of the last row bound.
                    MyApplication.getInstance().setSearchId(list.get(position).getId());
                    if(TextUtils.isEmpty(list.get(position).getFileTime())){
                        tv_audio_times_big.setText("00:00");
                    }else {
                        tv_audio_times_big.setText(list.get(position).getFileTime());
                    }
                    // Same tag rules as the small row: "1" hides tag and icon, "2" and "3" show a
                    // white text tag, "4" and "5" show the video or audio icon and duration.
                    if("1".equals(list.get(position).getArticleType())){//单篇
                        home_item2_mark_type.setVisibility(View.GONE);//文字标签
                        home_item2_spread.setVisibility(View.GONE);// .标签
                        iv_audio_stop_big.setVisibility(View.GONE);
                        tv_audio_times_big.setVisibility(View.GONE);
                    }else if ("2".equals(list.get(position).getArticleType())){//连载
                        home_item2_mark_type.setVisibility(View.VISIBLE);//文字标签
                        home_item2_mark_type.setText("连载");
                        home_item2_mark_type.setTextColor(Color.WHITE);
                        iv_audio_stop_big.setVisibility(View.GONE);
                        tv_audio_times_big.setVisibility(View.GONE);
                    }else if ("3".equals(list.get(position).getArticleType())){//专辑
                        home_item2_mark_type.setVisibility(View.VISIBLE);//文字标签
                        home_item2_mark_type.setText("专辑");
                        home_item2_mark_type.setTextColor(Color.WHITE);
                        iv_audio_stop_big.setVisibility(View.GONE);
                        tv_audio_times_big.setVisibility(View.GONE);
                    }else if ("4".equals(list.get(position).getArticleType())){//视频
                        home_item2_mark_type.setVisibility(View.GONE);//文字标签
                        home_item2_spread.setVisibility(View.GONE);// .标签
                        iv_audio_stop_big.setVisibility(View.VISIBLE);
                        iv_audio_stop_big.setBackgroundResource(R.drawable.video_stop);
                        tv_audio_times_big.setVisibility(View.VISIBLE);
                    }else if ("5".equals(list.get(position).getArticleType())){//音频
                        home_item2_mark_type.setVisibility(View.GONE);//文字标签
                        home_item2_spread.setVisibility(View.GONE);// .标签
                        iv_audio_stop_big.setVisibility(View.VISIBLE);
                        tv_audio_times_big.setVisibility(View.VISIBLE);
                        iv_audio_stop_big.setBackgroundResource(R.drawable.audio_small_img);
                    }
                    // An empty label hides both the album tag and the dot separator.
                    if(TextUtils.isEmpty(list.get(position).getLabel())){
                        home_item2_mark_albums.setVisibility(View.GONE);//标签
                        home_item2_spread.setVisibility(View.GONE);// .标签
                    }else{
                        home_item2_mark_albums.setText(list.get(position).getLabel());
                        home_item2_mark_albums.setVisibility(View.VISIBLE);
                    }
                    //取消收藏
                    txtDelete_big.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same delete flow as the small row: presenter call with the swapped
                            // type, then local removal and refresh.
                            if("1".equals(myType)){
                                myCollectionUIP.getdelCollection(position,"2");
                                list.remove(position);
                                notifyDataSetChanged();
                            } else if("2".equals(myType)){
                                myCollectionUIP.getdelCollection(position,"1");
                                list.remove(position);
                                notifyDataSetChanged();
                            }

                        }
                    });
                    /**
                     * 大图点击事件 2
                     */
                    home_item2_layout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same URL building and screen routing as the small-image row; see
                            // that handler for a worked example.
                            String urlString = "";
                            if("1".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getArticleInfo);
                            } else if("3".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getSpecialList);
                            } else if("2".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getSerializeList);
                            }
                            String string = getResources().getString(R.string.service_host_address);
                            String stringUrl = string.concat(urlString);
                            if (list.get(position).getArticleType().equals("1")) {
                                if (TextUtils.isEmpty(application.getC())) {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&type=" + list.get(position).getArticleType();
                                } else {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&type=" + list.get(position).getArticleType() + "&c=" + application.getC();
                                }
                            } else {
                                if (TextUtils.isEmpty(application.getC())) {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId();
                                } else {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&c=" + application.getC();
                                }
                            }
                            //单篇跳转
                            if ("1".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            // 连载
                            if ("2".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            //专辑
                            if ("3".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            //视频
                            if("4".equals(list.get(position).getArticleType())){
                                Intent intent = new Intent(context, VideoDetialsUI.class);
                                intent.putExtra("title", list.get(position).getTitle());
                                intent.putExtra("URL", list.get(position).getFileUrl());
                                intent.putExtra("articleId", list.get(position).getArticleId());
                                startActivity(intent);
                            }else if("5".equals(list.get(position).getArticleType())){//音频跳音频辅助界面 AudioInfoUI
                                ArrayList<HomeResultListBean> homeResultList = new ArrayList<HomeResultListBean>();
                                Intent intent = new Intent(MyCollectionUI.this,AudioInfoUI.class);
                                HomeResultListBean be = new HomeResultListBean();
                                be.setFileUrl(list.get(position).getFileUrl());
                                be.setAuthorName(list.get(position).getAuthorName());
                                be.setCoverImgOne(list.get(position).getImgUrl1());
                                be.setFileTime(list.get(position).getFileTime());
                                be.setId(list.get(position).getArticleId());
                                be.setTitle(list.get(position).getTitle());
                                homeResultList.add(be);
                                String homeList = JSON.toJSONString(homeResultList);
                                intent.putExtra("mSong",homeList);
                                intent.putExtra("audioType","1");
                                intent.putExtra("articleId",list.get(position).getArticleId());
                                // 跳转到音频辅助页面
                                startActivity(intent);
                            }

                        }
                    });

                } else if ("3".equals(list.get(position).getClientStyle())) {

                    // Three-image row; each image loads separately with the same placeholder and
                    // error image.
                    home_item3_title.setText(list.get(position).getTitle());
                    //Glide加载图片三张
                    Glide.with(context)
                            .load(Colans.imgPath+list.get(position).getImgUrl1())
                            .placeholder(R.drawable.hotel_banner) // 先加载占位图
                            .error(R.drawable.hotel_banner) // 当图片加载失败后所显示的图片
                            .into(home_item3_img1);
                    // A missing second or third image URL is still prefixed with the image path,
                    // so Glide falls back to the error image.
                    Glide.with(context)
                            .load(Colans.imgPath+list.get(position).getImgUrl2())
                            .placeholder(R.drawable.hotel_banner) // 先加载占位图
                            .error(R.drawable.hotel_banner) // 当图片加载失败后所显示的图片
                            .into(home_item3_img2);
                    Glide.with(context)
                            .load(Colans.imgPath+list.get(position).getImgUrl3())
                            .placeholder(R.drawable.hotel_banner) // 先加载占位图
                            .error(R.drawable.hotel_banner) // 当图片加载失败后所显示的图片
                            .into(home_item3_img3);
                    // Browse count as text, as in the other rows.
                    home_item3_browse.setText(list.get(position).getBrowseCount() + "");
                    MyApplication.getInstance().setSearchId(list.get(position).getId());
                    // Duration goes into the video label here; the audio label
                    // tv_audio_times_three is filled only in the type "5" branch.
                    if(TextUtils.isEmpty(list.get(position).getFileTime())){
                        tv_audio_times_three_video.setText("00:00");
                    }else {
                        tv_audio_times_three_video.setText(list.get(position).getFileTime());
                    }
                    ll_video.setVisibility(View.GONE);// 视频标签只在视频条目显示
                    // Types "1" to "3" hide the audio block; type "4" shows the video block and
                    // type "5" shows the audio block, each with its own duration label.
                    if("1".equals(list.get(position).getArticleType())){//单篇
                        home_item3_albums.setVisibility(View.GONE);//文字标签
                        home_item3_spread.setVisibility(View.GONE);// .标签
                        ll_audio.setVisibility(View.GONE);
                        tv_audio_times_three_video.setVisibility(View.GONE);
                    }else if ("2".equals(list.get(position).getArticleType())){//连载
                        home_item3_albums.setVisibility(View.VISIBLE);//文字标签
                        home_item3_albums.setText("连载");
                        home_item3_albums.setTextColor(Color.WHITE);
                        ll_audio.setVisibility(View.GONE);
                        tv_audio_times_three_video.setVisibility(View.GONE);
                    }else if ("3".equals(list.get(position).getArticleType())){//专辑
                        home_item3_albums.setVisibility(View.VISIBLE);//文字标签
                        home_item3_albums.setText("专辑");
                        home_item3_albums.setTextColor(Color.WHITE);
                        ll_audio.setVisibility(View.GONE);
                        tv_audio_times_three_video.setVisibility(View.GONE);
                    }else if ("4".equals(list.get(position).getArticleType())){//视频
                        home_item3_albums.setVisibility(View.GONE);//文字标签
                        home_item3_spread.setVisibility(View.GONE);// .标签
                        // The video block was hidden above for every row, so only type "4" makes
                        // it visible again on a recycled view.
                        ll_video.setVisibility(View.VISIBLE);
                        tv_audio_times_three_video.setVisibility(View.VISIBLE);
                        if(TextUtils.isEmpty(list.get(position).getFileTime())){
                            tv_audio_times_three_video.setText("00:00");
                        }else{
                            tv_audio_times_three_video.setText(list.get(position).getFileTime());
                        }
                    }else if ("5".equals(list.get(position).getArticleType())){//音频
                        // Audio shows the audio block and fills tv_audio_times_three, using
                        // "00:00" when the duration is empty.
                        home_item3_albums.setVisibility(View.GONE);//文字标签
                        tv_audio_times_three_video.setVisibility(View.VISIBLE);
                        home_item3_spread.setVisibility(View.GONE);// .标签
                        ll_audio.setVisibility(View.VISIBLE);
                        if(TextUtils.isEmpty(list.get(position).getFileTime())){
                            tv_audio_times_three.setText("00:00");
                        }else{
                            tv_audio_times_three.setText(list.get(position).getFileTime());
                        }
                    }
                    // An empty label hides the picture tag and dot; otherwise the label text is
                    // shown in the picture tag.
                    if(TextUtils.isEmpty(list.get(position).getLabel())){
                        home_item3_picture.setVisibility(View.GONE);//标签
                        home_item3_spread.setVisibility(View.GONE);// .标签
                    }else{
                        home_item3_picture.setText(list.get(position).getLabel());
                        home_item3_picture.setVisibility(View.VISIBLE);
                    }
                    //取消收藏
                    txtDelete_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same delete flow as the other rows, using the three-image delete
                            // button.
                            if("1".equals(myType)){
                                myCollectionUIP.getdelCollection(position,"2");
                                list.remove(position);
                                notifyDataSetChanged();
                            } else if("2".equals(myType)){
                                myCollectionUIP.getdelCollection(position,"1");
                                list.remove(position);
                                notifyDataSetChanged();
                            }

                        }
                    });
                    /**
                     * 三图点击事件 3
                     */
                    home_item3_layout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same URL building and routing as the small-image row handler.
                            String urlString = "";
                            if("1".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getArticleInfo);
                            } else if("3".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getSpecialList);
                            } else if("2".equals(list.get(position).getArticleType())){
                                urlString = getString(R.string.getSerializeList);
                            }
                            String string = getResources().getString(R.string.service_host_address);
                            String stringUrl = string.concat(urlString);
                            if (list.get(position).getArticleType().equals("1")) {
                                if (TextUtils.isEmpty(application.getC())) {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&type=" + list.get(position).getArticleType();
                                } else {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&type=" + list.get(position).getArticleType() + "&c=" + application.getC();
                                }
                            } else {
                                if (TextUtils.isEmpty(application.getC())) {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId();
                                } else {
                                    stringUrl = stringUrl + "?id=" + list.get(position).getArticleId() + "&c=" + application.getC();
                                }
                            }
                            //单篇跳转
                            if ("1".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            // 连载
                            if ("2".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            //专辑
                            if ("3".equals(list.get(position).getArticleType())) {
                                Intent intent = new Intent(context, SerializeDetialUI.class);
                                intent.putExtra("url", stringUrl);
                                intent.putExtra("share",true);
                                startActivity(intent);
                            }
                            //视频
                            if("4".equals(list.get(position).getArticleType())){
                                Intent intent = new Intent(context, VideoDetialsUI.class);
                                intent.putExtra("title", list.get(position).getTitle());
                                intent.putExtra("URL", list.get(position).getFileUrl());
                                intent.putExtra("articleId", list.get(position).getArticleId());
                                startActivity(intent);
                            }else if("5".equals(list.get(position).getArticleType())){//音频跳音频辅助界面 AudioInfoUI
                                ArrayList<HomeResultListBean> homeResultList = new ArrayList<HomeResultListBean>();
                                Intent intent = new Intent(MyCollectionUI.this,AudioInfoUI.class);
                                HomeResultListBean be = new HomeResultListBean();
                                be.setFileUrl(list.get(position).getFileUrl());
                                be.setAuthorName(list.get(position).getAuthorName());
                                be.setCoverImgOne(list.get(position).getImgUrl1());
                                be.setFileTime(list.get(position).getFileTime());
                                be.setId(list.get(position).getArticleId());
                                be.setTitle(list.get(position).getTitle());
                                homeResultList.add(be);
                                String homeList = JSON.toJSONString(homeResultList);
                                intent.putExtra("mSong",homeList);
                                intent.putExtra("audioType","1");
                                intent.putExtra("articleId",list.get(position).getArticleId());
                                // 跳转到音频辅助页面
                                startActivity(intent);
                            }

                        }
                    });

                }

                // All three fields point to the row's one swipe layout, so this holder listens to
                // it whichever layout was inflated; the layout keeps one listener, so setting it
                // again replaces the previous one.
                swipeLayout.setOnSwipeStateChangeListener(this);
                swipeLayout_big.setOnSwipeStateChangeListener(this);
                swipeLayout_three.setOnSwipeStateChangeListener(this);
            }

            /**
             * When a row starts to open, every layout recorded as open is closed first, so only
             * one row is open at a time.
             */
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                closeSwipeLayout();
            }

            /**
             * Nothing to do when a close begins; the shared list is updated only once closing
             * finishes.
             */
            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            /**
             * Removes the layout once fully closed so closeSwipeLayout does not close it again.
             */
            @Override
            public void onClose(SwipeLayout swipeLayout) {
                if (swipeLayouts.contains(swipeLayout)) {
                    swipeLayouts.remove(swipeLayout);
                }
            }

            /**
             * Records the layout once fully open; the contains check keeps it from being added
             * twice.
             */
            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                if (!swipeLayouts.contains(swipeLayout)) {
                    swipeLayouts.add(swipeLayout);
                }
            }
        }
    }

    /**
     * The floating ball is only shown when this code runs in the process named
     * "com.elsanix.jingbang".
     */
    private void showDailog() {
        // The process name is compared by calling equals on it, so getProcessName must not return
        // null here.
        if(AppUtils.getProcessName(this).equals("com.elsanix.jingbang")){
            // The floating ball is attached to this activity's window, so it belongs to this
            // screen.
            application.showFloatBall(this);
        }
    }
}
