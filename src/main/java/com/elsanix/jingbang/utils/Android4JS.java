/*
 * Connects a WebView page to the native Android screen that hosts it. The constructor stores the
 * host activity and a JSFace, which supplies the WebView and optional header, footer and
 * comment-footer views. init() then registers a JavaScript object named "app", wires the native
 * views so their clicks run javascript: calls in the page, and sets up share callbacks. Page
 * scripts call "app" methods to open native screens, update the footer's comment badge and
 * collection checkbox, copy links and start ShareSDK shares. Share progress is kept in the status,
 * link, title and type fields, exposed through the HomeArticleInfoface getters and reported by
 * calling getShare().
 */
package com.elsanix.jingbang.utils;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lidroid.mutils.MUtils;
import com.lidroid.mutils.camera.ImgUtils;
import com.lidroid.mutils.utils.Log;
import com.lidroid.mutils.utils.Utils;
import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.CollectionsBeanJs;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;
import com.elsanix.jingbang.pop.ParentComments;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.home.HomeArticleInfoUIP;
import com.elsanix.jingbang.ui.login.LoginUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;
import com.elsanix.jingbang.ui.vip.HomeUsersUI;
import com.elsanix.jingbang.ui.vip.MyAttentionUI;
import com.elsanix.jingbang.ui.vip.MyCollectionUI;
import com.elsanix.jingbang.ui.vip.MyDownloadUI;
import com.elsanix.jingbang.ui.vip.MyFansUI;
import com.elsanix.jingbang.ui.vip.VipUI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App对JS开发的二次封装,统一接口
 */
public class Android4JS implements HomeArticleInfoUIP.HomeArticleInfoface {

    /**
     * Intent extra keys shared with the screens this class starts: TITLE sets the header text and
     * URL carries the page address. SHARE decides whether initHead shows the header share button.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String SHARE = "share";
    /**
     * Intent extra holding the page type number. initWeb and shareShow read it with a default of 1
     * to choose which footer is shown.
     */
    private static final String TYPE ="type";

    /**
     * Supplies the WebView and optional native views. Every method here reaches the page through
     * face.getWV(), so getWV() must not return null.
     */
    private JSFace face;
    private Context context;
    private TextView tv_red_dian;
    /**
     * Collection checkbox in the footer, found by initFooter. The page's getcommentNum and
     * ShareCollectionUpdate calls set its checked state.
     */
    private CheckBox ck_collection;
    private LinearLayout ll_collections;
    private FragmentActivity acitivty;
    private RelativeLayout rl_comments;
    private RelativeLayout rl_comments_list;
    private ImgUtils imgUtils;
    private ParentComments parentComments;
    private LinearLayout ll_jia;
    /**
     * Set from the page's JSON in getcommentNum on the JavaScript thread, then read inside the
     * UI-thread Runnable posted right after.
     */
    private String commentNum;
    private String collectStates;
    private CollectionsBeanJs collectionsBeanJs;
    //分享状态
    private String status;
    /**
     * Link, title and type string from the latest shouldShare call, returned by the
     * HomeArticleInfoface getters.
     */
    private String sharelink;
    private String shareTitle;
    private String shareType;
    /**
     * Created in initWeb. Both shouldShare and paListener call getShare() on it, so initWeb must
     * run before any share is attempted.
     */
    private HomeArticleInfoUIP HomeArticleinfoP;
    /**
     * One listener shared by every platform in shouldShare; it records the outcome in status and
     * then calls getShare().
     */
    private PlatformActionListener paListener;
    /**
     * Download records reloaded on each finished page load; only their count is sent to the page.
     */
    private ArrayList<DownLoadModel> data;

    /**
     * The context must be a FragmentActivity, because it is cast to one here and again when the
     * JavaScript callbacks call runOnUiThread.
     */
    public Android4JS(Context context, JSFace face) {
        setAcitivty((FragmentActivity) context);
        this.context=context;
        this.face = face;
    }

