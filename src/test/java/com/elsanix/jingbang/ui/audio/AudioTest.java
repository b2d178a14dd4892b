/*
 * Robolectric tests drive the audio tab and the player against the local backend. channel()
 * selects a pager page and waits until its list holds an exact row count, tap() clicks a row and
 * captures the AudioInfoUI intent it starts, and play() builds and binds a MediaPlaybackService
 * before launching the player with that intent. play() sets the shared service and player fields,
 * which broadcast() and the closing test then use, so those steps only work after play(). Time
 * moves only when the main looper is idled, and the @Before registration must come before any
 * player prepares a tone URL.
 */
package com.elsanix.jingbang.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.adapter.AudioLvAdapter;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.ui.audio.fragment.AudioFragmentP;
import com.elsanix.jingbang.ui.service.MediaPlaybackService;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.service.ViewManager;
import com.elsanix.jingbang.ui.vip.MyDownloadUI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Reply;

/**
 * The audio tab (channels, the list with its banner, load more, offline replay, downloads) and the
 * player (first open, controls, a track's end, the floating ball, headset, screen off and Home).
 * A tall screen lays out every row of a page.
 */
@Config(qualifiers = "h1600dp")
public class AudioTest extends AppTest {
    /**
     * Action of the service-start intents that broadcast() hands to the service; every other
     * started service it drains is dropped.
     */
    private static final String COMMAND = "com.fbm.music.musicservicecommand";
    /**
     * Set by play(); broadcast() delivers playback commands to this instance, so it is null until
     * play() has run.
     */
    private MediaPlaybackService service;
    /**
     * Controller of the player built by play(), kept so a test can take that screen through pause,
     * stop and destroy.
     */
    private ActivityController<AudioInfoUI> player;

