/*
 * Callback contract through which callers fill a given SwipeMenu with items.
 */
package com.elsanix.jingbang.swipemenulistview;

/**
 * 创建菜单
 * 
 *
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
