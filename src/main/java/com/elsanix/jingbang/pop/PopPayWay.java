/*
 * Shows a full-screen popup inflated from the share layout at the bottom of the anchor view given
 * to the constructor. Clicks on its six share buttons and its cancel button go to one listener set
 * by the caller. A tap on the layout's root, rl_share_pop, closes the popup instead of being
 * forwarded.
 */
package com.elsanix.jingbang.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elsanix.jingbang.R;

/**
 * 支付方式
 */
public class PopPayWay implements OnClickListener {

	private View v;
	private PopupWindow popupWindow;
	private OnClickListener onClickListener;

	public PopPayWay(View v, Context context) {
		this.v = v;

		View popV = LayoutInflater.from(context).inflate(R.layout.serialize_share_pop, null);

		// The popup fills the whole screen; a tap on its dimmed root (rl_share_pop) closes it.
		popupWindow = new PopupWindow(popV, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		Button wxfriend = (Button) popV.findViewById(R.id.serialize_share_pop_wxfriend);
		Button copyLink = (Button) popV.findViewById(R.id.serialize_share_pop_copyLink);
		Button wxcircle = (Button) popV.findViewById(R.id.serialize_share_pop_wxcircle);
		Button qqfriend = (Button) popV.findViewById(R.id.serialize_share_pop_qqfriend);
		Button qqspace = (Button) popV.findViewById(R.id.serialize_share_pop_qqspace);
		Button sina = (Button) popV.findViewById(R.id.serialize_share_pop_sina);
		Button cancel = (Button) popV.findViewById(R.id.serialize_share_pop_cancel);

		// Every button and the root are routed through onClick; only the root id closes the popup itself.
		copyLink.setOnClickListener(this);
		wxfriend.setOnClickListener(this);
		wxcircle.setOnClickListener(this);
		qqfriend.setOnClickListener(this);
		qqspace.setOnClickListener(this);
		sina.setOnClickListener(this);

		cancel.setOnClickListener(this);
		popV.findViewById(R.id.rl_share_pop).setOnClickListener(this);

	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * 在父类的View的底部显示这个页面
	 */
	public void showAsDropDown() {
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Gravity.BOTTOM with zero offsets places the full-screen popup against the bottom of the
		// anchor's window.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.update();

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * The cancel button is forwarded like the share buttons and is not dismissed here, so the
	 * outside listener must call dismiss if cancel should close the popup. With no listener set,
	 * such clicks do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_share_pop) {
			popupWindow.dismiss();
		} else {
			if (onClickListener != null) {
				onClickListener.onClick(v);
			}
		}
	}
}
