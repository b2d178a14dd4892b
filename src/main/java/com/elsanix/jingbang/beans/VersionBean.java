package com.elsanix.jingbang.beans;

/**
 * 版本信息: version holds the address of the newest version's download page.
 */
public class VersionBean {
    /**
     * Despite the field name, this holds a page address, not a version number.
     */
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
