/*
 * Slides its content left to reveal a menu placed past its right edge, by scrolling the whole
 * layout horizontally between 0 and the menu's width. During a drag, touch input moves the scroll
 * directly. On release, or through open() and close(), settleTo animates with a Scroller, and
 * computeScroll drives the animation until finishSettle commits the target and reports it. The
 * flags opened, settling, target and dragging are shared by all these paths, and finishSettle acts
 * only while settling is set.
 */
package com.elsanix.jingbang.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧滑删除的条目: the first child is the row, the second (e.g. a 删除 button) lies just past its
 * right edge and shows when the row is swiped to the left.
 * <p>
 * onStartOpen / onStartClose are told when a swipe (or open() / close()) sets off; onOpen / onClose
 * only once the row has come to rest, never from inside open() or close(), so a listener may
 * close other rows while it walks its list of open ones.
 */
public class SwipeLayout extends FrameLayout {

    public interface OnSwipeStateChangeListener {
        void onOpen(SwipeLayout swipeLayout);

        void onClose(SwipeLayout swipeLayout);

        void onStartOpen(SwipeLayout swipeLayout);

        void onStartClose(SwipeLayout swipeLayout);
    }

    /**
     * Length of each settling animation in milliseconds.
     */
    private static final int DURATION = 200;

    private OnSwipeStateChangeListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    /** 静止时是否打开 */
    private boolean opened;
    /** 正在滑向的状态 */
    private boolean settling;
    /**
     * The open or closed state that finishSettle will commit.
     */
    private boolean target;
    /**
     * True from a recognised horizontal swipe until the finger lifts.
     */
    private boolean dragging;
    /**
     * downX and downY from the press decide the swipe direction; lastX is the previous move's x,
     * used for incremental scrolling.
     */
    private float downX, downY, lastX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStateChangeListener(OnSwipeStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return opened;
    }

    public void open() {
        settleTo(true);
    }

    public void close() {
        settleTo(false);
    }

    /** 菜单的宽度 */
    private int menuWidth() {
        // Returns zero without a menu child, which clamps all scrolling to 0.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            // FrameLayout placed the menu over the row; here it is moved to start at the layout's
            // width. For example, width 720 and menu 180 put it at 720–900, fully seen at scrollX
            // 180.
            menu.layout(width, getPaddingTop(), width + menu.getMeasuredWidth(), bottom - top - getPaddingBottom());
        }
        // A relayout snaps to the resting offset, except during an animation or a drag, where that
        // would fight the motion.
        if (!settling && !dragging)
            scrollTo(opened ? menuWidth() : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press first stops any running settle and commits it.
                down(ev);
                // 打开时点在内容上: 先收起, 不传给内容
                return opened && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal swipe is seen, intercepting takes the rest of the gesture away
                // from the children.
                if (!dragging && isHorizontalSwipe(ev))
                    startDrag(ev);
                return dragging;
            default:
                // Up and cancel land here too; returning dragging keeps a running swipe with this
                // layout.
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalSwipe(ev))
                    startDrag(ev);
                if (dragging) {
                    // A finger moving right by 30 px lowers scrollX by 30. Clamping keeps the
                    // offset between closed (0) and fully open (the menu width).
                    int x = (int) (getScrollX() - (ev.getX() - lastX));
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // the swipe already told its start
                    settleTo(getScrollX() > menuWidth() / 2);
                    dragging = false;
                } else if (opened) {
                    close();
                }
                return true;
            default:
                return true;
        }
    }

    private void down(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        // A press during an animation stops it, jumps to the pending target and reports that
        // target.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            finishSettle();
        }
    }

    /** 横向滑动, 且朝着能动的方向: 收起时向左, 打开时向右 */
    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Only the direction that can move counts, so swiping right on a closed row is ignored.
        // The stroke must also pass the touch slop and outrun vertical movement, so mostly
        // vertical strokes are not taken as swipes.
        boolean towards = opened ? dx > 0 : dx < 0;
        return towards && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        // Keeps a parent from taking the gesture once the swipe has begun.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        if (listener != null) {
            if (opened)
                listener.onStartClose(this);
            else
                listener.onStartOpen(this);
        }
    }

    private void settleTo(boolean open) {
        // A start callback is sent at most once per change. A drag has already sent one, a settle
        // already in motion suppresses another, and settling to the current state sends none.
        if (!dragging && !settling && open != opened && listener != null) {
            if (open)
                listener.onStartOpen(this);
            else
                listener.onStartClose(this);
        }
        settling = true;
        target = open;
        int dx = (open ? menuWidth() : 0) - getScrollX();
        // The distance is zero when, for example, close() is called on a row already closed, or
        // the menu width is 0.
        if (dx == 0) {
            // 已在终点: 下一帧再报告, 不在调用者的循环里
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, since a new press or settle may have
                    // changed things in the meantime.
                    if (settling && scroller.isFinished())
                        finishSettle();
                }
            });
        } else {
            scroller.startScroll(getScrollX(), 0, dx, 0, DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // Frames pass here untouched when no settle is running; drag scrolling happens in
        // onTouchEvent.
        if (!settling)
            return;
        // Returns false once the animation is done. The final report is then posted, so listeners
        // never run inside computeScroll.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (settling && scroller.isFinished())
                        finishSettle();
                }
            });
        }
    }

    private void finishSettle() {
        if (!settling)
            return;
        settling = false;
        // Commits the target, then snaps to the exact resting offset for the current menu width.
        opened = target;
        scrollTo(opened ? menuWidth() : 0, 0);
        // onOpen and onClose fire only here, after settling has been cleared. A listener that
        // calls close() on this row therefore starts a fresh settle.
        if (listener != null) {
            if (opened)
                listener.onOpen(this);
            else
                listener.onClose(this);
        }
    }
}
