/*
 * Robolectric tests that drive the home screens against the local backend, then check what it
 * logged and stored. Each test starts activities through the shared test base and waits for lists
 * or pages to fill. It then acts through clicks, synthetic touch drags, key events or direct calls
 * on a WebView's client. Request counts come from the backend log. So when a test expects one
 * request across two screen starts, the second start must have been served without asking the
 * backend.
 */
package com.elsanix.jingbang.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.NavigUI;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.login.FuWuUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;
import com.elsanix.jingbang.utils.LocationUtils;
import com.lidroid.mutils.MUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.State;

/**
 * The home tab from the launcher: the guide, the channel tabs, the 推荐 list with its banner,
 * paging, row taps and offline cache, the channel pages, the web search and leaving the app.
 */
public class HomeTabTest extends AppTest {
    /**
     * Every expected URL is this prefix plus a path, so the assertions only pass while the app's
     * requests and loads go to this address.
     */
    private static final String HOST = "http://127.0.0.1:8380";

    /**
     * Counts the log lines whose first word is the endpoint. The added space keeps a longer name
     * from matching: "getArticles page=2" counts, but a line starting "getArticlesX" would not.
     */
    private long requests(String endpoint) {
        return BackendServer.log().stream().filter(l -> l.startsWith(endpoint + " ")).count();
    }

