/*
 * Handles sign-in, and links to registration and password recovery. LoginUIP reads the trimmed
 * phone and password through getPhone and getPwd when the login button is clicked. The register
 * and forgot-password links start RegisterOneUI and FindPwdOneUI, leaving this screen on the back
 * stack. A previous-page swipe uses back(), which slides out. The login_back view closes the
 * screen without an animation.
 */
package com.elsanix.jingbang.ui.login;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;

@ContentView(R.layout.login)
public class LoginUI extends BaseUI implements LoginUIP.LoginUIface {

	/** 注册 */
	@ViewInject(R.id.register)
	private TextView register;
	/** 返回 */
	@ViewInject(R.id.login_back)
	private LinearLayout login_back;
	/** 忘记密码 */
	@ViewInject(R.id.login_forgetpwd)
	private TextView login_forgetpwd;
	/** 手机号 */
	@ViewInject(R.id.login_edit_phone)
	private EditText login_edit_phone;
	/** 密码 */
	@ViewInject(R.id.login_edit_pwd)
	private EditText login_edit_pwd;
	/** 登录 */
	@ViewInject(R.id.login_btn)
	private Button login_btn;
	/**
	 * Created in setControlBasis with this activity as the face it reads inputs from.
	 */
	private LoginUIP loginUIP;
	// 用来让我们识别手势的
	private GestureDetector mGestureDetector;
	
	@Override
	protected void back() {
		finish();
		overridePendingTransition(R.anim.back_left_to_center, R.anim.back_center_to_right);
	}

	/**
	 * Closes without the exit animation that back() and the swipe use.
	 */
	@OnClick({ R.id.login_back })
	private void getBack(View view) {
		finish();
	}

	@Override
	protected void setControlBasis() {
		loginUIP = new LoginUIP(this, getActivity());
		prepareGestureDetector(new MyGestureListener() {
			
			@Override
			public void goPrePage() {
				LoginUI.this.back();
			}
			
			@Override
			public void goNextPage() {
			}
		});
		mGestureDetector = getMyGestureDetector();
		
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Swipes are checked on every touch, but the detector never blocks normal dispatch.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void prepareData() {
		
	}

	@Override
	public void onLoadOver() {
		
	}

	@OnClick({ R.id.login_btn })
	private void getloginbtn(View view) {
		// Validation and the request are left to the presenter, which reads the inputs through
		// this activity's getters.
		loginUIP.getLoginP();
	}

	@OnClick({ R.id.register })
	private void getRegister(View view) {
		Intent intent = new Intent(this, RegisterOneUI.class);
		// This screen is not finished, so back from registration returns here.
		startActivity(intent);
	}

	@OnClick({ R.id.login_forgetpwd })
	private void forgetPwd(View view) {
		// The recovery flow later starts a new LoginUI when it succeeds, and does not return to
		// this one.
		startActivity(new Intent(this, FindPwdOneUI.class));
	}

	@Override
	public String getPhone() {
		// Surrounding spaces are trimmed before the presenter sees the phone or the password.
		return login_edit_phone.getText().toString().trim();
	}

	@Override
	public String getPwd() {
		return login_edit_pwd.getText().toString().trim();
	}
}