    /**
     * Must be called once after construction. initWeb comes first so the "app" object, the
     * WebViewClient, the presenter and the share listener all exist before any header or footer
     * click can call into the page or a share can start.
     */
    public void init() {
        initWeb();
        initHead();
        initFooter();
        initFooterComments();
    }

    @SuppressWarnings("deprecation")
    private void initHead() {
        // The header is optional. Its title comes from the TITLE intent extra, and the share
        // button appears only when the SHARE extra is true (default false).
        View head = face.getHead();
        if (null != head) {
            TextView tv = (TextView) head.findViewById(R.id.title);
            tv.setText(getAcitivty().getIntent().getStringExtra(
                    Android4JS.TITLE));
            LinearLayout ll_right = (LinearLayout) head
                    .findViewById(R.id.ll_right);
            ImageView iv_right = (ImageView) head.findViewById(R.id.iv_right);
            boolean share = getAcitivty().getIntent().getBooleanExtra(
                    Android4JS.SHARE, false);
            // If either right-side view is missing from the header layout, neither visibility nor
            // the click handler is changed.
            if (null != ll_right && null != iv_right) {
                if (share) {
                    ll_right.setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.VISIBLE);
                    iv_right.setImageResource(R.drawable.android_share);

                    ll_right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The native share button does not share directly; it runs headRight()
                            // in the page, which is expected to call back into shouldShare.
                            face.getWV().loadUrl("javascript:headRight()");
                        }
                    });
                } else {
                    ll_right.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initFooter() {
        // The footer view must be a RelativeLayout because of the cast. Its child views are looked
        // up once here and kept in fields for later callbacks.
        if (null != face.getFooter()) {
            rl_comments = (RelativeLayout) face.getFooter();
            final TextView tv_input = (TextView) rl_comments
                    .findViewById(R.id.tv_input);
            final LinearLayout ll_input = (LinearLayout) rl_comments
                    .findViewById(R.id.ll_input);
            final RelativeLayout rl_messages = (RelativeLayout) rl_comments
                    .findViewById(R.id.rl_messages);
            tv_red_dian = (TextView) rl_comments
                    .findViewById(R.id.tv_red_dian);
            ll_collections = (LinearLayout) rl_comments
                    .findViewById(R.id.ll_collections);
            ck_collection = (CheckBox) rl_comments
                    .findViewById(R.id.ck_collection);
            LinearLayout ll_share = (LinearLayout) rl_comments
                    .findViewById(R.id.ll_share);

            if (null != rl_comments) {
                rl_messages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message icon asks the page to show its comment list by running
                        // comment2listTerminal().
                        face.getWV().loadUrl("javascript:comment2listTerminal()");
                    }
                });

                // 分享
                ll_share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        face.getWV().loadUrl("javascript:headRight()");
                    }
                });
                ll_input.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A new ParentComments popup is built on each tap and assigned to the
                        // shared parentComments field. The click handler below always acts on the
                        // newest popup.
                        parentComments = new ParentComments(
                                tv_input,
                                getAcitivty(),
                                R.layout.serialize_detials_comments);
                        parentComments
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                        case R.id.ll_serialize_comments:
                                            parentComments.dismiss();
                                            break;
                                        case R.id.tv_ceanl:
                                            parentComments.dismiss();
                                            break;
                                        case R.id.tv_send:
                                            // The send button takes the popup's text. Empty text
                                            // shows a fixed toast, and the popup stays open so the
                                            // user can type.
                                            String commentsCon = parentComments.editText
                                                    .getText().toString();
                                            if (!TextUtils
                                                    .isEmpty(commentsCon)) {
                                                // 评论内容作为转义后的JS字符串传入
                                                face.getWV()
                                                        .loadUrl(
                                                                "javascript:submitcommentTerminal("
                                                                        + JSONObject.toJSONString(commentsCon)
                                                                        + ")");
                                                parentComments.dismiss();
                                            } else {
                                                makeText("\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9");
                                            }
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                        parentComments.showAtLocation();
                    }
                });

            }
        }
    }

    private void initFooterComments() {
        // Footer used on comment-list pages. It opens the same comment popup and sends the same
        // submitcommentTerminal call as the main footer, but anchors the popup to its own input
        // view.
        if (null != face.getFooterComments()) {
            rl_comments_list = (RelativeLayout) face.getFooterComments();
            final TextView tv_input_comments_list = (TextView) rl_comments_list
                    .findViewById(R.id.tv_input_comments_list);
            final LinearLayout ll_input_comments_list = (LinearLayout) rl_comments_list
                    .findViewById(R.id.ll_input_comments_list);
            if (null != rl_comments_list) {
                ll_input_comments_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces any popup held in parentComments, including one created by the
                        // main footer.
                        parentComments = new ParentComments(tv_input_comments_list,getAcitivty(), R.layout.serialize_detials_comments);
                        parentComments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                case R.id.ll_serialize_comments:
                                    parentComments.dismiss();
                                    break;
                                case R.id.tv_ceanl:
                                    parentComments.dismiss();
                                    break;
                                case R.id.tv_send:
                                    String commentsCon = parentComments.editText.getText().toString();
                                    if (!TextUtils.isEmpty(commentsCon)) {
                                        // 评论内容作为转义后的JS字符串传入
                                        face.getWV().loadUrl("javascript:submitcommentTerminal("+ JSONObject.toJSONString(commentsCon)+ ")");
                                        parentComments.dismiss();
                                    } else {
                                        makeText("\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9");
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                        parentComments.showAtLocation();
                    }
                });
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWeb() {
        // The page type is read once, defaulting to 1, and captured for the onPageFinished
        // callback.
        final int types = getAcitivty().getIntent().getIntExtra(TYPE, 1);
        // Exposes the object from getHtmlObject to page scripts as the global "app". Only its
        // @JavascriptInterface methods can be called from JavaScript.
        face.getWV().addJavascriptInterface(getHtmlObject(), "app");
        face.getWV().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 外站地址交给浏览器打开, 不在带app接口的页面里加载
                if (url.startsWith("http") && !url.startsWith(getAcitivty().getString(R.string.service_host_address) + "/")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Shows the progress dialog only while the activity is alive. onPageFinished
                // dismisses it.
                if (null != getAcitivty() && !getAcitivty().isFinishing()) {
                    Utils.getUtils().showProgressDialog(getAcitivty());
                }
                // Returning false lets the WebView load the address itself.
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The download list is reloaded on every page load, so the count sent below
                // reflects downloads added since the last page.
                data = DataBaseUtil.getDownLoad();
                if (rl_comments != null) {
                    // Page types 1 to 6 show the main footer. Type 7 shows the comment-list
                    // footer, and type -1 hides it. Any other type leaves both footers as they
                    // are.
                    if (types == 1 || types == 2 || types == 3 || types == 4 || types == 5 || types == 6) {
                        rl_comments.setVisibility(View.VISIBLE);
                    }
                }

                if (rl_comments_list != null) {
                    if (types == 7) {
                        rl_comments_list.setVisibility(View.VISIBLE);
                    }
                }

                if (rl_comments_list != null) {
                    if (types == -1) {
                        rl_comments_list.setVisibility(View.GONE);
                    }
                }
                // Passes the download count to the page as a quoted string argument. For example,
                // 3 records produce downNum('3').
                face.getWV().loadUrl("javascript:downNum('" + data.size() + "')");// 获取所有下载资料的数量
                // Asks the page for the collection state and comment count. getcommentNum is the
                // "app" method that takes that JSON.
                face.getWV().loadUrl("javascript:commentNumAnd()");// 获取收藏状态和回复数量

                // In both branches the progress dialog is dismissed only if the activity is still
                // alive. The branch with ll_jia also hides that view.
                if (ll_jia != null) {
                    if (null != getAcitivty() && !getAcitivty().isFinishing()) {
                        ll_jia.setVisibility(View.GONE);
                        Utils.getUtils().dismissDialog();
                    }
                } else {
                    if (null != getAcitivty() && !getAcitivty().isFinishing()) {
                        Utils.getUtils().dismissDialog();
                    }
                }
            }

        });

        // 三方分享
        HomeArticleinfoP = new HomeArticleInfoUIP(this, getAcitivty());
        // Each outcome first stores its code in status and then calls getShare(), so status
        // already holds the new code when getShare() runs.
        paListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                status = "1";
                HomeArticleinfoP.getShare();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                status = "2";
                HomeArticleinfoP.getShare();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                status = "3";
                HomeArticleinfoP.getShare();
            }
        };
    }

    /**
     * JS调用APP方法 回调
     * 
     * @return
     */
    private Object getHtmlObject() {
        // Methods of this anonymous object are called by the WebView on its own background thread,
        // not the UI thread. Methods that touch views therefore wrap that work in runOnUiThread.
        return new Object() {

            @JavascriptInterface
            public void pageNew(final String url, final String title,
                                final int type) {
                // Opens a new detail screen for the given page address, title and type. The type
                // decides the share button, the footer shown, and whether the screen opens at all.
                Intent intent = new Intent(getAcitivty(),
                        SerializeDetialUI.class);
                intent.putExtra(TITLE, title);
                String replace = "";
                // 只给本站地址带上登录凭证
                if(url.indexOf("c=&") != -1 && url.startsWith(getAcitivty().getString(R.string.service_host_address) + "/")){
                    replace = url.replace("c=&", "c="
                            + MyApplication.getInstance().getC() + "&");
                }else{
                    replace = url;

                }
                intent.putExtra(URL, replace);
                // HTML头部是否显示分享按钮
                if (type == 1 || type == 2 || type == 3 || type == 19
                        || type == 8 || type == 9) {
                    intent.putExtra(SHARE, true);
                } else if (type == 4 || type == 5 || type == 7 || type == 10
                        || type == 11 || type == 12 || type == 13 || type == 14
                        || type == 15 || type == 16 || type == 17 || type == 18
                        || 	type ==20 && type == 21 || type == 22 || type == 23
                        || type ==24 || type == 25) {
                    intent.putExtra(SHARE, false);
                }
                intent.putExtra(TYPE, type);
                // For types 8, 9, 12, 13, 26 and 28 the intent is built but the method returns
                // without starting any screen.
                if (type == 8 || type == 9 || type == 12 || type == 13  || type == 26 || type == 28) {
                    return;
                } else {
                    startActivity(intent);
                }
            }

            // JS端传播的参数是 ID、Titile、typeofStyle、fileUrl、filetime、authorName、icon;
            @JavascriptInterface
            public void PageVideoAndAudio(final String ID, final String fileUrl,
                    final String fileTime, final String title,
                    final String authorName, final String icon,
                    final String typeofStyle) {
                // typeofStyle must not be null, because equals is called on it. Styles "2" and "4"
                // open the video screen, "3" and "5" open the audio screen, and any other style
                // does nothing.
                if (typeofStyle.equals("2")||typeofStyle.equals("4")) {// 视频
                    Intent it = new Intent(getAcitivty(),VideoDetialsUI.class);
                    it.putExtra(TITLE, title);// 标题
                    it.putExtra("URL", fileUrl);// url
                    it.putExtra("articleId", ID);
                    startActivity(it);

                } else if (typeofStyle.equals("3")||typeofStyle.equals("5")) {// 音频
                    // The audio screen receives a one-element list serialized to JSON under
                    // "mSong", with "audioType" set to "1" and the article id.
                    ArrayList<HomeResultListBean> homeResultList = new ArrayList<HomeResultListBean>();
                    Gson gson = new Gson();
                    Intent intent = new Intent(getAcitivty(), AudioInfoUI.class);
                    HomeResultListBean homeResultListBean = new HomeResultListBean(
                            fileUrl, title, ID, fileTime, authorName, icon);
                    homeResultList.add(homeResultListBean);
                    System.out.println(gson.toJson(homeResultList)
                            + "--------------------");
                    String homeList = gson.toJson(homeResultList);
                    intent.putExtra("mSong", homeList);
                    intent.putExtra("audioType", "1");
                    intent.putExtra("articleId", ID);
                    startActivity(intent);
                }
            }

            // 我的页面收藏更多
            @JavascriptInterface
            public void getCollectionMore() {
                // Like the other "my page" entries below, this opens the login screen when getC()
                // is empty; otherwise it opens the target screen. This entry and collection() both
                // open MyCollectionUI with myType "1".
                if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
                    Intent intent = new Intent(getAcitivty(), LoginUI.class);
                    startActivity(intent);
                } else {
                    Intent it1 = new Intent(getAcitivty(), MyCollectionUI.class);
                    it1.putExtra("myType", "1");
                    startActivity(it1);
                }
            }

            @JavascriptInterface
            public void popViewController() {
                // Dismisses any open progress dialog before closing the host activity.
                Utils.getUtils().dismissDialog();
                getAcitivty().finish();
            }

            // 我的页面关注人数
            @JavascriptInterface
            public void attention() {// 关注
                // Opens the login screen if getC() is empty; otherwise opens the attention list.
                if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
                    startActivity(new Intent(getAcitivty(), LoginUI.class));
                } else {
                    startActivity(new Intent(getAcitivty(), MyAttentionUI.class));
                }
            }

            // 我的页面粉丝人数
            @JavascriptInterface
            public void fans() {// 粉丝
                // Opens the login screen if getC() is empty; otherwise opens the fans list.
                if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
                    startActivity(new Intent(getAcitivty(), LoginUI.class));
                } else {
                    startActivity(new Intent(getAcitivty(), MyFansUI.class));
                }
            }

            // 我的页面收藏人数
            @JavascriptInterface
            public void collection() {
                // Opens the same collection screen as getCollectionMore, behind the same getC()
                // check.
                if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
                    startActivity(new Intent(getAcitivty(), LoginUI.class));
                } else {
                    Intent it1 = new Intent(getAcitivty(), MyCollectionUI.class);
                    it1.putExtra("myType", "1");
                    startActivity(it1);
                }
            }

            //更新文章详细收藏状态
            @JavascriptInterface
            public void ShareCollectionUpdate(final String collectStates){
                ((FragmentActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only "0" and "1" change the checkbox; any other value leaves it as it
                        // is. This needs ck_collection to have been found by initFooter.
                        if ("0".equals(collectStates)) {
                            ck_collection.setChecked(false);
                        } else if ("1".equals(collectStates)) {
                            ck_collection.setChecked(true);
                        }
                    }
                });
            }

            // 我的页面文献资料数量
            @JavascriptInterface
            public void share() { // 分享
                // Despite its name, this does not share anything. It opens MyCollectionUI with
                // myType "2", behind the same getC() check as the other entries.
                if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
                    startActivity(new Intent(getAcitivty(), LoginUI.class));
                } else {
                    Intent it1 = new Intent(getAcitivty(), MyCollectionUI.class);
                    it1.putExtra("myType", "2");
                    startActivity(it1);
                }
            }

            @JavascriptInterface
            public void downLoadList() {
                // Opens the download list without any getC() check.
                Intent it1 = new Intent(getAcitivty(), MyDownloadUI.class);
                startActivity(it1);
            }

            // 超文本页面入口（点击文章进入）显示收藏 && 评论数量、是否收藏、
            @JavascriptInterface
            public void getcommentNum(final String json) {
                // Parses the JSON reply to commentNumAnd(). The fields are assigned on the
                // JavaScript thread before the UI work is posted.
                collectionsBeanJs = JSONObject.parseObject(json,CollectionsBeanJs.class);
                collectStates = collectionsBeanJs.getCollectStates();
                commentNum = collectionsBeanJs.getCommentNum();
                ((FragmentActivity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Returns early when there is no main footer, since the badge and checkbox
                        // belong to it.
                        if (rl_comments == null) return;
                        // The badge shows the count unless it is null or "0". For example, "12"
                        // shows 12, while "0" hides the badge.
                        if (commentNum != null && !"0".equals(commentNum)) {
                            tv_red_dian.setVisibility(View.VISIBLE);
                            tv_red_dian.setText(commentNum);
                        } else {
                            tv_red_dian.setVisibility(View.GONE);
                        }
                        if ("0".equals(collectStates)) {
                            ck_collection.setChecked(false);
                        } else if ("1".equals(collectStates)) {
                            ck_collection.setChecked(true);
                        }
                        // The click listener is set again on each call and replaces the previous
                        // one. When getC() is empty, the box is forced unchecked before
                        // collectTerminal() runs in the page. Both branches make that same call.
                        ck_collection.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(MyApplication
                                        .getInstance().getC())) {
                                    ck_collection.setChecked(false);
                                }
                                if (ck_collection.isChecked()) {
                                    face.getWV().loadUrl("javascript:collectTerminal()");
                                } else {
                                    face.getWV().loadUrl("javascript:collectTerminal()");
                                }
                            }
                        });
                    }
                });
            }

            // 隐藏分享按钮
            @JavascriptInterface
            public void shareHide() {
                getAcitivty().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the main footer if it exists; the page calls this to remove the
                        // footer.
                        if (rl_comments == null) return;
                        rl_comments.setVisibility(View.GONE);
                    }
                });

            }

            // 显示分享按钮 
            @JavascriptInterface
            public void shareShow() {
                getAcitivty().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rl_comments == null) return;
                        // Reads the page type fresh from the intent. Types 8, 9, 26 and 28 keep
                        // the footer hidden even when the page asks to show it.
                        final int types = getAcitivty().getIntent().getIntExtra(TYPE, 1);
                        if (types == 28|| types == 26 || types == 8 || types == 9) {
                            rl_comments.setVisibility(View.GONE);
                        } else {
                            rl_comments.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            //关于我们 --》》 给好评
            @JavascriptInterface
            public void comment() {
                // Only shows a fixed toast message.
                makeText("\u7ed9\u597d\u8bc4");
            }

            // 我的页面个人中心跳转
            @JavascriptInterface
            public void personCenter() {
                // Opens the login screen if getC() is empty; otherwise opens the user's home
                // screen.
                if (TextUtils.isEmpty(MyApplication.getInstance().getC())) {
                    startActivity(new Intent(getAcitivty(), LoginUI.class));
                } else {
                    startActivity(new Intent(getAcitivty(), HomeUsersUI.class));
                }
            }


            // 复制分享页面链接
            @JavascriptInterface
            public void copyUrl(final String url) {
                //复制链接到剪切板
                ClipboardManager cm = (ClipboardManager) getAcitivty().getSystemService(getAcitivty().CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(url);
                makeText("\u5df2\u590d\u5236\u5230\u526a\u5207\u677f");
            }

            // 分享监听
            @JavascriptInterface
            public void shouldShare(final String type, final String link,
                                    final String title,final String imgUrl) {
                // The start state "0" and the share details are recorded, and getShare() is called
                // before any platform is contacted. An unknown type string still produces this
                // call, and then the switch does nothing.
                status = "0";
                sharelink = link;
                shareTitle = title;
                shareType = type;
                HomeArticleinfoP.getShare();

                Log.e("------>"+link);
                Log.e("------>"+title);
                Log.e("------>"+imgUrl);
                // A switch on a String throws NullPointerException when type is null. Types "1" to
                // "5" select WechatMoments, Wechat, QQ, QZone and SinaWeibo.
                ShareSDK.initSDK(getAcitivty());
                switch (type) {
                case "1":
                    Platform wmpf = ShareSDK.getPlatform(getAcitivty(),
                            WechatMoments.NAME);

                    // Each branch first checks that the platform's client app is usable. If not,
                    // it shows a fixed toast and the share listener never fires.
                    if (wmpf.isClientValid()) {

                        WechatMoments.ShareParams wm = new WechatMoments.ShareParams();
                        wm.setTitle(title);
                        wm.setText(title);
                        wm.setSite(title);
                        // With no image address, a local file named android.png under the app's
                        // path from getPath() is used instead. Every platform branch does the
                        // same.
                        if(TextUtils.isEmpty(imgUrl)){
                            wm.setImagePath(MyApplication.getInstance().getPath() + "android.png");
                        }else{
                            wm.setImageUrl(imgUrl);
                        }
                        // The Wechat platforms take the link through setUrl as a web-page share,
                        // while QQ and QZone use setTitleUrl.
                        wm.setUrl(link);
                        wm.setShareType(Platform.SHARE_WEBPAGE);

                        wmpf.setPlatformActionListener(paListener);
                        wmpf.share(wm);

                    } else {
                        makeText("\u76ee\u524d\u60a8\u7684\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\u6216\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u9700\u8981\u5b89\u88c5\u5fae\u4fe1\u624d\u80fd\u4f7f\u7528");
                    }

                    break;
                case "2":
                    Platform whpf = ShareSDK.getPlatform(getAcitivty(),
                            Wechat.NAME);

                    if (whpf.isClientValid()) {
                        Wechat.ShareParams wh = new Wechat.ShareParams();
                        wh.setTitle(title);
                        wh.setText(title);
                        wh.setSite(title);
                        if(TextUtils.isEmpty(imgUrl)){
                            wh.setImagePath(MyApplication.getInstance().getPath() + "android.png");
                        }else{
                            wh.setImageUrl(imgUrl);
                        }
                        wh.setUrl(link);
                        wh.setShareType(Platform.SHARE_WEBPAGE);
                        whpf.setPlatformActionListener(paListener);
                        whpf.share(wh);
                    } else {
                        makeText("\u76ee\u524d\u60a8\u7684\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\u6216\u672a\u5b89\u88c5\u5fae\u4fe1\uff0c\u9700\u8981\u5b89\u88c5\u5fae\u4fe1\u624d\u80fd\u4f7f\u7528");
                    }

                    break;
                case "3":
                    Platform qqpf = ShareSDK.getPlatform(getAcitivty(),
                            QQ.NAME);

                    if (qqpf.isClientValid()) {
                        QQ.ShareParams whqq = new QQ.ShareParams();
                        whqq.setTitle(title);
                        whqq.setText(title);
                        if(TextUtils.isEmpty(imgUrl)){
                            whqq.setImagePath(MyApplication.getInstance().getPath() + "android.png");
                        }else{
                            whqq.setImageUrl(imgUrl);
                        }
                        whqq.setTitleUrl(link);

                        whqq.setSite(title);

                        qqpf.setPlatformActionListener(paListener);

                        qqpf.share(whqq);
                    } else {
                        makeText("QQ \u7248\u672c\u8fc7\u4f4e\u6216\u8005\u6ca1\u6709\u5b89\u88c5\uff0c\u9700\u8981\u5347\u7ea7\u6216\u5b89\u88c5QQ\u624d\u80fd\u4f7f\u7528\uff01");
                    }
                    break;
                case "4":
                    Platform qzpf = ShareSDK.getPlatform(getAcitivty(),
                            QZone.NAME);
                    if (qzpf.isClientValid()) {
                        QZone.ShareParams whqz = new QZone.ShareParams();
                        whqz.setTitle(title);
                        whqz.setTitleUrl(link);
                        whqz.setText(title);
                        if(TextUtils.isEmpty(imgUrl)){
                            whqz.setImagePath(MyApplication.getInstance().getPath() + "android.png");
                        }else{
                            whqz.setImageUrl(imgUrl);
                        }
                        whqz.setSite(title);
                        qzpf.setPlatformActionListener(paListener);

                        qzpf.share(whqz);
                    } else {
                        makeText("QQ \u7248\u672c\u8fc7\u4f4e\u6216\u8005\u6ca1\u6709\u5b89\u88c5\uff0c\u9700\u8981\u5347\u7ea7\u6216\u5b89\u88c5QQ\u624d\u80fd\u4f7f\u7528\uff01");
                    }
                    break;
                case "5":

                    // This lookup uses only the platform name, while the other branches also pass
                    // the activity.
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    if (weibo.isClientValid()) {

                        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();

                        // The Weibo text is the title with the link appended directly. For
                        // example, title "News" and link L give "News"+L with no space between
                        // them.
                        sp.setText(title+link);

                        sp.setTitle(title);

                        if(TextUtils.isEmpty(imgUrl)){
                            sp.setImagePath(MyApplication.getInstance().getPath() + "android.png");
                        }else{
                            sp.setImageUrl(imgUrl);
                        }


                        weibo.setPlatformActionListener(paListener);

                        weibo.share(sp);

                    } else {
                        makeText("\u65b0\u6d6a\u5fae\u535a\u7248\u672c\u8fc7\u4f4e\u6216\u8005\u6ca1\u6709\u5b89\u88c5\uff0c\u9700\u8981\u5347\u7ea7\u6216\u5b89\u88c5\u65b0\u6d6a\u5fae\u535a\u624d\u80fd\u4f7f\u7528\uff01");
                    }
                    break;
                default:
                    break;
                }
            }

            // 上传照片--拍照
            @JavascriptInterface
            public void takePhoto() {
                // Does nothing unless setImgUtils was called with an ImgUtils instance. The same
                // holds for localPhoto.
                if (imgUtils != null) {
                    imgUtils.openCamera();
                }
            }

            @JavascriptInterface
            public void toshare(){
                // Has an effect only when the host activity is a VipUI; otherwise the call is
                // ignored.
                if (getAcitivty() instanceof VipUI) {
                    ((VipUI)getAcitivty()).toshare();
                }
            }
            
            // 上传照片--相册
            @JavascriptInterface
            public void localPhoto() {
                if (imgUtils != null) {
                    imgUtils.openPhotoAlbum();
                }
            }
        };
    }

    public FragmentActivity getAcitivty() {
        return acitivty;
    }

    public void setAcitivty(FragmentActivity acitivty) {
        this.acitivty = acitivty;
    }

    /**
     * Starts the given intent from the host activity, so every screen opened here runs in that
     * activity's task.
     */
    public void startActivity(Intent intent) {
        getAcitivty().startActivity(intent);
    }

    protected void makeText(final String content) {
        // Toasts are posted through the MUtils handler instead of being shown directly, so
        // JavaScript-thread callers can use makeText. The toast runs on that handler's thread.
        Handler handler = MUtils.getMUtils().getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAcitivty(), content, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Supplied by the host screen. getFooter and getFooterComments may return null, which skips
     * their setup; when not null they must be RelativeLayouts because of the casts in init.
     */
    public interface JSFace {
        public WebView getWV();

        public View getHead();

        public View getFooter();

        public View getFooterComments();

        public String getUrl();
    }

    /**
     * The HomeArticleInfoface getters return the values last set by shouldShare and paListener.
     * They are null until the first share.
     */
    @Override
    public String getShareType() {
        return shareType;
    }

    @Override
    public String getStatus() {
        return status;
    }
    @Override
    public String getLink() {
        return sharelink;
    }

    @Override
    public String getShareTitle() {
        return shareTitle;
    }

    public ImgUtils getImgUtils() {
        return imgUtils;
    }

    /**
     * Must be set before the page calls takePhoto or localPhoto, or those calls do nothing.
     */
    public void setImgUtils(ImgUtils imgUtils) {
        this.imgUtils = imgUtils;
    }

    public LinearLayout getLl_jia() {
        return ll_jia;
    }

    /**
     * When set, this view is hidden after each finished page load.
     */
    public void setLl_jia(LinearLayout ll_jia) {
        this.ll_jia = ll_jia;
    }

    public RelativeLayout getRl_comments() {
        return rl_comments;
    }

    /**
     * Replaces the footer that onPageFinished, getcommentNum, shareHide and shareShow act on.
     * Listeners and child views bound in initFooter still belong to the footer found during init.
     */
    public void setRl_comments(RelativeLayout rl_comments) {
        this.rl_comments = rl_comments;
    }
}
