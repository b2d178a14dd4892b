package com.elsanix.jingbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.SubscribeDataBean;

import java.util.List;

/**
 * 用户栏目(DragGrid)的适配器. It works on the very list it was given, so the screen that handed
 * it over sees every add, remove and swap.
 */
public class DragAdapter extends BaseAdapter {

    private Context context;
    private List<SubscribeDataBean> channelList;
    /** 编辑状态: every item but the first shows its delete mark */
    private boolean isedit = false;
    /** 当前选中的栏目名, highlighted */
    private String selected;
    /** false while the item just added at the end is still flying in; it stays hidden till then */
    private boolean isVisible = true;
    /** 等待移除的位置, hidden until remove() */
    private int removePosition = -1;
    /** 正在拖动的位置, hidden while DragGrid draws it under the finger */
    private int dragPosition = -1;

    public DragAdapter(Context context, List<SubscribeDataBean> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public SubscribeDataBean getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever an item before it is added,
        // removed or moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.me_drag_item, parent, false);
        TextView text_item = (TextView) convertView.findViewById(R.id.text_item);
        ImageView iv_delete_drag = (ImageView) convertView.findViewById(R.id.iv_delete_drag);
        SubscribeDataBean bean = getItem(position);
        text_item.setText(bean.getCatname());
        // An empty or null selection highlights nothing, even an item whose catname is also empty.
        boolean isSelected = selected != null && selected.length() > 0 && selected.equals(bean.getCatname());
        text_item.setTextColor(context.getResources().getColor(isSelected ? R.color.head_bg : R.color.text_main));
        // 首栏目不可删除, so it never shows the mark
        iv_delete_drag.setVisibility(position != 0 && (isedit || bean.isChecked()) ? View.VISIBLE : View.INVISIBLE);
        // Visibility is set on every call, because a recycled view may still be hidden from an
        // earlier position.
        boolean hidden = position == removePosition || position == dragPosition
                || (!isVisible && position == getCount() - 1);
        // Hidden items are INVISIBLE rather than GONE, so they keep their cell and the grid does
        // not reflow while one is moving.
        convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /** 编辑状态 */
    public void setIsedit(boolean isedit) {
        this.isedit = isedit;
        notifyDataSetChanged();
    }

    /** 高亮名为catname的栏目; "" or null highlights none */
    public void Setselected(String catname) {
        this.selected = catname;
        notifyDataSetChanged();
    }

    /** 添加到末尾, hidden until setVisible(true) */
    public void addItem(SubscribeDataBean bean) {
        channelList.add(bean);
        isVisible = false;
        notifyDataSetChanged();
    }

    /** 标记要移除的位置; remove() takes it out */
    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    /** 移除setRemove标记的条目 */
    public void remove() {
        // A mark that is unset or out of range removes nothing but is still cleared.
        if (removePosition >= 0 && removePosition < channelList.size())
            channelList.remove(removePosition);
        removePosition = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        // This does not notify, so the new item appears only on the next notifyDataSetChanged or
        // redraw.
        isVisible = visible;
    }

    /** 拖动交换: the item at dragPosition moves to dropPosition, the items between shift by one */
    public void exchange(int dragPosition, int dropPosition) {
        // Remove then insert: with drag 1 and drop 3 on [A,B,C,D,E], B comes out and goes back at
        // 3, giving [A,C,D,B,E].
        SubscribeDataBean bean = channelList.remove(dragPosition);
        channelList.add(dropPosition, bean);
        // The hidden slot follows the item to its new place, so the item stays hidden while
        // DragGrid still draws it.
        this.dragPosition = dropPosition;
        notifyDataSetChanged();
    }

    /** 正在拖动的位置, -1 when no drag */
    public void setDragPosition(int position) {
        dragPosition = position;
        notifyDataSetChanged();
    }
}
