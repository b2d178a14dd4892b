/*
 * Turns the search screen's requests into NetworkUtils calls and hands each successful reply to
 * the AudioSearchUIface given at construction. Failures reach no view callback, so the screen
 * keeps what it last showed.
 */
package com.elsanix.jingbang.ui.audio;

import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.network.HttpBack;
import com.elsanix.jingbang.beans.SearchHomeBean;
import com.elsanix.jingbang.beans.SearchResultBean;
import com.elsanix.jingbang.ui.PresenterBase;
import com.elsanix.jingbang.utils.NetworkUtils;

/**
 * 音频搜索的上下文关系
 * 
 * 
 */
public class AudioSearchUIP extends PresenterBase {

	/**
	 * The view that receives every successful reply; it is set once, in the constructor.
	 */
	private AudioSearchUIface face;

	public AudioSearchUIP(AudioSearchUIface face, FragmentActivity activity) {
		this.face = face;
		setActivity(activity);
	}

	/**
	 * Search-home replies carry both the recommend list and the server history, and both go to
	 * setSearcHomeList.
	 */
	public void getAudioSearchP(String type) {
		NetworkUtils.getNetworkUtils().getSearchHome(type,
				new HttpBack<SearchHomeBean>() {
					@Override
					public void onSuccess(SearchHomeBean searchHomeBean) {
						super.onSuccess(searchHomeBean);
						face.setSearcHomeList(searchHomeBean);

					}

					@Override
					public void onFailure(String tag, String msg) {
						super.onFailure(tag, msg);
					}
				});

	}

	/**
	 * A toast is the only confirmation of the clear; the view has already hidden its history panel
	 * without waiting.
	 */
	public void getEmptySearchHistoryP(String type) {
		NetworkUtils.getNetworkUtils().getEmptySearchHistory(type,
				new HttpBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						makeText("清除成功");
					}
				});

	}

	/**
	 * Page size and page number travel as strings; replies go to setSearchList.
	 */
	public void getSearchP(String type, String keyWord, String pageSize,
			String pageCurrent) {
		NetworkUtils.getNetworkUtils().getSearch(type, keyWord, "", "", "", "2",
				pageSize, pageCurrent, new HttpBack<SearchResultBean>() {
					@Override
					public void onSuccess(SearchResultBean searchResultBeen) {
						super.onSuccess(searchResultBeen);
						face.setSearchList(searchResultBeen);
					}

				});

	}

	/**
	 * 面向音频搜索
	 */
	public interface AudioSearchUIface {

		void setSearcHomeList(SearchHomeBean searchHomeBean);

		void setSearchList(SearchResultBean searchResultBean);

	}

}
