/*
 * Loads one page of home-list articles and passes the parsed results to the NewsFragmentsFace it
 * was built with. With no network it replays the JSON last stored for that page number. Otherwise
 * it requests the page, and on success it shows and stores the response. On failure it falls back
 * to the stored copy.
 */
package com.elsanix.jingbang.ui.home.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.beans.ArticleResultsBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.AppUtils;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.util.List;

public class NewsFragmentP extends PresenterBase {

	/**
	 * Receives each parsed page, along with the flag that says whether another page may follow.
	 */
	private NewsFragmentsFace face;

	public NewsFragmentP(NewsFragmentsFace face, FragmentActivity activity) {
		super();
		this.face = face;
		setActivity(activity);
	}

	/**
	 * Every branch keys its stored data by page number, so each page has its own entry in shared
	 * storage.
	 */
	public void getMoreListData(final int page){
		if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) {
			// The empty default means nothing was stored for this page, so the face is not called
			// at all.
			String result = MUtils.getMUtils().getShared("homeMoreListData"+page, "");
			if (!TextUtils.isEmpty(result)) {
				Gson mgson = new Gson();
				ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
				// The more-pages flag is true only for a non-empty result whose size is a multiple
				// of 15: 15 or 30 gives true, while 7 or 0 gives false.
				face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() == 0 || articleResultsBean.getData().getResults().size() % 15 != 0 ? false : true);
			}
		}else {

			// The "15" page size here is the same number the more-pages test divides by, so a full
			// page signals that another may follow.
			NetworkUtils.getNetworkUtils().getArticles("15", page+"", "1",application.getLocProvince(),application.getLocCity(),application.getLocDistrict(),"2", new HttpBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					Gson mgson = new Gson();
					ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
					face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() == 0 || articleResultsBean.getData().getResults().size() % 15 != 0 ? false : true);
					// The response is cached once it was parsed and shown, so a later offline or
					// failed request can replay this exact page, and a bad one keeps the old copy.
					MUtils.getMUtils().setShared("homeMoreListData"+page, result);
					Utils.getUtils().dismissDialog();
				}

				@Override
				public void onFailure(String tag, String msg) {
					super.onFailure(tag, msg);
					// A failed request shows the stored copy of this page if there is one, and
					// leaves the list untouched if there is not.
					String result = MUtils.getMUtils().getShared("homeMoreListData"+page, "");
					if (!TextUtils.isEmpty(result)) {
						Gson mgson = new Gson();
						ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
						face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() == 0 || articleResultsBean.getData().getResults().size() % 15 != 0 ? false : true);
					}
					Utils.getUtils().dismissDialog();
				}
			});
		}
	}
	

	/**
	 * Implemented by the fragment that shows the list; getListData is its only callback.
	 */
	public interface NewsFragmentsFace {
		void getListData(List<ArticleResultsBean.DataBean.ResultsBean> data, boolean ismore);
	}
}
