/*
 * Drives an auto-scrolling banner: the setters supply the activity, ViewPager, dot row, caption
 * TextView and BaseBannerView, and info() turns the list into pages and dots. If the list is
 * empty, info() makes a placeholder page instead, and it adds dots only when there are at least
 * two pages. Every page change goes through select, which recolours the dots and puts back that
 * page's caption. start() schedules turn, which moves forward one page every INTERVAL and wraps to
 * the first; a touch cancels the pending turn, and lifting the finger schedules it again.
 */
package com.lidroid.mutils.banner;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-scrolling image banner: a ViewPager whose pages come from a BaseBannerView, a row of
 * dots marking the current page, and a caption TextView. info() builds the pages and dots from the
 * list; start() turns the pages every few seconds, pausing while a finger is on the banner.
 */
public class BannerUtils<T> {

    /**
     * Milliseconds between automatic page turns, and also the wait after a finger lifts before
     * turning resumes.
     */
    private static final long INTERVAL = 3000;

    private Activity activity;
    private ViewPager viewPager;
    private LinearLayout dianGroup;
    private TextView textView;
    /**
     * Dot diameter in pixels; half of it goes on each side as margin, so 10 gives 5 px left and
     * right, or 20 px of row per dot.
     */
    private int dianSize = 10;
    private int defaultImg;
    /**
     * ARGB colour ints, opaque red for the current dot and opaque white for the others by default.
     */
    private int colorTrue = 0xFFFF0000;
    private int colorFalse = 0xFFFFFFFF;
    private BaseBannerView baseBannerView;
    private List<T> list = new ArrayList<T>();

    /**
     * One view per page, filled by info(); the adapter and turn both read it, so its size is the
     * page count.
     */
    private final List<View> pages = new ArrayList<View>();
    /** The caption each page's getView left in the TextView, shown again when that page is selected. */
    private final List<CharSequence> captions = new ArrayList<CharSequence>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself at the end of every run, so one start() keeps the loop alive until the
     * activity finishes or no ViewPager is set.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting is what ends the loop.
            if (activity == null || activity.isFinishing() || viewPager == null) {
                return;
            }
            // Wraps around: with 3 pages, from index 2 the next is (2 + 1) % 3 = 0; with one page
            // or none it only waits and reposts.
            if (pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setDianGroup(LinearLayout dianGroup) {
        this.dianGroup = dianGroup;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** 圆点的直径（像素） */
    public void setDianSize(int dianSize) {
        this.dianSize = dianSize;
    }

    /** 没有图片时显示的默认图 */
    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }

    /** 当前页圆点的颜色 */
    public void setColorTrue(int colorTrue) {
        this.colorTrue = colorTrue;
    }

    /** 其他页圆点的颜色 */
    public void setColorFalse(int colorFalse) {
        this.colorFalse = colorFalse;
    }

    public void setBaseBannerView(BaseBannerView baseBannerView) {
        this.baseBannerView = baseBannerView;
    }

    public void setList(List<T> list) {
        // A null list becomes an empty one, so info() builds zero item pages instead of failing.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public T getItem(int i) {
        return list.get(i);
    }

    /** 按列表生成各页与圆点，并显示第一页 */
    public void info() {
        pages.clear();
        captions.clear();
        for (int i = 0; i < list.size(); i++) {
            pages.add(baseBannerView.getView(i));
            // The TextView is read right after getView(i), so this records whatever caption that
            // call set; with no TextView every caption is null.
            captions.add(textView == null ? null : textView.getText());
        }
        // The placeholder appears only for an empty list with a nonzero defaultImg; with
        // defaultImg 0 the pager gets no pages.
        if (pages.isEmpty() && defaultImg != 0) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(defaultImg);
            pages.add(imageView);
            captions.add(null);
        }
        if (dianGroup != null) {
            dianGroup.removeAllViews();
            // The pages.size() > 1 test means a single page gets no dots, and select then has none
            // to colour.
            for (int i = 0; pages.size() > 1 && i < pages.size(); i++) {
                View dian = new View(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dianSize, dianSize);
                lp.leftMargin = dianSize / 2;
                lp.rightMargin = dianSize / 2;
                dianGroup.addView(dian, lp);
            }
        }
        // The adapter serves the stored views themselves, so every page view is built once per
        // info() call.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // A view can have only one parent, so a stored page still attached elsewhere is
                // detached before addView.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This replaces any page listener set before, so a second info() does not stack listeners.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(turn);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Removing before posting leaves only one pending turn, however many up or
                    // cancel events arrive.
                    handler.removeCallbacks(turn);
                    handler.postDelayed(turn, INTERVAL);
                }
                // Returning false lets the ViewPager still handle the touch, so swiping keeps
                // working.
                return false;
            }
        });
        // Colours the first dot and shows the first caption, since no page change fires for the
        // initial page.
        select(0);
    }

    /** 开始自动轮播 */
    public void start() {
        // Clearing first means calling start twice still leaves one pending turn, not two.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, INTERVAL);
    }

    private void select(int position) {
        if (dianGroup != null) {
            for (int i = 0; i < dianGroup.getChildCount(); i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(i == position ? colorTrue : colorFalse);
                // Each dot gets a new oval drawable in its colour, so no drawable is shared
                // between dots.
                dianGroup.getChildAt(i).setBackgroundDrawable(dot);
            }
        }
        // A page with a null caption (the placeholder, or no TextView) leaves the current text
        // unchanged.
        if (textView != null && position < captions.size() && captions.get(position) != null) {
            textView.setText(captions.get(position));
        }
    }
}
