/*
 * Shows search history as rows of one shared layout, each holding one entry's keyword in a single
 * text view.
 */
package com.elsanix.jingbang.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lidroid.mutils.adapter.BaseListAdapter;
import com.lidroid.mutils.adapter.BaseViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.SearchBean;

public class SearchHistoryAdapter<T extends SearchBean> extends BaseListAdapter<T> {
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than calling size() on
        // null before data is set.
        return list != null ? list.size() : 0;
    }

    @Override
    protected BaseViewHolder<T> loadView(Context context, T t, int position) {
        return new ViewHolder(context, getViewId(t, position));
    }

    @Override
    protected int getViewId(T t, int position) {
        return R.layout.search_history_item;
    }

    private class ViewHolder extends BaseViewHolder<T> {
        @ViewInject(value = R.id.tv_search)
        private TextView tv_search;

        public ViewHolder(Context context, int layoutID) {
            super(context, layoutID);
        }

        @Override
        protected void prepareData() {
            tv_search.setText(bean.getKeyword());
        }
    }

}
