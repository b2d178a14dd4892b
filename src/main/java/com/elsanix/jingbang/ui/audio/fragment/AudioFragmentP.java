/*
 * Loads one page of an audio channel list, 15 items per page, and hands it to its
 * AudioFragmentFace; separately, it reports an ad click with device and location details. When the
 * network is down or a request fails, the page comes from a cached copy of the raw JSON, stored
 * under a key built from the channel id and page number. If that cache is empty, nothing is
 * reported. The face's second argument is true only when the page is non-empty and its size is a
 * multiple of 15.
 */
package com.elsanix.jingbang.ui.audio.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.beans.ArticleResultsBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.AppUtils;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.util.List;

public class AudioFragmentP extends PresenterBase {

    /**
     * The view that receives parsed list pages; it is set once, in the constructor.
     */
    private AudioFragmentFace face;//视图接口

    public AudioFragmentP(AudioFragmentFace face, FragmentActivity activity) {
        this.face = face;
        this.setActivity(activity);
    }

    public interface AudioFragmentFace {
        /**
         * 返回列表数据
         *
         * @param resultsBeen
         */
        void getListData(List<ArticleResultsBean.DataBean.ResultsBean> resultsBeen, boolean isLoadMore);

    }


    /**
     * 获取数据 音频
     */
    public void getVideoLists(final int page, String type, String programaId) {
        // Offline, no request is made. For example, channel 7 page 2 reads the cache key
        // audioMoreListData7_2, and an empty cache calls nothing.
        if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) { //是否断网
            //取缓存
            String result = MUtils.getMUtils().getShared("audioMoreListData" + programaId + "_" + page, "");
            if (!TextUtils.isEmpty(result)) {
                //断网
                Gson mgson = new Gson();
                ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
                // Example: 15 or 30 results give true, while 14 or 0 give false, so a full final
                // page still reports that more may follow.
                face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() != 0 && articleResultsBean.getData().getResults().size() % 15 == 0);
            }

        } else {
            //p层获取数据 接口
            NetworkUtils.getNetworkUtils().getVideoLists("15", page + "", type, programaId, application.getLocProvince(), application.getLocCity(),
                    application.getLocDistrict(), "2", new HttpBack<String>() {
                        // The request asks for 15 items per page and passes the type, the channel
                        // id, the app's located province, city and district, and a fixed "2".
                        @Override
                        //请求网络数据
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            Gson mgson = new Gson();
                            ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
                            face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() != 0 && articleResultsBean.getData().getResults().size() % 15 == 0);
                            // The raw response is cached only once it has been read; a body that fails
                            // to parse goes to onFailure, which shows the previous cache for this page.
                            MUtils.getMUtils().setShared("audioMoreListData" + programaId + "_" + page, result);
                            //关闭
                            Utils.getUtils().dismissDialog();
                        }

                        // Any failure falls back to this page's cache; the loading dialog is
                        // dismissed whether or not a cache existed.
                        @Override
                        public void onFailure(String tag, String message) {
                            //取缓存
                            String result = MUtils.getMUtils().getShared("audioMoreListData" + programaId + "_" + page, "");
                            if (!TextUtils.isEmpty(result)) {
                                Gson mgson = new Gson();
                                ArticleResultsBean articleResultsBean = mgson.fromJson(result, ArticleResultsBean.class);
                                face.getListData(articleResultsBean.getData().getResults(), articleResultsBean.getData().getResults().size() != 0 && articleResultsBean.getData().getResults().size() % 15 == 0);
                            }
                            //关闭
                            Utils.getUtils().dismissDialog();
                        }
                    });
        }
    }

    /**
     * Reports a click on the ad at positionId; only the online branch sends anything.
     */
    public void getAdvisitorsData(String positionId, String type, String url) {
        if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) { //是否断网
            //取缓存
            MUtils.getMUtils().getShared("homeAdvisitorsData", "");
        } else {
            String c;
            // An empty or null value from application.getC() is sent as an empty string.
            if (TextUtils.isEmpty(application.getC())) {
                c = "";
            } else {
                c = application.getC();
            }
            //获取分辨率
            WindowManager wm = getActivity().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // Height comes first, so a 1080 by 1920 portrait screen is sent as 1920*1080.
            String resolvingpower = height + "*" + width;
            // The parts are joined with em dashes in the order country, province, city, district.
            String area = application.getLocCountry() + "—" + application.getLocProvince() + "—" + application.getLocCity() + "—" + application.getLocDistrict();
            // Fixed values are sent along with the report: the action text 点击, the platform
            // android and a trailing "0".
            NetworkUtils.getNetworkUtils().getAdvisitors(c, application.getvKey(),
                    positionId, type, url, resolvingpower, area, "点击", AppUtils.getInstance().getVendor(), AppUtils.getInstance().getDevice(), "android", "0", new HttpBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // The latest response is kept under homeAdvisitorsData.
                            MUtils.getMUtils().setShared("homeAdvisitorsData", result);
                            Log.i("res");
                            System.out.println("result === " + result);

                        }

                        @Override
                        public void onFailure(String tag, String message) {
                            System.out.println("tagmsg === " + tag + message);
                            //取缓存
                            MUtils.getMUtils().getShared("homeAdvisitorsData", "");
                        }
                    });
        }
    }
}