    /** The home tab with its 推荐 list filled; returns the list. */
    private ListView firstPage(HomeUI home) {
        // Row 0 is the banner header, so a count above 1 means at least one item row has arrived.
        ListView list = home.findViewById(R.id.news_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /**
     * Positions include the header, so item rows start at 1.
     */
    private HomeResultListBean row(ListView list, int position) {
        return (HomeResultListBean) list.getAdapter().getItem(position);
    }

    /** A finger drawn over the view from one height to another. */
    private void drag(View view, int fromY, int toY) {
        // Builds one gesture from a single start time: down at fromY, ten moves 10 ms apart, then
        // up at 120 ms at toY. It then runs the main looper so the scroll and refresh callbacks
        // fire. With fromY 10 and toY 410 each move advances 40 px. The multiply comes before the
        // divide, so the tenth move lands exactly on toY.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + i * (toY - fromY) / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the list up until its last row shows. */
    private void scrollToEnd(ListView list) {
        // Each swipe runs from near the bottom to near the top. The loop ends as soon as the last
        // row is visible, and the cap of ten ends it even if that never happens.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++)
            drag(list, list.getHeight() - 10, 10);
    }

    /**
     * The guide has three pages, and its enter button shows only on the last one. A later start
     * goes straight home without building the pager, and the backend sees one getGuide request
     * over both starts.
     */
    @Test
    public void theFirstStartShowsTheGuideAndALaterOneGoesHome() {
        NavigUI guide = start(NavigUI.class);
        ViewPager pages = guide.findViewById(R.id.navig_pager);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        View enter = guide.findViewById(R.id.navig_enter);
        assertEquals(View.GONE, enter.getVisibility());
        // Index 2 is the last of the three guide pages, the only one that shows the enter button.
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        click(guide, R.id.navig_enter);
        next(guide, HomeUI.class);

        NavigUI later = start(NavigUI.class);
        next(later, HomeUI.class);
        assertNull(((ViewPager) later.findViewById(R.id.navig_pager)).getAdapter());
        assertEquals(1, requests("getGuide"));
    }

    /**
     * Checks the six channel titles, the first 推荐 page under its banner, and that tapping the
     * banner's first page opens article 101 in the detail screen.
     */
    @Test
    public void theHomeTabShowsTheChannelsTheBannerAndTheFirstPage() {
        HomeUI home = start(HomeUI.class);
        ViewPager pager = home.findViewById(R.id.view_pager);
        ListView list = firstPage(home);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals("[推荐, 要闻, 科技, 财经, 健康, 图集]", tabs.toString());
        // 15 items, the ad riding on the fourth, under the banner header.
        assertEquals(1 + 16, list.getAdapter().getCount());
        assertEquals("城市绿道全线贯通 市民周末骑行好去处", row(list, 1).getTitle());
        assertTrue(row(list, 4).isAd());
        // The visitor key the statistics reply carries is kept.
        assertEquals(State.current().list("visitors").getJSONObject(0).getString("vKey"), app().getvKey());

        ViewPager banner = home.findViewById(R.id.vp_banner);
        // Three banner pages. Tapping one hands the article's address to the detail screen as its
        // url extra.
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals(HOST + "/getArticleInfo?id=101&type=1",
                next(home, SerializeDetialUI.class).getIntent().getStringExtra("url"));

        // Logged out, the channel lists are cached and the next home tab reuses them.
        HomeUI again = start(HomeUI.class);
        firstPage(again);
        assertEquals(6, ((ViewPager) again.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Both home starts together made a single getProgramasAll request, so the second tab row
        // came from the logged-out cache.
        assertEquals(1, requests("getProgramasAll"));
    }

    /**
     * After the full first page, scrolling to the end loads page two, whose 5 rows make 1 + 16 + 5
     * = 22. That short page ends paging, so a second scroll to the end asks for nothing. Pulling
     * down from the top then reloads page one alone.
     */
    @Test
    public void loadMoreAppendsTheSecondPageAndStopsAfterAShortOneAndRefreshGivesPageOne() throws InterruptedException {
        HomeUI home = start(HomeUI.class);
        ListView list = firstPage(home);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 1 + 16 + 5);
        // Position 21 is the last of the five appended rows.
        assertEquals("周末厨房：番茄炒蛋", row(list, 1 + 16 + 4).getTitle());
        scrollToEnd(list);
        // The pause gives a request that must not happen time to reach the log before the count is
        // checked.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(2, requests("getArticles"));
        assertEquals(1 + 16 + 5, list.getAdapter().getCount());

        // The list returns to its first row before the pull, so the drag is a pull-down from the
        // top.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = home.findViewById(R.id.main_pull_refresh_view);
        drag(refresh, 10, refresh.getHeight() - 10);
        // Refresh replaces both pages with page one, back to 17 rows, and costs a third
        // getArticles request.
        waitFor(() -> list.getAdapter().getCount() == 1 + 16);
        assertEquals(3, requests("getArticles"));
        // The second visit is counted under the key the first one gave.
        waitFor(() -> State.current().list("visits").size() == 2);
        // There is still only one visitor record, so the second visit registered no new visitor.
        assertEquals(1, State.current().list("visitors").size());
    }

    /**
     * Rows 1, 8 and 11 are an article, a serial and a special, and each opens the detail screen
     * with its own path. Row 3 is a video, row 6 an audio item and row 4 the ad.
     */
    @Test
    public void aRowIsMarkedReadAndOpensTheScreenForItsType() {
        HomeUI home = start(HomeUI.class);
        ListView list = firstPage(home);
        String[] ids = { "101", "141", "142" };
        String[] pages = { "/getArticleInfo?id=101&type=1", "/getSerializeList?id=141", "/getSpecialList?id=142" };
        int[] rows = { 1, 8, 11 };
        for (int i = 0; i < rows.length; i++) {
            assertEquals(ids[i], row(list, rows[i]).getId());
            list.performItemClick(null, rows[i], 0);
            assertEquals(HOST + pages[i], next(home, SerializeDetialUI.class).getIntent().getStringExtra("url"));
        }
        // Tapped rows are flagged, and their ids are kept in tap order, comma-joined, in the
        // shared store under clickNewsIdList.
        assertTrue(row(list, 1).isHasClick());
        assertEquals("101,141,142", MUtils.getMUtils().getShared("clickNewsIdList"));

        list.performItemClick(null, 3, 0);
        // A video row skips the detail screen and starts the player with the media address in the
        // URL extra.
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetialsUI.class.getName(), video.getComponent().getClassName());
        assertEquals(HOST + "/media/clip.mp4", video.getStringExtra("URL"));

        list.performItemClick(null, 6, 0);
        // An audio row starts the audio screen with the item's id as articleId.
        Intent audio = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioInfoUI.class.getName(), audio.getComponent().getClassName());
        assertEquals("301", audio.getStringExtra("articleId"));

        // The ad row opens its article and also posts an ad visit. The wait is needed because that
        // record may land after the screen has started.
        list.performItemClick(null, 4, 0);
        assertEquals(HOST + "/getArticleInfo?id=116&type=1",
                next(home, SerializeDetialUI.class).getIntent().getStringExtra("url"));
        waitFor(() -> State.current().list("adVisits").size() == 1);
        assertEquals("11", State.current().list("adVisits").getJSONObject(0).getString("positionId"));
        // The ad visit carries the same visitor key the app holds.
        assertEquals(app().getvKey(), State.current().list("adVisits").getJSONObject(0).getString("vKey"));
    }

    /**
     * Titles from an online visit are the baseline. With no active network, the next home tab must
     * show the same rows and a three-page banner without any request.
     */
    @Test
    public void offlineTheCachedPageIsShown() {
        List<String> online = new ArrayList<>();
        ListView first = firstPage(start(HomeUI.class));
        for (int i = 1; i < first.getAdapter().getCount(); i++)
            online.add(row(first, i).getTitle());
        // The log size before going offline. An unchanged size at the end shows the offline start
        // asked nothing.
        long asked = BackendServer.log().size();

        // Clearing the active network info is how the app is made to see no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeUI home = start(HomeUI.class);
        ListView list = firstPage(home);
        List<String> offline = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            offline.add(row(list, i).getTitle());
        assertEquals(online, offline);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_banner)).getAdapter().getCount());
        assertEquals(asked, BackendServer.log().size());
    }

    /**
     * After the last tab is tapped, the pages at positions 4 and 5 each hold a WebView loaded with
     * their channel's id and an empty c. A link tapped in one of them opens in a ColumnUI instead
     * of in place.
     */
    @Test
    public void theChannelPagesShowAndTheirLinksOpenInColumnUI() {
        HomeUI home = start(HomeUI.class);
        ViewPager pager = home.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        // The strip's first child is the row of tab views, so child 5 is the sixth tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.category_strip)).getChildAt(0);
        tabs.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter's map is read by page position to reach each page's WebView.
        HomeUI.MyPagerAdapter adapter = (HomeUI.MyPagerAdapter) pager.getAdapter();
        assertEquals(HOST + "/getSpecialColumn?programaId=7&c=", shadowOf(adapter.map.get(4).getWV()).getLastLoadedUrl());
        WebView staggered = adapter.map.get(5).getWV();
        assertEquals(HOST + "/getStaggererColumn?programaId=8&c=", shadowOf(staggered).getLastLoadedUrl());

        String link = HOST + "/getArticleInfo?c=&id=121&type=1";
        // A true result means the WebView does not load the link itself; the link goes to the new
        // ColumnUI, which loads it.
        assertTrue(shadowOf(staggered).getWebViewClient().shouldOverrideUrlLoading(staggered, link));
        ColumnUI column = next(home, ColumnUI.class);
        assertEquals(link, shadowOf((WebView) column.findViewById(R.id.wv_columns_ui_webview)).getLastLoadedUrl());
    }

    /** Every fix is in 上海市. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        /**
         * Reports the geocoder as present, so an address lookup is attempted at all.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            return Collections.singletonList(address);
        }
    }

    /**
     * The fix geocodes to 上海市 while the stored city is 北京市, so each new locator asks through a
     * dialog. Answering with the neutral button keeps 北京市 and tells the listener nothing.
     * Answering with the positive button switches the city and delivers the fix once.
     */
    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void aFixInAnotherCityReachesTheListenerOnlyWhenTheUserSwitches() {
        // Without this permission the locator would not read the GPS fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        FuWuUI screen = start(FuWuUI.class);
        List<String> heard = new ArrayList<>();
        for (int button : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE }) {
            // The dialog from before this round is remembered, so the wait can tell when the new
            // locator's own dialog has appeared.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            LocationUtils locator = new LocationUtils(screen); // the stored city is 北京市
            locator.setBdLocationListener(location -> heard.add(location.getCity()));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_NEUTRAL ? "北京市" : "上海市", locator.getCity());
        }
        assertEquals("[上海市]", heard.toString());
    }

    @Test
    public void theSearchIconOpensTheSearchPage() {
        HomeUI home = start(HomeUI.class);
        assertEquals(View.GONE, home.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_right).getVisibility());
        click(home, R.id.ll_right);
        SearchUI search = next(home, SearchUI.class);
        assertEquals(HOST + "/getSearch",
                shadowOf((WebView) search.findViewById(R.id.search_layout_webview)).getLastLoadedUrl());
    }

    @Test
    public void backOnATabRootAsksOnceMoreThenLeaves() throws InterruptedException {
        HomeUI home = start(HomeUI.class);
        Thread.sleep(2100); // a press of an earlier test is no longer the first of a pair
        // The first press only shows the toast and keeps the screen. A second press straight after
        // finishes it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
