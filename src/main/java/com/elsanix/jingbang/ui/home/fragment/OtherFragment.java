package com.elsanix.jingbang.ui.home.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.home.ColumnUI;
import com.elsanix.jingbang.utils.Android4JS;

/**
 * 首页的一个频道：以网页显示该频道（getSpecialColumn / getStaggererColumn），页面经 Android4JS
 * 的 app 桥调用客户端，页面里的链接在专栏界面 (ColumnUI) 打开。
 */
@SuppressLint("ValidFragment")
public class OtherFragment extends Fragment implements Android4JS.JSFace {

	private String url;
	/** 本频道在 ViewPager 中的位置 */
	private int position;
	private WebView webView;

	/**
	 * The URL and position come through the constructor, as HomeUI's pager adapter builds it;
	 * ValidFragment is suppressed because the system cannot recreate the fragment with it.
	 */
	public OtherFragment(String url, int position) {
		this.url = url;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.other_fragment, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = (WebView) view.findViewById(R.id.other_fragment_webview);
		// JavaScript must be on for the page to use the app bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The page is laid out at its own viewport width and zoomed out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The bridge adds the "app" interface before the page loads; the links the page leads to
		// open in ColumnUI rather than in this channel's page.
		Android4JS android4JS = new Android4JS(getActivity(), this);
		android4JS.init();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Returning true stops the WebView from loading the link itself, so every
				// navigation the page starts opens in ColumnUI.
				startActivity(new Intent(getActivity(), ColumnUI.class).putExtra("url", link));
				return true;
			}
		});
		// The first load uses the URL given at construction or the latest one set through setUrl.
		webView.loadUrl(url);
	}

	/**
	 * 频道顺序改变后换成新的网址，已显示的页面立即重新加载
	 */
	public void setUrl(String url) {
		this.url = url;
		// Before the view exists only the field changes; onViewCreated loads it later.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public WebView getWV() {
		return webView;
	}

	@Override
	public View getHead() {
		// This page has no header or footer views, so all three getters return null.
		return null;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getFooterComments() {
		return null;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
