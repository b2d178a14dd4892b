/*
 * Loads the home carousel images for a column and sends ad-click and page-view statistics
 * requests, using MUtils shared storage as a fallback. getCarouselImage reads the stored response
 * under "homeBanner" plus the column id when the network is down. Otherwise it requests fresh
 * data, passes the parsed list to the face and stores the raw response. If that request fails, it
 * falls back to the stored copy. getAdvisitorsData and getStatisticsData each build a request from
 * device, screen and location values and store the response. The statistics success path also
 * takes a new vKey out of that response and puts it on the application.
 */
package com.elsanix.jingbang.ui.home;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.beans.BaseBean;
import com.elsanix.jingbang.beans.CarouselImgsBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.AppUtils;
import com.elsanix.jingbang.utils.LocationUtils;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.util.List;

/**
 * 首页获取广告的Presenter层
 * 
 * 
 */
public class AdUIP extends PresenterBase {

	/**
	 * Receives the parsed carousel list; it is set once in the constructor and used by every
	 * carousel path.
	 */
	private AdUIPFace face;

	/**
	 * Rebuilt on each online getStatisticsData call, so the coordinates it returns come from the
	 * most recent construction.
	 */
	private LocationUtils locationUtils;

	public AdUIP(AdUIPFace face, FragmentActivity activity) {
		this.face = face;
		this.setActivity(activity);
	}

	public interface AdUIPFace {
		/**
		 * 给轮播图设置图片
		 * 
		 * @param list
		 */
		public void setViewPagerImage(List<CarouselImgsBean> list);

	}

