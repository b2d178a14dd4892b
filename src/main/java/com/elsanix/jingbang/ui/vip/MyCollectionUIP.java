package com.elsanix.jingbang.ui.vip;

import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.beans.BaseBean;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 / 我的分享: loads the list (getMyShareOrCollect) and cancels one entry (getCollection).
 */
public class MyCollectionUIP extends PresenterBase {

	/** getCollection's flag for 取消收藏 / 取消分享 */
	private static final String FLAG_CANCEL = "0";

	private MyCollectioUIFace face;

	public MyCollectionUIP(MyCollectioUIFace face, FragmentActivity activity) {
		this.face = face;
		setActivity(activity);
	}

	/**
	 * 获取列表.
	 *
	 * @param types "2" collections, "1" shares
	 * @param isOne "1" a full load, "2" a search with the screen's search text; handed back to
	 *              setGroupFans with the result
	 */
	public void getCollection(String types, final String isOne) {
		// Only a search sends the search text; a full load sends an empty one.
		String search = "2".equals(isOne) ? face.getSearch() : "";
		Utils.getUtils().showProgressDialog(getActivity());
		NetworkUtils.getNetworkUtils().getMyShareOrCollect(types, search, new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				BaseBean bean = JSONObject.parseObject(result, BaseBean.class);
				List<HomeResultListBean> list = null;
				// A missing reply, or data that is not a JSON array, counts as an empty list, so
				// setGroupFans never gets null.
				if (bean != null && bean.getData() != null && bean.getData().startsWith("["))
					list = JSONArray.parseArray(bean.getData(), HomeResultListBean.class);
				face.setGroupFans(list == null ? new ArrayList<HomeResultListBean>() : list, isOne);
			}
		});
	}

	/**
	 * 取消收藏 / 取消分享 of the row at position. The row's type and id are read here, before the
	 * screen takes the row out of its list.
	 *
	 * @param type "2" collection, "1" share
	 */
	public void getdelCollection(int position, String type) {
		// Read before the request goes out, while the row is still in the screen's list.
		String articleType = face.getarticleType(position);
		String articleId = face.getarticleId(position);
		NetworkUtils.getNetworkUtils().getCollection(articleType, articleId, FLAG_CANCEL, type, "", new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				// The reply's content is not checked; any success shows the same text.
				makeText("已取消");
			}
		});
	}

	public interface MyCollectioUIFace {
		/** 列表结果; isOne as given to getCollection */
		void setGroupFans(List<HomeResultListBean> collectionBeenList, String isOne);

		String getarticleType(int position);

		String getarticleId(int position);

		/** 搜索内容 */
		String getSearch();
	}
}
