/*
 * Presenter for step one of password recovery. It reads the phone, code and get-code button
 * through FindPwd1face. It can request a code for the phone, or verify a phone-and-code pair.
 * After a successful check it opens FindPwdTwoUI with both values and finishes the current screen.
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

public class FindPwdOneUIP extends PresenterBase {

	private FindPwd1face face;

	public FindPwdOneUIP(FindPwd1face face, FragmentActivity activity) {
		super();
		this.face = face;
		setActivity(activity);
	}
	/**获取验证码*/
	public void getSendCodeFindPwd(){
		if (TextUtils.isEmpty(face.getPhone())) {
			makeText("请输入您绑定的手机号");
		}  else if (!PhoneUtils.isMobileNO(face.getPhone())) {
			makeText("手机格式不正确");
		}else {
			Utils.getUtils().showProgressDialog(getActivity(), null);
			NetworkUtils.getNetworkUtils().getSendCode(face.getPhone(), new HttpBack<String>() {
				@Override
				public void onSuccess(String baseBean) {
				HandlerCode.getHnadlerUtils().handleCode(face.getBtn(), 60, 0, 0, 0xff6fc3e7, 0xff999999);
			}
		});
		}
	}
	/**忘记密码第一步*/
	public void getfindPwd1() {
		if (TextUtils.isEmpty(face.getPhone())) {
			makeText("请输入手机号");
		} else if (!PhoneUtils.isMobileNO(face.getPhone())) {
			makeText("手机格式不正确");
		}else {
			Utils.getUtils().showProgressDialog(getActivity(), null);
			NetworkUtils.getNetworkUtils().getCheckingCode(face.getPhone(), face.getCode(),new HttpBack<String>() {
				@Override
				public void onSuccess(String baseBean) {
					// Phone and code are read again from the face when the reply arrives and sent
					// as the "phone" and "code" extras that FindPwdTwoUI.prepareData reads.
					Intent intent = new Intent(getActivity(), FindPwdTwoUI.class);
					intent.putExtra("phone", face.getPhone());
					intent.putExtra("code", face.getCode());
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.pre_right_to_center, R.anim.pre_center_to_left);
					// Finishing step one takes it off the back stack, so back from step two does
					// not return to it.
					getActivity().finish();
				}
				@Override
				public void onFailure(String tag, String errorMsg) {
					super.onFailure(tag, errorMsg);
				}
			});
		}
	}




	/**
	 * Implemented by FindPwdOneUI; each getter returns the current, trimmed field value.
	 */
	public interface FindPwd1face{
		String getPhone();
		Button getBtn();
		String getCode();
	}
}
