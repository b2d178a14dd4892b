/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the request options LocationClient
 * reads. The mode picks the providers asked; coordinates are reported as Android's providers give
 * them (WGS-84), whatever coordinate type is asked for.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** 高精度：卫星与网络定位都用 */
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 连续定位间隔（毫秒），小于 1000 时只定位一次 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
