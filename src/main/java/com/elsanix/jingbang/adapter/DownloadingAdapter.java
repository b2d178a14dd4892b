/*
 * Backs the list of downloads in progress. Each row shows a cover, name, progress bar, progress
 * text and total size, and follows its download live through an observer registered with the
 * DownLoadManager singleton under the item's id. Observer callbacks write the new state into
 * bean.downloadState and update the row's views; the row's click handler reads that state to ask
 * the listener to pause or restart. Finished downloads go to the listener through onRemoveItem,
 * and a delete removes the database record before calling onDelete. Holders share swipeLayouts, so
 * opening one row's delete action closes the others.
 */
package com.elsanix.jingbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.mutils.adapter.BaseListAdapter;
import com.lidroid.mutils.adapter.BaseViewHolder;
import com.lidroid.mutils.utils.Log;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.utils.Colans;
import com.elsanix.jingbang.download.executors.DownLoadManager;
import com.elsanix.jingbang.download.executors.DownLoadObserver;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;
import com.elsanix.jingbang.views.SwipeLayout;

import java.util.ArrayList;

public class DownloadingAdapter<T extends DownLoadModel> extends BaseListAdapter<T> {
    /**
     * Open swipe rows shared across holders: onOpen adds to it, onClose removes from it, and
     * closeSwipeLayout closes every entry.
     */
    private ArrayList<SwipeLayout> swipeLayouts = new ArrayList<>();
    /**
     * Gets the pause, restart, finish and delete events straight from each row, so it must be
     * non-null before any row is bound.
     */
    private CacheSwipeAdapterListener mListener;

    public DownloadingAdapter(CacheSwipeAdapterListener listener) {
        this.mListener = listener;
    }

    public interface CacheSwipeAdapterListener {
        void onDelete(DownLoadModel t);

        void onPause(DownLoadModel t);

        void restart(DownLoadModel t);

        void onRemoveItem(DownLoadModel t);
    }

    @Override
    protected BaseViewHolder<T> loadView(Context context, T t, int position) {
        return new DownloadingAdapter.ViewHolder(context, getViewId(t, position));
    }

    @Override
    protected int getViewId(T t, int position) {
        return R.layout.downloading_item;
    }

    private class ViewHolder extends BaseViewHolder<T> implements SwipeLayout.OnSwipeStateChangeListener {
        @ViewInject(R.id.pb_progressbar)
        private ProgressBar pb_progressbar;
        @ViewInject(R.id.iv_download_img)
        private ImageView iv_download_img;
        @ViewInject(R.id.ll_download_img)
        private LinearLayout ll_download_img;
        @ViewInject(R.id.tv_all_time)
        private TextView tv_all_time;

        @ViewInject(value = R.id.swipeLayout)
        private SwipeLayout swipeLayout;

        @ViewInject(value = R.id.txtDelete)
        private TextView txtDelete_three;
        @ViewInject(value = R.id.iv_download)
        private ImageView iv_download;
        @ViewInject(value = R.id.tv_name)
        private TextView tv_name;
        @ViewInject(value = R.id.tv_download)
        private TextView tv_download;

        @ViewInject(value = R.id.ll_main)
        private LinearLayout ll_main;
        /**
         * The observer from this holder's latest bind, kept so the next bind can unregister it
         * before registering a new one.
         */
        private DownLoadObserver observer;

        public ViewHolder(Context context, int layoutID) {
            super(context, layoutID);
        }

