package com.elsanix.jingbang.swipemenulistview;

/**
 * 侧滑菜单: what a SwipeMenuCreator fills before the menu is shown. Nothing in the app builds or
 * fills one yet, so it holds nothing.
 */
public class SwipeMenu {

}
