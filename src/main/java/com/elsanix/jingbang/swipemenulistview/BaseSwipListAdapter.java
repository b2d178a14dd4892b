package com.elsanix.jingbang.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * 在BaseAdapter的基础上添加了方法控制指定项是否可以左滑出现编辑菜单
 * 
 *
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

	/**
	 * 根据position的值判断指定项是否可以左滑出现编辑菜单
	 * 
	 * @param position
	 * @return boolean true可以左滑 false 不可以
	 */
	public boolean getSwipEnableByPosition(int position) {
		// Default lets every row swipe; subclasses override to block the menu for given positions.
		return true;
	}

}
