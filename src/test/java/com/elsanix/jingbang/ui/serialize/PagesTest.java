/*
 * Tests of the detail screens that host web pages and of the JavaScript bridge those pages call.
 * No page script runs under Robolectric, so the tests play both sides. loaded() reports a finished
 * load to the screen's WebViewClient, and bridge() invokes the method the page would call on the
 * object registered as "app". Whatever JavaScript the screen sends back is read as the WebView's
 * last loaded URL. Share reports are polled from the backend log without running the main looper,
 * because the share result waits on that looper and running it early would bring the second report
 * in before the first is checked.
 */
package com.elsanix.jingbang.ui.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.home.ColumnUI;
import com.elsanix.jingbang.ui.home.HomeArticleInfoUI;
import com.elsanix.jingbang.ui.home.HomeUI;
import com.elsanix.jingbang.ui.login.LoginUI;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;
import com.elsanix.jingbang.ui.vip.MyAttentionUI;
import com.elsanix.jingbang.ui.vip.MyCollectionUI;
import com.elsanix.jingbang.ui.vip.MyFansUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.State;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * The detail pages and the page bridge: the page for an item, its footer, comments, the collect box,
 * sharing with its reports, the avatar change, and the screens the bridge opens.
 */
public class PagesTest extends AppTest {
    private static final String HOST = "http://127.0.0.1:8380";
    /**
     * The article page of item 101 that most tests open.
     */
    private static final String ARTICLE = HOST + "/getArticleInfo?id=101&type=1";

    private ActivityController<SerializeDetialUI> page(Intent intent) {
        // setup takes the activity through create, start and resume, so its views and WebView are
        // ready when it is returned.
        return Robolectric.buildActivity(SerializeDetialUI.class, intent).setup();
    }

    private SerializeDetialUI article() {
        // Articles opened through this helper always carry the share flag.
        return page(new Intent(app(), SerializeDetialUI.class).putExtra("url", ARTICLE).putExtra("share", true)).get();
    }

    private WebView web(Activity ui) {
        return ui.findViewById(R.id.wv_serialze_detial);
    }

    /** What the WebView does when the page has loaded (it runs no page here). */
    private void loaded(Activity ui) {
        // Passes the last loaded URL as the finished one, so the screen reacts as if that page had
        // just loaded.
        shadowOf(web(ui)).getWebViewClient().onPageFinished(web(ui), shadowOf(web(ui)).getLastLoadedUrl());
    }

    private String lastUrl(Activity ui) {
        return shadowOf(web(ui)).getLastLoadedUrl();
    }

    /** Plays the page's side: calls the bridge method the page would call. */
    private void bridge(Activity ui, String name, Object... args) throws Exception {
        bridge(web(ui), name, args);
    }

