package com.elsanix.jingbang.beans;

/**
 * 关于我们; the page itself is shown from getAbout, so nothing is read from this reply.
 */
public class AboutData {
}