        @Override
        protected void prepareData() {
            txtDelete_three.setText("删除");
            // An observer is registered on each bind, keyed by bean.id; its callbacks write into
            // the views of the holder that registered it, so the one of the holder's last bind goes.
            DownLoadManager.getInstance().unregisterObserver(observer);
            // Every callback records the reported state in bean.downloadState, so the click
            // handler below acts on the most recent report.
            DownLoadManager.getInstance().registerObserver(bean.id, observer = new DownLoadObserver() {
                @Override
                public void onDelete(DownLoadModel t) {
                    // A deletion only records the state; the row's views are left unchanged.
                    bean.downloadState = DownLoadManager.STATE_DELETE;
                }

                @Override
                public void onError(DownLoadModel t) {
                    bean.downloadState = DownLoadManager.STATE_ERROR;
                    tv_download.setText("下载失败...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setBackgroundResource(R.drawable.huancun);
                    iv_download_img.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish(DownLoadModel t) {
                    tv_download.setText("已完成");
                    bean.downloadState = DownLoadManager.STATE_DOWNLOADED;
                    // Removing the finished row is left to the listener; this holder only records
                    // the state and the label.
                    mListener.onRemoveItem(t);
                }

                @Override
                public void onPrepare(DownLoadModel t) {
                    bean.downloadState = DownLoadManager.STATE_WAITING;
                    tv_download.setText("等待中...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setBackgroundResource(R.drawable.login_huancun);
                    iv_download_img.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(DownLoadModel t) {
                    bean.downloadState = DownLoadManager.STATE_DOWNLOADING;
                    iv_download_img.setVisibility(View.GONE);
                    tv_download.setText(bean.getTextProgress(t.currentSize));
                    pb_progressbar.setMax(100);
                    // Gives the percent from the callback's own sizes: 2500000 of 10000000 bytes
                    // gives 2500000 * 100 / 10000000 = 25.
                    int progress = (int) (t.currentSize * 100L / t.appSize);
                    pb_progressbar.setProgress(progress);
                    Log.e(">>>>>>>>>>>>>>>>>>" + t.currentSize);
                }

                @Override
                public void onStart(DownLoadModel t) {
                    bean.downloadState = DownLoadManager.STATE_START;
                    tv_download.setText("开始下载...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setVisibility(View.GONE);
                }

                @Override
                public void onStop(DownLoadModel t) {
                    bean.downloadState = DownLoadManager.STATE_PAUSED;
                    tv_download.setText("暂停中...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setBackgroundResource(R.drawable.stop);
                    iv_download_img.setVisibility(View.VISIBLE);

                }
            });
            // Unlike the finished list, the cover is requested even for an empty path, with the
            // banner drawable as both placeholder and error image; dontAnimate skips the fade when
            // a recycled row swaps images.
            Glide.with(context).load(Colans.imgPath + bean.coverImgOne)
                    .placeholder(R.drawable.hotel_banner)
                    .dontAnimate()
                    .error(R.drawable.hotel_banner)
                    .into(iv_download);
            tv_name.setText(bean.appName);
            pb_progressbar.setMax(100);
            // Draws the stored progress at bind time, so the row is right before any callback
            // arrives; it uses the same percent formula as onProgress.
            tv_download.setText(bean.getTextProgress(bean.currentSize));
            pb_progressbar.setProgress((int) (bean.currentSize * 100L / bean.appSize));
            // Shows the size in megabytes with two decimals; for example, 10485760 bytes shows as
            // 10.00MB.
            tv_all_time.setText(String.format("%.2f", (double) bean.appSize / (1024 * 1024)) + "MB");
            ll_main.setOnClickListener(new View.OnClickListener() {//根据状态选择
                @Override
                public void onClick(View view) {
                    // Only a running download is paused, and only a paused or finished one is
                    // restarted; taps in the waiting, start, error or delete states do nothing.
                    if (bean.downloadState == DownLoadManager.STATE_DOWNLOADING) {//正在下载，则暂停
                        mListener.onPause(bean);
                    } else if (bean.downloadState == DownLoadManager.STATE_PAUSED || bean.downloadState == DownLoadManager.STATE_DOWNLOADED ) {//暂停或者等待，->重下
                        mListener.restart(bean);
                    }
                }


            });
            // Sets the status text and icon from the stored state at bind time, since the observer
            // only reports later changes; STATE_DOWNLOADING has no case and keeps the progress
            // text set above.
            switch (bean.downloadState) {
                case DownLoadManager.STATE_START:
                    tv_download.setText("未开始...");
                    break;
                case DownLoadManager.STATE_WAITING:
                    tv_download.setText("等待中...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setBackgroundResource(R.drawable.login_huancun);
                    iv_download_img.setVisibility(View.VISIBLE);
                    break;
                case DownLoadManager.STATE_PAUSED:
                    tv_download.setText("暂停中...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setBackgroundResource(R.drawable.stop);
                    iv_download_img.setVisibility(View.VISIBLE);
                    break;
                case DownLoadManager.STATE_DOWNLOADED:
                    tv_download.setText("等待中...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setBackgroundResource(R.drawable.login_huancun);
                    iv_download_img.setVisibility(View.VISIBLE);
                    break;
                case DownLoadManager.STATE_ERROR:
                    tv_download.setText("下载失败...");
                    tv_download.setTextColor(Color.parseColor("#999999"));
                    iv_download_img.setBackgroundResource(R.drawable.huancun);
                    iv_download_img.setVisibility(View.VISIBLE);
                    break;
            }

            txtDelete_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is removed by id and then the listener is told; this adapter does
                    // not refresh the list itself here.
                    DataBaseUtil.DeleteDownLoadById(bean.id);
                    mListener.onDelete(bean);
                }
            });
            swipeLayout.setOnSwipeStateChangeListener(this);
        }

        @Override
        public void onStartOpen(SwipeLayout view) {
            // Closes every row recorded as open before this one opens.
            closeSwipeLayout();
        }

        @Override
        public void onOpen(SwipeLayout view) {
            // The contains check keeps a repeated onOpen from recording the same layout twice.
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
