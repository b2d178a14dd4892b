/*
 * Shows a share panel that fills the window and reports taps on its buttons to one outside
 * listener. The constructor inflates the layout and sends clicks from every button and from the
 * outer layout to this object's onClick. showAsDropDown displays the panel, and onClick or dismiss
 * hides it.
 */
package com.elsanix.jingbang.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elsanix.jingbang.R;

/**
 * <p>Description:分享弹出框</p>
 */

public class PopShare implements OnClickListener {

    /**
     * Anchor view; showAtLocation uses it to place the popup in that view's window.
     */
    private View v;
    private PopupWindow popupWindow;
    private OnClickListener onClickListener;

    public PopShare(View v, Context context) {
        this.v = v;
        View view = LayoutInflater.from(context).inflate(R.layout.serialize_share_pop, null);
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 微信好友
        Button serialize_share_pop_wxfriend = (Button) view.findViewById(R.id.serialize_share_pop_wxfriend);
        // 外层布局，点击关闭弹出框
        LinearLayout rl_share_pop = (LinearLayout) view.findViewById(R.id.rl_share_pop);
        // 复制链接
        Button serialize_share_pop_copyLink = (Button) view.findViewById(R.id.serialize_share_pop_copyLink);
        // 朋友圈
        Button serialize_share_pop_wxcircle = (Button) view.findViewById(R.id.serialize_share_pop_wxcircle);
        // QQ好友
        Button serialize_share_pop_qqfriend = (Button) view.findViewById(R.id.serialize_share_pop_qqfriend);
        // QQ空间
        Button serialize_share_pop_qqspace = (Button) view.findViewById(R.id.serialize_share_pop_qqspace);
        // 新浪微博
        Button serialize_share_pop_sina = (Button) view.findViewById(R.id.serialize_share_pop_sina);
        // 取消键
        Button serialize_share_pop_cancel = (Button) view.findViewById(R.id.serialize_share_pop_cancel);

        serialize_share_pop_copyLink.setOnClickListener(this);
        serialize_share_pop_wxfriend.setOnClickListener(this);
        serialize_share_pop_wxcircle.setOnClickListener(this);
        serialize_share_pop_qqfriend.setOnClickListener(this);
        serialize_share_pop_qqspace.setOnClickListener(this);
        serialize_share_pop_sina.setOnClickListener(this);
        serialize_share_pop_cancel.setOnClickListener(this);
        rl_share_pop.setOnClickListener(this);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void showAsDropDown() {
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Despite the method name, the panel is placed with bottom gravity and zero offsets, not
        // dropped below v.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // A tap on the outer layout closes the panel without telling the outside listener.
        if (v.getId() == R.id.rl_share_pop) {
            popupWindow.dismiss();
        } else {
            // Every other tap, cancel included, goes to the listener first. Share buttons leave
            // the panel open, so the listener must call dismiss when it wants it closed.
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            if (v.getId() == R.id.rl_share_pop) {
                popupWindow.dismiss();
            }
            if (v.getId() == R.id.serialize_share_pop_cancel) {// 取消弹出
                popupWindow.dismiss();
            }
        }

    }

}
