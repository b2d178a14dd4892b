/*
 * Validates the phone and password that the view exposes through LoginUIface, then shows a
 * progress dialog and sends the login request through NetworkUtils. The request is sent only when
 * all three input checks pass. On success the returned UserBean is stored on the application
 * object and Umeng push is started and enabled. An AddTagTask then replaces the device's push tags
 * with the user's id in the background, and the activity closes with a slide animation.
 */
package com.elsanix.jingbang.ui.login;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;
import com.elsanix.jingbang.utils.PhoneUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.List;

/**
 * 登录界面-控制层
 */
public class LoginUIP extends PresenterBase {
	/**
	 * Assigned only inside the login success callback, so it stays null until a login has
	 * succeeded.
	 */
	public PushAgent mPushAgent;
	private LoginUIface face;

	public LoginUIP(LoginUIface face, FragmentActivity activity) {
		this.face = face;
		setActivity(activity);
	}

	// 获取登陆方法
	public void getLoginP() {
		// The checks run in order and stop at the first failure, so only one toast is shown; an
		// empty phone never reaches the format check.
		if (TextUtils.isEmpty(face.getPhone())) {
			makeText("请输入您的手机号");
		} else if (!PhoneUtils.isMobileNO(face.getPhone())) {
			makeText("手机格式不正确");
		} else if (TextUtils.isEmpty(face.getPwd())) {
			makeText("请输入您的密码");
		} else {
			Utils.getUtils().showProgressDialog(getActivity());
			NetworkUtils.getNetworkUtils().getLogin(face.getPhone(),
					face.getPwd(), new HttpBack<UserBean>() {
						@Override
						public void onSuccess(UserBean userBean) {
							// The user must be stored before AddTagTask is built, because the
							// task's tag string is read back from
							// application.getUserBean().getId().
							application.setUserBean(userBean);
							// 推送开启
							mPushAgent = PushAgent.getInstance(getActivity());
							mPushAgent.onAppStart();
							mPushAgent.enable();
							String device_token = UmengRegistrar
									.getRegistrationId(getActivity());
							Log.e("device_token", device_token);
							// 开启线程设置tags
							new AddTagTask(application.getUserBean().getId())
									.execute();

							getActivity().finish();
							getActivity().overridePendingTransition(
									R.anim.pre_right_to_center,
									R.anim.pre_center_to_left);
							makeText("登录成功");
						};
					});

		}

	}

	public interface LoginUIface {
		// 获取手机号
		String getPhone();

		// 获取密码
		String getPwd();
	}

	/**
	 * 开启线程设置tags
	 */
	class AddTagTask extends AsyncTask<Void, Void, String> {
		String tagString;
		String[] tags;
		private PushAgent mPushAgent;

		/**
		 * The id is split on commas, so "12,34" gives the two tags "12" and "34" and an id without
		 * commas gives a single tag; this runs on the calling thread, before doInBackground.
		 */
		public AddTagTask(String tag) {
			tagString = tag;
			tags = tagString.split(",");
			mPushAgent = PushAgent.getInstance(getActivity());
		}

		@Override
		protected String doInBackground(Void... params) {
			int i = 0;
			// Stays "Fail" unless both loops finish, so any exception from the tag manager is only
			// printed and reported as "Fail" in onPostExecute.
			String result = "Fail";
			try {
				// Existing tags, and any alias of the same name, are removed first, so the device
				// keeps only the current user's tags.
				List<String> tagS = mPushAgent.getTagManager().list();
				for (i = 0; i < tagS.size(); i++) {
					mPushAgent.getTagManager().delete(tagS.get(i));// 删除所有tags
					mPushAgent.removeAlias(tagS.get(i), "ANDROID");
				}
				// New tags are added only after every old tag has been deleted, so the device ends
				// with exactly the split id values.
				for (i = 0; i < tags.length; i++) {
					mPushAgent.getTagManager().add(tags[i]);

				}
				result = "ok";
			} catch (Exception e) {
				System.out.println("有异常+推送" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs back on the UI thread and only prints the result; the screen does not react to
			// a tag failure.
			System.out.println("============" + result);
		}
	}
}
