/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): where a displayed picture came from. This stand-in
 * keeps no caches, so every picture is read from its uri.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
