/*
 * Exercises library code directly as a caller would: image loading and caching, annotation-driven
 * view filling, three HTTP helpers and their offline answers, a HEAD request, a pop-up, two scroll
 * views and the network-state service. Network tests use either the backend at BASE_URL or a
 * second HttpServer on 8393 that own() starts once and resets on every call. That server records
 * each request line so tests can count and inspect them, and it can be told to fail a chosen
 * request. Callbacks append to got, and each test runs the main looper through waitFor until the
 * expected number of entries arrives.
 */
package com.elsanix.jingbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elsanix.jingbang.beans.BaseBean;
import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.network.XNetUtils;
import com.elsanix.jingbang.pop.PopPayWay;
import com.elsanix.jingbang.receiver.NetworkStateService;
import com.lidroid.mutils.image.ImageUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.network.MUtilsHttpUtils;
import com.lidroid.mutils.network.OkHttpUtil;
import com.lidroid.mutils.viewdata.OnImageData;
import com.lidroid.mutils.viewdata.OnTextData;
import com.lidroid.mutils.viewdata.ViewDataUtils;
import com.lidroid.mutils.views.DelHScrollView;
import com.lidroid.mutils.views.MyHScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.quariren.http.okhttp.builder.HeadBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.State;

import okhttp3.Response;

/**
 * The library parts no screen calls, used as a caller would: pictures, view data, the HTTP utilities
 * and their caches, the HEAD builder, the pay-way pop-up, the scroll views and the network-state service.
 */
public class LibraryTest extends AppTest {
    /**
     * Pictures the backend serves from its media path, such as cover_1.png.
     */
    private static final String IMG = BackendServer.BASE_URL + "media/";
    /**
     * The login endpoint, which the HTTP helper tests post the registered phone and password to.
     */
    private static final String LOGIN = BackendServer.BASE_URL + "getLogin";
    private static HttpServer server;
    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads the
     * size and contents.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The number of the request (since own) answered 503 with no body; 0 for none. */
    private static volatile int failAt;

