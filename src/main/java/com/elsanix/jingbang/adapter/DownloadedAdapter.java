/*
 * Backs the list of finished downloads. Each row shows a cover, name, author, size and play time,
 * and opens the audio detail screen when tapped. A row can be swiped open to reveal a delete
 * action. All holders share the adapter's record of open swipe rows, so that starting to open one
 * row closes the others. Deleting removes the database record by id, tells the listener and
 * re-binds the list.
 */
package com.elsanix.jingbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lidroid.mutils.adapter.BaseListAdapter;
import com.lidroid.mutils.adapter.BaseViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.utils.Colans;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.views.SwipeLayout;

import java.util.ArrayList;

public class DownloadedAdapter<T extends DownLoadModel> extends BaseListAdapter<T> {
    /**
     * Swipe rows currently open, shared by every holder: onOpen adds to it, onClose removes from
     * it, and closeSwipeLayout walks it.
     */
    private ArrayList<SwipeLayout> swipeLayouts = new ArrayList<>();
    /**
     * Receives each deletion after the database record is gone; it must be non-null before any
     * delete tap.
     */
    private CacheSwipeAdapterListener mListener;

    public DownloadedAdapter(CacheSwipeAdapterListener listener) {
        this.mListener = listener;
    }

    public interface CacheSwipeAdapterListener {
        void onDelete(DownLoadModel t);
    }


    @Override
    protected BaseViewHolder<T> loadView(Context context, T t, int position) {
        return new DownloadedAdapter.ViewHolder(context, getViewId(t, position));
    }

    @Override
    protected int getViewId(T t, int position) {
        return R.layout.downloaded_item;
    }

    private class ViewHolder extends BaseViewHolder<T> implements SwipeLayout.OnSwipeStateChangeListener {
        @ViewInject(R.id.tv_audio_times_three)
        private TextView tv_audio_times_three;

        @ViewInject(value = R.id.swipeLayout)
        private SwipeLayout swipeLayout;

        @ViewInject(value = R.id.txtDelete)
        private TextView txtDelete_three;
        @ViewInject(value = R.id.iv_video_img)
        private ImageView iv_video_img;
        @ViewInject(value = R.id.tv_name)
        private TextView tv_name;
        @ViewInject(value = R.id.tv_author_name)
        private TextView tv_author_name;


        @ViewInject(value = R.id.ll_item_down)
        private LinearLayout ll_item_down;
        @ViewInject(value = R.id.tv_createdTime)
        private TextView tv_createdTime;

        public ViewHolder(Context context, int layoutID) {
            super(context, layoutID);
        }

        @Override
        protected void prepareData() {
            txtDelete_three.setText("删除");
            // With an empty cover path no load is started, so the image view keeps whatever it
            // last showed; a failed load shows the banner drawable.
            if (!TextUtils.isEmpty(bean.coverImgOne)) {
                Glide.with(context).load(Colans.imgPath + bean.coverImgOne).error(R.drawable.hotel_banner).into(iv_video_img);
            }
            txtDelete_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is deleted first, then the listener is told, then
                    // notifyDataSetChanged re-binds the rows so any change the listener made to
                    // the list appears.
                    DataBaseUtil.DeleteDownLoadById(bean.id);
                    mListener.onDelete(bean);
                    notifyDataSetChanged();
                }
            });
            tv_name.setText(bean.appName);
            tv_author_name.setText(bean.authorName);
            // Converts bytes to megabytes with two decimals: an appSize of 5242880 gives 5242880 /
            // 1048576 = 5.00, shown as 5.00MB.
            tv_createdTime.setText(String.format("%.2f", (double) bean.appSize / (1024 * 1024)) + "MB");
            tv_audio_times_three.setText(bean.fileTime);
            ll_item_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole list is sent as one JSON string with this row's position and id,
                    // so the detail screen receives every finished item, not only the tapped one.
                    String mSong = JSON.toJSONString(list);
                    Intent intent = new Intent(context, AudioInfoUI.class);
                    intent.putExtra("position", position);
                    intent.putExtra("articleId", bean.id);
                    intent.putExtra("mSong", mSong);
                    context.startActivity(intent);
                }
            });
            swipeLayout.setOnSwipeStateChangeListener(this);
        }

        @Override
        public void onStartOpen(SwipeLayout view) {
            // Every row recorded as open is closed as soon as another starts to open.
            closeSwipeLayout();
        }

        @Override
        public void onOpen(SwipeLayout view) {
            // The contains check keeps a layout from being recorded twice if onOpen fires again.
            if (!swipeLayouts.contains(view)) {
                swipeLayouts.add(view);
            }
        }

        @Override
        public void onStartClose(SwipeLayout view) {
        }

        @Override
        public void onClose(SwipeLayout view) {
            if (swipeLayouts.contains(view)) {
                swipeLayouts.remove(view);
            }
        }
    }


    private void closeSwipeLayout() {
        for (SwipeLayout swipeLayout : swipeLayouts) {
            swipeLayout.close();
        }
    }

}
