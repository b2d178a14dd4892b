/*
 * First registration screen: it collects the phone number and SMS code and hands them to
 * RegisterOneUIP through the RegisterUI1face getters. The get-code button validates the phone and
 * asks the presenter to check registration, which in turn requests the code. The submit button
 * checks phone, code and the terms checkbox before the presenter verifies the code on the server.
 * A swipe toward the previous page closes the screen, via the gesture detector built in
 * setControlBasis and fed from dispatchTouchEvent. The keyboard hides once the phone field reaches
 * 11 characters.
 */
package com.elsanix.jingbang.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.utils.PhoneUtils;

/**
 * 注册一个界面
 */
@ContentView(R.layout.register_layout_1)
public class RegisterOneUI extends BaseUI implements RegisterOneUIP.RegisterUI1face {

	@ViewInject(R.id.register1_back)
	private LinearLayout register1_back;
	@ViewInject(R.id.login_register_one)
	private TextView login_register_one;// 已有账号去登陆
	@ViewInject(R.id.back)
	private RelativeLayout back;
	@ViewInject(R.id.register_layout_1_phone)
	private EditText register_layout_1_phone;
	@ViewInject(R.id.register_layout_1_code)
	private EditText register_layout_1_code;
	@ViewInject(R.id.register_layout_1_getcode)
	private Button register_layout_1_getcode;

	@ViewInject(R.id.tv_fuwu_tiaokuan)
	private TextView tv_fuwu_tiaokuan;

	@ViewInject(R.id.register_lay_cb)
	private CheckBox register_lay_cb;

	private RegisterOneUIP registerOneUIP;
	private GestureDetector mGestureDetector;

	/**
	 * Both this click handler and back() finish with the same backward slide, so the header button
	 * and a swipe look alike.
	 */
	@OnClick({ R.id.back })
	private void getBack(View view) {
		this.finish();
		overridePendingTransition(R.anim.back_left_to_center,
				R.anim.back_center_to_right);
	}

	@Override
	protected void back() {
		finish();
		overridePendingTransition(R.anim.back_left_to_center,
				R.anim.back_center_to_right);
	}

	// 去登录
	@OnClick(R.id.login_register_one)
	private void register_two(View view) {
		// LoginUI is started without finishing this screen, so it remains underneath in the back
		// stack.
		startActivity(new Intent(this, LoginUI.class));
	}

	@Override
	public void onLoadOver() {

	}

	@Override
	protected void setControlBasis() {
		// dispatchTouchEvent calls mGestureDetector without a null check, so it relies on
		// setControlBasis having assigned it first.
		registerOneUIP = new RegisterOneUIP(this, getActivity());

		prepareGestureDetector(new MyGestureListener() {

			@Override
			public void goPrePage() {

				// Only the swipe toward the previous page does something; goNextPage is left empty
				// on this first step.
				back();
			}

			@Override
			public void goNextPage() {

			}
		});
		mGestureDetector = getMyGestureDetector();

	}

	@Override
	protected void prepareData() {
		register_layout_1_phone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// temp is set here to the CharSequence given before the change, and
				// afterTextChanged reads its length to decide whether to hide the keyboard.
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				// 输入满11位后收起键盘
				if (temp.length() == 11) {

					// At length 11 the soft keyboard is hidden from the phone field's window,
					// since a mainland mobile number is 11 digits long.
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							register_layout_1_phone.getWindowToken(), 0);
				}
			}
		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every touch goes to the gesture detector first and is then dispatched as usual, so
		// swipes are recognised without taking touches away from child views.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private CharSequence temp;

	@Override
	public String getPhone() {

		// Trimmed, so surrounding spaces do not make isMobileNO reject an otherwise valid number.
		return register_layout_1_phone.getText().toString().trim();
	}

	@Override
	public Button getBtn() {

		// Exposes the button so the presenter can run its countdown on it after a code has been
		// sent.
		return register_layout_1_getcode;
	}

	@Override
	public String getCode() {

		return register_layout_1_code.getText().toString().trim();
	}

	// 获取验证码
	@OnClick({ R.id.register_layout_1_getcode })
	private void getCodes(View view) {
		// A valid phone goes to getPhones, which sends the code only when the registration check
		// reports a failure.
		if (TextUtils.isEmpty(register_layout_1_phone.getText().toString()
				.trim())) {
			makeText("请输入手机号");
		} else if (!PhoneUtils.isMobileNO(register_layout_1_phone.getText()
				.toString().trim())) {
			makeText("手机格式不正确");
		} else if (PhoneUtils.isMobileNO(register_layout_1_phone.getText()
				.toString().trim())) {
			registerOneUIP.getPhones();
		} else {
			// 走获取验证码
			registerOneUIP.getSendCode();
		}

	}

	@OnClick(R.id.register_layout_1_submit)
	private void getRegister1(View view) {
		// Checks run in order: phone, format, code, then the terms checkbox, and the first failure
		// shows its toast and stops.
		if (TextUtils.isEmpty(register_layout_1_phone.getText().toString()
				.trim())) {
			makeText("请输入手机号");
		} else if (!PhoneUtils.isMobileNO(register_layout_1_phone.getText()
				.toString().trim())) {
			makeText("手机格式不正确");
		} else if (TextUtils.isEmpty(register_layout_1_code.getText()
				.toString().trim())) {
			makeText("请输入验证码");
		} else if (!register_lay_cb.isChecked()) {
			makeText("请同意条款");
		} else {
			registerOneUIP.getregister1();
		}
	}

	@OnClick(R.id.tv_fuwu_tiaokuan)
	private void fuwu(View v) {
		// FuWuUI opens with the forward slide while this screen stays open underneath.
		Intent intent = new Intent(this, FuWuUI.class);
		startActivity(intent);
		overridePendingTransition(R.anim.pre_right_to_center,
				R.anim.pre_center_to_left);
	}

}
