/*
 * Screen that loads the URL from the launching intent into a JavaScript-enabled, zoomable WebView
 * that fits pages to its width. A progress dialog appears on each navigation and closes when a
 * page finishes, and load errors show a network-failure message. A swipe toward the previous page
 * leaves the screen. The back key steps through the WebView history first. Files the page asks to
 * upload are returned through onActivityResult.
 */
package com.elsanix.jingbang.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;

@ContentView(R.layout.umeng_show_ui)
public class UmengShowUI extends BaseUI {
    private String url;
    @ViewInject(R.id.wv_umeng_content)
    private WebView wv_umeng_content;

    private GestureDetector mGestureDetector;
    @ViewInject(R.id.back)
    private RelativeLayout back;

    /**
     * The page's pending file callback, kept when the chrome client opens the picker and answered
     * once in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    protected void back() {
        finish();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void setControlBasis() {
        setTitle("");
        // Only the previous-page gesture does anything: it leaves the screen just as back() does.
        prepareGestureDetector(new MyGestureListener() {
            @Override
            public void goPrePage() {
                back();
            }

            @Override
            public void goNextPage() {

            }
        });
        mGestureDetector = getMyGestureDetector();
    }

    @Override
    protected void prepareData() {
        url = getIntent().getStringExtra("urlUmeng");
        wv_umeng_content.getSettings().setJavaScriptEnabled(true);
        wv_umeng_content.getSettings().setBuiltInZoomControls(true);
        wv_umeng_content.getSettings().setUseWideViewPort(true);
        wv_umeng_content.getSettings().setLoadWithOverviewMode(true);
        wv_umeng_content.getSettings().setSupportMultipleWindows(true);
        wv_umeng_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv_umeng_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String s) {
                Utils.getUtils().showProgressDialog(getActivity());
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.getUtils().dismissDialog();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                makeText("同步失败，请检查网络或请稍候再试");
            }
        });
        // The callback the picker is opened for is also kept here, for onActivityResult.
        wv_umeng_content.setWebChromeClient(new MyWebChromeClient(this, mUploadMessage) {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // This is the callback that onActivityResult later answers.
                mUploadMessage = uploadMsg;
                super.openFileChooser(uploadMsg, acceptType, capture);
            }
        });
        wv_umeng_content.loadUrl(url);
    }

    @Override
    public void onLoadOver() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the views do, and the event is still passed on, so
        // swipes do not block scrolling or taps.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only results that carry this request code answer the pending upload callback.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;

    // 选择文件回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no picker waiting, the result is ignored.
            if (null == mUploadMessage)
                return;
            // When the user cancels, resultCode is not RESULT_OK, so null is passed and the page
            // learns that no file was chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Clearing the field means a second result with this code returns at the null check
            // instead of answering the page twice.
            mUploadMessage = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates within the page history while there is any, and only then falls through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_umeng_content.canGoBack()) {
            wv_umeng_content.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
