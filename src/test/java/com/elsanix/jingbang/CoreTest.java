/*
 * Tests the callback side of the network layer, a serialization round trip, screen back wiring and
 * push-message handling. A private HttpServer on port 8391 answers every request with whatever
 * status and body answer() last set. send() pushes a request through NetUtils to it, then runs the
 * main looper until the callback's onHttpOver has recorded "over". Callbacks write into the shared
 * got list, so each assertion reads got.get(0) as the first thing a callback recorded. The screen
 * tests start activities through AppTest and load pages from the backend on 8380.
 */
package com.elsanix.jingbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsanix.jingbang.beans.ArticleResultsBean;
import com.elsanix.jingbang.beans.SearchBean;
import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.network.NetUtils;
import com.elsanix.jingbang.ui.UmengShowUI;
import com.elsanix.jingbang.ui.login.FindPwdTwoUI;
import com.elsanix.jingbang.ui.login.FuWuUI;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.network.ReqParams;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the start rests on: HttpBack's dispatch, BaseUI's back and click wiring, push messages.
 */
public class CoreTest extends AppTest {
    /**
     * The path is arbitrary: the server's single context "/" matches every path.
     */
    private static final String URL = "http://127.0.0.1:8391/x";
    /**
     * Static, so one server outlives each test instance and keeps port 8391 bound for the rest of
     * the run.
     */
    private static HttpServer server;
    /**
     * Volatile because the test thread writes these and the server's handler thread reads them on
     * each request.
     */
    private static volatile int replyCode;
    private static volatile String reply;

