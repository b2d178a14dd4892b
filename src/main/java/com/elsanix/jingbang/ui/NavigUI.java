/*
 * Decides at start whether to show guide pages: NavigUIP fetches them, and getVisity reads the
 * list stored by setNavigList, so the presenter must call them in that order. getVisity then
 * either builds a pager of images or goes home when there are none. Every way on to the home tab,
 * whether the enter and skip buttons, an empty list or a later start, goes through goHome.
 */
package com.elsanix.jingbang.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.NavigBean;
import com.elsanix.jingbang.ui.home.HomeUI;
import com.elsanix.jingbang.utils.Colans;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 启动页: on the first run of this version the guide pages from getGuide, then the home tab;
 * later starts go straight to the home tab.
 */
@ContentView(R.layout.navig)
public class NavigUI extends BaseUI implements NavigUIP.NavigUIface {

	@ViewInject(R.id.navig_pager)
	private ViewPager navig_pager;
	@ViewInject(R.id.navig_enter)
	private TextView navig_enter;

	private List<NavigBean> navigList;

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void setControlBasis() {
	}

	@Override
	protected void prepareData() {
		// The flag is written before the fetch starts, so it is stored even if the guide never
		// loads.
		if (application.getOne()) {
			// 首次运行: the tabs fetch their channel lists once
			application.setIsOne("1");
			new NavigUIP(this, getActivity()).getGuide();
		} else {
			goHome();
		}
	}

	@Override
	public void onLoadOver() {
	}

	@Override
	public void setNavigList(List<NavigBean> list) {
		navigList = list;
	}

	@Override
	public void getVisity() {
		// Null covers a reply that never set the list.
		if (navigList == null || navigList.isEmpty()) {
			goHome();
			return;
		}
		navig_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return navigList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(container.getContext());
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A page loads its image again each time the pager recreates it, and the banner
				// drawable shows until the image arrives.
				Glide.with(NavigUI.this).load(Colans.imgPath + navigList.get(position).getImg())
						.placeholder(R.drawable.banner).into(page);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		navig_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showEnter(position);
			}
		});
		// The listener fires only on changes, so the first page's button state is set by hand;
		// with a single page the enter button shows at once.
		showEnter(0);
	}

	/** 最后一页显示进入按钮 */
	private void showEnter(int position) {
		navig_enter.setVisibility(position == navigList.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@OnClick({ R.id.navig_enter, R.id.navig_skip })
	private void enter(View view) {
		goHome();
	}

	private void goHome() {
		// finish() drops this screen from the stack, so back on the home tab does not return here.
		startActivity(new Intent(this, HomeUI.class));
		finish();
	}
}
