/*
 * A GridView whose items can be reordered by long press and drag. The long-click snapshots the
 * pressed item into a bitmap, puts the DragAdapter into edit mode and tells EditStatue.
 * onTouchEvent then follows the finger, swapping adapter entries whenever it crosses another
 * movable cell, and dispatchDraw paints the snapshot above the children. touchX and touchY are
 * shared by the touch handlers and drawing, and position 0 never moves.
 */
package com.elsanix.jingbang.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elsanix.jingbang.adapter.DragAdapter;
import com.elsanix.jingbang.ui.home.EditStatue;

/**
 * 用户栏目的GridView: a long press on any item but the first starts edit mode (reported through
 * EditStatue) and picks the item up; dragging it over another item (never the first) swaps their
 * places in the adapter's list. Shows all its rows, for a scrolling page.
 */
public class DragGrid extends GridView {

    /**
     * Optional. It is told only when a drag turns edit mode on, always with true; stopDrag does
     * not notify it.
     */
    private EditStatue editStatue;
    /** 正在拖动的条目位置, -1 表示没有拖动 */
    private int dragPosition = -1;
    /** 拖动中的条目截图, 跟着手指画在最上层 */
    private Bitmap dragBitmap;
    /**
     * Alpha 200 of 255 draws the floating copy slightly see-through.
     */
    private final Paint dragPaint = new Paint();
    /**
     * The last finger position in grid coordinates, which also places the snapshot.
     */
    private int touchX, touchY;
    /** 手指在条目内的偏移 */
    private int offsetX, offsetY;

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no click follows it.
                return startDrag(view, position);
            }
        });
    }

    public void setEditStatue(EditStatue editStatue) {
        this.editStatue = editStatue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid take the height of every row, so an enclosing
        // scroll view does the scrolling. The >> 2 keeps the size within the bits MeasureSpec
        // leaves for it.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The long-click callback gets no coordinates, so the down position is recorded here too.
        // That still works when a child item handles the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns false for the first cell or for any adapter other than a DragAdapter, so the long
     * press is not consumed.
     */
    private boolean startDrag(View view, int position) {
        // 首栏目不可移动
        if (position == 0 || !(getAdapter() instanceof DragAdapter))
            return false;
        DragAdapter adapter = (DragAdapter) getAdapter();
        adapter.setIsedit(true);
        if (editStatue != null)
            editStatue.editstatue(true);
        // Math.max guards against an unmeasured view of width or height 0, which createBitmap
        // rejects.
        dragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // Example: a finger at (150, 400) on an item whose left and top are (120, 360) gives an
        // offset of (30, 40). The snapshot then keeps the finger at the same spot inside it.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        dragPosition = position;
        // Passes the picked position to the adapter; stopDrag clears it with -1.
        adapter.setDragPosition(position);
        // 拖动时外层的滚动页面不要抢走事件
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        // Outside a drag, the grid scrolls and clicks as usual.
        if (dragPosition == -1)
            return super.onTouchEvent(ev);
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Returns INVALID_POSITION when the point falls between cells.
                int position = pointToPosition(touchX, touchY);
                // Gaps, the fixed first cell and the cell already held are all skipped. After each
                // exchange the dragged item sits at the new position, so dragPosition follows it.
                if (position != INVALID_POSITION && position != 0 && position != dragPosition) {
                    ((DragAdapter) getAdapter()).exchange(dragPosition, position);
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag() {
        dragPosition = -1;
        // Clearing the bitmap stops the floating copy from being drawn at the next invalidate.
        dragBitmap = null;
        if (getAdapter() instanceof DragAdapter)
            ((DragAdapter) getAdapter()).setDragPosition(-1);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the snapshot sits on top with its corner placed by the
        // stored offset.
        if (dragBitmap != null)
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
    }
}
