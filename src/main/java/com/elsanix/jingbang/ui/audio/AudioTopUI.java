/*
 * Lets the user move audio channels between a subscribed grid (DragGrid with DragAdapter) and an
 * unsubscribed grid (OtherGridView with OtherAdapter). Both lists arrive as JSON extras from the
 * caller. A tap moves a bitmap snapshot of the item across the screen while the adapters insert
 * the item on one side and drop it on the other. Leaving by the title button, the back key or a
 * tap in browse mode puts both lists back into the intent as JSON with result code 3. When
 * application.getC() is non-empty, it also sends the subscribed ids through AudioTopUIP, which
 * finishes the activity once the request succeeds.
 */
package com.elsanix.jingbang.ui.audio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.adapter.DragAdapter;
import com.elsanix.jingbang.adapter.OtherAdapter;
import com.elsanix.jingbang.beans.SubscribeDataBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.home.EditStatue;
import com.elsanix.jingbang.views.DragGrid;
import com.elsanix.jingbang.views.OtherGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频栏目布局切换界面
 */
@ContentView(R.layout.home_topnewgrid)
public class AudioTopUI extends BaseUI implements AdapterView.OnItemClickListener, EditStatue,AudioTopUIP.TopNewGridface {
	@ViewInject(R.id.userGridView)
	private DragGrid userGridView;
	@ViewInject(R.id.otherGridView)
	private OtherGridView otherGridView;
	@ViewInject(R.id.tv_home_mywriter)
    private TextView tv_home_mywriter;
	@ViewInject(R.id.ll_title_home)
	private LinearLayout ll_title_home;
	@ViewInject(R.id.my_category_text_tishi)
	private TextView my_category_text_tishi;
	@ViewInject(R.id.root_view)
	private RelativeLayout root_view;
	/**
	 * Built in setControlBasis and fed every touch from dispatchTouchEvent, so a swipe anywhere on
	 * the screen can trigger back().
	 */
	private GestureDetector mGestureDetector;
    private AudioTopUIP topNewGridP;
	private List<SubscribeDataBean> otherChannelList = new ArrayList<>();
	private List<SubscribeDataBean> userChannelList = new ArrayList<>();
	/**
	 * Catname of the tab the caller had selected; the user adapter highlights it, it is cleared
	 * while editing and restored when editing ends.
	 */
	private String subscribeData_seleteString;
	/**
	 * True from the start to the end of a MoveAnim run; onItemClick ignores every tap meanwhile,
	 * so a second move cannot change the lists mid-animation.
	 */
	boolean isMove = false;
	/**
	 * Edit mode: a tap on the user grid removes the channel; outside edit mode a tap returns to
	 * the caller with that channel's catname.
	 */
	boolean isedit = false;
	OtherAdapter otherAdapter;
	DragAdapter userAdapter;
	private String type;

	protected void back() {
		finish();
		overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
	}

	@Override
	protected void setControlBasis() {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        topNewGridP =new AudioTopUIP(this, getActivity());
		// goPrePage leaves through back(), which adds the slide-out transition; goNextPage does
		// nothing.
		prepareGestureDetector(new MyGestureListener() {
			@Override
			public void goPrePage() { // 上一页
				back();
			}

			@Override
			public void goNextPage() { // 下一页
			}
		});
		mGestureDetector = getMyGestureDetector();
	}

