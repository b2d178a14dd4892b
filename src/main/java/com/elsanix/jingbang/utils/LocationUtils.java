/*
 * Requests the device position through the Baidu location client and saves latitude, longitude and
 * city to the app's private shared preferences. Each getLocationUtils(Activity) call builds a new
 * instance, replaces the static one and starts locating at once; the no-argument getter returns
 * that last instance, or null before any such call. A fix that names a different city from the
 * stored one shows a dialog; otherwise the city is stored and the external listener is called at
 * once. The client is stopped after each fix or failure.
 */
package com.elsanix.jingbang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.mutils.utils.Log;

/**
 * 定位管理
 * 
 */
@SuppressLint("CommitPrefEdits")
public class LocationUtils {
	private static LocationUtils locationUtils;
	private SharedPreferences.Editor edit;
	private double latitude, longitude;
	private SharedPreferences sharedPreferences;
	private LocationClient locationClient;
	private BDLocationListener bdLocationListener;

	/**
	 * 定位管理
	 * 
	 * @return
	 */
	public static LocationUtils getLocationUtils(Activity activity) {
		locationUtils = new LocationUtils(activity);
		return locationUtils;
	}

	public static LocationUtils getLocationUtils() {
		return locationUtils;
	}

	/**
	 * 定位管理
	 * 
	 */
	@SuppressLint("CommitPrefEdits")
	public LocationUtils(final Activity activity) {
		// The preferences file is named after the package; a single editor is reused, and each put
		// is committed at once.
		sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();

		locationClient = new LocationClient(activity.getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(final BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// A latitude of Double.MIN_VALUE counts as a failure: the client stops, and
				// nothing is stored or passed on.
				if (latitude == Double.MIN_VALUE) {
					locationClient.stop();
					Log.e("定位失败");
				} else {
					edit.putString("latitude", String.valueOf(latitude)).commit();
					edit.putString("longitude", String.valueOf(longitude)).commit();

					// Both names lose the 市 character and surrounding spaces before comparing, so
					// 北京市 matches 北京; a fix with a null city counts as no change.
					String city = getCity().replaceAll("市", "").trim();
					String city2 = city;
					if (location.getCity() != null) {
						city2 = location.getCity().replaceAll("市", "").trim();
					}
					// On a city change the user is asked; the new city and the external listener
					// are only applied on "切换". Otherwise the listener is called below.
					if (!city.equals(city2)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setCancelable(false);
						builder.setTitle("定位");
						builder.setMessage("目前定位地址为：" + location.getCity() + "\n是否切换城市？");
						builder.setNeutralButton("取消", null);
						builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Stores the city name as the fix reports it, with 市 kept.
								edit.putString("city", location.getCity()).commit();
								if (bdLocationListener != null) {
									bdLocationListener.onReceiveLocation(location);
								}
							}
						});
						builder.show();
					} else {
						edit.putString("city", location.getCity()).commit();
					}

					StringBuffer sb = new StringBuffer();
					sb.append("\ntime : ");
					sb.append(location.getTime());
					sb.append("\nerror code : ");
					sb.append(location.getLocType());
					sb.append("\n纬度 : ");
					sb.append(location.getLatitude());
					sb.append("\n经度 : ");
					sb.append(location.getLongitude());
					sb.append("\n半径 : ");
					sb.append(location.getRadius());
					sb.append("\n省: ");
					sb.append(location.getProvince());
					sb.append("\n城市: ");
					sb.append(location.getCity());
					sb.append("\n城区: ");
					sb.append(location.getAddress());

					Log.e(sb.toString());
					locationClient.stop();

					if (bdLocationListener != null && city.equals(city2)) {
						bdLocationListener.onReceiveLocation(location);
					}
				}
			}
		});
		start();
	}

	/**
	 * 开始获取位置
	 */
	public void start() {
		// Options are set anew on each start. The 100000 ms scan span asks for repeated fixes, but
		// the listener stops the client after the first one.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果是国测局经纬度
		option.setScanSpan(100000);// 设置发起定位请求的间隔时间为100000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		locationClient.setLocOption(option);
		locationClient.start();
	}

	public void setBdLocationListener(BDLocationListener bdLocationListener) {
		this.bdLocationListener = bdLocationListener;
	}

	/**
	 * 获取上次位置的纬度
	 * 
	 * @return 有可能获取到 0
	 */
	public double getLatitude() {
		// Reads the stored value and caches it in the field. Before any fix the default "0" gives
		// 0.0, and an unparsable string leaves the field's previous value.
		try {
			latitude = Double.parseDouble(sharedPreferences.getString("latitude", "0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return latitude;
	}

	/**
	 * 获取上次位置的经度
	 * 
	 * @return 有可能获取到 0
	 */
	public double getLongitude() {
		// Same fallback as getLatitude: 0.0 before any fix, and the previous value on a parse
		// failure.
		try {
			longitude = Double.parseDouble(sharedPreferences.getString("longitude", "0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return longitude;
	}

	/**
	 * @param city
	 *            设置城市
	 */

	public void setCity(String city) {
		edit.putString("city", city).commit();
	}

	/**
	 * 获取城市
	 * 
	 * @return 城市
	 */
	public String getCity() {
		// Defaults to 北京市 when no city is stored, which is also what the first fix is compared
		// against.
		return sharedPreferences.getString("city", "北京市");
	}

	/**
	 * @param areaId
	 *            设置区Id
	 */
	public void setAreaId(String areaId) {
		edit.putString("areaId", areaId).commit();
	}

}
