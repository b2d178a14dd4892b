/*
 * Builds and sends the app's HTTP requests to its backend. Each request method fills a ReqParams
 * with form fields and joins the host-address string resource with an endpoint string resource to
 * make the URL. It then passes the URL, the params and the caller's HttpBack to
 * NetUtils.getNetUtils().send, so results arrive only through that callback and no method returns
 * a value. One shared instance is used, and setApplication must be called before any request
 * method runs. Many methods add application.getC() under key c, but only when it is non-empty, so
 * calls without it just leave that field out.
 */
package com.elsanix.jingbang.utils;

import android.text.TextUtils;

import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.network.ReqParams;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.AboutData;
import com.elsanix.jingbang.beans.GroupMemberBean;
import com.elsanix.jingbang.beans.NavigBean;
import com.elsanix.jingbang.beans.SearchHomeBean;
import com.elsanix.jingbang.beans.SearchResultBean;
import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.beans.VersionBean;
import com.elsanix.jingbang.network.NetUtils;

import java.io.File;

/**
 * <p>Description: 所有网络请求都写在这个类</p>
 * <p/>
 * <p/>
 */
public class NetworkUtils {

	/**
	 * Shared instance; it stays null until the first call to getNetworkUtils.
	 */
	private static NetworkUtils networkUtils;

	/**
	 * Makes the instance on the first call and returns that same object after that. A new instance
	 * has no application until setApplication stores one.
	 */
	public static NetworkUtils getNetworkUtils() {
		if (networkUtils == null) {
			networkUtils = new NetworkUtils();
		}
		return networkUtils;
	}

	/**
	 * Supplies the string resources used to build every URL and the value sent as c. Every request
	 * method except test reads it, so calling one before setApplication throws a
	 * NullPointerException.
	 */
	protected MyApplication application;

	public void setApplication(MyApplication application) {
		this.application = application;
	}

	/**
	 * <p/>
	 * Description:获取验证手机号码
	 */
	public void getCheckingPhone(String phone, HttpBack<String> httpBack) {
		// Sends only the phone field and never attaches c.
		ReqParams param = new ReqParams();
		param.addParam("phone", phone);
		// The URL is a plain concatenation with no separator added. For example, a host of "H/"
		// and an endpoint of "x" give "H/x", so one of the two resources must contain the slash.
		// Every method below builds its URL this way, each with its own endpoint resource.
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getCheckingPhone);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 * <p/>
	 * Description:获取验证验证码
	 */
	public void getCheckingCode(String phone, String code, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		param.addParam("phone", phone);
		param.addParam("code", code);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getCheckingCode);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:注册
	 *
	 */
	public void getRegister(String phone, String code, String password, String confpassword, String ip, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		param.addParam("phone", phone);
		param.addParam("code", code);
		param.addParam("password", password);
		param.addParam("confpassword", confpassword);
		// The client address goes under key Ip with a capital I, unlike the lower-case keys
		// elsewhere. The confpassword field is sent as given and is not compared with password
		// here.
		param.addParam("Ip", ip);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getRegister);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:登录
	 *
	 */
	public void getLogin(String phone, String password, HttpBack<UserBean> httpBack) {
		// The callback type is UserBean, not String as in most methods here. The type parameter
		// passes to send unchanged.
		ReqParams param = new ReqParams();
		param.addParam("phone", phone);
		param.addParam("password", password);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getLogin);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:发送验证码
	 *
	 */
	public void getSendCode(String phone, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		param.addParam("phone", phone);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getSendCode);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:找回密码
	 *
	 */
	public void getFindPwd(String phone, String code, String password, String confpassword, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		param.addParam("phone", phone);
		param.addParam("code", code);
		param.addParam("password", password);
		param.addParam("confpassword", confpassword);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getFindPwd);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:修改个人资料个人头像 和个人资料在一起实现
	 *
	 */
	public void getUdpInfo(String types, String filePath, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		// c is added only when getC returns text that is neither null nor "", because
		// TextUtils.isEmpty treats both as empty. Every method below that sends c uses this same
		// guard.
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("types", types);
		// filePath must not be null, because the File constructor throws NullPointerException for
		// null. The file's existence is not checked here. The File object itself, not its path
		// string, is added under key name.
		File file = new File(filePath);
		param.addParam("name", file);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getUdpInfo);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:修改手机号码第一步
	 *
	 */
	public void getModifyPhoneOne(HttpBack<String> httpBack) {
		// The endpoint comes from the getModifyPhoneOne resource. getModifyPhoneTwo builds the
		// same request apart from its endpoint.
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("", "");
		param.addHead("", "");
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getModifyPhoneOne);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:修改手机号码第二步
	 *
	 */
	public void getModifyPhoneTwo(HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("", "");
		param.addHead("", "");
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getModifyPhoneTwo);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:收藏与取消收藏
	 *
	 */
	public void getCollection(String articleType, String articleId, String flag, String type, String search, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		// All five arguments are added as given, with no local checks, so null or empty values go
		// straight to ReqParams.
		param.addParam("articleType", articleType);
		param.addParam("articleId", articleId);
		param.addParam("flag", flag);
		param.addParam("type", type);
		param.addParam("search", search);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getCollection);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取我的分享或收藏详情
	 *
	 */
	public void getMyShareOrCollect(String types, String search, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("types", types);
		param.addParam("search", search);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getMyShareOrCollect);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取我的 粉丝和关注
	 *
	 */
	public void getMyAttention(String types, String search, HttpBack<GroupMemberBean> httpBack) {
		// This uses the same types and search pair as getMyShareOrCollect, but posts to a
		// different endpoint and expects a GroupMemberBean callback.
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("types", types);
		param.addParam("search", search);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getMyAttention);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:添加关注
	 *
	 */
	public void getAttention(String flag, String byuserId, String types, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("flag", flag);
		// The byuserId argument is sent under key userId, the same key getDelFans uses.
		param.addParam("userId", byuserId);
		param.addParam("types", types);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getAttention);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:删除粉丝
	 *
	 */
	public void getDelFans(String userId, String types, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("userId", userId);
		param.addParam("types", types);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getDelFans);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:关于我们
	 *
	 */
	public void getyAboutUs(HttpBack<AboutData> httpBack) {
		// Sends an empty parameter set without c. The endpoint resource is getAbout, which does
		// not match the method's name.
		ReqParams param = new ReqParams();
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getAbout);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取版本号
	 *
	 */
	public void getVersion(HttpBack<VersionBean> httpBack) {
		ReqParams param = new ReqParams();
		// types is always the fixed string "1"; callers cannot change it.
		param.addParam("types", "1");
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getVersion);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:赞赏
	 *
	 */
	public void getSaceEcalute(HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("", "");
		param.addHead("", "");
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getSaceEcalute);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取轮播图
	 *
	 */
	public void getCarouselImages(String programaId, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		// Only programaId is sent, with no c, so this request does not depend on getC.
		param.addParam("programaId", programaId);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getCarouselImages);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取栏目
	 *
	 */
	public void getProgramas(HttpBack<String> httpBack) {
		// Sends no fields at all. getSubscribe posts to the separate getProgramasAll endpoint with
		// c and type.
		ReqParams param = new ReqParams();
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getProgramas);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取文章
	 *
	 */

