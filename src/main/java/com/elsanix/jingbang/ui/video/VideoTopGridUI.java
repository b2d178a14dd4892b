/*
 * Lets the user edit which video channels are subscribed, using a draggable grid of subscribed
 * channels and a grid of the remaining ones. Both lists arrive as JSON strings in the launching
 * Intent, are parsed in prepareData and handed to DragAdapter and OtherAdapter. A tap moves a
 * channel between the grids by taking a snapshot of the tapped cell and animating it over the
 * window's decor view. The isedit flag decides whether a tap on the subscribed grid removes a
 * channel or picks it, and isMove blocks taps while a snapshot is moving. Each exit writes both
 * lists into a result Intent with code 2; when getC() is non-empty, it also sends the ids through
 * VideoTopUIP, which finishes the screen on success.
 */
package com.elsanix.jingbang.ui.video;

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

@ContentView(R.layout.home_topnewgrid)
public class VideoTopGridUI extends BaseUI implements AdapterView.OnItemClickListener,
		EditStatue, VideoTopUIP.TopNewGridVideoface {

	@ViewInject(R.id.userGridView)
	private DragGrid userGridView;
	@ViewInject(R.id.otherGridView)
	private OtherGridView otherGridView;
	/**
	 * Created in prepareData, so these are null until then; the click handlers, the edit button
	 * and the animation listener all rely on them.
	 */
	DragAdapter userAdapter;
	OtherAdapter otherAdapter;
	/**
	 * Replaced in prepareData before the adapters are built from them; every exit path serialises
	 * these two fields into the result.
	 */
	private List<SubscribeDataBean> otherChannelList = new ArrayList<SubscribeDataBean>();
	private List<SubscribeDataBean> userChannelList = new ArrayList<SubscribeDataBean>();
	/**
	 * Raised by the animation's start callback and cleared by its end callback; onItemClick
	 * ignores taps while it is set.
	 */
	boolean isMove = false;
	/**
	 * Edit mode: toggled by the edit button, kept on by a removal tap, and set from the drag grid
	 * through editstatue.
	 */
	boolean isedit = false;

	@ViewInject(R.id.tv_home_mywriter)
	private TextView tv_home_mywriter;
	@ViewInject(R.id.root_view)
	private RelativeLayout root_view;
	@ViewInject(R.id.my_category_text_tishi)
	private TextView my_category_text_tishi;
	@ViewInject(R.id.ll_title_home)
	private LinearLayout ll_title_home;

	private GestureDetector mGestureDetector;

	/**
	 * Catname of the tab selected on the calling screen; the adapter highlights it outside edit
	 * mode, and leaving edit mode restores it.
	 */
	private String subscribeData_seleteString;
	/**
	 * Passed unchanged to getUserProgramas; VideoUI sends "2".
	 */
	private String type;
	private VideoTopUIP topNewGridP;

	/**
	 * Reached from the gesture listener's goPrePage as well as from subclasses of BaseUI calling
	 * back().
	 */
	@Override
	protected void back() {
		finish();
		overridePendingTransition(R.anim.back_left_to_center,
				R.anim.back_center_to_right);
	}

	@Override
	protected void setControlBasis() {
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		topNewGridP = new VideoTopUIP(this, getActivity());
		// Only the previous-page gesture is handled, and it closes the screen; dispatchTouchEvent
		// feeds mGestureDetector, so it must be set here before any touch arrives.
		prepareGestureDetector(new MyGestureListener() {

			@Override
			public void goPrePage() {
				back();
			}

			@Override
			public void goNextPage() {
			}
		});
		mGestureDetector = getMyGestureDetector();

	}

	/**
	 * The empty-list branch is taken only when both extras are empty; in every other case both
	 * strings go to parseArray.
	 */
	@Override
	protected void prepareData() {
		String subscribeData = getIntent().getStringExtra(
				"subscribeDataVideo");
		String noSubscribeData = getIntent().getStringExtra(
				"noSubscribeDataVideo");
		subscribeData_seleteString = getIntent().getStringExtra(
				"seleteVideo");
		type = getIntent().getStringExtra("type");
		if (TextUtils.isEmpty(subscribeData)
				&& TextUtils.isEmpty(noSubscribeData)) {
			userChannelList = new ArrayList<SubscribeDataBean>();
			otherChannelList = new ArrayList<SubscribeDataBean>();
		} else {
			userChannelList = JSONArray.parseArray(subscribeData,
					SubscribeDataBean.class);
			otherChannelList = JSONArray.parseArray(noSubscribeData,
					SubscribeDataBean.class);
		}

		userAdapter = new DragAdapter(this, userChannelList);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherAdapter(this, otherChannelList);
		otherGridView.setAdapter(otherAdapter);

		// Highlights the channel chosen on the calling screen; edit mode clears this and leaving
		// edit mode sets it again.
		userAdapter.Setselected(subscribeData_seleteString);
		// 设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
		// Lets DragGrid report edit-mode changes back through editstatue.
		userGridView.setEditStatue(this);

		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();

		// Entering edit mode marks every subscribed channel checked, shows the hint and clears the
		// highlight; leaving unchecks them, hides the hint and restores the highlight to
		// subscribeData_seleteString.
		tv_home_mywriter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isedit = !isedit;
				userAdapter.setIsedit(isedit);
				if (isedit) {
					tv_home_mywriter.setText("完成");
					for (int i = 0; i < userChannelList.size(); i++) {
						userChannelList.get(i).setChecked(true);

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

	/** GridView的onItemClick事件 */
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {

		// 动画进行中不响应点击
		if (isMove) {
			return;
		}
		// 判断点击的是DragGrid还是OtherGridView
		switch (parent.getId()) {
		// In edit mode a tap removes the channel; otherwise it picks the channel and leaves the
		// screen.
		case R.id.userGridView:
			// position为 0 的不可以进行任何操作
			if (isedit) {
				if (position != 0) {
					// The snapshot is taken before any adapter change, so it shows the cell as it
					// looked when tapped.
					final ImageView moveImageView = getView(view);
					if (moveImageView != null) {
						isedit = true;
						final ImageView newTextView = (ImageView) view
								.findViewById(R.id.iv_delete_drag);
						tv_home_mywriter.setText("完成");
						my_category_text_tishi.setVisibility(View.VISIBLE);
						userAdapter.setIsedit(true);
						final int[] startLocation = new int[2];
						// The start point is the delete icon inside the cell, in window
						// coordinates, the same space as the end point read later.
						newTextView.getLocationInWindow(startLocation);
						final SubscribeDataBean subscribeDataBean = ((DragAdapter) parent
								.getAdapter()).getItem(position);// 获取点击的频道内容
						subscribeDataBean.setFrag(false);
						// The channel goes to the front of the other grid at once; the 50 ms delay
						// gives the grid a chance to lay out that new first cell before its
						// position is read as the target.
						otherAdapter.addfirstItem(subscribeDataBean);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Any exception here is swallowed, which also skips setRemove and
								// the refresh for this tap.
								try {
									int[] endLocation = new int[2];
									// 获取终点的坐标
									otherGridView.getChildAt(
											otherGridView
													.getFirstVisiblePosition())
											.getLocationInWindow(endLocation);
									MoveAnim(moveImageView, startLocation,
											endLocation, subscribeDataBean,
											userGridView);
									// setRemove marks the position now; the matching
									// userAdapter.remove() runs in MoveAnim's end listener, after
									// the snapshot arrives.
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
				// Not in edit mode: the tapped channel's catname and both lists go back with code
				// 2, and VideoUI switches its pager to that catname.
				Intent intent = getIntent();
				String json = JSONArray.toJSONString(userChannelList);
				String jsonOther = JSONArray.toJSONString(otherChannelList);
				intent.putExtra("catname",
						userChannelList.get(position).getCatname());

				intent.putExtra("userChannelListVideo", json);
				intent.putExtra("otherChannelListVideo", jsonOther);
				setResult(2, intent);
				// With an empty getC() the screen finishes at once; otherwise the id of each
				// channel after index 0 is appended with a trailing comma, e.g. ids 7 and 9 give
				// "7,9,", and the presenter finishes the screen on success.
				if (TextUtils.isEmpty(application.getC())) {

					finish();
				} else {

					// With only the index-0 entry left, nothing is sent and the screen just
					// finishes.
					if (userChannelList.size() > 1) {
						String ids = "";
						for (int i = 1; i < userChannelList.size(); i++) {
							ids = ids + userChannelList.get(i).getId() + ",";
						}
						topNewGridP.getUserProgramas(type, ids);
					} else {
						finish();
					}

				}

			}
			break;
		// A tap here adds the channel to the subscribed grid unless a channel with the same
		// catname is already there.
		case R.id.otherGridView:
			final ImageView moveImageView = getView(view);
			if (moveImageView != null) {
				final TextView newTextView = (TextView) view
						.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final SubscribeDataBean subscribeDataBean = ((OtherAdapter) parent
						.getAdapter()).getItem(position);// 获取点击的频道内容
				// num counts catname matches against every subscribed channel; any match shows a
				// toast and cancels the move.
				int num = 0;
				for (int i = 0; i < userChannelList.size(); i++) {
					if (otherChannelList.get(position).getCatname()
							.equals(userChannelList.get(i).getCatname())) {
						makeText("已存在");
						num++;
					}
				}
				if (num == 0) {

					// The new channel's checked state follows the current edit mode, so it shows
					// the same mark as its neighbours.
					userAdapter.addItem(subscribeDataBean);
					if (isedit) {
						subscribeDataBean.setChecked(true);
					} else {
						subscribeDataBean.setChecked(false);
					}
					userAdapter.notifyDataSetChanged();
					// After 50 ms the last visible cell of the subscribed grid, where the new
					// channel was appended, gives the end point; otherAdapter.setRemove pairs with
					// otherAdapter.remove() in MoveAnim's end listener.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								int[] endLocation = new int[2];
								userGridView
										.getChildAt(
												userGridView
														.getLastVisiblePosition())
										.getLocationInWindow(endLocation);

								MoveAnim(moveImageView, startLocation,
										endLocation, subscribeDataBean,
										otherGridView);
								otherAdapter.setRemove(position);
							} catch (Exception localException) {
							}
						}
					}, 50L);

					otherAdapter.notifyDataSetChanged();
					userAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every touch reaches the gesture detector before normal dispatch, so swipes are seen even
	 * over the grids; the detector's return value is ignored.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 点击ITEM移动动画
	 * 
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param subscribeDataBean
	 * @param clickGridView
	 *            被点击的GridView，若是DragGrid 则是移除
	 */
	private void MoveAnim(View moveView, int[] startLocation,
			int[] endLocation, final SubscribeDataBean subscribeDataBean,
			final GridView clickGridView) {
		// initLocation places the snapshot before it moves.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(300L);// 动画时间
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		// Taps are still accepted during the 50 ms before the animation starts, since isMove is
		// raised only by onAnimationStart.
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
				moveViewGroup.removeView(mMoveView);
				// clickGridView gives the direction: from the subscribed grid, the other grid's
				// pending item is shown and the user adapter drops the marked channel; from the
				// other grid, the reverse.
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
		});
	}

	/**
	 * 将移动的VIEW放入对应ViewGroup布局容器的初始位置
	 */
	private View getMoveView(ViewGroup vg, View view, int[] initLocation) {
		// LinearLayout params match the container built by getMoveViewGroup; the margins put the
		// view at x,y inside it.
		int x = initLocation[0];
		int y = initLocation[1];
		vg.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动的ITEM对应的ViewGroup布局容器
	 */
	private ViewGroup getMoveViewGroup() {
		// The decor view spans the whole window, so the overlay can cross both grids and the title
		// bar.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 生成点击的VIEW的截图ImageView
	 */
	private ImageView getView(View view) {
		// The old cache is destroyed first so the drawing cache is rebuilt from the cell's current
		// look; the method always returns a new ImageView, so the callers' null checks always
		// pass.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	/**
	 * Called by DragGrid; it mirrors the edit button's label, hint and flag, but unlike the button
	 * it leaves the adapter's edit flag and the checked states alone.
	 */
	@Override
	public void editstatue(boolean s) {
		if (s) {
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
	 * Same result and upload path as a pick in onItemClick, but without a catname extra, so
	 * VideoUI keeps its current page.
	 */
	@OnClick({ R.id.icon_back })
	private void getHome(View view) {
		Intent intent = getIntent();
		String json = JSONArray.toJSONString(userChannelList);
		String jsonOther = JSONArray.toJSONString(otherChannelList);

		intent.putExtra("userChannelListVideo", json);
		intent.putExtra("otherChannelListVideo", jsonOther);
		setResult(2, intent);
		if (TextUtils.isEmpty(application.getC())) {

			finish();
		} else {

			if (userChannelList.size() > 1) {
				String id = "";
				for (int i = 1; i < userChannelList.size(); i++) {
					id = id + userChannelList.get(i).getId() + ",";

				}
				topNewGridP.getUserProgramas(type, id);
			} else {
				finish();
			}

		}
	}

	/**
	 * Runs the same exit as the back icon and returns true, so the default back handling does not
	 * close the screen before the upload replies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			String json = JSONArray.toJSONString(userChannelList);
			String jsonOther = JSONArray.toJSONString(otherChannelList);
			intent.putExtra("userChannelListVideo", json);
			intent.putExtra("otherChannelListVideo", jsonOther);
			setResult(2, intent);
			if (TextUtils.isEmpty(application.getC())) {

				finish();
			} else {

				if (userChannelList.size() > 1) {
					String id = "";
					for (int i = 1; i < userChannelList.size(); i++) {
						id = id + userChannelList.get(i).getId() + ",";

					}
					topNewGridP.getUserProgramas(type, id);
				} else {
					finish();
				}

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
