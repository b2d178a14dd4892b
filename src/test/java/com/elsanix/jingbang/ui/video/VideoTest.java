/*
 * Drives the video tab and its player under Robolectric against the local backend at HOST, moving
 * the paused main looper forward by hand so timers, media progress and replies run only when a
 * test lets them. The helpers build on each other: list waits for a pager page and its rows, tap
 * clicks a row, open registers the clip with the shadow media player and builds VideoDetialsUI
 * from an intent, and text, icon and turn read or reshape that player. The player's controller is
 * kept in a field so turn changes the configuration of the same activity that open built.
 */
package com.elsanix.jingbang.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.audio.AudioSearchUI;
import com.elsanix.jingbang.ui.serialize.SerializeDetialUI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * The video jobs: the tab's channel lists, a row into the player, the controller, full screen and replay.
 */
public class VideoTest extends AppTest {
    /**
     * Base address of the test backend; expected URLs are built from it, and the bad-reply test
     * binds its own server to the same host and port.
     */
    private static final String HOST = "http://127.0.0.1:8380";
    /** Video 201's file, 15 seconds long; video 203 has the same file. */
    private static final String FILE = HOST + "/media/clip.mp4";

    /**
     * Set by open and read by turn, so turn works only after open in the same test.
     */
    private ActivityController<VideoDetialsUI> player;

