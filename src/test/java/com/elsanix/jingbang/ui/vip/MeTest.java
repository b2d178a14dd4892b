/*
 * Exercises the Me tab's screens under Robolectric against the local backend, whose shared State
 * the tests edit to set up cases and read to check effects such as deleted collections or removed
 * fans. Web pages are driven from the page side by bridge, which finds the object a WebView
 * registered under the name app and calls one of its no-argument methods by reflection. Rows are
 * checked by binding them through the adapter in clickRow rather than by layout, and dialogs are
 * read as the latest one ShadowDialog saw.
 */
package com.elsanix.jingbang.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import backend.State;
import cn.sharesdk.framework.ShareSDK;

/**
 * The Me tab: the member page and its bridge, the app share, settings, my collections and shares,
 * my fans and follows.
 */
public class MeTest extends AppTest {
    /**
     * Base address of the test backend, used to build every expected URL.
     */
    private static final String HOST = "http://127.0.0.1:8380";

    /** Plays the page's side: calls the bridge method the page would call. */
    private void bridge(Activity screen, int webView, String name) throws Exception {
        // getJavascriptInterface returns the object the screen added under that name with
        // addJavascriptInterface.
        Object app = shadowOf((WebView) screen.findViewById(webView)).getJavascriptInterface("app");
        // getMethod finds only public methods with no parameters here; setAccessible lets invoke
        // reach one even when its declaring class is not public.
        Method m = app.getClass().getMethod(name);
        m.setAccessible(true);
        m.invoke(app);
    }

    private MyCollectionUI collection(String myType) {
        // myType picks the mode, 1 for collections and 2 for shares as the titles in these tests
        // show; the wait holds until the latest dialog is gone or hidden before the caller reads
        // the list.
        MyCollectionUI ui = start(MyCollectionUI.class, new Intent(app(), MyCollectionUI.class).putExtra("myType", myType));
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return ui;
    }

    private ListView list(Activity ui, int id) {
        return ui.findViewById(id);
    }

    /** The row at position, bound, then its view with the id clicked. */
    private void clickRow(ListView lv, int position, int id) {
        // getView with a null convertView inflates and binds a fresh row outside the list, so
        // clicks reach the adapter's listeners without layout or scrolling; performClick returns
        // false when the view has no click listener.
        assertTrue(lv.getAdapter().getView(position, null, lv).findViewById(id).performClick());
    }

    private Dialog dialog(String message) {
        // Checks the latest dialog's message and returns the dialog so callers can press its
        // buttons.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.me_dialog_message)).getText().toString());
        return d;
    }

    @Test
    public void theMemberPageCarriesTheTokenAndItsBridgeOpensTheMeScreens() throws Exception {
        VipUI vip = start(VipUI.class);
        // Logged out, the page URL has no c parameter; after logIn it carries c with the app's
        // value.
        assertEquals(HOST + "/getToHomes", shadowOf(vip.getWV()).getLastLoadedUrl());
        filePicked(vip, (WebView) vip.findViewById(R.id.my_layout_webview));
        click(vip, R.id.iv_set);
        next(vip, SettingUI.class);

        logIn();
        vip = start(VipUI.class);
        assertEquals(HOST + "/getToHomes?c=" + app().getC(), shadowOf(vip.getWV()).getLastLoadedUrl());
        // The bridge call opens the collections screen, which must then list the backend's 3
        // items.
        bridge(vip, R.id.my_layout_webview, "getCollectionMore");
        MyCollectionUI more = next(vip, MyCollectionUI.class);
        assertEquals("我的收藏", ((TextView) more.findViewById(R.id.title)).getText().toString());
        waitFor(() -> list(more, R.id.myCollection_xlistview).getCount() == 3);
        bridge(vip, R.id.my_layout_webview, "personCenter");
        HomeUsersUI home = next(vip, HomeUsersUI.class);
        // The user's home page carries id 1 and the same c value as the member page.
        assertEquals(HOST + "/getUserHomePage?id=1&c=" + app().getC(),
                shadowOf((WebView) home.findViewById(R.id.wv_home_users_info_webView)).getLastLoadedUrl());
        filePicked(home, (WebView) home.findViewById(R.id.wv_home_users_info_webView));
    }