    private void bridge(WebView web, String name, Object... args) throws Exception {
        // Takes the first public method, declared or inherited, with the given name; the arguments
        // must fit its parameters or invoke throws. setAccessible lets the call through when the
        // bridge object's own class is not public.
        Object app = shadowOf(web).getJavascriptInterface("app");
        for (Method m : app.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(app, args);
                return;
            }
        }
        // Reaching here means no method of that name exists, which fails the test.
        throw new AssertionError("no bridge method " + name);
    }

    private int visibility(Activity ui, int id) {
        return ui.findViewById(id).getVisibility();
    }

    private Intent started(Activity from, Class<?> type) {
        // Pops the next started intent, so successive calls check successive starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The share reports the backend received so far, as "shareType:status" (its log is read without idling). */
    private List<String> reports() {
        List<String> out = new ArrayList<>();
        for (String line : BackendServer.log()) {
            // Log lines are split on spaces. For a share line, fields 3 and 4 become
            // "type:status", so "share a b 3 0" gives "3:0".
            String[] f = line.split(" ");
            if (f[0].equals("share")) out.add(f[3] + ":" + f[4]);
        }
        return out;
    }

    /** Waits for the reports without running the main looper, where the share's result waits. */
    private void reportsAre(String expected) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, then asserts once, so a timeout fails showing both
        // lists.
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(reports().toString()) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(expected, reports().toString());
    }

    /**
     * Opens the first item row, of type 1, and checks the page it starts: its URL, the visitor key
     * set as that URL's cookie, the right icon calling headRight, and the comment bar appearing
     * only after the load.
     */
    @Test
    public void aNewsRowOpensItsPageWithTheCookieAndALoginFromThePageCountsOnReturn() throws Exception {
        HomeUI home = start(HomeUI.class);
        ListView list = home.findViewById(R.id.news_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The first item row sits right after the headers.
        int row = list.getHeaderViewsCount();
        HomeResultListBean bean = (HomeResultListBean) list.getAdapter().getItem(row);
        assertEquals("1", bean.getType());
        list.performItemClick(null, row, row);
        // The started intent is replayed into a real detail screen so its views can be checked.
        ActivityController<SerializeDetialUI> controller = page(started(home, SerializeDetialUI.class));
        SerializeDetialUI ui = controller.get();
        String url = HOST + "/getArticleInfo?id=" + bean.getId() + "&type=1";
        assertEquals(url, lastUrl(ui));
        assertFalse(app().getvKey().isEmpty());
        assertEquals(app().getvKey(), CookieManager.getInstance().getCookie(url));
        assertEquals(View.VISIBLE, visibility(ui, R.id.iv_right));
        click(ui, R.id.ll_right);
        assertEquals("javascript:headRight()", lastUrl(ui));
        assertEquals(View.GONE, visibility(ui, R.id.rl_comments));

        loaded(ui);
        assertEquals(View.VISIBLE, visibility(ui, R.id.rl_comments));
        assertEquals(View.GONE, visibility(ui, R.id.rl_comments_list));
        assertEquals(View.GONE, visibility(ui, R.id.ll_jia));
        // Once loaded, the screen asks the page for its comment count.
        assertEquals("javascript:commentNumAnd()", lastUrl(ui));

        // Logged out, the page's personCenter call sends the user to LoginUI.
        bridge(ui, "personCenter");
        started(ui, LoginUI.class);
        logIn();
        // A pause and resume make the screen pick up the login, and it reloads with the token
        // appended as c.
        controller.pause().resume();
        assertEquals(url + "&c=" + app().getC(), lastUrl(ui));
    }

    @Test
    public void withoutANetworkThePanelShowsAndRetryLoadsThePageOnceItIsBack() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SerializeDetialUI> controller = page(new Intent(app(), SerializeDetialUI.class).putExtra("url", ARTICLE));
        SerializeDetialUI ui = controller.get();
        loaded(ui);
        assertEquals(View.VISIBLE, visibility(ui, R.id.ll_nulldatas));
        assertEquals(View.GONE, visibility(ui, R.id.ll_haveDatas));
        // Retrying while still offline only toasts and keeps the panel up.
        click(ui, R.id.tv_show_refresh);
        waitForToast("请连接网络");
        assertEquals(View.VISIBLE, visibility(ui, R.id.ll_nulldatas));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, retry hides the panel.
        click(ui, R.id.tv_show_refresh);
        assertEquals(View.GONE, visibility(ui, R.id.ll_nulldatas));
        controller.pause().resume();
        // After a pause and resume, a further retry shows the content and loads the article again.
        click(ui, R.id.tv_show_refresh);
        assertEquals(View.GONE, visibility(ui, R.id.ll_nulldatas));
        assertEquals(View.VISIBLE, visibility(ui, R.id.ll_haveDatas));
        assertEquals(ARTICLE, lastUrl(ui));
    }

    @Test
    public void thePagesCountShowsWhereThereIsAFooterAndTheBoxAsksThePageToCollect() throws Exception {
        SerializeDetialUI ui = article();
        loaded(ui);
        TextView dot = ui.findViewById(R.id.tv_red_dian);
        CheckBox box = ui.findViewById(R.id.ck_collection);
        // A count of 3 shows the dot with that number, and collectStates 1 checks the box. The
        // zeros that follow hide the dot and clear the box.
        bridge(ui, "getcommentNum", "{\"collectStates\":\"1\",\"commentNum\":\"3\"}");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("3", dot.getText().toString());
        assertTrue(box.isChecked());
        bridge(ui, "getcommentNum", "{\"collectStates\":\"0\",\"commentNum\":\"0\"}");
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(box.isChecked());

        // Logged out, the box stays unchecked, yet collectTerminal is still sent to the page.
        click(ui, R.id.ck_collection);
        assertFalse(box.isChecked());
        assertEquals("javascript:collectTerminal()", lastUrl(ui));
        logIn();
        click(ui, R.id.ck_collection);
        assertTrue(box.isChecked());
        assertEquals("javascript:collectTerminal()", lastUrl(ui));
        // The page's answer of 0 unchecks the box again.
        bridge(ui, "ShareCollectionUpdate", "0");
        assertFalse(box.isChecked());
        bridge(ui, "shareHide");
        assertEquals(View.GONE, visibility(ui, R.id.rl_comments));
        bridge(ui, "shareShow");
        assertEquals(View.VISIBLE, visibility(ui, R.id.rl_comments));
        // the screens an article link opens have no footer: the report changes nothing there
        for (WebView page : new WebView[] {
                start(ColumnUI.class, new Intent(app(), ColumnUI.class).putExtra("url", ARTICLE)).findViewById(R.id.wv_columns_ui_webview),
                start(HomeArticleInfoUI.class, new Intent(app(), HomeArticleInfoUI.class).putExtra("url", ARTICLE)).findViewById(R.id.home_article_info_webView) }) {
            // These screens also ask for the count when a page finishes, and the same bridge calls
            // must pass on them without error.
            shadowOf(page).getWebViewClient().onPageFinished(page, ARTICLE);
            assertEquals("javascript:commentNumAnd()", shadowOf(page).getLastLoadedUrl());
            bridge(page, "getcommentNum", "{\"collectStates\":\"0\",\"commentNum\":\"0\"}");
            bridge(page, "shareHide");
            bridge(page, "shareShow");
            filePicked((Activity) page.getContext(), page);
        }
    }

    @Test
    public void aCommentReachesThePageEscapedAndAnEmptyOneIsRefused() {
        SerializeDetialUI ui = article();
        loaded(ui);
        click(ui, R.id.ll_input);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The text holds double and single quotes, a closing script tag and a backslash, so it
        // only survives if the screen escapes it.
        String text = "好文\"'</script>\\";
        ((EditText) pop.getContentView().findViewById(R.id.et_comments)).setText(text);
        assertTrue(pop.getContentView().findViewById(R.id.tv_send).performClick());
        String call = lastUrl(ui);
        assertTrue(call, call.startsWith("javascript:submitcommentTerminal(") && call.endsWith(")"));
        // The argument between the parentheses must parse as JSON back to the exact text, so it
        // was sent as a proper string literal.
        assertEquals(text, JSON.parse(call.substring("javascript:submitcommentTerminal(".length(), call.length() - 1)));
        assertFalse(pop.isShowing());

        click(ui, R.id.ll_input);
        PopupWindow empty = shadowOf(app()).getLatestPopupWindow();
        // An empty comment is refused with a toast. The popup stays open and no new call reaches
        // the page.
        assertTrue(empty.getContentView().findViewById(R.id.tv_send).performClick());
        waitForToast("请输入评论内容");
        assertTrue(empty.isShowing());
        assertEquals(call, lastUrl(ui));
    }

    @Test
    public void shouldShareReportsTheStartThenTheResultAndAMissingPlatformGivesItsMessage() throws Exception {
        logIn();
        SerializeDetialUI ui = article();
        // QQ counts as installed and QZone as missing, so the two share types below take different
        // paths.
        ShareSDK.setInstalled(QQ.NAME, true);
        ShareSDK.setInstalled(QZone.NAME, false);
        // Shares recorded before this test are skipped by starting from this index.
        int shared = ShareSDK.SHARED.size();
        bridge(ui, "shouldShare", "3", ARTICLE, "城市绿道", "");
        // The start report 3:0 arrives while the looper is still. waitFor then runs the looper, so
        // the result report 3:1 follows.
        reportsAre("[3:0]");
        waitFor(() -> reports().size() == 2);
        reportsAre("[3:0, 3:1]");
        Map<String, Object> share = ShareSDK.SHARED.get(shared);
        assertEquals(QQ.NAME, share.get("platform"));
        assertEquals(ARTICLE, share.get("titleUrl"));
        assertEquals("城市绿道", share.get("title"));
        // The backend's share row for article 101 belongs to user 1, the logged-in user.
        assertEquals("1", State.current().where("shares", "articleId", "101").get(0).getString("userId"));

        bridge(ui, "shouldShare", "4", ARTICLE, "城市绿道", "");
        // Type 4, with QZone missing, reports only its start and shows the install toast. ShareSDK
        // records no new share.
        waitForToast("QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！");
        reportsAre("[3:0, 3:1, 4:0]");
        assertEquals(shared + 1, ShareSDK.SHARED.size());
        ShareSDK.setInstalled(QZone.NAME, true);

        // copyUrl puts the address on the clipboard and confirms with a toast.
        bridge(ui, "copyUrl", ARTICLE);
        assertEquals(ARTICLE, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        waitForToast("已复制到剪切板");
    }

    /** Gives the screen's request the result, a 400x200 picture at file, and waits for the page's reload. */
    private void pictureTaken(SerializeDetialUI ui, Intent request, File file, Intent data) throws Exception {
        // The picture file is written before the result is delivered, since the screen reads it
        // from there.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The reload count before the result. The wait ends once the page has reloaded after the
        // upload.
        int reloads = shadowOf(web(ui)).getReloadInvocations();
        shadowOf(ui).receiveResult(request, Activity.RESULT_OK, data);
        waitFor(() -> shadowOf(web(ui)).getReloadInvocations() > reloads);
    }

    @Test
    public void aTakenOrPickedPictureIsCroppedUploadedAsTheAvatarAndThePageReloads() throws Exception {
        logIn();
        SerializeDetialUI ui = article();
        loaded(ui);
        bridge(ui, "takePhoto");
        // takePhoto starts the camera for a result with an output URI. The picture is written to
        // that URI's path, and the result carries no data.
        Intent camera = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        pictureTaken(ui, camera, new File(output.getPath()), null);
        String taken = State.current().user("1").getString("headImg");
        assertTrue(taken, taken.startsWith("/upload/"));

        bridge(ui, "localPhoto");
        Intent pick = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is a file in the cache dir, returned as the result's data URI.
        File picture = new File(app().getCacheDir(), "picked.png");
        pictureTaken(ui, pick, picture, new Intent().setData(Uri.fromFile(picture)));
        String head = State.current().user("1").getString("headImg");
        assertFalse(head.equals(taken));
        // Only the bounds are decoded. The 400x200 source was stored as 300x300, so the upload was
        // cut to a square.
        byte[] bytes = State.current().files.get(head);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, size);
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);
    }

    @Test
    public void pageNewOpensSubPagesWithTheTokenAndThePlayersOpenForVideoAndAudio() throws Exception {
        logIn();
        SerializeDetialUI ui = article();
        // pageNew with kind 7 starts a sub page whose empty c has been filled with the token.
        bridge(ui, "pageNew", HOST + "/getArticleInfo?c=&id=101&type=1&comments=1", "评论", 7);
        Intent sub = started(ui, SerializeDetialUI.class);
        assertEquals(HOST + "/getArticleInfo?c=" + app().getC() + "&id=101&type=1&comments=1", sub.getStringExtra("url"));
        SerializeDetialUI comments = page(sub).get();
        // The sub page takes its title from the call and hides the right icon. Once loaded, it
        // shows the comment list instead of the comment bar.
        assertEquals("评论", ((TextView) comments.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, visibility(comments, R.id.ll_right));
        loaded(comments);
        assertEquals(View.VISIBLE, visibility(comments, R.id.rl_comments_list));
        assertEquals(View.GONE, visibility(comments, R.id.rl_comments));
        // Kind 8 starts no screen.
        bridge(ui, "pageNew", HOST + "/getSerializeList?c=&id=103", "连载", 8);
        assertNull(shadowOf(ui).getNextStartedActivity());
        // another site's page gets no token, and a link to another site opens outside the bridge
        bridge(ui, "pageNew", "http://example.org/page?c=&id=1", "外站", 7);
        assertEquals("http://example.org/page?c=&id=1", started(ui, SerializeDetialUI.class).getStringExtra("url"));
        WebViewClient client = shadowOf(web(ui)).getWebViewClient();
        // Links on this host stay in the WebView. A link to another site returns true and is
        // handed to another activity with the link as its data.
        assertFalse(client.shouldOverrideUrlLoading(web(ui), ARTICLE));
        assertTrue(client.shouldOverrideUrlLoading(web(ui), "http://example.org/page"));
        assertEquals("http://example.org/page", shadowOf(ui).getNextStartedActivity().getDataString());

        // Type 4 opens the video player with the media address and article id. Type 5 opens the
        // audio screen, which gets the item as a one-element JSON array in mSong.
        bridge(ui, "PageVideoAndAudio", "201", HOST + "/media/clip.mp4", "00:15", "航拍中国", "作者", "/media/cover_1.png", "4");
        Intent video = started(ui, VideoDetialsUI.class);
        assertEquals(HOST + "/media/clip.mp4", video.getStringExtra("URL"));
        assertEquals("201", video.getStringExtra("articleId"));
        bridge(ui, "PageVideoAndAudio", "301", HOST + "/media/tone.wav", "00:01", "红楼梦", "作者", "/media/cover_1.png", "5");
        Intent audio = started(ui, AudioInfoUI.class);
        assertEquals("301", audio.getStringExtra("articleId"));
        List<HomeResultListBean> song = JSON.parseArray(audio.getStringExtra("mSong"), HomeResultListBean.class);
        assertEquals(HOST + "/media/tone.wav", song.get(0).getFileUrl());
    }

    /**
     * While logged out, each of the five calls opens login. After login, three of them open their
     * own screens, and share opens the collection list with myType 2.
     */
    @Test
    public void theAccountCallsOpenTheLoginScreenWhenLoggedOut() throws Exception {
        SerializeDetialUI ui = article();
        for (String call : new String[] { "attention", "fans", "collection", "share", "getCollectionMore" }) {
            bridge(ui, call);
            started(ui, LoginUI.class);
        }
        logIn();
        bridge(ui, "attention");
        started(ui, MyAttentionUI.class);
        bridge(ui, "fans");
        started(ui, MyFansUI.class);
        bridge(ui, "share");
        assertEquals("2", started(ui, MyCollectionUI.class).getStringExtra("myType"));
    }
}
