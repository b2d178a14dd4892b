/*
 * Holds one ad's fields, all as strings; being Serializable, the whole object can be put into an
 * Intent or Bundle and read back on another screen.
 */
package com.elsanix.jingbang.beans;

import java.io.Serializable;

/**
 * 广告 (adData): its template, title, three images, default-or-ad flag, link and position id.
 */
public class GuangGaoBean implements Serializable {
    private String template;
    private String title;
    /**
     * The three image fields are independent strings, and any of them is left null when the reply
     * lacks that key.
     */
    private String imgOne;
    private String imgTwo;
    private String imgThree;
    /**
     * Left as the server's string, so readers tell a default entry from a real ad by comparing
     * text.
     */
    private String isDefaultOrAd;
    private String link;
    /**
     * Spelled positonId; renaming the field or its accessors changes the property name a parser
     * maps, and the value would stop arriving.
     */
    private String positonId;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgOne() {
        return imgOne;
    }

    public void setImgOne(String imgOne) {
        this.imgOne = imgOne;
    }

    public String getImgTwo() {
        return imgTwo;
    }

    public void setImgTwo(String imgTwo) {
        this.imgTwo = imgTwo;
    }

    public String getImgThree() {
        return imgThree;
    }

    public void setImgThree(String imgThree) {
        this.imgThree = imgThree;
    }

    public String getIsDefaultOrAd() {
        return isDefaultOrAd;
    }

    public void setIsDefaultOrAd(String isDefaultOrAd) {
        this.isDefaultOrAd = isDefaultOrAd;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPositonId() {
        return positonId;
    }

    public void setPositonId(String positonId) {
        this.positonId = positonId;
    }
}