	public void getArticles(String pageSize, String pageCurrent, String programaId, String province, String city, String area, String showTerminal, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		// Paging values are strings and are passed through as given, so the caller formats
		// numbers, for example String.valueOf(10). The same applies to the location and
		// showTerminal filters.
		param.addParam("pageSize", pageSize);
		param.addParam("pageCurrent", pageCurrent);
		param.addParam("programaId", programaId);
		param.addParam("province", province);
		param.addParam("city", city);
		param.addParam("area", area);
		param.addParam("showTerminal", showTerminal);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getArticles);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:搜索首页记录
	 *
	 */

	public void getSearchHome(String type, HttpBack<SearchHomeBean> httpBack) {
		// The endpoint resource is searchHome, and the callback is typed SearchHomeBean.
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("type", type);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.searchHome);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:删除历史
	 *
	 */

	public void getEmptySearchHistory(String type, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		// The type argument is the only field besides c; the endpoint resource is
		// emptySearchHistory.
		param.addParam("type", type);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.emptySearchHistory);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:搜索内容
	 *
	 */

	public void getSearch(String type, String keyWord, String province, String city, String area, String showTerminal, String pageSize, String pageCurrent,
						  HttpBack<SearchResultBean> httpBack) {
		// This overload posts to the search endpoint resource and sends c, filters and paging. The
		// one-argument overload below uses the getSearch resource instead.
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		param.addParam("type", type);
		param.addParam("keyWord", keyWord);
		param.addParam("province", province);
		param.addParam("city", city);
		param.addParam("area", area);
		param.addParam("showTerminal", showTerminal);
		param.addParam("pageSize", pageSize);
		param.addParam("pageCurrent", pageCurrent);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.search);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:搜索
	 *
	 */

	public void getSearch(HttpBack<String> httpBack) {
		// Sends no fields and no c. A call that passes only a callback resolves to this overload,
		// not to the full search.
		ReqParams param = new ReqParams();
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getSearch);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:统计分析
	 *
	 */

