/*
 * Plain data holder for one fan or followed user, with no logic; the getter and setter names keep
 * the underscore of nick_name, so a bean-style parser fills it only from a key spelled exactly
 * that way.
 */
package com.elsanix.jingbang.beans;

/**
 * 粉丝或关注的人: id, nick_name and headImg (an image path).
 */
public class GroupMemberBean {
    private String id;
    private String nick_name;
    private String headImg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
