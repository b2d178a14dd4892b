/*
 * Validates the two passwords read through RegisterUI2face, then sends the registration with
 * phone, code, both passwords and a device IP address. After a successful registration it logs in
 * at once with the same phone and password. That login stores the UserBean on the application
 * object, finishes the activity and shows a success toast. getIpAddress supplies the address by
 * walking the device's network interfaces.
 */
package com.elsanix.jingbang.ui.login;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.LoginUtils;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 注册界面-2--控制层
 */
public class RegisterTwoUIP extends PresenterBase {
	private RegisterUI2face face;// 获取参数传递回来的

	public RegisterTwoUIP(RegisterUI2face face, FragmentActivity activity) {
		this.face = face;
		setActivity(activity);
	}

	// 联网注册
	public void getRegisterPtwo() {
		if (TextUtils.isEmpty(face.pwd())) {
			makeText("请输入密码");
		} else if (!LoginUtils.getLoginUtils().checkPwd(face.pwd())) {
			// A password that checkPwd accepts can still fail the next check: a 13-character
			// password passing checkPwd is rejected as longer than 12.
			makeText("请设置6位以上密码");
		} else if (face.pwd().length() > 12) {
			makeText("密码最长为12位");
		} else if (TextUtils.isEmpty(face.pwd2())) {
			makeText("请再次输入密码");
		} else if (!LoginUtils.getLoginUtils().checkPwd(face.pwd(), face.pwd2())) {
			makeText("两次密码不符，请再次输入");
		} else {
			Utils.getUtils().showProgressDialog(getActivity());

			// getIpAddress walks the network interfaces on the calling thread before the request
			// is sent.
			NetworkUtils.getNetworkUtils().getRegister(face.getPhone(),
					face.getCode(), face.pwd(), face.pwd2(), getIpAddress(),
					new HttpBack<String>() {
						@Override
						public void onSuccess(String reg) {
							getLoginP();

						}

						@Override
						public void onFailure(String tag, String errorMsg) {
							// The server's message is replaced by the fixed text "注册失败" before it
							// is passed to the default handling.
							super.onFailure(tag, "注册失败");
						}

						@Override
						public void onHttpOver() {
							// The progress dialog from registration is dismissed here; the
							// follow-up login shows no dialog of its own.
							Utils.getUtils().dismissDialog();
						}

					});
		}

	}

	// 获取登陆方法
	public void getLoginP() {
		// The login uses pwd(), which the match check has already made equal to pwd2().
		NetworkUtils.getNetworkUtils().getLogin(face.getPhone(), face.pwd(),
				new HttpBack<UserBean>() {
					@Override
					public void onSuccess(UserBean userBean) {
						application.setUserBean(userBean);
						getActivity().overridePendingTransition(
								R.anim.pre_right_to_center,
								R.anim.pre_center_to_left);
						getActivity().finish();
						makeText("注册成功");
					};
				});

	}

	/**
	 * 注册传递参数
	 */
	public interface RegisterUI2face {
		// 获取手机号
		String getPhone();

		// 得到验证码
		String getCode();

		// 获取密码
		String pwd();

		// 确认密码
		String pwd2();
	}

	/**
	 * 得到ip地址
	 */
	public String getIpAddress() {
		// Returns "" if no address is found or a SocketException is thrown. If there are
		// non-loopback addresses but none is IPv4, it returns the text of the last one seen, since
		// ipaddress is overwritten before the IPv4 test.
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的地址
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的地址
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// 不是回环地址则使用
					if (!ip.isLoopbackAddress()) {
						ipaddress = ip.getHostAddress().toString();
						// Only an IPv4 address is returned from here.
						if (ip instanceof Inet4Address) {
							Log.i("IP", ipaddress);
							// The first non-loopback IPv4 address ends both loops at once, so
							// later interfaces are never examined.
							return ipaddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return ipaddress;
	}

}
