/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no reachable registry serves:
 * one location fix as LocationClient reports it. A failed fix keeps latitude and longitude at
 * Double.MIN_VALUE, as the SDK does, and carries its error type in getLocType().
 */
package com.baidu.location;

public class BDLocation {
    /** 卫星定位结果 */
    public static final int TypeGpsLocation = 61;
    /** 无法获取有效定位依据（无权限、无定位来源或尚无位置） */
    public static final int TypeCriteriaException = 62;
    /** 网络定位结果 */
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private String time;
    private String province;
    private String city;
    private String address;

    BDLocation() {
    }

    void setFix(int locType, double latitude, double longitude, float radius, String time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
    }

    void setAddress(String province, String city, String address) {
        this.province = province;
        this.city = city;
        this.address = address;
    }

    void setTime(String time) {
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
