/*
 * Runs the second step of password recovery, where the user sets a new password. prepareData takes
 * the phone and code from the extras FindPwdOneUIP attached. Through FindPwd2face the activity
 * exposes those two values and the trimmed password fields. A confirm click runs its own checks,
 * including a letter-and-digit test, before the presenter repeats most of them and adds a
 * 12-character limit. The back button and a previous-page swipe both use back(), which slides out.
 */
package com.elsanix.jingbang.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.mutils.utils.LoginUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.utils.IsPwd;

/**
 * 忘记密码第二步
 * 
 */
@ContentView(R.layout.findpwd_layout2)
public class FindPwdTwoUI extends BaseUI implements FindPwdPTwoUIP.FindPwd2face {
	
	/** 忘记密码 返回 */
	@ViewInject(R.id.find_back)
	private LinearLayout find_back;
	/** 返回按钮  */
	@ViewInject(R.id.back)
	private RelativeLayout back;
	/**  新密码*/
	@ViewInject(R.id.findpwd_layout2_pwd1)
	private EditText findpwd_layout2_pwd1;
	/** 确认密码*/
	@ViewInject(R.id.findpwd_layout2_pwd2)
	private EditText findpwd_layout2_pwd2;
	/** 找回密码*/
	@ViewInject(R.id.findpwd_layout2_yes)
	private EditText findpwd_layout2_yes;
	/**
	 * Set once in prepareData from the "phone" extra. It is null if the screen was opened without
	 * that extra.
	 */
	private String phone;
	/**
	 * Set from the "code" extra in the same way. It is sent unchanged with the new password.
	 */
	private String code;
	private FindPwdPTwoUIP findPwdPTwoUIP;
	// 用来让我们识别手势的
	private GestureDetector mGestureDetector;
	
	@Override
	protected void back() {
		finish();
		overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
	}

	@Override
	protected void setControlBasis() {
		this.setTitle("找回密码");
		// Created before prepareData runs, with this activity as the face it reads from.
		findPwdPTwoUIP = new FindPwdPTwoUIP(this, getActivity());
		prepareGestureDetector(new MyGestureListener() {
			
			@Override
			public void goPrePage() {
				FindPwdTwoUI.this.back();
			}
			
			@Override
			public void goNextPage() {

			}
		});
		mGestureDetector = getMyGestureDetector();
	}
	

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each touch before normal dispatch, but its result does not stop the
		// event.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void prepareData() {
		// Extra names must match the keys FindPwdOneUIP.getfindPwd1 puts on the intent.
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
	}

	@Override
	public void onLoadOver() {
		
	}
	
	@OnClick({ R.id.back })
	private void fingBack(View view) {
		back();
	}

	@Override
	public String getPhone() {
		// Returns the value stored at load time, not a field value.
		return phone;
	}
	
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getpwd() {
		return findpwd_layout2_pwd1.getText().toString().trim();
	}

	@Override
	public String getpwd2() {
		return findpwd_layout2_pwd2.getText().toString().trim();
	}
	
	@OnClick({R.id.findpwd_layout2_yes})
	private void findYes(View view){
		// The letter-and-digit test runs only here. The 12-character maximum runs only in the
		// presenter, so a password must pass both sets of checks.
		if (TextUtils.isEmpty(findpwd_layout2_pwd1.getText().toString().trim())) {
			makeText("请输入密码");
		} else if (!LoginUtils.getLoginUtils().checkPwd(findpwd_layout2_pwd1.getText().toString().trim())) {
			makeText("请设置6位以上密码");
		}else if(!IsPwd.isPwd(findpwd_layout2_pwd1.getText().toString().trim())){
			makeText("密码请设置为数字和字母组合");
		} else if (TextUtils.isEmpty(findpwd_layout2_pwd2.getText().toString().trim())) {
			makeText("请再次输入密码");
		} else if (!LoginUtils.getLoginUtils().checkPwd(findpwd_layout2_pwd1.getText().toString().trim(), findpwd_layout2_pwd2.getText().toString().trim())) {
			makeText("两次密码不符，请再次输入");
		}else{
			// The presenter reads the same fields again through getpwd and getpwd2.
			findPwdPTwoUIP.getFinfPwd();
		}
		
	}
	
}