    /**
     * Advances the main looper's clock by ms and runs every message due by then; idle(0) runs only
     * what is already due, such as posted clicks and layout.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The list of the tab's page, once it holds this many rows. */
    private ListView list(VideoUI ui, int page, int rows) {
        // Waits in steps because the adapter, its map of page fragments and each fragment's view
        // appear at different times; rows are counted without headers, so a page with one header
        // and 7 rows reports getCount() 8.
        ViewPager pager = ui.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        waitFor(() -> ((VideoUI.MyPagerAdapter) pager.getAdapter()).map.get(page) != null
                && ((VideoUI.MyPagerAdapter) pager.getAdapter()).map.get(page).getView() != null);
        ListView list = ((VideoUI.MyPagerAdapter) pager.getAdapter()).map.get(page).getView()
                .findViewById(R.id.video_layout_listView);
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == rows);
        return list;
    }

    /** Taps the list's row of this list position, scrolled to the top. */
    private void tap(ListView list, int position) {
        // setSelection brings the row to the top, so after the layout run by idle(0) it is child
        // 0; positions count headers, so on the recommended page the banner is 0, the ad row 3 and
        // the third video 4.
        list.setSelection(position);
        idle(0);
        // performClick returns true only when a click listener ran, so the assertion also fails if
        // the row has no handler.
        assertTrue(list.getChildAt(0).performClick());
        idle(0);
    }

    /** The player opened by the intent the list gave, with video 201's file registered. */
    private VideoDetialsUI open(Intent intent) {
        // Registers the clip as 15000 ms long with a 100 ms preparation delay; idle(200) after
        // setup covers that delay, so playback has started by the time open returns.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE), new ShadowMediaPlayer.MediaInfo(15000, 100));
        // setup runs create, start, post-create, resume and visible in order.
        player = Robolectric.buildActivity(VideoDetialsUI.class, intent).setup();
        idle(200);
        return player.get();
    }

    private VideoDetialsUI open() {
        // An intent for video 201 with title, URL and articleId extras, for tests that start in
        // the player without going through the list.
        return open(new Intent(app(), VideoDetialsUI.class).putExtra("title", "航拍中国 第1集").putExtra("URL", FILE)
                .putExtra("articleId", "201"));
    }

    private String text(VideoDetialsUI ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    private int icon(VideoDetialsUI ui) {
        // Tells the play button's state by the drawable its background came from: R.drawable.off
        // while playing and R.drawable.start while paused, as the controller test shows.
        return shadowOf(ui.findViewById(R.id.media_play).getBackground()).getCreatedFromResId();
    }

    private void turn(String qualifier) {
        // Qualifiers are set before the configuration change is delivered, so the player sees the
        // new orientation as it would after a real rotation; setRequestedOrientation by itself
        // changes no configuration here.
        RuntimeEnvironment.setQualifiers(qualifier);
        player.configurationChange();
        idle(0);
    }

    @Test
    public void theVideoTabListsAChannelPageByPage() {
        new Instrumentation().setInTouchMode(true); // as a finger on the screen does; the list then scrolls freely
        VideoUI ui = start(VideoUI.class);
        // Page 1 holds 15 rows on its first load; the swiping below expects one more from a
        // further load.
        ListView documentaries = list(ui, 1, 15);
        ViewPager pager = ui.findViewById(R.id.view_pager);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("纪录片", pager.getAdapter().getPageTitle(1));
        assertEquals("航拍中国 第1集", ((HomeResultListBean) documentaries.getItemAtPosition(0)).getTitle());

        // Swipes inside waitFor so each retry scrolls again, until the list holds 16 rows instead
        // of 15.
        waitFor(() -> {
            swipeUp(documentaries);
            return documentaries.getCount() - documentaries.getHeaderViewsCount() == 16;
        });

        // The video tab opens the audio search screen, telling it apart by the type extra, which
        // must be 2.
        click(ui, R.id.ll_video_search);
        Intent search = shadowOf(ui).getNextStartedActivity();
        assertEquals(AudioSearchUI.class.getName(), search.getComponent().getClassName());
        assertEquals("2", search.getStringExtra("type"));
    }

    /** A finger drawn up the whole list, as a user scrolls on. */
    private void swipeUp(View view) {
        // Every event shares downTime t with event times 20 ms apart, so the list sees one
        // gesture; the moves climb from bottom to 10 px in ten equal steps, e.g. a height of 1010
        // gives bottom 1000 and steps of 99 px.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, bottom = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, bottom - i * (bottom - 10) / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 10, 0));
        // Gives the fling and any load it starts 500 ms to run.
        idle(500);
    }

    @Test
    public void recreatedAndOfflinePagesKeepTheirOwnChannels() {
        // Built by hand rather than with start so the same controller can recreate the activity.
        ActivityController<VideoUI> tab = Robolectric.buildActivity(VideoUI.class).setup();
        list(tab.get(), 0, 7);
        list(tab.get(), 1, 15);
        // recreate destroys and rebuilds the activity and its page fragments; each page must still
        // show its own channel's count, 7 and 15, not the other's.
        tab.recreate();
        list(tab.get(), 0, 7);
        list(tab.get(), 1, 15);

        // With no active network the next tab reads its pages from the cache filled above.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VideoUI offline = start(VideoUI.class);
        assertEquals(1, list(offline, 0, 7).getHeaderViewsCount()); // each page keeps its own banner
        ListView other = list(offline, 1, 15);
        assertEquals(0, other.getHeaderViewsCount());
        assertEquals("航拍中国 第1集", ((HomeResultListBean) other.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void aReplyWithoutDataKeepsThePageAndItsCache() throws Exception {
        VideoUI ui = start(VideoUI.class);
        list(ui, 0, 7);
        // Counts the requests the replacement server has answered.
        AtomicInteger asked = new AtomicInteger();
        // The shared backend holds the port, so it stops before another server can bind there; the
        // finally block restarts it for later tests.
        BackendServer.stop();
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 8380), 0);
        bad.createContext("/", exchange -> {
            // A success status with an empty message and no data field, the reply the page must
            // survive.
            byte[] body = "{\"status\":true,\"msg\":\"\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            asked.incrementAndGet();
        });
        bad.start();
        try {
            ((VideoUI.MyPagerAdapter) ((ViewPager) ui.findViewById(R.id.view_pager)).getAdapter()).map.get(0).setProgramaId("20");
            waitFor(() -> asked.get() == 2);
            Thread.sleep(200);
            list(ui, 0, 7);
        } finally {
            bad.stop(0);
            BackendServer.start();
        }
        // Offline afterwards, a new tab must still show 7 rows, so the empty reply did not
        // overwrite the cache.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list(start(VideoUI.class), 0, 7);
    }

    @Test
    public void aRowOpensThePlayerOnItsFileAndPageAndTheAdRowItsPage() {
        VideoUI ui = start(VideoUI.class);
        ListView recommended = list(ui, 0, 7); // 6 videos and the ad before the third
        // findViewById on the list also searches its header, where the banner shows video 1's
        // title.
        assertEquals("航拍中国 第1集", ((TextView) recommended.findViewById(R.id.tv_banner)).getText().toString());
        tap(recommended, 3);
        Intent ad = shadowOf(ui).getNextStartedActivity();
        assertEquals(SerializeDetialUI.class.getName(), ad.getComponent().getClassName());
        // The ad row opens the detail page for article 202 in SerializeDetialUI instead of the
        // player.
        assertEquals(HOST + "/getVideoDetail?articleId=202&isShare=0", ad.getStringExtra("url"));

        tap(recommended, 4);
        Intent row = shadowOf(ui).getNextStartedActivity();
        assertEquals(VideoDetialsUI.class.getName(), row.getComponent().getClassName());
        // The list's own intent is handed to the player, so these checks cover what the row put in
        // it: article 203, which plays the same clip, hence a total of 00:15.
        VideoDetialsUI video = open(row);
        assertEquals(HOST + "/getVideoDetail?c=&articleId=203&isShare=0",
                shadowOf((WebView) video.findViewById(R.id.wv_contents_video)).getLastLoadedUrl());
        assertEquals("00:15", text(video, R.id.media_time_total));
        assertEquals(R.drawable.off, icon(video));
    }

    @Test
    public void theControllerPlaysPausesSeeksAndShowsAndHides() {
        VideoDetialsUI ui = open();
        // After the 200 ms in open, 3000 ms more shows 00:03; once paused, 2000 ms of idling
        // leaves it unchanged.
        idle(3000);
        assertEquals("00:03", text(ui, R.id.media_time_current));
        click(ui, R.id.media_play);
        assertEquals(R.drawable.start, icon(ui));
        idle(2000);
        assertEquals("00:03", text(ui, R.id.media_time_current));

        SeekBar bar = ui.findViewById(R.id.media_seekbar);
        // Plays the drag through the listener: progress changes between start and stop tracking,
        // so the seek to 9000 ms happens when tracking stops; 9000 plus the 1500 ms played after
        // resuming gives 10.5 s, shown as 00:10.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(9000);
        drag.onStopTrackingTouch(bar);
        idle(0);

        click(ui, R.id.media_play);
        assertEquals(R.drawable.off, icon(ui));
        idle(1500);
        assertEquals("00:10", text(ui, R.id.media_time_current));
        // Taps on the main area toggle the controller bar: the first hides it, the second shows it
        // again.
        click(ui, R.id.main);
        assertEquals(View.GONE, ui.findViewById(R.id.media_controller_bar).getVisibility());
        click(ui, R.id.main);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.media_controller_bar).getVisibility());
    }

    @Test
    public void theFullScreenButtonAndTheSensorTurnToLandscapeAndBackReturnsToPortrait() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before open, so the player can find it when it registers its
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        VideoDetialsUI ui = open();
        View decor = ui.getWindow().getDecorView();
        click(ui, R.id.media_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ui.getRequestedOrientation());
        turn("+land");
        assertEquals(View.GONE, ui.findViewById(R.id.wv_contents_video).getVisibility());
        // -1 is MATCH_PARENT: in landscape the video area takes the whole height while the web
        // view is gone.
        assertEquals(-1, ui.findViewById(R.id.rl_video).getLayoutParams().height);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals("退出全屏", text(ui, R.id.media_full));

        // Back in full screen must turn to portrait rather than finish the player.
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ui.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ui.getRequestedOrientation());
        turn("+port");
        assertEquals(View.VISIBLE, ui.findViewById(R.id.wv_contents_video).getVisibility());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals("全屏", text(ui, R.id.media_full));

        // After a turn by button or back the sensor follows again once the phone is held that way.
        tilt(sensors, 9.8f, 0); // the phone on its right side: its top points left
        // A landscape reading right after the turn back leaves portrait in place; only after an
        // upright reading of 0, 9.8 does the same landscape reading turn the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ui.getRequestedOrientation());
        tilt(sensors, 0, 9.8f);
        tilt(sensors, 9.8f, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ui.getRequestedOrientation());
    }

    private void tilt(SensorManager sensors, float x, float y) {
        // x and y are accelerations along the device axes in m/s², so 9.8 on one axis means
        // gravity lies along it.
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, y, 0 }).build());
    }

    @Test
    public void theEndShowsTheReplayPanelAndATapPlaysAgain() {
        VideoDetialsUI ui = open();
        View replay = ui.findViewById(R.id.rl_stop_and_start);
        assertEquals(View.GONE, replay.getVisibility());
        // 15000 ms of idling reaches the end of the clip, showing the replay panel with the
        // current time equal to the total; a tap starts again from 0, so 2500 ms later reads 00:02
        // with the playing icon.
        idle(15000);
        assertEquals(View.VISIBLE, replay.getVisibility());
        assertEquals("00:15", text(ui, R.id.media_time_current));
        click(ui, R.id.rl_stop_and_start);
        assertEquals(View.GONE, replay.getVisibility());
        idle(2500);
        assertEquals("00:02", text(ui, R.id.media_time_current));
        assertEquals(R.drawable.off, icon(ui));
    }
}
