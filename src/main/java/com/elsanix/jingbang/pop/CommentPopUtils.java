/*
 * Serves as the base for full-window popups. The constructor inflates the given layout into a
 * PopupWindow, wires the dismiss callback, schedules a soft-keyboard toggle and then hands the
 * inflated view to the subclass's initLayout. The listener setters can only run after
 * construction, once initLayout has already run, so subclass code should read the protected
 * listener fields when an event fires rather than copying them in initLayout. Callers then pick
 * one show method: below a view, above a view, or centered on the anchor view passed to the
 * constructor.
 */
package com.elsanix.jingbang.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.lidroid.mutils.MUtils;

/**
 * 抽象的PopUtils
 */
public abstract class CommentPopUtils {
	/**
	 * 包装的页面的View
	 */
	protected PopupWindow popupWindow;

	/**
	 * 点击监听
	 */
	protected OnClickListener onClickListener;
	/**
	 * 是否消失的监听
	 */
	protected OnDismissListener onDismissListener;

	protected OnItemClickListener itemClickListener;

	/**
	 * Anchor view kept from the constructor. Only showAsDropDownInstance and showAtLocation use
	 * it; the other show methods take their own view parameter, which shadows this field.
	 */
	private View v;

	/**
	 * 初始化抽象的PopUtils
	 * 
	 * @param v
	 *            父类的页面
	 * @param context
	 *            上下文
	 * @param layoutID
	 *            布局的ID
	 */
	public CommentPopUtils(View v, final Context context, int layoutID) {
		this.v = v;
		View popV = LayoutInflater.from(context).inflate(layoutID, null);
		// The popup covers the whole window in both directions.
		popupWindow = new PopupWindow(popV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs once the popup has closed, whether through dismiss() or a touch, and then
				// passes the event on to the client listener when one is set.
				popupWindow.dismiss();
				if (onDismissListener != null)
					onDismissListener.onDismiss();
			}
		});
		// 解决键盘遮盖
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// About one millisecond after construction, this toggles the soft keyboard with
		// HIDE_NOT_ALWAYS as the hide flag. The new EditText is never attached to a window and
		// serves only to reach the input method service.
		MUtils.getMUtils().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EditText editText = new EditText(context);
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1);

		// initLayout is called last, after the popup and its dismiss listener exist, so a subclass
		// may use popupWindow from it. The subclass's own field initializers have not run yet at
		// this point.
		initLayout(popV, context);
	}

	/**
	 * 初始化页面的信息
	 * 
	 * @param popV
	 *            页面的信息
	 * @param context
	 *            上下文
	 */
	public abstract void initLayout(View popV, Context context);

	/**
	 * 是否消失后的监听
	 * 
	 * @param onDismissListener
	 *            是否消失的监听器
	 */
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * 在父类的View的下方显示这个页面
	 * 
	 * @param v
	 *            页面的View
	 */
	public void showAsDropDown(View v) {
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		// 使其聚集
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(v);
		popupWindow.update();
	}

	/**
	 * 在父类View的上方显示这个页面
	 * 
	 * @param v
	 *            页面的View
	 */
	public void showPopUp(View v) {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// arr receives v's position on screen, and arr[1] is its top edge in pixels. For example,
		// a view at y = 800 with content measuring 300 high gives a y offset of 500.
		int[] arr = new int[2];
		v.getLocationOnScreen(arr);
		// Offsets the popup upward by its content's measured height, so it ends at the view's top.
		popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow.showAtLocation(v, Gravity.TOP, 15, arr[1] - popupWindow.getContentView().getMeasuredHeight());

		popupWindow.update();
	}

	/**
	 * 实例化一个uitls对象的情况下，在父类View的中间位置显示这个页面
	 */
	public void showAsDropDownInstance() {
		popupWindow.setOutsideTouchable(false);
		// 使其聚集
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);

		// Unlike the other show methods, no background drawable is set here, and the popup is
		// centered on the constructor's anchor view.
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupWindow.update();
	}

	/**
	 * 在父类View的中间位置显示这个页面
	 */
	public void showAtLocation() {
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The interceptor closes the popup on a touch reported as ACTION_OUTSIDE and consumes it.
		// Every other touch returns false, so the popup's own views still handle it.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupWindow.update();
	}

	/**
	 * 关闭这个页面
	 */
	public void dismiss() {
		popupWindow.dismiss();

	}

	/**
	 * 设置Item的点击事件
	 * 
	 * @param itemClickListener
	 *            点击监听事件
	 */
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 设置点击监听
	 * 
	 * @param onClickListener
	 *            点击监听
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;

	}

}
