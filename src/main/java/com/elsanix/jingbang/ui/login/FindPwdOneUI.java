/*
 * Runs the first step of password recovery, collecting a phone number and a verification code.
 * FindPwdOneUIP reads those inputs through getPhone, getCode and getBtn. A get-code click asks the
 * presenter to send a code. A next click checks the inputs here, then asks the presenter to verify
 * the code. A swipe toward the previous page closes the screen with a slide animation. The title
 * back button calls back(), which closes it without the animation.
 */
package com.elsanix.jingbang.ui.login;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.utils.PhoneUtils;

/**
 * 忘记密码第一步
 * 
 */
@ContentView(R.layout.findpwd_layout1)
public class FindPwdOneUI extends BaseUI implements FindPwdOneUIP.FindPwd1face {

	/** 手机号  */
	@ViewInject(R.id.findpwd_phone)
	private EditText findpwd_phone;
	/** 验证码  */
	@ViewInject(R.id.findpwd_getcode)
	private Button findpwd_getcode;
	/**验证码 */
	@ViewInject(R.id.findpwd_edit_code)
	private EditText findpwd_edit_code;
	/** 下一步 */
	@ViewInject(R.id.findpwd_next)
	private Button findpwd_next;
	/** 忘记密码 返回 */
	@ViewInject(R.id.find_back)
	private LinearLayout find_back;
	/** 返回按钮  */
	@ViewInject(R.id.back)
	private RelativeLayout back;

	/**
	 * Created in setControlBasis with this activity as its face. The click handlers assume it
	 * already exists.
	 */
	private FindPwdOneUIP findPwdOneUIP;
	// 用来让我们识别手势的
	private GestureDetector mGestureDetector;

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void setControlBasis() {
		this.setTitle("找回密码");
		findPwdOneUIP = new FindPwdOneUIP(this, getActivity());
		// Only the previous-page gesture is handled; the next-page gesture does nothing on this
		// screen.
		prepareGestureDetector(new MyGestureListener() {

			@Override
			public void goPrePage() {
				finish();
				overridePendingTransition(R.anim.back_left_to_center,
						R.anim.back_center_to_right);
			}

			@Override
			public void goNextPage() {
			}
		});
		mGestureDetector = getMyGestureDetector();
	}

	

	@Override
	protected void prepareData() {
		
	}

	@Override
	public void onLoadOver() {
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before normal dispatch, but its result is ignored. Fields
		// and buttons therefore still get their touches.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@OnClick({ R.id.back })
	private void fingBack(View view) {
		back();
	}

	@Override
	public String getPhone() {
		return findpwd_phone.getText().toString().trim();
	}

	@Override
	public Button getBtn() {
		// Hands the get-code button to the presenter, which passes it to HandlerCode once a code
		// has been sent.
		return findpwd_getcode;
	}

	@OnClick({ R.id.findpwd_getcode })
	private void fingGetCode(View view) {
		// The presenter checks the phone itself, so this click needs no checks of its own.
		findPwdOneUIP.getSendCodeFindPwd();
	}

	@OnClick({ R.id.findpwd_next })
	private void Find_Next(View view) {
		// Checks stop at the first failure: empty phone, then phone format, then empty code. The
		// presenter is called only when all three pass.
		if (TextUtils.isEmpty(findpwd_phone.getText().toString().trim())) {
			makeText("请输入您绑定的手机号");
		} else if (!PhoneUtils.isMobileNO(findpwd_phone.getText().toString().trim())) {
			makeText("请输入正确的手机号");
		} else if (TextUtils.isEmpty(findpwd_edit_code.getText().toString().trim())) {
			makeText("请输入验证码");
		} else {
			findPwdOneUIP.getfindPwd1();
		}
	}
	@Override
	public String getCode() {
		return findpwd_edit_code.getText().toString().trim();
	}
}
