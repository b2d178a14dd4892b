/*
 * Checks that each screen opens with the extras its callers pass and shows its main views, using
 * the start, click, next and waitFor helpers of AppTest. The web screens are checked by the exact
 * URL their WebView last loaded, and the list screens by waiting for at least one row. The
 * launcher test walks from the guide pager to the home tab, then around the tab bar in a fixed
 * order, starting each tab's screen from the intent the previous one sent. Some screens are opened
 * only after logIn, because the URL they load includes the value from app().getC().
 */
package com.elsanix.jingbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.beans.SubscribeDataBean;
import com.elsanix.jingbang.ui.NavigUI;
import com.elsanix.jingbang.ui.UmengShowUI;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.audio.AudioSearchUI;
import com.elsanix.jingbang.ui.audio.AudioTopUI;
import com.elsanix.jingbang.ui.audio.AudioUI;
import com.elsanix.jingbang.ui.home.ColumnUI;
import com.elsanix.jingbang.ui.home.HomeArticleInfoUI;
import com.elsanix.jingbang.ui.home.HomeUI;
import com.elsanix.jingbang.ui.home.SearchUI;
import com.elsanix.jingbang.ui.home.TopNewGridUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;
import com.elsanix.jingbang.ui.video.VideoTopGridUI;
import com.elsanix.jingbang.ui.video.VideoUI;
import com.elsanix.jingbang.ui.vip.AboutUsUI;
import com.elsanix.jingbang.ui.vip.HomeUsersUI;
import com.elsanix.jingbang.ui.vip.MyAttentionUI;
import com.elsanix.jingbang.ui.vip.MyCollectionUI;
import com.elsanix.jingbang.ui.vip.MyDownloadUI;
import com.elsanix.jingbang.ui.vip.MyFansUI;
import com.elsanix.jingbang.ui.vip.SettingUI;
import com.elsanix.jingbang.ui.vip.VipUI;

import org.junit.Test;

import java.util.Arrays;

/**
 * Every screen opens with the extras its callers give; the launcher leads to the home tab and the
 * bar reaches all four tabs.
 */
public class ScreensTest extends AppTest {
    /**
     * Every URL the screens are expected to load is built on this base, and each is compared as an
     * exact string, query included.
     */
    private static final String HOST = "http://127.0.0.1:8380";

    /**
     * Gives an explicit intent for the screen class, so tests only add the extras that screen
     * reads.
     */
    private Intent intent(Class<?> type) {
        return new Intent(app(), type);
    }

    /**
     * Starts the screen with the given intent, then requires each listed view id to exist and be
     * VISIBLE. The failure message names the class and the id. With no ids, only the start itself
     * is checked.
     */
    private <A extends Activity> A open(Class<A> type, Intent intent, int... mainViews) {
        A screen = start(type, intent);
        for (int id : mainViews) {
            View view = screen.findViewById(id);
            assertNotNull(type.getSimpleName() + " lacks view " + id, view);
            assertEquals(type.getSimpleName(), View.VISIBLE, view.getVisibility());
        }
        return screen;
    }

    /**
     * Compares through the Robolectric shadow, so it only passes if the page was handed to loadUrl
     * with exactly this string.
     */
    private void pageLoaded(Activity screen, int webView, String url) {
        assertEquals(url, shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl());
    }

    /**
     * Looks the list up again on each poll and needs both an adapter and a count above zero, since
     * the adapter may be set only after the data arrives.
     */
    private void listFilled(Activity screen, int listView) {
        waitFor(() -> ((ListView) screen.findViewById(listView)).getAdapter() != null
                && ((ListView) screen.findViewById(listView)).getAdapter().getCount() > 0);
    }

