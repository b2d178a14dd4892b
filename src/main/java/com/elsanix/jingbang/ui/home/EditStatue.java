/*
 * Callback through which a fragment tells its activity whether edit mode is on.
 */
package com.elsanix.jingbang.ui.home;

public interface EditStatue {

	/**
	 * 是否为编辑状态的接口，供fragment与activity交互
	 * @param isEdit
	 */
	public void editstatue(boolean isEdit);
}
