/*
 * Sends a user's edited channel ids to the server and closes the screen afterwards. The
 * constructor keeps the callback and activity; getUserProgramas passes the value from
 * application.getC(), the type and the comma-joined ids to NetworkUtils.
 */
package com.elsanix.jingbang.ui.home;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

public class TopNewGridUIP extends PresenterBase {


    private TopNewGridface face;

    public TopNewGridUIP(TopNewGridface face, FragmentActivity activity) {
        this.face = face;
        setActivity(activity);
    }

    /**
     * 用户编辑
     */
    public void getUserProgramas(String type, String progarams) {
        NetworkUtils.getNetworkUtils().getUserProgramas(application.getC(), type, progarams, new HttpBack<String>() {
            @Override
            public void onHttpOver() {
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The activity finishes only on success, so after a failure the screen stays open.
                getActivity().finish();

            }

            @Override
            public void onFailure(String method, String result) {
                super.onFailure(method, result);

            }


        });
    }


    public interface TopNewGridface {

    }
}
