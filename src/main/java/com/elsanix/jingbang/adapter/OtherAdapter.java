package com.elsanix.jingbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.SubscribeDataBean;

import java.util.List;

/**
 * 其它栏目(OtherGridView)的适配器. It works on the very list it was given, so the screen that
 * handed it over sees every add and remove.
 */
public class OtherAdapter extends BaseAdapter {

    private Context context;
    private List<SubscribeDataBean> channelList;
    /** false while the item just added at the front is still flying in; it stays hidden till then */
    private boolean isVisible = true;
    /** 等待移除的位置, hidden until remove() */
    private int removePosition = -1;

    public OtherAdapter(Context context, List<SubscribeDataBean> channelList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.me_other_item, parent, false);
        TextView text_item = (TextView) convertView.findViewById(R.id.text_item);
        text_item.setText(getItem(position).getCatname());
        // Visibility is set on every call, because a recycled view may still be hidden. The new
        // item sits at 0, so position 0 is hidden while isVisible is false.
        boolean hidden = position == removePosition || (!isVisible && position == 0);
        convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    /** 添加到最前, hidden until setVisible(true) */
    public void addfirstItem(SubscribeDataBean bean) {
        // Adding at the front shifts every other position by one, including a removePosition
        // already marked.
        channelList.add(0, bean);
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
}
