package com.elsanix.jingbang.beans;

/**
 * 引导页: one guide page's image path.
 */
public class NavigBean {
    /**
     * A path on the server; NavigUI puts Colans.imgPath in front of it.
     */
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
