package com.elsanix.jingbang.beans;

/**
 * 搜索首页的参数; nothing reads its fields.
 */
public class ParamBean {
}
