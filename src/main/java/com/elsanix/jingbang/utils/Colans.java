package com.elsanix.jingbang.utils;

/**
 * 共同点
 * 
 */
public interface Colans {

    String imgPath = "http://203.0.113.1:8380"; 
}