	/**
	 * 获取轮播图接口
	 * 
	 */
	public void getCarouselImage(String programaId) {
		// Offline path: the view gets images only if a stored response exists, its status flag is
		// true and parsing gives a non-null list.
		if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) {
			String result = MUtils.getMUtils().getShared("homeBanner" + programaId, "");
			if (!TextUtils.isEmpty(result)) {
				BaseBean data = JSONObject.parseObject(result, BaseBean.class);
				if (data.isStatus()) {
					List<CarouselImgsBean> carouselImgsBean = JSONArray
							.parseArray(data.getData(), CarouselImgsBean.class);
					if (carouselImgsBean != null) {
						face.setViewPagerImage(carouselImgsBean);
					}
				}
			}
		} else {
			// Online path: the dialog is dismissed in both callbacks, so whichever one runs ends
			// the loading state.
			NetworkUtils.getNetworkUtils().getCarouselImages(programaId,
					new HttpBack<String>() {

						@Override
						public void onSuccess(String result) {
							BaseBean data = JSONObject.parseObject(result,
									BaseBean.class);
							if (data.isStatus()) {
								List<CarouselImgsBean> carouselImgsBean = JSONArray
										.parseArray(data.getData(),
												CarouselImgsBean.class);

								face.setViewPagerImage(carouselImgsBean);

							}
							// 每个栏目各存一份, 解析并显示后才缓存
							MUtils.getMUtils().setShared("homeBanner" + programaId, result);
							// The raw response is stored even when its status flag is false, so a
							// later offline read may find a response that shows nothing.
							Utils.getUtils().dismissDialog();
						}

						@Override
						public void onFailure(String tag, String msg) {
							super.onFailure(tag, msg);
							// On failure, the last stored response for the same column id is
							// parsed the same way as the offline path.
							String result = MUtils.getMUtils().getShared(
									"homeBanner" + programaId, "");
							if (!TextUtils.isEmpty(result)) {
								BaseBean data = JSONObject.parseObject(result,
										BaseBean.class);
								if (data.isStatus()) {
									List<CarouselImgsBean> carouselImgsBean = JSONArray
											.parseArray(data.getData(),
													CarouselImgsBean.class);

									face.setViewPagerImage(carouselImgsBean);

								}
							}
							Utils.getUtils().dismissDialog();

						}
					});

		}

	}

	/**
	 * 广告访问接口
	 * 
	 * @param advId
	 *            广告唯一id
	 * @param advType
	 *            广告类型
	 * @param pageURL
	 *            页面URL
	 */
	public void getAdvisitorsData(String advId, String advType, String pageURL) {
		if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) {
			String result = MUtils.getMUtils().getShared(
					"homeAdvisitorsData", "");

		} else {
			// Falls back to an empty device value when application.getC() is empty.
			String device = "";
			if (!TextUtils.isEmpty(application.getC())) {
				device = application.getC();
			}
			int width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();

			int height = getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();
			// Height comes first, then width; a 1080-wide, 1920-tall screen gives "1920*1080".
			String resolvingpower = height + "*" + width;

			// Joins the four location parts with "—" separators, unlike the statistics area, which
			// joins them with none.
			String area = application.getLocCountry() + "—"
					+ application.getLocProvince() + "—"
					+ application.getLocCity() + "—"
					+ application.getLocDistrict();

			// The arguments are positional and passed in the order getAdvisitors declares them;
			// "点击" labels this request as a click.
			NetworkUtils
					.getNetworkUtils()
					.getAdvisitors(
							device,
							application.getvKey(),
							advId,
							advType,
							pageURL,
							resolvingpower,
							area,
							"点击",
							AppUtils.getInstance().getVendor(),
							AppUtils.getInstance().getDevice(),
							"android",
							"0",
							new HttpBack<String>() {

								@Override
								public void onSuccess(String result) {
									super.onSuccess(result);
									// Each successful response replaces the stored
									// "homeAdvisitorsData" value.
									MUtils.getMUtils().setShared(
											"homeAdvisitorsData", result);
									Log.i("res");
									System.out.println("result === " + result);
								}

								@Override
								public void onFailure(String tag, String message) {
									System.out.println("tagmsg === " + tag
											+ message);
									String result = MUtils.getMUtils()
											.getShared("homeAdvisitorsData", "");

								}
							});

		}
	}

	/**
	 * 访问统计
	 * 
	 * @param details
	 *            访问详情
	 * 
	 */
	public void getStatisticsData(String details) {
		if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) {
			String result = MUtils.getMUtils().getShared(
					"homeStatisticsData", "");

		} else {
			locationUtils = new LocationUtils(getActivity());
			String j = locationUtils.getLongitude() + "";
			// Keeps only the integer part by cutting at the first dot, e.g. 116.397 gives "116".
			// If the text has no dot, indexOf returns -1 and substring throws.
			String jd = j.substring(0, j.indexOf("."));
			String w = locationUtils.getLatitude() + "";
			String wd = w.substring(0, w.indexOf("."));

			int width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();

			int height = getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();

			String resolvingpower = height + "*" + width;

			String area = application.getLocCountry()
					+ application.getLocProvince() + application.getLocCity()
					+ application.getLocDistrict();

			String device = "";
			if (!TextUtils.isEmpty(application.getC())) {
				device = application.getC();
			}

			// Latitude (wd) is passed before longitude (jd); "浏览" labels this request as a view.
			NetworkUtils.getNetworkUtils().getStatistics("浏览", "", wd, jd,
					resolvingpower, "", "", details, area,
					application.getvKey(), device, "", "", "",
					AppUtils.getInstance().getVendor(),
					AppUtils.getInstance().getDevice(), "android", "0",
					new HttpBack<String>() {

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							MUtils.getMUtils().setShared("homeStatisticsData",
									result);
							// Finds the text :"VS in the raw response and takes the six characters
							// starting at V. For example, at = 10 reads substring(12, 18). The
							// length check keeps index at + 8 inside the string.
							int at = result.indexOf(":\"VS");
							if (at >= 0 && result.length() >= at + 4 + 4) {
								String gotvkeystr = result.substring(at + 2, at + 4 + 4);
								application.setvKey(gotvkeystr);
							}
						}

						@Override
						public void onFailure(String tag, String message) {
							super.onFailure(tag, message);
							String result = MUtils.getMUtils().getShared(
									"homeStatisticsData", "");

						}
					});

		}
	}

}
