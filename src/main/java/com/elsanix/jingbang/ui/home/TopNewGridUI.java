/*
 * Lets the user manage two channel grids: subscribed channels in a draggable grid and the
 * remaining channels below it. Both lists arrive as JSON strings in the launching intent and are
 * parsed into beans that the two adapters display. Tapping a cell moves its bean to the other
 * grid, with a bitmap copy of the cell animated across the window, and isMove blocks taps while
 * that runs. An edit toggle decides whether tapping a subscribed channel removes it or selects it
 * and leaves. Every exit path puts both lists into the result intent and may send the ids to the
 * presenter, which finishes the activity when the request succeeds.
 */
package com.elsanix.jingbang.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.mutils.utils.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.adapter.DragAdapter;
import com.elsanix.jingbang.adapter.OtherAdapter;
import com.elsanix.jingbang.beans.SubscribeDataBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.views.DragGrid;
import com.elsanix.jingbang.views.OtherGridView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.home_topnewgrid)
public class TopNewGridUI extends BaseUI implements AdapterView.OnItemClickListener, EditStatue,
        TopNewGridUIP.TopNewGridface {
    @ViewInject(R.id.userGridView)
    private DragGrid userGridView;
    @ViewInject(R.id.otherGridView)
    private OtherGridView otherGridView;
    @ViewInject(R.id.my_category_text_tishi)
    private TextView my_category_text_tishi;

    @ViewInject(R.id.tv_home_mywriter)
    private TextView tv_home_mywriter;

    @ViewInject(R.id.root_view)
    private RelativeLayout root_view;
    @ViewInject(R.id.ll_title_home)
    private LinearLayout ll_title_home;

    /**
     * Receives every touch from dispatchTouchEvent, so setControlBasis must assign it before any
     * touch arrives.
     */
    private GestureDetector mGestureDetector;

    /**
     * 用户栏目的适配器
     */
    DragAdapter userAdapter;
    /**
     * 其它栏目的适配器
     */
    OtherAdapter otherAdapter;
    /**
     * 其它栏目列表
     */
    private List<SubscribeDataBean> otherChannelList = new ArrayList<>();
    /**
     * 用户栏目列表
     */
    private List<SubscribeDataBean> userChannelList = new ArrayList<>();

    /**
     * True from the start to the end of a move animation; onItemClick ignores taps while it is
     * set, so two moves never update the adapters at the same time.
     */
    boolean isMove = false;
    /**
     * Edit mode: while true, tapping a subscribed channel removes it instead of selecting it; kept
     * in step with DragAdapter through setIsedit and with the grid through editstatue.
     */
    boolean isedit = false;
    /**
     * Selection marker from the intent, passed to userAdapter.Setselected outside edit mode and
     * replaced by an empty string while editing.
     */
    private String subscribeData_seleteString;
    private TopNewGridUIP topNewGridUIP;
    /**
     * Passed unchanged from the intent to getUserProgramas on every save.
     */
    private String type;

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void setControlBasis() {
        // The presenter gets this screen as its callback and the activity so it can finish it
        // after a successful save.
        topNewGridUIP = new TopNewGridUIP(this, getActivity());
        // A swipe back finishes with a slide-out transition; a swipe forward only logs.
        prepareGestureDetector(new MyGestureListener() {
            @Override
            public void goPrePage() {//返回上一页面
                finish();
                overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
            }

            @Override
            public void goNextPage() {
                Log.d("GestureDetector", "webView canGoPre");
            }
        });

        mGestureDetector = getMyGestureDetector();
    }

    @Override
    protected void prepareData() {
        String subscribeData = getIntent().getStringExtra("subscribeData");
        String noSubscribeData = getIntent().getStringExtra("noSubscribeData");
        subscribeData_seleteString = getIntent().getStringExtra("subscribeData_selete");
        type = getIntent().getStringExtra("type");
        // Empty lists are used only when both extras are empty; otherwise both strings go to
        // parseArray.
        if (TextUtils.isEmpty(subscribeData) && TextUtils.isEmpty(noSubscribeData)) {
            userChannelList = new ArrayList<>();
            otherChannelList = new ArrayList<>();
        } else {
            userChannelList = JSONArray.parseArray(subscribeData, SubscribeDataBean.class);
            otherChannelList = JSONArray.parseArray(noSubscribeData, SubscribeDataBean.class);
        }
        userAdapter = new DragAdapter(this, userChannelList);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new OtherAdapter(this, otherChannelList);
        otherGridView.setAdapter(otherAdapter);
        // Highlights the channel named in the intent before any edit starts.
        userAdapter.Setselected(subscribeData_seleteString);
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
        // Lets the drag grid report edit-mode changes back through editstatue.
        userGridView.setEditStatue(this);
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
        tv_home_mywriter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode checks every subscribed channel, shows the hint and clears
                // the highlight; leaving it unchecks them all, hides the hint and restores the
                // original highlight.
                isedit = !isedit;
                userAdapter.setIsedit(isedit);

                if (isedit == true) {
                    tv_home_mywriter.setText("完成");
                    for (int i = 0; i < userChannelList.size(); i++) {
                        userChannelList.get(i).setChecked(true);
                        // The visibility change sits inside the loop, so with an empty list the
                        // hint keeps its current visibility.
                        my_category_text_tishi.setVisibility(View.VISIBLE);
                    }
                    userAdapter.Setselected("");
                    userAdapter.notifyDataSetChanged();
                } else {
                    tv_home_mywriter.setText("编辑");
                    for (int i = 0; i < userChannelList.size(); i++) {
                        userChannelList.get(i).setChecked(false);
                        my_category_text_tishi.setVisibility(View.GONE);

                    }
                    userAdapter.Setselected(subscribeData_seleteString);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * GridView的onItemClick事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

        // A tap during a running move animation is dropped entirely.
        if (isMove) {
            return;
        }
        switch (parent.getId()) {
            case R.id.userGridView:
                if (isedit) {
                    // 首栏目不可删除
                    if (position != 0) {
                        // A snapshot of the tapped cell in a new ImageView serves as the flying
                        // copy, so the real cell can stay in place until the adapters change.
                        final ImageView moveImageView = getView(view);
                        if (moveImageView != null) {
                            isedit = true;
                            final ImageView newTextView = (ImageView) view
                                    .findViewById(R.id.iv_delete_drag);
                            tv_home_mywriter.setText("完成");
                            my_category_text_tishi.setVisibility(View.VISIBLE);
                            userAdapter.setIsedit(true);
                            final int[] startLocation = new int[2];
                            // The animation starts at the delete icon's window coordinates.
                            newTextView.getLocationInWindow(startLocation);
                            final SubscribeDataBean subscribeDataBean = ((DragAdapter) parent
                                    .getAdapter()).getItem(position);
                            subscribeDataBean.setFrag(false);
                            // The bean goes to the front of the other grid at once, so that grid
                            // has laid out its first cell by the time the delayed task reads it as
                            // the target.
                            otherAdapter.addfirstItem(subscribeDataBean);
                            // The 50 ms delay gives both grids a layout pass first; any exception
                            // inside, such as a missing child view, is caught and the rest of the
                            // task is skipped.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        int[] endLocation = new int[2];
                                        otherGridView
                                                .getChildAt(
                                                        otherGridView
                                                                .getFirstVisiblePosition()).getLocationInWindow(endLocation);
                                        MoveAnim(moveImageView, startLocation, endLocation, subscribeDataBean, userGridView);
                                        // setRemove only marks the position; userAdapter.remove()
                                        // in onAnimationEnd takes it out.
                                        userAdapter.setRemove(position);
                                        userAdapter.notifyDataSetChanged();
                                        otherAdapter.notifyDataSetChanged();
                                    } catch (Exception localException) {
                                    }
                                }
                            }, 50L);
                        }
                    }
                } else {

                    // 使得在后退的时候实现跨页面传值
                    Intent intent = getIntent();
                    // Outside edit mode a tap selects a channel: both lists go into the result
                    // along with the tapped channel's catname.
                    String userChannelList2 = JSONArray.toJSONString(userChannelList);
                    String otherChannelList2 = JSONArray.toJSONString(otherChannelList);
                    intent.putExtra("catname", userChannelList.get(position).getCatname());

                    intent.putExtra("userChannelList2", userChannelList2);// 获取当前订阅频道
                    intent.putExtra("otherChannelList2", otherChannelList2);// 获取未订阅频道
                    setResult(RESULT_OK, intent);//设置返回码，返回上一页面
                    // With an empty value from application.getC() nothing is sent and the screen
                    // closes at once.
                    if (TextUtils.isEmpty(application.getC())) {
                        finish();
                        return;
                    }
                    //如果切换栏目后，保存网络编辑
                    if (userChannelList.size() > 1) {

                        String ids = "";
                        for (int i = 1; i < userChannelList.size(); i++) {
                            ids += userChannelList.get(i).getId() + ",";
                        }
                        topNewGridUIP.getUserProgramas(type, ids);
                    } else {
                        finish();
                    }


                }
                break;
            case R.id.otherGridView:
                // A tapped unsubscribed channel is added to the user grid unless one with the same
                // catname is already there.
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final SubscribeDataBean subscribeDataBean = ((OtherAdapter) parent.getAdapter()).getItem(position);
                    int count = 0;
                    for (int i = 0; i < userChannelList.size(); i++) {
                        // Matches by catname from otherChannelList at the tapped position and
                        // shows a toast for each match.
                        if (otherChannelList.get(position).getCatname().equals(userChannelList.get(i).getCatname())) {
                            makeText("已存在");
                            count++;
                        }

                    }
                    // Added only when no match was found; its checked state follows edit mode so
                    // the new cell shows the same delete state as its neighbours.
                    if (count == 0) {
                        userAdapter.addItem(subscribeDataBean);
                        if (isedit) {
                            subscribeDataBean.setChecked(true);
                        } else {
                            subscribeDataBean.setChecked(false);
                        }
                        userAdapter.notifyDataSetChanged();

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    // The target is the user grid's last visible cell, read after
                                    // the delay so the appended item has been laid out.
                                    userGridView.getChildAt(
                                            userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    MoveAnim(moveImageView, startLocation, endLocation, subscribeDataBean, otherGridView);
                                    // Marks the position; otherAdapter.remove() in onAnimationEnd
                                    // takes it out.
                                    otherAdapter.setRemove(position);
                                } catch (Exception localException) {
                                }
                            }
                        }, 50L);
                    } else {
                        // Leaves the switch, so the two notify calls below are skipped for a
                        // duplicate.
                        break;
                    }
                }
                otherAdapter.notifyDataSetChanged();
                userAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector watches every touch without consuming it, so normal dispatch still runs.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 点击ITEM移动动画
     */
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final SubscribeDataBean moveDataBean,
                          final GridView clickGridView) {
        // The copy is placed at the source view's window position through margins in the overlay.
        int[] initLocation = new int[2];
        // 获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        // 得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // 创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1],
                endLocation[1]);
        moveAnimation.setDuration(300L);// 动画时间
        // 动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        // The animation begins on a later frame, so the listener attached just after this still
        // receives onAnimationStart.
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the copy is removed; the item's final place comes from the adapter updates
                // below.
                moveViewGroup.removeView(mMoveView);
                // instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView

                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.remove();
                } else {
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                // Taps are accepted again once the adapters hold the moved item.
                isMove = false;
            }
        });
    }


    /**
     * 获取移动的VIEW，放入对应ViewGroup布局容器
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        // The view must be attached before its margins can place it within the full-size overlay.
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        // A new full-size LinearLayout goes onto the window's decor view for each move, so margins
        // line up with window coordinates.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }


    /**
     * 获取点击的Item的对应View
     */
    @SuppressWarnings("deprecation")
    private ImageView getView(View view) {
        // The drawing cache exists only while enabled, so a Bitmap is made from it before caching
        // is turned off again.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }


    @Override
    public void editstatue(boolean s) {
        if (s == true) {
            tv_home_mywriter.setText("完成");
            my_category_text_tishi.setVisibility(View.VISIBLE);
            isedit = true;
        } else {
            tv_home_mywriter.setText("编辑");
            my_category_text_tishi.setVisibility(View.GONE);
            isedit = false;
        }

    }

    @Override
    public void onLoadOver() {

    }


    /**
     * A tap on the title bar takes the same exit path as the back key.
     */
    @OnClick(R.id.ll_title_home)
    private void getHome(View view) {
        //返回
        Intent intent = getIntent();
        String userChannelList2 = JSONArray.toJSONString(userChannelList);
        String otherChannelList2 = JSONArray.toJSONString(otherChannelList);
        intent.putExtra("userChannelList2", userChannelList2);// 获取当前订阅频道
        intent.putExtra("otherChannelList2", otherChannelList2);// 获取未订阅频道
        setResult(RESULT_OK, intent);//设置返回码，返回上一页面
        if (TextUtils.isEmpty(application.getC())) {
            finish();
            return;
        }
        //如果切换栏目后，保存网络编辑
        if (userChannelList.size() > 1) {

            String id = "";
            for (int i = 1; i < userChannelList.size(); i++) {
                id += userChannelList.get(i).getId() + ",";
            }
            topNewGridUIP.getUserProgramas(type, id);
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Both branches return true so the default back handling does not close the screen while a
        // save request is pending.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            //返回
            Intent intent = getIntent();
            String userChannelList2 = JSONArray.toJSONString(userChannelList);
            String otherChannelList2 = JSONArray.toJSONString(otherChannelList);
            intent.putExtra("userChannelList2", userChannelList2);// 获取当前订阅频道
            intent.putExtra("otherChannelList2", otherChannelList2);// 获取未订阅频道
            setResult(RESULT_OK, intent);//设置返回码，返回上一页面
            if (TextUtils.isEmpty(application.getC())) {
                finish();
                return true;
            }
            //如果切换栏目后，保存网络编辑
            if (userChannelList.size() > 1) {

                String id = "";
                for (int i = 1; i < userChannelList.size(); i++) {
                    id += userChannelList.get(i).getId() + ",";
                }
                topNewGridUIP.getUserProgramas(type, id);
            } else {
                finish();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
