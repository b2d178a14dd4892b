package com.elsanix.jingbang.beans;

/**
 * 轮播图的一页：BannerUtils 只通过这两个方法取每页的图片地址和标题。
 */
public abstract class BannerBean {

    /** 图片的完整地址 */
    public abstract String getBannerBeanImage();

    /** 图片下方显示的标题 */
    public abstract String getBannerBeanTitle();
}
