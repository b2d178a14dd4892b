/*
 * Presenter that requests guide entries over the network and passes them to its view interface. On
 * failure, the server message is shown through makeText. The constructor registers the activity
 * with the base presenter before any request is made.
 */
package com.elsanix.jingbang.ui;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.elsanix.jingbang.beans.NavigBean;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.util.List;

public class NavigUIP extends PresenterBase {
    private NavigUIface face;

    public NavigUIP(NavigUIface face, FragmentActivity activity) {
        this.face = face;
        setActivity(activity);
    }

    public void getGuide() {
        NetworkUtils.getNetworkUtils().getGuide(
                "F",
                new HttpBack<NavigBean>() {
                    @Override
                    public void onSuccess(List<NavigBean> t) {
                        super.onSuccess(t);
                        // The list is handed over before getVisity, so the view already holds the
                        // data when it reacts.
                        face.setNavigList(t);
                        face.getVisity();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        makeText(msg);
                    }

                    // Nothing happens when the request ends, whatever its outcome.
                    @Override
                    public void onHttpOver() {

                    }
                });
    }

    public interface NavigUIface {
        public void getVisity();

        public void setNavigList(List<NavigBean> list);
    }

}