    @Test
    public void withoutANetworkTheMemberPageAndMyCollectionsShowTheRefreshPanel() {
        logIn();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be given back later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        VipUI vip = start(VipUI.class);
        // With no network both screens swap their content for the empty panel, and refresh while
        // still offline only shows a toast.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ll_nulldatas).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.ll_haveDatas).getVisibility());
        click(vip, R.id.tv_show_refresh);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

        MyCollectionUI ui = start(MyCollectionUI.class, new Intent(app(), MyCollectionUI.class).putExtra("myType", "1"));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_nullWork).getVisibility());
        assertEquals(View.GONE, ui.findViewById(R.id.ll_haveDatas).getVisibility());

        // the network is back: refresh shows the content again
        shadowOf(cm).setActiveNetworkInfo(online);
        // Refresh on the same, already started screens must bring the content back once the
        // network returns.
        click(vip, R.id.tv_show_refresh);
        assertEquals(View.GONE, vip.findViewById(R.id.ll_nulldatas).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ll_haveDatas).getVisibility());
        click(ui, R.id.tv_show_refresh);
        waitFor(() -> list(ui, R.id.myCollection_xlistview).getCount() == 3);
        assertEquals(View.GONE, ui.findViewById(R.id.ll_nullWork).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_haveDatas).getVisibility());
    }

    @Test
    public void theAppShareSharesClosesTheSheetOnCompletionAndCopiesTheLink() throws Exception {
        VipUI vip = start(VipUI.class);
        bridge(vip, R.id.my_layout_webview, "toshare");
        PopupWindow sheet = shadowOf(app()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // ShareSDK.SHARED records each share, so the entry at the old size is the one this click
        // added.
        int before = ShareSDK.SHARED.size();
        assertTrue(sheet.getContentView().findViewById(R.id.serialize_share_pop_wxfriend).performClick());
        HashMap<String, Object> shared = ShareSDK.SHARED.get(before);
        assertEquals("Wechat", shared.get("platform"));
        assertEquals("https://fir.im/vcgf", shared.get("url"));
        // The sheet closes when the share completes, which comes later, hence the wait.
        waitFor(() -> !sheet.isShowing());

        bridge(vip, R.id.my_layout_webview, "toshare");
        PopupWindow again = shadowOf(app()).getLatestPopupWindow();
        // Copying the link closes the sheet at once, so no wait is needed.
        assertTrue(again.getContentView().findViewById(R.id.serialize_share_pop_copyLink).performClick());
        assertEquals("https://fir.im/vcgf", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isShowing());
    }

    @Test
    public void clearCacheAsksClearsAndThenSaysThereIsNone() throws Exception {
        // A 4096-byte file under the app's path gives clear cache something to find; pressing OK
        // must delete it and close the dialog.
        File cached = new File(app().getPath(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingUI ui = start(SettingUI.class);
        click(ui, R.id.rl_setting_clearCache);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.me_dialog_message)).getText().toString().startsWith("确定清除本地缓存"));
        assertTrue(ask.findViewById(R.id.me_dialog_ok).performClick());
        assertFalse(cached.exists());
        assertFalse(ask.isShowing());
        // A second tap finds nothing left and says so in a dialog instead of asking.
        click(ui, R.id.rl_setting_clearCache);
        dialog("本地暂无缓存");
    }

    @Test
    public void logOutShowsOnlyWhenLoggedInAsksForgetsTheTokenAndCloses() {
        SettingUI out = start(SettingUI.class);
        // Logged out, the log-out button is hidden.
        assertEquals(View.GONE, out.findViewById(R.id.btn_setting_logout).getVisibility());
        click(out, R.id.rl_setting_aboutUs);
        AboutUsUI about = next(out, AboutUsUI.class);
        assertEquals(HOST + "/getAbout", shadowOf((WebView) about.findViewById(R.id.wv_about_us_content)).getLastLoadedUrl());
        filePicked(about, (WebView) about.findViewById(R.id.wv_about_us_content));

        logIn();
        SettingUI in = start(SettingUI.class);
        click(in, R.id.btn_setting_logout);
        assertTrue(dialog("确定退出吗?").findViewById(R.id.me_dialog_ok).performClick());
        // Logging out resets c to the empty string and the user's id to null, then finishes
        // Settings.
        assertEquals("", app().getC());
        assertNull(app().getUserBean().getId());
        assertTrue(in.isFinishing());
    }

    @Test
    public void theVersionCheckOpensThePageTheBackendNamesOrSaysLatest() {
        SettingUI ui = start(SettingUI.class);
        // The tap is retried until the check has finished and it starts a VIEW intent for the app
        // page.
        waitFor(() -> {
            click(ui, R.id.rl_setting_versionUpdate);
            Intent view = shadowOf(ui).getNextStartedActivity();
            return view != null && Intent.ACTION_VIEW.equals(view.getAction())
                    && (HOST + "/getAppPage").equals(view.getDataString());
        });

        // the first check failed: a tap checks again, and the next one opens the page
        Object version = State.current().data.put("version", "none");
        // put returned the earlier version entry, kept in version, and the none value in its place
        // makes this screen's first check fail.
        SettingUI failed = start(SettingUI.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The value is restored before the tap, so the retry succeeds; its dialog must close
        // before the next tap opens the page.
        State.current().data.put("version", version);
        click(failed, R.id.rl_setting_versionUpdate);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(failed, R.id.rl_setting_versionUpdate);
        assertEquals(HOST + "/getAppPage", shadowOf(failed).getNextStartedActivity().getDataString());

        // With code set to 1 the check reports the app as current, so the tap only shows a toast
        // and starts nothing.
        State.current().data.getJSONObject("version").put("code", 1);
        SettingUI latest = start(SettingUI.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(latest, R.id.rl_setting_versionUpdate);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(latest).getNextStartedActivity());
    }

    @Test
    public void myCollectionsListSearchFromTheKeyboardAndDeleteOnTheBackend() {
        logIn();
        MyCollectionUI ui = collection("1");
        ListView lv = list(ui, R.id.myCollection_xlistview);
        // Collections start with the 3 items the backend holds under 1.
        assertEquals(3, lv.getCount());
        TextView search = ui.findViewById(R.id.myCollection_search);
        search.setText("红楼梦");
        // Plays the keyboard's search key; filtering on the title leaves one row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lv.getCount() == 1);
        // Deleting waits for the toast, then checks the backend itself: item 301 is gone from the
        // set under 1, which keeps 2.
        clickRow(lv, 0, R.id.txtDelete);
        waitForToast("已取消");
        assertEquals(0, lv.getCount());
        assertFalse(State.current().collectedIds("1").contains("301"));
        assertEquals(2, State.current().collectedIds("1").size());
    }

    @Test
    public void mySharesListTheSharedItemsAndEachModeShowsItsEmptyPanel() {
        logIn();
        MyCollectionUI shares = collection("2");
        assertEquals("我的分享", ((TextView) shares.findViewById(R.id.title)).getText().toString());
        ListView lv = list(shares, R.id.myCollection_xlistview);
        assertEquals(2, lv.getCount());
        assertEquals("102", ((HomeResultListBean) lv.getItemAtPosition(0)).getArticleId());

        // Emptying both backend lists makes freshly opened screens show each mode's own panel,
        // ll_nulldatas_share for shares and ll_nulldatas for collections.
        State.current().list("shares").clear();
        State.current().list("collections").clear();
        assertEquals(View.VISIBLE, collection("2").findViewById(R.id.ll_nulldatas_share).getVisibility());
        assertEquals(View.VISIBLE, collection("1").findViewById(R.id.ll_nulldatas).getVisibility());
    }

    @Test
    public void aRowOpensThePageTheVideoOrTheAudioForItsType() {
        logIn();
        MyCollectionUI ui = collection("1");
        ListView lv = list(ui, R.id.myCollection_xlistview);
        // Each row kind has its own clickable layout, home_item2_layout2 for the page row and
        // home_item1_layout1 for audio and video rows, and the screen started follows the row's
        // type.
        clickRow(lv, 0, R.id.home_item2_layout2);
        Intent page = shadowOf(ui).getNextStartedActivity();
        assertEquals(SerializeDetialUI.class.getName(), page.getComponent().getClassName());
        // The page URL carries the article id, type 1 and the current c value.
        assertEquals(HOST + "/getArticleInfo?id=101&type=1&c=" + app().getC(), page.getStringExtra("url"));
        clickRow(lv, 1, R.id.home_item1_layout1);
        Intent audio = shadowOf(ui).getNextStartedActivity();
        assertEquals(AudioInfoUI.class.getName(), audio.getComponent().getClassName());
        assertEquals("301", audio.getStringExtra("articleId"));
        clickRow(lv, 2, R.id.home_item1_layout1);
        Intent video = shadowOf(ui).getNextStartedActivity();
        assertEquals(VideoDetialsUI.class.getName(), video.getComponent().getClassName());
        assertEquals("201", video.getStringExtra("articleId"));
    }

    @Test
    public void myFansRemovesAFanAndMyFollowsUnfollowOnTheBackend() {
        logIn();
        MyFansUI fans = start(MyFansUI.class);
        ListView fansList = list(fans, R.id.me_lv_people);
        waitFor(() -> fansList.getCount() == 3);
        // Removing the first fan shrinks the list from 3 to 2 and drops id 2 from the backend's
        // fan set under 1.
        clickRow(fansList, 0, R.id.me_btn_action);
        waitForToast("已移除");
        assertEquals(2, fansList.getCount());
        assertFalse(State.current().fanIds("1").contains("2"));

        MyAttentionUI follows = start(MyAttentionUI.class);
        ListView followList = list(follows, R.id.me_lv_people);
        waitFor(() -> followList.getCount() == 2);
        // The follows screen uses the same list and action button ids as the fans screen;
        // unfollowing leaves 1 row and drops id 2 from the follow set.
        clickRow(followList, 0, R.id.me_btn_action);
        waitForToast("已取消关注");
        assertEquals(1, followList.getCount());
        assertFalse(State.current().followIds("1").contains("2"));
    }
}
