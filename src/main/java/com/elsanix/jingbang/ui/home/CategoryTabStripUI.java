/*
 * Builds one TextView tab per page of a ViewPager's adapter, inside a horizontal LinearLayout that
 * scrolls. Page changes reported by the pager recolour the tabs and scroll the current one toward
 * the centre. Tapping a tab sets the pager's current item. setViewPager must be called before
 * notifyDataSetChanged or onPageSelected, since both read the pager.
 */
package com.elsanix.jingbang.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 频道标签栏：横向滚动的一排标签，对应 ViewPager 的各页（标题取自适配器的 getPageTitle）。
 * 点击标签切换到该页；当前页的标签标红并滚动到可见处。
 */
public class CategoryTabStripUI extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.parseColor("#D9363E");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private final LinearLayout tabsContainer;
	private ViewPager pager;

	public CategoryTabStripUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// With fill viewport on, the tab row is stretched to at least the strip's width when there
		// are only a few tabs.
		setFillViewport(true);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any listener set earlier the same way, so other code
		// should not also use it on this pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markSelected(position);
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * 按适配器当前的页数与标题重建标签
	 */
	public void notifyDataSetChanged() {
		// The old tabs are removed first, so calling this again after the adapter changes does not
		// duplicate tabs; with no adapter the strip stays empty.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null) {
			return;
		}
		// The 12 dp side padding is converted to pixels, for example 36 px at density 3.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setTextSize(16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Marks the pager's current item so the colour is right even before any page change
		// arrives.
		markSelected(pager.getCurrentItem());
	}

	/**
	 * @return 当前选中页的下标
	 */
	public int onPageSelected() {
		// Only reads the pager's current item; it does not change the selection.
		return pager.getCurrentItem();
	}

	private void markSelected(final int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// The scroll is posted so it runs after layout, when getLeft and getWidth are known. For
		// example, with a strip 1080 wide and a tab 200 wide at left 900, it scrolls to 900 - 440
		// = 460. For the first tabs the target is negative, and the scroll view stops at its
		// start.
		post(new Runnable() {
			@Override
			public void run() {
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// 让当前标签尽量居中
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
	}
}
