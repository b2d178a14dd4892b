package com.elsanix.jingbang.ui.video.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.beans.ArticleResultsBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetWorkAvailable;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.util.List;

public class VideoFragmentP extends PresenterBase {
    private VideoFragmentFace face;

    public VideoFragmentP(VideoFragmentFace face, FragmentActivity activity) {
        this.face = face;
        setActivity(activity);
    }

    /**
     * Loads one page of the list (page size 15) for the given column and hands it to the face.
     * Each page's raw JSON is cached under "VideoMoreListData" + programaId + "_" + page, so offline
     * or failed requests replay the last good copy of that column's page.
     */
    public void getVideoLists(final int page, String type, final String programaId) {
        // With no network it never calls the server; if nothing is cached for this page, the face
        // is never called, so the fragment's refresh or load-more indicator is not stopped here.
        if (!NetWorkAvailable.isNetworkAvailable(getActivity())) {
            String result = MUtils.getMUtils().getShared("VideoMoreListData" + programaId + "_" + page, "");
            if (!TextUtils.isEmpty(result)) {
                Gson mgson = new Gson();
                ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
                // hasNext is guessed from the size: a non-empty page whose count is a multiple of
                // 15 means more may follow. For example, 15 items give true and 7 give false; 30
                // items would also give true.
                face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() != 0 && articleResultsBean.getData().getResults().size() % 15 == 0);
            }
        } else {
            NetworkUtils.getNetworkUtils().getVideoLists("15", page + "", type, programaId, application.getLocProvince(), application.getLocCity(), application.getLocDistrict(), "2", new HttpBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Gson mgson = new Gson();
                    ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
                    face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() != 0 && articleResultsBean.getData().getResults().size() % 15 == 0);
                    // The cache is written only once the page was parsed and shown, so a response
                    // that fails to parse (it then reaches onFailure) keeps the previous good copy.
                    MUtils.getMUtils().setShared("VideoMoreListData" + programaId + "_" + page, result);
                    Log.i("articleResultsBean.getData().getResults()-------------", articleResultsBean.getData().getResults() + "———-------------");
                    Utils.getUtils().dismissDialog();
                }

                @Override
                public void onFailure(String tag, String msg) {
                    // On failure it falls back to the cached page the same way as the offline
                    // path; the dialog is dismissed whether or not a cache hit occurred.
                    String result = MUtils.getMUtils().getShared("VideoMoreListData" + programaId + "_" + page, "");
                    if (!TextUtils.isEmpty(result)) {
                        Gson mgson = new Gson();
                        ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
                        face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() != 0 && articleResultsBean.getData().getResults().size() % 15 == 0);
                    }
                    Utils.getUtils().dismissDialog();
                }
            });
        }
    }

    /**
     * Callback the presenter uses to deliver one page of results and whether another page is
     * expected.
     */
    public interface VideoFragmentFace {
        void getListData(List<ArticleResultsBean.DataBean.ResultsBean> resultsBeanList, boolean hasNext);
    }
}
