/*
 * Wraps a title-less Dialog inflated from me_call_dialog. The constructor looks up the four views
 * once and wires both buttons to listeners that are read only at click time, so the setters work
 * before or after showDialog. The OK button always dismisses before its listener runs, while the
 * cancel button dismisses only when no listener is set.
 */
package com.elsanix.jingbang.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elsanix.jingbang.R;

/**
 * 确认对话框: a title, a message, an OK button (its listener is set with
 * setNegativeButtonListener) and a cancel button (setNoButtonListener). OK closes the dialog
 * and then runs its listener.
 */
public class CallDialog {

	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_message;
	private Button btn_ok;
	private Button btn_no;
	/**
	 * Both listeners are read on each click, so a listener set after construction still takes
	 * effect.
	 */
	private View.OnClickListener okListener;
	private View.OnClickListener noListener;

	/**
	 * @param message the message shown until setMessage changes it
	 */
	public CallDialog(Context context, String message) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.me_call_dialog);
		tv_title = (TextView) dialog.findViewById(R.id.me_dialog_title);
		tv_message = (TextView) dialog.findViewById(R.id.me_dialog_message);
		btn_ok = (Button) dialog.findViewById(R.id.me_dialog_ok);
		btn_no = (Button) dialog.findViewById(R.id.me_dialog_no);
		tv_message.setText(message);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already closed by the time the OK listener runs.
				dismissDialog();
				if (okListener != null)
					okListener.onClick(v);
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, the dialog stays open unless that listener calls
				// dismissDialog itself.
				if (noListener != null)
					noListener.onClick(v);
				else
					dismissDialog();
			}
		});
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	public void setOkText(String text) {
		btn_ok.setText(text);
	}

	public void setNoText(String text) {
		btn_no.setText(text);
	}

	/** 确定按钮的动作 */
	public void setNegativeButtonListener(View.OnClickListener listener) {
		okListener = listener;
	}

	/** 取消按钮的动作 */
	public void setNoButtonListener(View.OnClickListener listener) {
		noListener = listener;
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		// The guard makes a second call, or a call before showDialog, do nothing.
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
