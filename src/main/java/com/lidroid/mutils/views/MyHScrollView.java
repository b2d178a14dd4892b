/*
 * A horizontal scroller that snaps to fixed page offsets. setPageCount builds pointList, the list
 * of scroll positions. Release and cancel events measure the drag since the first down or move of
 * the gesture and step currentPage back or forward by a whole number of pages. nextPage, prePage
 * and gotoPage move through the same list, and both step methods clamp the index to its bounds.
 */
package com.lidroid.mutils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class MyHScrollView extends HorizontalScrollView {

    private int pageSize;
    private int downX = 1;
    private int page = 1;

    private int currentPage = 0;
    private int subChildCount = 0;
    private ArrayList<Integer> pointList = new ArrayList<>();


    private boolean isDown = true;

    public MyHScrollView(Context context) {
        super(context);
        init();
    }

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * pageSize comes from getWidth(), so this needs a laid-out view. For example, a width of 300
     * with page 3 gives pageSize 100, and a content width of 450 adds offsets 0, 100, 200, 300 and
     * 400. Touch release divides by pageSize, so this must be called first.
     */
    public void setPageCount(int width, int page) {
        this.page = page;
        pageSize = getWidth() / page;
        pointList.add(0);
        for (int i = pageSize; i < width; i += pageSize) {
            pointList.add(i);
        }
        subChildCount = pointList.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchEvent = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (isDown) {
                    isDown = false;
                    this.downX = (int) ev.getX();
                }
                touchEvent = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDown = true;
                // skip is nine tenths of a page, so (del + skip) / pageSize rounds the drag up to
                // whole pages. With pageSize 100: a 15-pixel drag gives 105 / 100 = 1 page, and a
                // 115-pixel drag gives 205 / 100 = 2 pages.
                int skip = pageSize / 10 * 9;
                int del = (int) Math.abs(ev.getX() - this.downX);
                // Drags no longer than a tenth of a page, e.g. 10 pixels for pageSize 100, snap
                // back to the current page.
                if (del > getWidth() / page / 10) {
                    // A rightward finger movement (positive difference) reveals earlier content,
                    // so it goes to a previous page.
                    if (ev.getX() - this.downX > 0) {
                        int smooth = (del + skip) / pageSize;
                        smoothScrollToPrePage(smooth);
                    } else {
                        int smooth = (del + skip) / pageSize;
                        smoothScrollToNextPage(smooth);
                    }
                } else {
                    smoothScrollToCurrent();
                }
                break;
            default:
                touchEvent = super.onTouchEvent(ev);
        }
        return touchEvent;

    }

    private void smoothScrollToCurrent() {
        smoothScrollTo(pointList.get(currentPage), 0);
    }

    private void smoothScrollToNextPage(int page) {
        // Clamping keeps the index within pointList, so a long fling stops at the last offset.
        currentPage = Math.min(subChildCount - 1, currentPage + page);
        smoothScrollTo(pointList.get(currentPage), 0);
    }


    private void smoothScrollToPrePage(int page) {
        currentPage = Math.max(0, currentPage - page);
        smoothScrollTo(pointList.get(currentPage), 0);
    }

    public void nextPage() {
        smoothScrollToNextPage(1);
    }

    public void prePage() {
        smoothScrollToPrePage(1);
    }

    public boolean gotoPage(int page) {
        // Only indexes from 1 to subChildCount - 2 are accepted. Anything else returns false
        // without scrolling.
        if (page > 0 && page < subChildCount - 1) {
            smoothScrollTo(pointList.get(page), 0);
            currentPage = page;
            return true;
        } else {
            return false;
        }

    }
}
