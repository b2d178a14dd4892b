/*
 * Presenter for step two of password recovery. It checks the new password and its confirmation,
 * then sends phone, code and both passwords in one request. On success it opens LoginUI, finishes
 * the current screen and shows a success toast.
 */
package com.elsanix.jingbang.ui.login;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.LoginUtils;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

public class FindPwdPTwoUIP extends PresenterBase{

	private FindPwd2face face;

	public FindPwdPTwoUIP(FindPwd2face face, FragmentActivity activity) {
		super();
		this.face = face;
		setActivity(activity);
	}

	/**找回密码*/
	public void getFinfPwd(){
		if (TextUtils.isEmpty(face.getpwd())) {
			makeText("请输入密码");
		} else if (!LoginUtils.getLoginUtils().checkPwd(face.getpwd())) {
			makeText("请设置6位以上密码");
		} else if (face.getpwd().length() > 12) {
			makeText("密码最长为12位");
		} else if (TextUtils.isEmpty(face.getpwd2())) {
			makeText("请再次输入密码");
		} else if (!LoginUtils.getLoginUtils().checkPwd(face.getpwd(), face.getpwd2())) {
			makeText("两次密码不符，请再次输入");
		} else {
			Utils.getUtils().showProgressDialog(getActivity());
			// Phone and code come from the face, which holds the values passed on from step one.
			NetworkUtils.getNetworkUtils().getFindPwd(face.getPhone(), face.getCode(), face.getpwd(), face.getpwd2(), new HttpBack<String>() {
				@Override
				public void onSuccess(String baseBean) {
					
					getActivity().startActivity(new Intent(getActivity(), LoginUI.class));
					getActivity().overridePendingTransition(R.anim.pre_right_to_center, R.anim.pre_center_to_left);
					getActivity().finish();
					FindPwdPTwoUIP.this.makeText("找回密码成功");
				}
				
				@Override
				public void onFailure(String tag, String errorMsg) {
					super.onFailure(tag, errorMsg);
				}
				@Override
				public void onHttpOver() {
					Utils.getUtils().dismissDialog();
				}
			});
		}
	}


	/**
	 * Implemented by FindPwdTwoUI. Phone and code are fixed values; the two passwords are live,
	 * trimmed field text.
	 */
	public interface FindPwd2face{
		String getPhone();
		String getCode();
		String getpwd();
		String getpwd2();
	}
}
