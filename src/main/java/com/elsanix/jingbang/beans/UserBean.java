package com.elsanix.jingbang.beans;

/**
 * 登录返回的用户: c is the session token the requests carry, id the user's id.
 */
public class UserBean {
    /**
     * c is the token, not the id; keep both, since requests carry c.
     */
    private String c;
    private String id;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
