/*
 * Builds its content in code: a small spinner and a grey label side by side, centred, with 12dp of
 * vertical padding. XRefreshView drives it through the footer callbacks, which only toggle the
 * spinner and the label text.
 */
package com.elsanix.jingbang.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import refreshview.XRefreshView;

/**
 * 列表底部“加载更多”的视图：加载中显示转圈和文字，加载结束后显示“加载完成”。
 */
public class CustomerFooter extends LinearLayout implements XRefreshView.IFooterCallBack {

    private final ProgressBar progressBar;
    private final TextView textView;

    public CustomerFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels, e.g. density 3.0 gives 36 px. The same value is reused as the gap to the
        // left of the label.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        // setTextSize(float) reads the value as scaled pixels.
        textView.setTextSize(14);
        textView.setPadding(padding, 0, 0, 0);
        textView.setText("正在加载...");
        addView(textView);
    }

    @Override
    public void onStateRefreshing() {
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    @Override
    public void onStateFinish() {
        // GONE rather than INVISIBLE, so the label centres without the spinner's space.
        progressBar.setVisibility(GONE);
        textView.setText("加载完成");
    }
}