	@Override
	protected void prepareData() {
		String subscribeData = getIntent().getStringExtra("subscribeData");
		String noSubscribeData = getIntent().getStringExtra("noSubscribeData");
		subscribeData_seleteString = getIntent().getStringExtra("subscribeData_selete");
		type=getIntent().getStringExtra("type");
		// Empty lists are made only when both extras are empty; otherwise both strings are parsed.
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
		// The highlight is set before the notifies below so the first drawing already shows it.
		userAdapter.Setselected(subscribeData_seleteString);
		// 设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
		userGridView.setEditStatue(this);
		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();
		// Each tap flips isedit and the adapter's edit flag together, marks every user channel
		// checked or unchecked to match, and swaps the selected highlight off or back on.
		tv_home_mywriter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isedit=!isedit;
				userAdapter.setIsedit(isedit);
				if(isedit){
					tv_home_mywriter.setText("完成");
					for (int i = 0; i < userChannelList.size(); i++) {
						
						userChannelList.get(i).setChecked(true);
						my_category_text_tishi.setVisibility(View.VISIBLE);
					}
					userAdapter.Setselected("");
					userAdapter.notifyDataSetChanged();
				}else {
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
	 * 
	 * @param parent
	 * @param view     点击的item的视图
	 * @param position 点击的item的位置
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// A move animation is still running, so the tap is dropped.
		if (isMove) {
			return;
		}
		switch (parent.getId()) {
		case R.id.userGridView:
			if(isedit){
				// position为 0 的不可以进行任何操作
				if (position != 0 ) {
					final ImageView moveImageView = getView(view);
					if (moveImageView != null) {
						isedit=true;
						final ImageView  newTextView = (ImageView) view.findViewById(R.id.iv_delete_drag);
						tv_home_mywriter.setText("完成");
						my_category_text_tishi.setVisibility(View.VISIBLE);
						userAdapter.setIsedit(true);
						// The start point of the flight is the on-screen position of the item's
						// delete icon.
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						final SubscribeDataBean subscribeDataBean = ((DragAdapter) parent.getAdapter()).getItem(position);
						subscribeDataBean.setFrag(false);
						// 点击删除留出空白占位效果
						otherAdapter.addfirstItem(subscribeDataBean);
						// The 50 ms delay lets the grids lay out the inserted item before its
						// location is read; any exception here skips both the animation and the
						// removal.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									int[] endLocation = new int[2];
									otherGridView.getChildAt(otherGridView.getFirstVisiblePosition()).getLocationInWindow(endLocation);
									MoveAnim(moveImageView, startLocation, endLocation, subscribeDataBean, userGridView);
									// The position is only marked here; userAdapter.remove() in
									// onAnimationEnd drops the item once the flight ends.
									userAdapter.setRemove(position);
									userAdapter.notifyDataSetChanged();
									otherAdapter.notifyDataSetChanged();
								} catch (Exception localException) {
								}
							}
						}, 50L);
						
					}
				}
			}else{
				// The result goes into the intent this activity was started with, plus the tapped
				// channel's catname, so the caller can switch to that tab.
				Intent intent=getIntent();
				String json=JSONArray.toJSONString(userChannelList);
				String Json_other=JSONArray.toJSONString(otherChannelList);
				intent.putExtra("catname", userChannelList.get(position).getCatname());
				intent.putExtra("userChannelList2", json);
				intent.putExtra("otherChannelList2", Json_other);
				setResult(3, intent);
				// With getC() empty the activity just finishes. Otherwise the ids from index 1 on
				// are joined with a trailing comma, so ids 5 and 9 give "5,9,". AudioTopUIP
				// finishes the activity when that request succeeds. With only the fixed first
				// entry there is nothing to send.
				if(TextUtils.isEmpty(application.getC())){
					finish();
				}else{	if(userChannelList.size()>1){
							String id2="";
							for (int i = 1; i < userChannelList.size(); i++) {
								id2+=userChannelList.get(i).getId()+",";
							}
							topNewGridP.getUserProgramas(type, id2);
						}else{
							finish();
						}
				}
			}
			break;
		// Moves an unsubscribed channel into the user grid unless a user channel already has the
		// same catname.
		case R.id.otherGridView:
			final ImageView moveImageView = getView(view);
			if (moveImageView != null) {
				TextView newTextView = (TextView) view.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final SubscribeDataBean subscribeDataBean = ((OtherAdapter) parent.getAdapter()).getItem(position);
				int flag=0;
				// Every user channel with the same catname shows a toast and counts; any match
				// returns before either list changes.
				for (int i = 0; i < userChannelList.size(); i++) {
					if(otherChannelList.get(position).getCatname().equals(userChannelList.get(i).getCatname())){
						makeText("已存在");
						flag++;
					};
				}
				if(flag!=0){
					return;
				}
				
				
				
				// Added before the animation, so the user grid's last visible child can serve as
				// the landing point.
				userAdapter.addItem(subscribeDataBean);
				// The new channel takes the current edit state, so it draws like its neighbours.
				if(isedit){
					subscribeDataBean.setChecked(true);
				}else{
					subscribeDataBean.setChecked(false);
				}
				userAdapter.notifyDataSetChanged();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
							MoveAnim(moveImageView, startLocation, endLocation, subscribeDataBean, otherGridView);
							// Marks the position for otherAdapter.remove(), which runs in
							// onAnimationEnd.
							otherAdapter.setRemove(position);
						} catch (Exception localException) {
						}
					}
				}, 50L);
				
				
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
		// The detector only observes; the event still goes through normal dispatch whatever the
		// detector returns.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	
	
	
	/**
	 * 点击ITEM移动动画 clickGridView:点击操作的GridView（取消掉删除或添加）
	 */
	@SuppressWarnings("deprecation")
	private  void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final SubscribeDataBean subscribeDataBean,
                                final GridView clickGridView) {
		// Places the snapshot at its own window position inside a full-screen overlay, then slides
		// it from startLocation to endLocation over 300 ms. When the flight ends, the overlay copy
		// is removed, the adapter that received the item shows it, and the source adapter drops
		// its marked item.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0],
				startLocation[1], endLocation[1]
		);
		// 动画时间
		moveAnimation.setDuration(300L);
		// fillAfter is false, so the snapshot does not stay at the end point; it is removed in
		// onAnimationEnd anyway.
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// 动画结束后不保持状态
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		// The animation only begins on a later frame, so the listener set just after
		// startAnimation still receives onAnimationStart.
		mMoveView.startAnimation(moveAnimationSet);
		// 为动画设置监听
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			// 动画开始
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}
			// 动画结束
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// 判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				isMove = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}
	
	/**
	 * 获取移动的VIEW，放入对应ViewGroup布局容器
	 * 
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		// Adds the view to the overlay and uses its margins as absolute window coordinates, which
		// works because the overlay fills the decor view.
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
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
		// The overlay is a full-screen LinearLayout added on top of the decor view, so it draws
		// above both grids.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}
	
	/**
	 * 获取点击的Item的对应View，
	 * 
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		// Renders the item into its drawing cache and copies the bitmap, so the snapshot survives
		// after the cache is disabled and the real item can be changed while the copy is moving.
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
		if(s){
			tv_home_mywriter.setText("完成");
			my_category_text_tishi.setVisibility(View.VISIBLE);
			isedit=true;
		}else{
			tv_home_mywriter.setText("编辑");
			my_category_text_tishi.setVisibility(View.GONE);
			isedit=false;
		}
		
	}
	/**
	 * Same return path as a tap in browse mode, but without a catname, so the caller keeps its
	 * current tab.
	 */
	@OnClick(R.id.btn_back_home_catg)
	private void getHome(View v){
		Intent intent=getIntent();
		String json=JSONArray.toJSONString(userChannelList);
		String Json_other=JSONArray.toJSONString(otherChannelList);
		intent.putExtra("userChannelList2", json);
		intent.putExtra("otherChannelList2", Json_other);
		setResult(3, intent);
		if(TextUtils.isEmpty(application.getC())){
			finish();
		}else{	if(userChannelList.size()>1){
			String id="";
			for (int i = 1; i < userChannelList.size(); i++) {
				id+=userChannelList.get(i).getId()+",";
			}
			topNewGridP.getUserProgramas(type, id);
		}else{
			finish();
		}
			}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling; when the ids request is sent, the
		// activity stays open until it succeeds, and a failure only shows the error text.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=getIntent();
			String json=JSONArray.toJSONString(userChannelList);
			String Json_other=JSONArray.toJSONString(otherChannelList);
			intent.putExtra("userChannelList2", json);
			intent.putExtra("otherChannelList2", Json_other);
			setResult(3, intent);
			if(TextUtils.isEmpty(application.getC())){
				finish();
			}else{	if(userChannelList.size()>1){
				String id="";
				for (int i = 1; i < userChannelList.size(); i++) {
					id+=userChannelList.get(i).getId()+",";
				}
				topNewGridP.getUserProgramas(type, id);
			}else{
				finish();
			}
				}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onLoadOver() {
		
	}
	
}
