package com.elsanix.jingbang.beans;

import com.elsanix.jingbang.utils.Colans;

/**
 * 轮播图 (getCarouselImages 的 data 列表中的一项): id, title, img (an image path on the
 * server, like the list covers) and link (the page a tap opens; empty for none).
 */
public class CarouselImgsBean extends BannerBean {
    private String id;
    private String title;
    private String img;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String getBannerBeanImage() {
        // Colans.imgPath goes in front of the stored path; a null img gives imgPath followed by
        // "null".
        return Colans.imgPath + img;
    }

    @Override
    public String getBannerBeanTitle() {
        // The title is shown as it is, with no prefix.
        return title;
    }
}