    /**
     * The url of path on this test's server (8393), which records each request and answers a user;
     * a path from "/empty" answers an empty data, one ending ".png" the backend's cover_2.png.
     */
    private static String own(String path) throws Exception {
        // The server is created once per run; later calls only reset the request log and the
        // failure point below.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8393), 0);
            server.createContext("/", exchange -> {
                // The URI keeps its query, so a GET of /x with id 7 is logged as "GET /x?id=7".
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                String at = exchange.getRequestURI().getPath();
                // The picture bytes come from State.current() at request time, so they match the
                // backend data as reset for this test.
                byte[] bytes = at.endsWith(".png") ? State.current().files.get("/media/cover_2.png")
                        : (at.startsWith("/empty") ? "{\"status\":true,\"msg\":\"\",\"data\":\"\"}"
                        : "{\"status\":true,\"msg\":\"\",\"data\":{\"c\":\"own\",\"id\":\"9\"}}").getBytes(StandardCharsets.UTF_8);
                // The size is read after this request was added, so it is at least 1 and a failAt
                // of 0 never matches; a failAt of 1 fails the first request since own().
                boolean fail = requests.size() == failAt, head = fail || "HEAD".equals(exchange.getRequestMethod());
                // A length of -1 sends no body, which HEAD replies and the 503 failure both use.
                exchange.sendResponseHeaders(fail ? 503 : 200, head ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (!head)
                        out.write(bytes);
                }
            });
            server.start();
        }
        // Resetting here makes every url handed out start a fresh count, so counts and failAt
        // refer only to requests made after it.
        requests.clear();
        failAt = 0;
        // Only the path varies; the server answers any path.
        return "http://127.0.0.1:8393" + path;
    }

    private final List<String> got = new ArrayList<String>();

    /** Records the user's token, or the failure. */
    private final HttpBack<UserBean> user = new HttpBack<UserBean>() {
        // Records "c=" plus the token on success, so "c=own" means the reply came from this test's
        // server.
        public void onSuccess(UserBean bean) { got.add("c=" + bean.getC()); }
        // Records "failure " plus the message, so a failure can be told apart from a token by its
        // prefix.
        public void onFailure(String tag, String msg) { got.add("failure " + msg); }
    };

    private RequestParams login(String password) {
        RequestParams params = new RequestParams();
        // The phone number logIn uses, so the backend knows this user.
        params.addBodyParameter("phone", "13800000000");
        // "abc123" is the registered password; any other value is a login the backend has not
        // answered before.
        params.addBodyParameter("password", password);
        return params;
    }

    private Activity activity() {
        // A bare Activity, created and shown, as a host for views no screen of the app owns.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Assumes the view holds a bitmap drawable, which holds once a picture has loaded.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Image views of these sizes (width, height pairs) in a row, shown on a screen. */
    private ImageView[] shown(int... sizes) {
        Activity activity = activity();
        LinearLayout root = new LinearLayout(activity);
        // Sizes come in width-and-height pairs, so six values give three views; an odd trailing
        // value is dropped by the integer division.
        ImageView[] views = new ImageView[sizes.length / 2];
        for (int i = 0; i < views.length; i++)
            root.addView(views[i] = new ImageView(activity), new LayoutParams(sizes[2 * i], sizes[2 * i + 1]));
        // Setting the content lays the views out at their given sizes, which the loaders can size
        // the pictures against.
        activity.setContentView(root);
        return views;
    }

    @Test
    public void imageUtilsShowsAServedPictureRoundedWhereAsked() {
        ImageView[] views = shown(240, 160, 240, 160);
        ImageView plain = views[0], round = views[1];
        List<Bitmap> shown = new ArrayList<Bitmap>();
        ImageUtils images = new ImageUtils();
        // The listener receives the bitmap once the picture arrives, so shown's size tells when
        // the load finished.
        images.displayIU(plain, IMG + "cover_1.png", shown::add);
        images.displayRound(round, IMG + "cover_2.png");
        // The round picture has no listener, so its drawable appearing is the only sign it
        // finished.
        waitFor(() -> shown.size() == 1 && round.getDrawable() != null);

        // The same bitmap object the listener got must be the one drawn in the view.
        assertSame(shown.get(0), bitmapOf(plain));
        assertEquals(0xffef5350, shown.get(0).getPixel(0, 0)); // cover_1's colour, to the corner
        // The rounded bitmap is expected to come out at the view's 240 px width.
        assertEquals(240, bitmapOf(round).getWidth());
        // A transparent corner pixel shows the corners were cut away.
        assertEquals(0, Color.alpha(bitmapOf(round).getPixel(0, 0)));
    }

    @Test
    public void imageUtilsSamplesWhereAskedAndKeepsUrlsOfOneNameApart() throws Exception {
        ImageView[] views = shown(240, 160, 240, 160, 480, 200);
        ImageView first = views[0], second = views[1], sampled = views[2];
        List<Bitmap> shown = new ArrayList<Bitmap>();
        ImageUtils images = new ImageUtils();
        images.displayIU(first, IMG + "cover_1.png", shown::add);
        waitFor(() -> shown.size() == 1);
        // Same file name on another host but a different picture; getting cover_2's colour back
        // shows the cache keys on the whole url, not the name.
        images.displayIU(second, own("/other/cover_1.png"), shown::add); // the same name, cover_2's picture
        waitFor(() -> shown.size() == 2);
        assertEquals(0xffab47bc, shown.get(1).getPixel(0, 0));

        // The overload taking a sample factor is reached through reflection.
        Method sample = ImageUtils.class.getDeclaredMethod("displayIU", ImageView.class, String.class, int.class);
        sample.setAccessible(true);
        sample.invoke(images, sampled, IMG + "banner_1.png", 2); // 480x200 at half size
        waitFor(() -> sampled.getDrawable() != null);
        // A factor of 2 halves the 480 px banner to 240 px wide.
        assertEquals(240, bitmapOf(sampled).getWidth());
    }

    @Test
    public void imageUtilsTriesAPictureAgainAfterAFailedFetch() throws Exception {
        ImageView[] views = shown(240, 160, 240, 160);
        ImageView probed = views[0], fetched = views[1];
        List<Bitmap> shown = new ArrayList<Bitmap>();
        ImageUtils images = new ImageUtils();
        // Set so a failed download shows this picture instead of nothing.
        images.configDefaultLoadFailedImage(R.drawable.default_head);

        String url = own("/probe/a.png");
        failAt = 1; // the check before the download fails: nothing is shown
        images.displayIU(probed, url, shown::add);
        // Waiting for the first request alone only shows the failed check arrived, not that the
        // loader has handled its reply.
        waitFor(() -> requests.size() == 1);
        // The pause lets the loader finish handling the 503 before the second attempt.
        Thread.sleep(300);
        // The second call must not be refused because the first failed: the same url is fetched
        // again and shown.
        images.displayIU(probed, url, shown::add);
        waitFor(() -> shown.size() == 1);
        assertSame(shown.get(0), bitmapOf(probed));

        // A fresh own() restarts the count, so failAt 2 hits the second request for this url.
        url = own("/fetch/a.png");
        failAt = 2; // the download fails: the failure picture
        images.displayIU(fetched, url, shown::add);
        // The failure picture arriving makes the drawable non-null.
        waitFor(() -> fetched.getDrawable() != null);
        images.displayIU(fetched, url, shown::add);
        // The failure picture is replaced by the served one, whose width matches the view.
        waitFor(() -> bitmapOf(fetched).getWidth() == 240);
        // Three requests after the reset: the check, the failed download and the retried download.
        assertEquals(3, requests.size()); // the check, the failed download, the download
    }

    /**
     * Public and static so the view-data code can make and read it without an outer test instance.
     */
    public static class Item {
        /**
         * The annotation ties this field to the view with this id, which the injection fills with
         * the text.
         */
        @OnTextData(R.id.home_item1_title)
        private String title = "连载第一章";
        /**
         * The image url is loaded into the view with this id through the given BitmapUtils.
         */
        @OnImageData(R.id.home_item1_img)
        private String img = IMG + "cover_3.png";

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }

    @Test
    public void viewDataUtilsFillsALayoutFromABean() {
        Activity activity = activity();
        // Inflated with no parent, then set as the content so its views are laid out.
        View item = LayoutInflater.from(activity).inflate(R.layout.home_small_one_imgs_item, null);
        activity.setContentView(item);
        // The text is expected to be set at once, while the picture loads in the background.
        ViewDataUtils.inject(new Item(), item, new BitmapUtils(activity));

        assertEquals("连载第一章", ((TextView) item.findViewById(R.id.home_item1_title)).getText().toString());
        ImageView image = (ImageView) item.findViewById(R.id.home_item1_img);
        // Waiting for a drawable proves the url from the bean was fetched and shown.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void mUtilsHttpUtilsParsesTheReplyAndAnswersFromItsCacheWhenTheServerIsDown() {
        // The constructor arguments are taken as the tests need them; the last call in this test
        // relies on answers being kept.
        MUtilsHttpUtils<BaseBean> http = new MUtilsHttpUtils<BaseBean>(BaseBean.class, 5000, 0, HttpMethod.POST, true);
        http.send(LOGIN, login("abc123"), user);
        waitFor(() -> got.size() == 1);
        // Checks that a token exists, not what it is.
        assertTrue(got.get(0), got.get(0).startsWith("c=") && got.get(0).length() > 2);

        // With the backend down, a reply can only come from what the helper kept.
        BackendServer.stop();
        http.send(LOGIN, login("abc123"), user);
        waitFor(() -> got.size() == 2);
        // The kept reply must give the same token as the live one.
        assertEquals(got.get(0), got.get(1));
        // Different parameters make a different request that was never answered, so nothing kept
        // matches it and onFailure runs.
        http.send(LOGIN, login("other1"), user); // never answered, so nothing kept for it
        waitFor(() -> got.size() == 3);
        assertTrue(got.get(2), got.get(2).startsWith("failure"));
    }

    @Test
    public void okHttpUtilParsesTheReplyAndAnswersFromItsCacheOffline() {
        // Built with the same arguments as the other helper, so both are checked on the same
        // terms.
        OkHttpUtil<BaseBean> http = new OkHttpUtil<BaseBean>(BaseBean.class, 5000, 0, HttpMethod.POST, true);
        http.send(LOGIN, login("abc123"), user);
        waitFor(() -> got.size() == 1);
        assertTrue(got.get(0), got.get(0).startsWith("c=") && got.get(0).length() > 2);

        // Removing the active network makes the helper treat the device as offline before any
        // request is sent.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        http.send(LOGIN, login("abc123"), user);
        waitFor(() -> got.size() == 2);
        // Offline, the same request must be answered with the earlier token.
        assertEquals(got.get(0), got.get(1));
    }

    @Test
    public void httpUtilsTakeAnEmptyDataAsASuccessAndAnswerItOffline() throws Exception {
        HttpBack<UserBean> none = new HttpBack<UserBean>() {
            // Only the list overload records, so a result reaching it shows an empty data is
            // treated as a list success.
            public void onSuccess(List<UserBean> list) { got.add("list " + list); }
            public void onFailure(String tag, String msg) { got.add("failure " + msg); }
        };
        MUtilsHttpUtils<BaseBean> http = new MUtilsHttpUtils<BaseBean>(BaseBean.class, 5000, 0, HttpMethod.POST, true);
        OkHttpUtil<BaseBean> ok = new OkHttpUtil<BaseBean>(BaseBean.class, 5000, 0, HttpMethod.POST, true);
        // Distinct paths keep each helper's kept answer apart.
        http.send(own("/empty/m"), login("abc123"), none);
        // Each wait makes the next request start only after the previous callback.
        waitFor(() -> got.size() == 1);
        ok.send(own("/empty/o"), login("abc123"), none);
        waitFor(() -> got.size() == 2);

        // Both requests that follow must be answered from what each helper kept.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        http.send(own("/empty/m"), login("abc123"), none);
        ok.send(own("/empty/o"), login("abc123"), none);
        waitFor(() -> got.size() == 4);
        // All four answers reach the list overload with null: two live and two offline.
        assertEquals(Arrays.asList("list null", "list null", "list null", "list null"), got);
    }

    @Test
    public void xNetUtilsSendsAGet() throws Exception {
        RequestParams params = new RequestParams();
        // A query-string parameter has to appear in the url of a GET.
        params.addQueryStringParameter("id", "7");
        XNetUtils.getNetUtils().send(own("/x"), params, user);
        waitFor(() -> got.size() == 1);
        assertEquals("c=own", got.get(0));
        // Exactly one request was logged since own(), a GET carrying the query.
        assertEquals("[GET /x?id=7]", requests.toString());
    }

    @Test
    public void headBuilderSendsAHeadRequest() throws Exception {
        // execute() runs on the test thread, so no looper wait is needed.
        Response response = new HeadBuilder().url(own("/h")).build().execute();
        // The status stays readable after close, which frees the connection first.
        response.close();
        assertEquals(200, response.code());
        // The method logged by the server must be HEAD, sent to the given path.
        assertEquals("[HEAD /h]", requests.toString());
    }

    @Test
    public void popPayWayHandsButtonClicksOnAndItsBackgroundClosesIt() {
        Activity activity = activity();
        // The decor view serves as the anchor the pop-up is placed against.
        PopPayWay pop = new PopPayWay(activity.getWindow().getDecorView(), activity);
        List<Integer> clicked = new ArrayList<Integer>();
        pop.setOnClickListener(v -> clicked.add(v.getId()));
        pop.showAsDropDown();
        // The most recent pop-up window the application shows.
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        assertTrue(window.isShowing());

        window.getContentView().findViewById(R.id.serialize_share_pop_wxfriend).performClick();
        // The pay button's click reaches the caller's listener with that button's id.
        assertEquals("[" + R.id.serialize_share_pop_wxfriend + "]", clicked.toString());
        // A button click leaves the window open.
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.rl_share_pop).performClick();
        // Clicking the background closes the window.
        assertFalse(window.isShowing());
        // The background click is not passed to the listener.
        assertEquals(1, clicked.size());
    }

    /** A swipe from one x to another, then the frames of its settling scroll (Robolectric draws none). */
    private static void swipe(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // The events start at now so the views compute speed from consistent times.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 10, 0));
        // Lifting the finger 60 ms after the start starts any settling scroll.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 10, 0));
        // 50 steps of 20 ms give one second of looper time for the settle.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll is called by hand on each frame to advance the scroller.
            view.computeScroll();
        }
    }

    /** The scroller holding a row of the given width, shown 300 px wide. */
    private static <V extends HorizontalScrollView> V show(Activity activity, V scroller, int width) {
        LinearLayout row = new LinearLayout(activity);
        // The row's width sets how far it scrolls, e.g. 450 in a 300 px window leaves 150 px.
        row.addView(new View(activity), new LayoutParams(width, 50));
        scroller.addView(row);
        // The scroller is 300 px wide, so its scroll range is the row's width minus 300.
        activity.setContentView(scroller, new LayoutParams(300, 50));
        // Idling runs the layout pass that sizes the views.
        shadowOf(Looper.getMainLooper()).idle();
        return scroller;
    }

    @Test
    public void scrollViewsFollowTheFirstSwipe() {
        Activity activity = activity();
        DelHScrollView del = show(activity, new DelHScrollView(activity), 450);
        swipe(del, 250, 100);
        // A 150 px swipe to the left ends at the full 150 px range.
        assertEquals(150, del.getScrollX());
        swipe(del, 100, 250);
        // Swiping right by the same amount returns it to 0.
        assertEquals(0, del.getScrollX());

        MyHScrollView pages = show(activity, new MyHScrollView(activity), 1200);
        // The arguments are passed as the test needs them before the page swipe.
        pages.setPageCount(1200, 1);
        swipe(pages, 250, 100);
        // A 150 px swipe is expected to settle at 300, one full view width along.
        assertEquals(300, pages.getScrollX());
    }

    private void setWifi(ConnectivityManager manager, boolean on) {
        // Sets only the Wi-Fi entry to connected or disconnected.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The connectivity broadcast is what tells the service that the state changed.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void checkWifi(boolean on) {
        // A local broadcast whose extra turns the Wi-Fi-only check on or off.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent("com.elsanix.an.organism.IF_CHECK_NETWORK_STATE").putExtra("ifCheckNetworkState", on));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkStateServiceFollowsWifiAndTheCheckSetting() {
        Intent started;
        do {
            // Other services the application started are skipped; the loop ends only on
            // NetworkStateService.
            started = shadowOf(app()).getNextStartedService();
            assertNotNull("the application starts no NetworkStateService", started);
        } while (!NetworkStateService.class.getName().equals(started.getComponent().getClassName()));
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is on before the service starts, so its first reading is usable.
        setWifi(manager, true);
        Robolectric.buildService(NetworkStateService.class, started).create();
        assertTrue(app().isNetworkUsable());
        List<Boolean> heard = new ArrayList<>();
        // Records every Wi-Fi change the application reports from here on.
        app().addOnWifiStateChangeListener(heard::add);

        setWifi(manager, false);
        // With no check set, losing Wi-Fi still leaves the network usable.
        assertTrue(app().isNetworkUsable()); // no Wi-Fi check: mobile data will do
        checkWifi(true);
        // Turning the check on makes missing Wi-Fi mean no usable network.
        assertFalse(app().isNetworkUsable());
        setWifi(manager, true);
        assertTrue(app().isNetworkUsable());
        setWifi(manager, false);
        assertFalse(app().isNetworkUsable());
        // Three Wi-Fi changes after the listener was added, in order; turning the check on reports
        // nothing.
        assertEquals(Arrays.asList(false, true, false), heard);
    }
}
