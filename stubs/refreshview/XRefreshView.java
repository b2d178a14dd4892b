/*
 * Stand-in for XRefreshView (package refreshview), which no reachable registry serves: a vertical
 * layout wrapping one content view (a ListView) with a pull-down header and a load-more footer.
 * Dragging down while the content is at its top and releasing past the header height calls the
 * listener's onRefresh; the list reaching its last row calls onLoadMore (after a user scroll, or
 * at once with auto load-more); auto refresh runs onRefresh once when the view comes up.
 */
package refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRefreshView extends LinearLayout {

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private View footer;
    private XRefreshViewListener listener;

    private boolean autoRefresh;
    private boolean pullLoadEnable;
    private boolean autoLoadMore;
    private int pinnedTime;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private boolean userScrolled;
    private float downY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header here is a single text line with fixed wording. The library's default header
        // is its own view and can be swapped with setCustomHeaderView, which this stub does not
        // offer.
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF999999);
        header.setTextSize(14);
        header.setText("下拉刷新");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContent(getChildAt(0));
        }
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private void setContent(View view) {
        content = view;
        content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Load-more is wired only for an AbsListView in this stub. Other content, such as a
        // RecyclerView, never triggers onLoadMore here, while the library drives load-more for
        // those too.
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState != SCROLL_STATE_IDLE) {
                        userScrolled = true;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first + visible >= total && (userScrolled || autoLoadMore)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** 进入界面时自动刷新一次 */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (XRefreshView.this.autoRefresh) {
                        XRefreshView.this.autoRefresh = false;
                        startRefresh(false);
                    }
                }
            });
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** 列表到底时不等用户滑动就加载更多 */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** 刷新完成后头部停留的毫秒数 */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setCustomFooterView(View footerView) {
        if (footer != null) {
            removeView(footer);
        }
        footer = footerView;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        header.setText("刷新完成");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                setHeaderHeight(0);
                header.setText("下拉刷新");
            }
        }, pinnedTime);
    }

    public void stopLoadMore() {
        loadingMore = false;
        userScrolled = false;
        if (footer != null) {
            if (footer instanceof IFooterCallBack) {
                ((IFooterCallBack) footer).onStateFinish();
            }
            footer.setVisibility(GONE);
        }
    }

    private void startRefresh(boolean isPullDown) {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        userScrolled = false;
        setHeaderHeight(headerHeight);
        header.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh(isPullDown);
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        if (footer != null) {
            footer.setVisibility(VISIBLE);
            if (footer instanceof IFooterCallBack) {
                ((IFooterCallBack) footer).onStateRefreshing();
            }
        }
        if (listener != null) {
            // isSilence is always false in this stub. The library passes true when its silent
            // load-more mode is on.
            listener.onLoadMore(false);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    private boolean contentAtTop() {
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !loadingMore && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !refreshing && !loadingMore && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    downY = ev.getY();
                }
                if (dragging) {
                    int height = (int) ((ev.getY() - downY) / 2);
                    setHeaderHeight(height);
                    header.setText(height >= headerHeight ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (header.getLayoutParams().height >= headerHeight) {
                        startRefresh(true);
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public interface XRefreshViewListener {
        /** 下拉刷新 */
        void onRefresh(boolean isPullDown);

        /** 加载更多 */
        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    /** 自定义底部视图实现它，以显示加载中与加载完成 */
    public interface IFooterCallBack {
        void onStateRefreshing();

        void onStateFinish();
    }
}
