/*
 * Sends the chosen audio channels to the server: getUserProgramas passes application.getC(), the
 * type and the comma-joined ids to NetworkUtils. A successful reply finishes the hosting activity,
 * and a failure shows the error text.
 */
package com.elsanix.jingbang.ui.audio;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

/**
 * topnewgrid
 *
 */
public class AudioTopUIP extends PresenterBase {

	private TopNewGridface face;

	public AudioTopUIP(TopNewGridface face, FragmentActivity activity) {
		super();
		this.face = face;
		setActivity(activity);
	}

	/**
	 * No methods; the face field only holds the activity that created this presenter.
	 */
	public interface TopNewGridface {
	}
	public void getUserProgramas(String type,String programas){
		NetworkUtils.getNetworkUtils().getUserProgramas(application.getC(), type, programas, new HttpBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getActivity().finish();
			}

			@Override
			public void onFailure(String code, String error) {
				makeText(error);
			}

			@Override
			public void onHttpOver() {
			}
		});
	}

	
}
