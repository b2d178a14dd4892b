/*
 * Presenter for the first registration step, reading the phone, code and countdown button through
 * RegisterUI1face. getPhones asks the server about the phone: the success callback means it is
 * already registered, and the failure callback calls getSendCode. getSendCode requests an SMS code
 * and, on success, starts a 60-second countdown on the view's button. getregister1 verifies phone
 * and code with the server and on success opens RegisterTwoUI with both as extras, finishing this
 * activity.
 */
package com.elsanix.jingbang.ui.login;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Button;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.HandlerCode;
import com.elsanix.jingbang.utils.NetworkUtils;
import com.elsanix.jingbang.utils.PhoneUtils;

/**
 * 注册界面1-控制层
 */
public class RegisterOneUIP extends PresenterBase {
	private RegisterUI1face face;// 传递过来的，做数据交互

	public RegisterOneUIP(RegisterUI1face face, FragmentActivity activity) {
		this.face = face;
		setActivity(activity);
	}

	// 检测手机号是否以注册
	public void getPhones() {
		// The phone is checked again here, so the method keeps its rules even when called without
		// the view's own checks.
		if (TextUtils.isEmpty(face.getPhone())) {
			makeText("请输入手机号");
		} else if (!PhoneUtils.isMobileNO(face.getPhone())) {
			makeText("手机格式不正确");
		} else {
			NetworkUtils.getNetworkUtils().getCheckingPhone(face.getPhone(),
					new HttpBack<String>() {
						@Override
						public void onSuccess(String reg) {
							makeText("已注册");
						}

						@Override
						public void onFailure(String tag, String errorMsg) {
							// A failed check is treated as "not registered", so any onFailure of
							// the check leads straight to sending a code.
							getSendCode();
						}
					});

		}

	}

	// 获取验证码
	public void getSendCode() {
		if (TextUtils.isEmpty(face.getPhone())) {
			makeText("请输入手机号");
		} else if (!PhoneUtils.isMobileNO(face.getPhone())) {
			makeText("手机格式不正确");
		} else {
			// A progress dialog is shown before the request; the callbacks below do not close it
			// themselves.
			Utils.getUtils().showProgressDialog(getActivity(), null);
			NetworkUtils.getNetworkUtils().getSendCode(face.getPhone(),
					new HttpBack<String>() {
						@Override
						public void onSuccess(String reg) {
							// 60秒倒计时，两种按钮颜色
							HandlerCode.getHnadlerUtils().handleCode(
									face.getBtn(), 60, 0, 0, 0xff6fc3e7, 0xff999999);
						}

						@Override
						public void onFailure(String tag, String errorMsg) {
							super.onFailure(tag, errorMsg);
						}

					});
		}
	}

	// 去注册
	public void getregister1() {
		if (TextUtils.isEmpty(face.getPhone())) {
			makeText("请输入手机号");
		} else if (!PhoneUtils.isMobileNO(face.getPhone())) {
			makeText("手机格式不正确");
		} else {
			Utils.getUtils().showProgressDialog(getActivity(), null);
			NetworkUtils.getNetworkUtils().getCheckingCode(face.getPhone(),
					face.getCode(), new HttpBack<String>() {
						@Override
						public void onSuccess(String reg) {
							Intent intent = new Intent(getActivity(),
									RegisterTwoUI.class);
							// The extra keys "phone" and "code" must match the ones
							// RegisterTwoUI.prepareData reads, or step two gets null values.
							intent.putExtra("phone", face.getPhone());
							intent.putExtra("code", face.getCode());
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.pre_right_to_center,
									R.anim.pre_center_to_left);
							// Finished after the next screen starts, so going back from step two
							// does not return to this screen.
							getActivity().finish();
						}

						@Override
						public void onFailure(String tag, String errorMsg) {
							super.onFailure(tag, errorMsg);
						}

					});
		}

	}

	public interface RegisterUI1face {

		String getPhone();

		String getCode();

		Button getBtn();

	}

}
