/*
 * A horizontal scroller that snaps between two resting states: scrolled to 0, and scrolled far
 * right. While a finger is down, touch events go to HorizontalScrollView. On release or cancel it
 * chooses the state from the drag distance since the gesture began. isShow remembers which state
 * it rests in between gestures.
 */
package com.lidroid.mutils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class DelHScrollView extends HorizontalScrollView {

    private int downX = 1;
    private boolean isDown = true;
    private boolean isShow = false;

    public DelHScrollView(Context context) {
        super(context);
        init();
    }

    public DelHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchEvent = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // isDown is set at the start and on release, so only the first DOWN or MOVE of each
                // gesture records the start x.
                if (isDown) {
                    isDown = false;
                    this.downX = (int) ev.getX();
                }
                touchEvent = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDown = true;
                // The drag must exceed one fifteenth of the width to switch state, e.g. a width of
                // 300 needs more than 20 pixels. A leftward drag (negative difference) opens and a
                // rightward one closes.
                int del = (int) Math.abs(ev.getX() - this.downX);
                if (del > getWidth() / 15) {
                    if (ev.getX() - this.downX < 0) {
                        smoothScrollTo(10000, 0);
                        isShow = true;
                    } else {
                        smoothScrollTo(0, 0);
                        isShow = false;
                    }
                } else {
                    if (isShow) {
                        smoothScrollTo(10000, 0);
                    } else {
                        smoothScrollTo(0, 0);
                    }
                }
                break;
            default:
                touchEvent = super.onTouchEvent(ev);
        }
        return touchEvent;
    }
}