    /** A server of this test that answers the set reply to any request. */
    private static void answer(int code, String body) throws Exception {
        replyCode = code;
        reply = body;
        // Only the first call binds and starts the server; later calls just swap the reply the
        // running handler sends.
        if (server != null)
            return;
        // A backlog of 0 lets the system pick its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8391), 0);
        server.createContext("/", exchange -> {
            // The reply is read per request, so a change made by answer() applies to the very next
            // exchange.
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count: "不行" is 2 characters
            // but 6 bytes, so using reply.length() would cut the body short.
            exchange.sendResponseHeaders(replyCode, bytes.length);
            // Closing the body stream ends the exchange, which lets the client see a complete
            // response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Records what reaches each callback. */
    private final List<Object> got = new ArrayList<Object>();

    private <T> void send(HttpBack<T> back) {
        // Cleared first so got.get(0) always belongs to this request's callback.
        got.clear();
        NetUtils.getNetUtils().send(URL, new ReqParams(), back);
        // The loop only ends once onHttpOver adds "over", so every callback passed here must do
        // that or waitFor fails after 10 seconds.
        waitFor(() -> got.contains("over"));
    }

    @Test
    public void httpBackGetsAnObjectAListTheRawReplyOrTheFailure() throws Exception {
        // A data object is expected to reach the single-bean onSuccess with its c and id fields
        // filled.
        answer(200, "{\"status\":true,\"msg\":\"\",\"data\":{\"c\":\"t1\",\"id\":\"7\"}}");
        send(new HttpBack<UserBean>() {
            public void onSuccess(UserBean bean) { got.add(bean.getC() + "/" + bean.getId()); }
            public void onHttpOver(List<String> inFlight) { got.add("over"); }
        });
        assertEquals("t1/7", got.get(0));

        // A data array is expected to reach the list overload instead; "b2" is the second keyword
        // plus the list size of 2.
        answer(200, "{\"status\":true,\"msg\":\"\",\"data\":[{\"keyword\":\"a\"},{\"keyword\":\"b\"}]}");
        send(new HttpBack<SearchBean>() {
            public void onSuccess(List<SearchBean> list) { got.add(list.get(1).getKeyword() + list.size()); }
            public void onHttpOver(List<String> inFlight) { got.add("over"); }
        });
        assertEquals("b2", got.get(0));

        // No answer() call here, so the server still sends the array reply, and a String callback
        // is expected to get that raw text.
        send(new HttpBack<String>() {
            public void onSuccess(String raw) { got.add(raw); }
            public void onHttpOver(List<String> inFlight) { got.add("over"); }
        });
        assertEquals(reply, got.get(0));

        // A false status is expected to reach onFailure with the message, even though onSuccess is
        // overridden too.
        answer(200, "{\"status\":false,\"msg\":\"不行\",\"data\":\"\"}");
        send(new HttpBack<String>() {
            public void onSuccess(String raw) { got.add("success"); }
            public void onFailure(String tag, String msg) { got.add("failure " + tag + msg); }
            public void onHttpOver(List<String> inFlight) { got.add("over"); }
        });
        // "failure " + tag + msg equalling "failure 不行" means the tag handed over is the empty
        // string; a null tag would print "null".
        assertEquals("failure 不行", got.get(0));
    }

    @Test
    public void transportErrorsAndBadStatusesReachOnFailure() throws Exception {
        // An HTTP 500 is expected to go to onFailure with a message beginning "Unexpected code",
        // not to onSuccess.
        answer(500, "oops");
        send(new HttpBack<String>() {
            public void onFailure(String tag, String msg) { got.add(msg); }
            public void onHttpOver(List<String> inFlight) { got.add("over"); }
        });
        assertTrue(String.valueOf(got.get(0)), String.valueOf(got.get(0)).startsWith("Unexpected code"));

        // Cleared by hand because this request bypasses send(), whose URL is fixed.
        got.clear();
        // Nothing is expected to listen on local port 1, so the connection itself fails before any
        // HTTP status exists.
        NetUtils.getNetUtils().send("http://127.0.0.1:1/none", new ReqParams(), new HttpBack<String>() {
            public void onFailure(String tag, String msg) { got.add(msg); }
            public void onHttpOver(List<String> inFlight) { got.add("over"); }
        });
        waitFor(() -> got.contains("over"));
        // A transport failure is expected to carry the fixed network-check message rather than the
        // exception's text.
        assertEquals("请检查网络连接是否正常", got.get(0));
    }

    /** A finger's tap on the middle of the view, dispatched through the screen. */
    private void tap(Activity ui, View v) {
        int[] at = new int[2];
        // Window coordinates are the ones dispatchTouchEvent on the activity uses to find the
        // touched view.
        v.getLocationInWindow(at);
        // The centre of the view: one at (0, 40) that is 100 by 50 gives (50, 65).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        ui.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, short enough to count as a tap.
        ui.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click is handled from the main looper after ACTION_UP, so the looper is idled before
        // the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPageOfArticlesWithAnAdGoesThroughJavaSerialization() throws Exception {
        // Parsing through Gson fills the nested page number, results list and ad data the round
        // trip must keep.
        ArticleResultsBean page = new Gson().fromJson("{\"data\":{\"pageNo\":\"1\",\"results\":"
                + "[{\"id\":\"201\",\"adData\":{\"title\":\"广告\"}}]}}", ArticleResultsBean.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing throws NotSerializableException if any object in the page's graph, the ad
        // included, is not Serializable.
        new ObjectOutputStream(bytes).writeObject(page);
        ArticleResultsBean back = (ArticleResultsBean) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("1", back.getData().getPageNo());
        // Reading the ad's title back proves the nested ad object survived the round trip.
        assertEquals("广告", back.getData().getResults().get(0).getAdData().getTitle());
    }

    @Test
    public void headBackBackKeyAndTitleAreWired() {
        FuWuUI fuWu = start(FuWuUI.class);
        // The title text is expected to come from the screen's head bar.
        assertEquals("服务条款", ((TextView) fuWu.findViewById(R.id.title)).getText().toString());
        WebView page = fuWu.findViewById(R.id.wv_guanggao);
        // The terms page is expected to load from the backend's getFuWu path.
        assertEquals("http://127.0.0.1:8380/getFuWu", shadowOf(page).getLastLoadedUrl());
        filePicked(fuWu, page);
        // A real touch sequence rather than click(), so the back view is reached through the
        // screen's own touch dispatch.
        tap(fuWu, fuWu.findViewById(R.id.back));
        assertTrue(fuWu.isFinishing());

        FindPwdTwoUI two = start(FindPwdTwoUI.class);
        // The back key is fed straight to onKeyDown, with no window to deliver it.
        two.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(two.isFinishing());
    }

    @Test
    public void aPushedUrlOpensInTheMessagePage() {
        UMessage msg = new UMessage();
        // "go_url" with a url is the push case expected to open that url in a screen.
        msg.after_open = "go_url";
        msg.url = "http://127.0.0.1:8380/getFuWu";
        // Clicking the notification is expected to start UmengShowUI from the application context.
        PushAgent.getInstance(app()).onNotificationClick(msg);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(UmengShowUI.class.getName(), intent.getComponent().getClassName());
        // The captured intent is started so the screen reads the url from it.
        UmengShowUI ui = start(UmengShowUI.class, intent);
        WebView page = ui.findViewById(R.id.wv_umeng_content);
        // The pushed url itself must be what the message page loads.
        assertEquals(msg.url, shadowOf(page).getLastLoadedUrl());
        filePicked(ui, page);
    }
}