    @Before
    public void media() {
        // The shadow media player only plays data sources registered here, with a duration per
        // URL: index i gets 10000 × (i + 1) ms, so tone.wav lasts 10 s and tone_b.wav 20 s, each
        // with no preparation delay.
        String[] tones = { "tone.wav", "tone_b.wav", "tone_c.wav", "tone_d.wav" };
        for (int i = 0; i < tones.length; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8380/media/" + tones[i]),
                    new ShadowMediaPlayer.MediaInfo(10000 * (i + 1), 0));
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms, running every message due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The list of a channel page once it holds this many rows (the banner header included). */
    private ListView channel(AudioUI ui, int page, int rows) {
        ViewPager pager = ui.findViewById(R.id.view_pager);
        // Three pages mean the channel list has arrived and the pager has built its fragments.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(page);
        // Lets the newly selected page create its fragment view before the adapter's map is read.
        idle(200);
        // The fragment is reached through the adapter's map because the pager gives no direct
        // handle on the page for an index.
        ListView list = ((AudioUI.MyPagerAdapter) pager.getAdapter()).map.get(page).getView()
                .findViewById(R.id.audio_layout_listView);
        // Waiting on the exact count, banner header included, means the channel's reply has been
        // shown, not only a partial list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        idle(1100); // the refresh header stays pinned for a second
        return list;
    }

    private Intent tap(AudioUI ui, ListView list, int position) {
        // Positions count the banner header as row 0, so list position 2 is the channel's second
        // item.
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent intent = shadowOf(ui).getNextStartedActivity();
        assertEquals(AudioInfoUI.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the player from the first row of 推荐 (301), the playback service running. */
    private AudioInfoUI play() {
        return play(0);
    }

    /** Opens the player on this item of 推荐's list, as its row would, the playback service running. */
    private AudioInfoUI play(int position) {
        AudioUI ui = start(AudioUI.class);
        Intent intent = tap(ui, channel(ui, 0, 10), 1);
        String id = JSON.parseArray(intent.getStringExtra("mSong"), HomeResultListBean.class).get(position).getId();
        // The intent from row 1 already carries the whole list as mSong; overriding position and
        // articleId opens any item without scrolling to its row.
        intent.putExtra("position", position).putExtra("articleId", id);
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Registers the service's binder so the player's bindService call connects to this
        // instance instead of starting a real service.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaPlaybackService.class), service.onBind(intent));
        // setup() runs create, start, resume and the first layout, so the player has bound and
        // started playing when this returns.
        player = Robolectric.buildActivity(AudioInfoUI.class, intent).setup();
        return player.get();
    }

    private static int image(View screen, int id) {
        // Resource id the background drawable was inflated from, which tells which state icon a
        // control shows.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String page(AudioInfoUI player) {
        // The details web view's last URL; tests check its articleId to see which item the page
        // follows.
        return shadowOf((WebView) player.findViewById(R.id.wv_contents)).getLastLoadedUrl();
    }

    /** Sends a broadcast and runs the playback commands it started. */
    private void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Runs the receivers; a receiver that starts the playback service is only recorded by
        // Robolectric, not delivered.
        idle(0);
        // Drains every recorded service start, including ones left by earlier steps, and delivers
        // only the playback commands.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;)
            if (COMMAND.equals(started.getAction()))
                service.onStartCommand(started, 0, 1);
    }

    /** Drags the player's bar to this percent. */
    private void seek(AudioInfoUI player, int percent) {
        SeekBar bar = player.findViewById(R.id.seekbar);
        // Calls the listener the player registered in the order a finger drag would: start
        // tracking, move, stop. For a 20 s track, 50 leads to about 10 s.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        drag.onStopTrackingTouch(bar);
        idle(0); // the turning cover moves the clock on by up to 2 s
    }

    @Test
    public void theTabListsItsChannelsWithTheBannerAndARowTapOpensThatItem() {
        AudioUI ui = start(AudioUI.class);
        ListView list = channel(ui, 0, 10); // banner, 8 items and the channel's ad
        ViewPager pager = ui.findViewById(R.id.view_pager);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("有声书", pager.getAdapter().getPageTitle(1));
        View banner = list.getChildAt(0);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.ll_banner_home).getVisibility());
        assertEquals(2, ((ViewPager) banner.findViewById(R.id.vp_banner)).getAdapter().getCount());
        // Row 4 is the channel's ad, placed among the items.
        assertTrue(((HomeResultListBean) list.getItemAtPosition(4)).isAd());
        // The backend logs a visit for the audio screen when the tab opens.
        assertTrue(BackendServer.log().stream().anyMatch(line -> line.matches("visit VS\\d+ 音频")));

        Intent intent = tap(ui, list, 2);
        // List position 2 maps to intent position 1 because the banner takes row 0, and the second
        // item carries id 302.
        assertEquals("302", intent.getStringExtra("articleId"));
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    @Test
    public void loadMoreAddsTheNextPageAndOfflineEachChannelReplaysItsOwnList() {
        AudioUI ui = start(AudioUI.class);
        ListView list = channel(ui, 1, 16); // 有声书: banner and 15 of 17
        long t = SystemClock.uptimeMillis();
        // A synthetic drag from y 1500 up to -3000 in 100 px steps pulls the list past its end,
        // which asks for the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
        for (int y = 1400; y >= -3000; y -= 100)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, -3000, 0));
        idle(200);
        // 18 rows are the banner plus all 17 items after the second page adds the last 2.
        waitFor(() -> list.getAdapter().getCount() == 18);
        // Waiting for the last channel means all three channels' replies have come back before the
        // network goes.
        channel(ui, 2, 5); // 音乐 loads last

