/*
 * Builds the comment input popup on top of CommentPopUtils. Its three clickable areas share one
 * listener that forwards to whatever onClickListener holds at the moment of the click, and the
 * input box is a public field so callers can read the typed text.
 */
package com.elsanix.jingbang.pop;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.elsanix.jingbang.R;

/**
 * 写评论的输入框(serialize_detials_comments):
 * 空白处(ll_serialize_comments)、取消(tv_ceanl)、发送(tv_send)的点击交给 setOnClickListener 设置的监听
 */
public class ParentComments extends CommentPopUtils {

	/**
	 * 评论内容的输入框
	 */
	public EditText editText;

	public ParentComments(View v, Context context, int layoutID) {
		super(v, context, layoutID);
	}

	@Override
	public void initLayout(View popV, Context context) {
		// 父类构造里调用, 此时 onClickListener 还没有设置, 点击时再取
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		};
		popV.findViewById(R.id.ll_serialize_comments).setOnClickListener(click);
		popV.findViewById(R.id.tv_ceanl).setOnClickListener(click);
		popV.findViewById(R.id.tv_send).setOnClickListener(click);
		editText = (EditText) popV.findViewById(R.id.et_comments);
		// Focus is taken at once so the box is ready for typing when the popup appears.
		editText.requestFocus();
	}
}