    @Test
    public void theLauncherLeadsToTheHomeTabAndTheBarReachesEveryTab() {
        // The guide pager must fill with three pages before skip is pressed. Skip must then start
        // HomeUI, whose channel pager needs more than one channel.
        NavigUI guide = start(NavigUI.class);
        ViewPager pages = guide.findViewById(R.id.navig_pager);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        click(guide, R.id.navig_skip);
        HomeUI home = next(guide, HomeUI.class);
        ViewPager channels = home.findViewById(R.id.view_pager);
        waitFor(() -> channels.getAdapter().getCount() > 1);

        // The two arrays run in the same order, so tabs[i] must open roots[i]; the loop ends back
        // on HomeUI.
        Class<?>[] roots = { AudioUI.class, VideoUI.class, VipUI.class, HomeUI.class };
        int[] tabs = { R.id.tab_audio, R.id.tab_video, R.id.tab_vip, R.id.tab_home };
        Activity screen = home;
        for (int i = 0; i < tabs.length; i++) {
            // The tab that should be selected is the one of the current screen, which is the
            // previous entry. For i = 0, (0 + 3) % 4 = 3 picks tab_home on HomeUI; for i = 1 it
            // picks tab_audio on AudioUI.
            assertTrue(screen.findViewById(tabs[(i + 3) % 4]).isSelected());
            click(screen, tabs[i]);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(roots[i].getName(), next.getComponent().getClassName());
            // Each tab switch must bring an existing screen forward rather than stack a new copy.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
            // The intent captured from the click is what starts the next screen, so the next round
            // checks the screen the bar actually opened.
            screen = start(roots[i].asSubclass(Activity.class), next);
        }

        // A second launch, with nothing clicked, must go straight to HomeUI.
        NavigUI later = start(NavigUI.class);
        assertEquals(HomeUI.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabAndChannelScreensOpen() {
        // Two subscribed channels and one other channel, serialized as JSON because the editors
        // read these extras as strings.
        String channels = JSON.toJSONString(Arrays.asList(new SubscribeDataBean("1", "推荐", "1"),
                new SubscribeDataBean("2", "要闻", "1")));
        String others = JSON.toJSONString(Arrays.asList(new SubscribeDataBean("5", "文化", "0")));
        open(HomeUI.class, intent(HomeUI.class), R.id.category_strip, R.id.view_pager, R.id.tab_bar);
        open(AudioUI.class, intent(AudioUI.class), R.id.category_strip, R.id.view_pager, R.id.tab_bar);
        open(VideoUI.class, intent(VideoUI.class), R.id.category_strip, R.id.view_pager, R.id.tab_bar);
        for (Class<? extends Activity> type : Arrays.asList(TopNewGridUI.class, AudioTopUI.class)) {
            // Both editors share the same extra keys and differ only in the type value. The
            // userGridView count of 2 matches the two subscribed channels.
            Intent editor = intent(type).putExtra("subscribeData", channels).putExtra("noSubscribeData", others)
                    .putExtra("subscribeData_selete", "推荐").putExtra("type", type == TopNewGridUI.class ? "1" : "3");
            Activity screen = open(type, editor, R.id.userGridView, R.id.otherGridView);
            waitFor(() -> ((android.widget.GridView) screen.findViewById(R.id.userGridView)).getCount() == 2);
        }
        // The video editor reads its own keys ("subscribeDataVideo", "noSubscribeDataVideo",
        // "seleteVideo"), and its other grid must show the single other channel.
        Activity videoEditor = open(VideoTopGridUI.class, intent(VideoTopGridUI.class)
                .putExtra("subscribeDataVideo", channels).putExtra("noSubscribeDataVideo", others)
                .putExtra("seleteVideo", "推荐").putExtra("type", "2"), R.id.userGridView, R.id.otherGridView);
        assertEquals(1, ((android.widget.GridView) videoEditor.findViewById(R.id.otherGridView)).getCount());
    }

    @Test
    public void thePageAndPlayerScreensOpen() {
        String column = HOST + "/getSpecialColumn?programaId=2";
        // The screens that take a URL extra must load it unchanged; SearchUI and AboutUsUI build
        // theirs from HOST alone.
        pageLoaded(open(ColumnUI.class, intent(ColumnUI.class).putExtra("url", column), R.id.wv_columns_ui_webview),
                R.id.wv_columns_ui_webview, column);
        String article = HOST + "/getArticleInfo?id=101&type=1";
        pageLoaded(open(HomeArticleInfoUI.class, intent(HomeArticleInfoUI.class).putExtra("url", article),
                R.id.home_article_info_webView), R.id.home_article_info_webView, article);
        pageLoaded(open(SerializeDetialUI.class, intent(SerializeDetialUI.class).putExtra("url", article)
                .putExtra("share", true), R.id.wv_serialze_detial), R.id.wv_serialze_detial, article);
        pageLoaded(open(SearchUI.class, intent(SearchUI.class), R.id.search_layout_webview),
                R.id.search_layout_webview, HOST + "/getSearch");
        pageLoaded(open(UmengShowUI.class, intent(UmengShowUI.class).putExtra("urlUmeng", article),
                R.id.wv_umeng_content), R.id.wv_umeng_content, article);

        // One-item playlist passed as a JSON string with position 0. The test only requires the
        // stop button and seek bar to be visible.
        HomeResultListBean song = new HomeResultListBean(HOST + "/media/tone.wav", "红楼梦 第1回", "301", "00:01",
                "李慧", "/media/cover_301.png");
        song.setType("5");
        open(AudioInfoUI.class, intent(AudioInfoUI.class).putExtra("mSong", JSON.toJSONString(Arrays.asList(song)))
                .putExtra("position", 0).putExtra("articleId", "301").putExtra("audioType", "0"),
                R.id.iv_audio_stop, R.id.seekbar);
        Activity search = open(AudioSearchUI.class, intent(AudioSearchUI.class).putExtra("type", "3"), R.id.et_search);
        // The history list is only required to exist, not to be visible, since it can be hidden
        // when empty.
        assertNotNull(search.findViewById(R.id.mlv_search_history));
        open(VideoDetialsUI.class, intent(VideoDetialsUI.class).putExtra("title", "航拍中国 第1集")
                .putExtra("URL", HOST + "/media/clip.mp4").putExtra("articleId", "201"), R.id.rl_video);
    }

    @Test
    public void theMeScreensOpen() {
        // These screens open before any login.
        open(VipUI.class, intent(VipUI.class), R.id.my_layout_webview, R.id.tab_bar);
        open(SettingUI.class, intent(SettingUI.class), R.id.rl_setting_clearCache, R.id.rl_setting_aboutUs);
        pageLoaded(open(AboutUsUI.class, intent(AboutUsUI.class), R.id.wv_about_us_content),
                R.id.wv_about_us_content, HOST + "/getAbout");
        open(MyDownloadUI.class, intent(MyDownloadUI.class), R.id.et_home_search);

        // From here the screens need a logged-in user; the user page URL ends with the c value the
        // app holds after logIn.
        logIn();
        String c = app().getC();
        pageLoaded(open(HomeUsersUI.class, intent(HomeUsersUI.class), R.id.wv_home_users_info_webView),
                R.id.wv_home_users_info_webView, HOST + "/getUserHomePage?id=1&c=" + c);
        listFilled(open(MyCollectionUI.class, intent(MyCollectionUI.class).putExtra("myType", "1")),
                R.id.myCollection_xlistview);
        listFilled(open(MyFansUI.class, intent(MyFansUI.class)), R.id.me_lv_people);
        listFilled(open(MyAttentionUI.class, intent(MyAttentionUI.class)), R.id.me_lv_people);
    }
}