        // With no active network the app treats itself as offline and uses what the earlier loads
        // stored.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewPager pager = start(AudioUI.class).findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        idle(200);
        ListView offline = ((AudioUI.MyPagerAdapter) pager.getAdapter()).map.get(0).getView()
                .findViewById(R.id.audio_layout_listView);
        waitFor(() -> offline.getAdapter() != null && offline.getCount() > offline.getHeaderViewsCount());
        // 9 rows match the online 推荐 page's 10 minus its banner: the 8 items and the ad.
        assertEquals(9, offline.getCount() - offline.getHeaderViewsCount());
        // The first row is 301, so page 0 replays 推荐's own list rather than another channel's.
        assertEquals("301", ((HomeResultListBean) offline.getItemAtPosition(offline.getHeaderViewsCount())).getId());
    }

    @Test
    public void aRowsDownloadButtonStartsADownloadAndTheRowHearsOfIt() {
        AudioUI ui = start(AudioUI.class);
        View row = channel(ui, 0, 10).getChildAt(1);
        // performClick returns true only when the button has a click listener.
        assertTrue(row.findViewById(R.id.ll_download).performClick());
        Intent download = null;
        // Keeps the last download start among the recorded service starts; Robolectric does not
        // run them itself.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;)
            if (DownLoadService.ACTION_START.equals(started.getAction()))
                download = started;
        assertNotNull(download);
        // Delivers the start to the service singleton by hand so the download begins and the row
        // can hear of it.
        DownLoadService.getInstance().onStartCommand(download, 0, 1);
        waitForToast("正在下载");
        waitFor(() -> image(row, R.id.iv_download) == R.drawable.dowanl_ok);
    }

    @Test
    public void theFirstOpenPlaysAndTheControlsWork() throws RemoteException {
        AudioInfoUI player = play();
        assertTrue(MusicUtil.sService.isPlaying());
        assertEquals(0, MusicUtil.sService.getCurrentPos());
        // At the first track the pause icon shows and the previous control is greyed out.
        assertEquals(R.drawable.off, image(player.getWindow().getDecorView(), R.id.iv_audio_stop));
        assertEquals(R.drawable.last_huise, image(player.getWindow().getDecorView(), R.id.iv_last));
        assertEquals(R.drawable.next_music, image(player.getWindow().getDecorView(), R.id.iv_next));
        // Lets the player read the track's duration: tone.wav is 10000 ms, shown as 00:10.
        idle(600);
        assertEquals("00:10", ((TextView) player.findViewById(R.id.tv_audio_max)).getText().toString());

        click(player, R.id.ll_audio_stop);
        assertFalse(MusicUtil.sService.isPlaying());
        assertEquals(R.drawable.start, image(player.getWindow().getDecorView(), R.id.iv_audio_stop));
        click(player, R.id.ll_audio_stop);
        assertTrue(MusicUtil.sService.isPlaying());

        click(player, R.id.iv_next);
        assertEquals(1, MusicUtil.sService.getCurrentPos());
        assertTrue(page(player).contains("articleId=302"));
        assertEquals(R.drawable.upmusic, image(player.getWindow().getDecorView(), R.id.iv_last));
        seek(player, 50);
        long at = MusicUtil.sService.position();
        // Half of 20 s is 10000 ms; the upper bound allows for the clock moving on up to 2 s
        // during seek.
        assertTrue(at + " ms", at >= 10000 && at < 13000); // half of 20 s
        assertTrue(MusicUtil.sService.isPlaying());

        click(player, R.id.iv_last);
        assertEquals(0, MusicUtil.sService.getCurrentPos());
        assertEquals(R.drawable.last_huise, image(player.getWindow().getDecorView(), R.id.iv_last));
    }

    @Test
    public void aRecycledAdRowShowsTheItemsBlocksAndNoBadge() {
        // Each round builds the ad row first and passes it as convertView for the plain item, so
        // the item's view is a recycled ad view and ad-only state must not leak into it.
        AudioLvAdapter<HomeResultListBean> adapter = new AudioLvAdapter<>("4");
        ListView parent = new ListView(start(AudioUI.class));
        for (String style : new String[]{"1", "2", "3"}) {
            HomeResultListBean ad = new HomeResultListBean(), item = new HomeResultListBean();
            ad.setAd(true);
            ad.setListSwitch("");
            ad.setClientStyle(style);
            item.setClientStyle(style);
            item.setListSwitch("12345");
            item.setLabel("精选");
            adapter.setList(Arrays.asList(ad, item));
            View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
            assertEquals(style, View.VISIBLE, row.findViewById(R.id.ll_lablel).getVisibility());
            assertEquals(style, View.VISIBLE, row.findViewById(R.id.ll_biaoqian).getVisibility());
            assertEquals(style, View.GONE, row.findViewById(R.id.ll_audio_guanggao_bq).getVisibility());
            // Style 3 lays out its play control as tv_audio_times_three instead of iv_audio_stop.
            int play = "3".equals(style) ? R.id.tv_audio_times_three : R.id.iv_audio_stop;
            assertEquals(style, View.VISIBLE, row.findViewById(play).getVisibility());
            if ("2".equals(style))
                assertEquals(View.VISIBLE, row.findViewById(R.id.tv_audio_times).getVisibility());
        }
    }

    @Test
    public void aListReplyThatDoesNotParseKeepsTheCachedPage() throws Exception {
        AudioUI ui = start(AudioUI.class);
        channel(ui, 0, 10); // 推荐's page 1 is cached
        // ENDPOINTS is a private static map, reached by reflection so one handler can be swapped
        // for this test.
        Field field = BackendServer.class.getDeclaredField("ENDPOINTS");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, BackendServer.Endpoint> endpoints = (Map<String, BackendServer.Endpoint>) field.get(null);
        // put returns the previous handler, restored in finally so later tests see the normal
        // reply.
        BackendServer.Endpoint list = endpoints.put("getVideoList", r -> Reply.ok("获取成功", ""));
        try {
            // A one-element array lets the callback lambda store its result, since captured locals
            // must be effectively final.
            List<?>[] rows = { null };
            new AudioFragmentP((results, more) -> rows[0] = results, ui).getVideoLists(1, "3", "21");
            waitFor(() -> rows[0] != null);
            // 8 rows are the items cached by the earlier load of 推荐's page 1, returned when the
            // empty reply does not parse.
            assertEquals(8, rows[0].size());
        } finally {
            endpoints.put("getVideoList", list);
        }
    }

    @Test
    public void stepsAndTheDownloadFollowTheTrackPlayingAndClosingStopsTheBar() throws RemoteException {
        AudioInfoUI screen = play(8); // the last item
        assertEquals(8, MusicUtil.sService.getCurrentPos());
        click(screen, R.id.iv_last);
        click(screen, R.id.iv_next);
        // Previous then next from the last item returns to index 8.
        assertEquals(8, MusicUtil.sService.getCurrentPos());

        click(screen, R.id.iv_last);
        // Index 7 is the track playing after the second step back, not the one the player was
        // opened on.
        String id = ((HomeResultListBean) MusicUtil.sService.getPlayList().get(7)).getId();
        click(screen, R.id.ll_download_detials);
        HomeResultListBean download = null;
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;)
            if (DownLoadService.ACTION_START.equals(started.getAction()))
                download = started.getParcelableExtra("CourseVideoBean");
        assertEquals(id, download.getId());

        player.pause().stop().destroy();
        // No pending what 0 messages means destroying the player stopped the handler's progress
        // updates.
        assertFalse(screen.mHandler.hasMessages(0));
    }

    @Test
    public void atATracksEndTheServiceMovesOnAndThePlayerFollows() throws RemoteException {
        AudioInfoUI player = play();
        // At 99 of a 10 s track playback sits about 0.1 s from its end, and the 200 ms idle runs
        // past it so completion fires.
        seek(player, 99);
        idle(200);
        assertEquals(1, MusicUtil.sService.getCurrentPos());
        assertTrue(MusicUtil.sService.isPlaying());
        assertTrue(page(player).contains("articleId=302"));
        assertEquals(R.drawable.upmusic, image(player.getWindow().getDecorView(), R.id.iv_last));
    }

    @Test
    public void theBallShowsOnOtherScreensWhilePlayingAndHidesOnThePlayer() throws Exception {
        AudioInfoUI player = play();
        start(MyDownloadUI.class);
        // floatBall is private in ViewManager, read by reflection to check its visibility.
        java.lang.reflect.Field ball = ViewManager.class.getDeclaredField("floatBall");
        ball.setAccessible(true);
        View view = (View) ball.get(ViewManager.getInstance(app()));
        assertEquals(View.VISIBLE, view.getVisibility());
        // Opens a new player with the same intent, which hides the ball again.
        start(AudioInfoUI.class, player.getIntent());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void theHeadsetScreenOffAndHomePauseOrStopPlayback() throws RemoteException {
        AudioInfoUI player = play();
        // Unplugging the headset (state 0) pauses; plugging it in (state 1) resumes.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(MusicUtil.sService.isPlaying());
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(MusicUtil.sService.isPlaying());

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(MusicUtil.sService.isPlaying());
        assertTrue(MusicUtil.sService.duration() > 0); // paused, not stopped
        click(player, R.id.ll_audio_stop);
        assertTrue(MusicUtil.sService.isPlaying());
        // A system dialog close with reason homekey stops playback, which the zero duration
        // confirms.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertFalse(MusicUtil.sService.isPlaying());
        assertEquals(0, MusicUtil.sService.duration()); // stopped
        // Back in the app, the screen going off still pauses playback.
        click(player, R.id.ll_audio_stop);
        assertTrue(MusicUtil.sService.isPlaying());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(MusicUtil.sService.isPlaying());
    }
}
