package com.lidroid.mutils.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows are BaseViewHolders: loadView makes a row's holder for the layout that
 * getViewId names, and a recycled row is reused when it was made for the same layout. A row tap
 * reaches the item click listener with the row's index in the list.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> list;
    private Activity activity;
    private AdapterView.OnItemClickListener onItemClickListener;

    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // Valid only for 0 <= position < getCount(). With no list set, getCount is 0, so no row is
        // asked for.
        return list.get(position);
    }

    /**
     * Because getItemId returns the position, an id handed back by a click maps straight to its
     * item.
     */
    public T getItem(long id) {
        return getItem((int) id);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        T t = getItem(position);
        int viewId = getViewId(t, position);
        BaseViewHolder<T> holder = null;
        // Holders are found under the viewId tag key. loadView must store the holder with
        // setTag(viewId, holder) for reuse to happen, and a row made for another layout gives null
        // here.
        if (convertView != null)
            holder = (BaseViewHolder<T>) convertView.getTag(viewId);
        if (holder == null)
            holder = loadView(parent.getContext(), t, position);
        holder.prepareData(t, position);
        if (onItemClickListener != null) {
            // Set again on every bind so the captured position matches the row now shown.
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed as both position and id, which matches getItemId.
                    onItemClickListener.onItemClick(parent instanceof AdapterView ? (AdapterView<?>) parent : null,
                            v, position, position);
                }
            });
        }
        return holder.getView();
    }

    protected abstract BaseViewHolder<T> loadView(Context context, T t, int position);

    protected abstract int getViewId(T t, int position);
}