	public void getStatistics(String eventType, String eventId, String latitude, String longitude, String resolution, String searchEngine, String searchWord,
							  String title, String visitorArea, String vKey, String userId, String visitorTime, String backTime,
							  String visitorSource, String equipmentBrand, String equipmentModel, String operatingSystem, String terminalType, HttpBack<String> httpBack) {
		// Every argument is added under a key with its own name, except the two fields below, and
		// none is checked.
		ReqParams param = new ReqParams();
		param.addParam("eventType", eventType);
		param.addParam("eventId", eventId);
		param.addParam("latitude", latitude);
		param.addParam("longitude", longitude);
		param.addParam("resolution", resolution);
		param.addParam("searchEngine", searchEngine);
		param.addParam("searchWord", searchWord);
		param.addParam("title", title);
		param.addParam("visitorArea", visitorArea);
		param.addParam("vKey", vKey);
		param.addParam("userId", userId);
		param.addParam("visitorTime", visitorTime);
		param.addParam("backTime", backTime);
		// networkingWay and networkOperators are always sent as empty strings; no argument feeds
		// them.
		param.addParam("networkingWay", "");
		param.addParam("networkOperators", "");
		param.addParam("visitorSource", visitorSource);
		param.addParam("equipmentBrand", equipmentBrand);
		param.addParam("equipmentModel", equipmentModel);
		param.addParam("operatingSystem", operatingSystem);
		param.addParam("terminalType", terminalType);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getStatistics);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:网站访客量播放量点赞等
	 *
	 */

	public void getAdvisitors(String userId, String vKey, String positionId, String type, String link, String resolution, String visitorArea,
							  String eventType, String equipmentBrand, String equipmentModel, String operatingSystem, String terminalType, HttpBack<String> httpBack) {
		// Shares the device and visitor fields of getStatistics but sends no times, coordinates or
		// search fields, and never sends c.
		ReqParams param = new ReqParams();
		param.addParam("userId", userId);
		param.addParam("vKey", vKey);
		param.addParam("positionId", positionId);
		param.addParam("type", type);
		param.addParam("link", link);
		param.addParam("resolution", resolution);
		param.addParam("visitorArea", visitorArea);
		param.addParam("eventType", eventType);
		param.addParam("equipmentBrand", equipmentBrand);
		param.addParam("equipmentModel", equipmentModel);
		param.addParam("operatingSystem", operatingSystem);
		param.addParam("terminalType", terminalType);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getAdvisitors);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取导航信息
	 *
	 */

	public void getGuide(String type, HttpBack<NavigBean> httpBack) {
		ReqParams param = new ReqParams();
		// Only type is sent, and the callback is typed NavigBean.
		param.addParam("type", type);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getGuide);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:分享接口
	 *
	 */

	public void getShare(String shareType, String status, String link, String title, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		// shareType, status, link and title are passed through as given after the optional c.
		param.addParam("shareType", shareType);
		param.addParam("status", status);
		param.addParam("link", link);
		param.addParam("title", title);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getShare);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取所有栏目
	 *
	 */

	public void getSubscribe(String type, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		if (!TextUtils.isEmpty(application.getC())) {
			param.addParam("c", application.getC());
		}
		// The endpoint resource is getProgramasAll, not a resource named after this method.
		param.addParam("type", type);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getProgramasAll);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:存储用户选中栏目
	 *
	 */

	public void getUserProgramas(String c, String type, String progarams, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		// Unlike the other methods, c comes from the argument rather than application.getC(), so
		// whatever the caller passes is sent. It is still left out when empty.
		if (!TextUtils.isEmpty(c)) {
			param.addParam("c", c);
		}
		param.addParam("type", type);
		// The key is spelled progarams, matching the parameter name, and the value is sent as one
		// string.
		param.addParam("progarams", progarams);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getUserProgramas);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取视频
	 *
	 */

	public void getVideoLists(String pageSize, String pageCurrent, String type, String programaId, String province, String city, String area, String showTerminal,
							  HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		param.addParam("pageSize", pageSize);
		param.addParam("pageCurrent", pageCurrent);
		// Uses the same filters and paging as getArticles plus a type field, and posts to the
		// getVideoList resource.
		param.addParam("type", type);
		param.addParam("programaId", programaId);
		param.addParam("province", province);
		param.addParam("city", city);
		param.addParam("area", area);
		param.addParam("showTerminal", showTerminal);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getVideoList);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 *
	 * Description:获取下载列表
	 *
	 */

	public void getDownloadList(String articleIds, HttpBack<String> httpBack) {
		ReqParams param = new ReqParams();
		// articleIds is sent as one string field, without c.
		param.addParam("articleIds", articleIds);
		String serverPath = application.getResources().getString(R.string.service_host_address) + application.getString(R.string.getDownloadList);
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}

	/**
	 * Does not use application or any resource string: the file path, the c value and the full URL
	 * are all fixed here. The file goes under key head_img, not name as in getUdpInfo.
	 */
	public void test(HttpBack<String> httpBack) {
		File file = new File("/storage/emulated/0/DCIM/Camera/aa.jpg");
		ReqParams param = new ReqParams();
		param.addParam("c", "698");
		param.addParam("head_img", file);
		String serverPath = "http://api.app.example/Ucenter/Users/MemberInfo.aspx";
		NetUtils.getNetUtils().send(serverPath, param, httpBack);
	}
}
