/*
 * Second registration screen. It takes the phone and code from the intent extras in prepareData
 * and reads two password fields. The finish button asks RegisterTwoUIP to validate them and
 * register. The RegisterUI2face getters give the presenter the stored phone and code plus the
 * trimmed passwords. A swipe back closes the screen, as on the first step.
 */
package com.elsanix.jingbang.ui.login;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.mutils.utils.Log;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;

/**
 * 注册两个界面
 */
@ContentView(R.layout.register_layout_2)
public class RegisterTwoUI extends BaseUI implements RegisterTwoUIP.RegisterUI2face {

	@ViewInject(R.id.register2_back)
	private LinearLayout register2_back;
	@ViewInject(R.id.login_register_two)
	private TextView login_register_two;// 已有账号去登陆
	@ViewInject(R.id.back)
	private RelativeLayout back;
	@ViewInject(R.id.register_layout2_edit_pwd)
	private EditText register_layout2_edit_pwd;
	@ViewInject(R.id.register_layout2_edit_pwd2)
	private EditText register_layout2_edit_pwd2;
	@ViewInject(R.id.register_layout2_yes)
	private Button register_layout2_yes;// 完成

	private RegisterTwoUIP registerTwoUIP;

	private GestureDetector mGestureDetector;
	/**
	 * Both stay null until prepareData reads the extras that RegisterOneUIP put on the intent.
	 */
	private String phone;
	private String code;

	@Override
	public void onLoadOver() {

	}

	@Override
	protected void setControlBasis() {
		registerTwoUIP = new RegisterTwoUIP(this, getActivity());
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Each touch feeds the gesture detector before normal dispatch, so the swipe-back works
		// anywhere on the screen.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void prepareData() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
	}

	@Override
	protected void back() {
		finish();
		overridePendingTransition(R.anim.back_left_to_center,
				R.anim.back_center_to_right);
	}

	@OnClick({ R.id.back })
	private void getBack(View view) {
		this.finish();
		overridePendingTransition(R.anim.back_left_to_center,
				R.anim.back_center_to_right);
	}

	// 去登录
	@OnClick({ R.id.login_register_two })
	private void register_two(View view) {
		// Unlike the first step, this link finishes the screen after opening LoginUI.
		startActivity(new Intent(this, LoginUI.class));
		overridePendingTransition(R.anim.pre_right_to_center,
				R.anim.pre_center_to_left);
		this.finish();
	}

	@Override
	public String getPhone() {
		Log.i("phone", phone + "------------");
		return phone;
	}

	@Override
	public String getCode() {
		Log.i("code", code + "------------");
		return code;
	}

	@Override
	public String pwd() {

		// Both passwords are trimmed, so leading or trailing spaces are dropped before the
		// presenter's length and match checks.
		return register_layout2_edit_pwd.getText().toString().trim();
	}

	@Override
	public String pwd2() {

		return register_layout2_edit_pwd2.getText().toString().trim();
	}

	// 注册
	@OnClick({ R.id.register_layout2_yes })
	private void register(View view) {
		// All password validation lives in the presenter; the view only forwards the click.
		registerTwoUIP.getRegisterPtwo();
	}

}
