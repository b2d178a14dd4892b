package com.lidroid.mutils.banner;

import android.view.View;

/**
 * Builds the view of one banner page for BannerUtils; the page's own click listeners work as
 * usual, so a tap on a page reaches whatever listener getView set on it.
 */
public abstract class BaseBannerView {

    /**
     * @param i the page's index in the list given to BannerUtils.setList
     */
    protected abstract View getView(int i);
}
