/*
 * Tests the download path end to end. Intents the app queues for DownLoadService are taken from
 * the Robolectric shadow and fed to onStartCommand by hand. Results are read back from
 * DataBaseUtil rows by id, and the tests wait for downloadState 2 while a transfer runs, 3 when
 * paused, 4 when finished and 5 when failed. Files come either from the backend or from a small
 * HttpServer started once on port 8392 and shared by every test. Static fields steer that server
 * per test: how many bytes to send before holding or cutting, whether to ignore Range, and a
 * semaphore the test releases to let a held answer go on.
 */
package com.elsanix.jingbang.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.download.model.DownLoadModel;
import com.elsanix.jingbang.download.utils.DataBaseUtil;
import com.elsanix.jingbang.ui.audio.AudioInfoUI;
import com.elsanix.jingbang.ui.audio.AudioUI;
import com.elsanix.jingbang.ui.service.MediaPlaybackService;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.vip.MyDownloadUI;
import com.elsanix.jingbang.utils.DatasUtils;
import com.elsanix.jingbang.views.SwipeLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import backend.State;

/**
 * Downloads: the engine from an audio row's download button to the file, pause and resume, a short
 * read, and My downloads with its two tabs, search, delete and play.
 */
public class DownloadTest extends AppTest {
    /**
     * Created on the first served call and kept for the rest of the run; later calls only reset
     * the fields below.
     */
    private static HttpServer media;
    /**
     * Bytes to send before holding or cutting. Only the next ranged request uses it, because the
     * handler reads it with getAndSet(0).
     */
    private static final AtomicInteger hold = new AtomicInteger();
    /**
     * cut ends the held answer after its first part; whole makes the server ignore Range. Both are
     * volatile because handler threads read what the test thread sets.
     */
    private static volatile boolean cut, whole;
    /**
     * Counts every request, ranged or not, so a test can prove no new request was made.
     */
    private static final AtomicInteger asked = new AtomicInteger();
    /**
     * The last Range header received, recorded even when whole makes the server ignore it.
     */
    private static volatile String lastRange;
    /**
     * Permits the test releases to let a held answer continue. The handler waits once before the
     * first part and once after it, so a full held answer needs two permits.
     */
    private static final Semaphore go = new Semaphore(0);

    /**
     * The URL of a backend file on this test's own server (8392), which answers Range like the
     * backend; its next ranged answer sends the first `part` bytes and then ends there when cut,
     * or else waits for a permit of go before and after them. While whole, it ignores Range and
     * answers 200 with the whole file; asked counts the requests.
     */
    private static String served(String path, int part, boolean cutShort) throws Exception {
        // Reset on every call, and leftover permits drained, so one test's setup does not leak
        // into the next.
        hold.set(part);
        cut = cutShort;
        whole = false;
        go.drainPermits();
        if (media == null) {
            media = HttpServer.create(new InetSocketAddress("127.0.0.1", 8392), 0);
            media.setExecutor(Executors.newCachedThreadPool());
            media.createContext("/", ex -> {
                byte[] all = State.current().files.get(ex.getRequestURI().getPath());
                String range = lastRange = ex.getRequestHeaders().getFirst("Range");
                asked.incrementAndGet();
                if (whole)
                    range = null;
                // The start offset comes from the header, for example "bytes=20000-" gives 20000;
                // an unranged request starts at 0 and is never held.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                int held = range == null ? 0 : hold.getAndSet(0);
                OutputStream out = ex.getResponseBody();
                // The declared length is always the full remainder from the offset, so a cut
                // answer delivers fewer bytes than it promised.
                ex.sendResponseHeaders(range == null ? 200 : 206, all.length - from);
                // Not cut: the client gets nothing until the first permit, which keeps the
                // download in state 2 as long as the test wants.
                if (held > 0 && !cut)
                    await();
                out.write(all, from, held);
                out.flush();
                // Throwing from the handler ends the exchange after the first part, so the client
                // sees the body end early.
                if (held > 0 && cut)
                    throw new IllegalStateException("cut short"); // the server drops the connection
                if (held > 0)
                    await();
                out.write(all, from + held, all.length - from - held);
                out.close();
            });
            media.start();
        }
        return "http://127.0.0.1:8392" + path;
    }

    private static void await() {
        try {
            // Waits at most 10 s, so a test that never releases a permit cannot block a handler
            // thread for good. An interrupt is restored on the thread.
            go.tryAcquire(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An audio item as the server lists it. */
    private HomeResultListBean item(String id) {
        // Goes through JSON into a new bean, so a test can change its file URL without touching
        // the backend's row.
        return JSON.parseObject(State.current().row(State.current().item(id)).toJSONString(), HomeResultListBean.class);
    }

    /** Runs the download service's start commands that the app has sent. */
    private void runService() {
        Intent it;
        // Drains every queued start intent; only those for DownLoadService are run, and the rest
        // are dropped.
        while ((it = shadowOf(app()).getNextStartedService()) != null)
            if (DownLoadService.class.getName().equals(it.getComponent().getClassName()))
                DownLoadService.getInstance().onStartCommand(it, 0, 2);
    }

    /** What a row's download button does for the item (DatasUtils.getDownload), run by the service. */
    private void download(HomeResultListBean item) {
        DatasUtils.getInstance(app()).getDownload(0, app(), Arrays.asList(item), "2");
        runService();
    }

    private DownLoadModel stored(String id) {
        return DataBaseUtil.getDownLoadById(id);
    }

    private void finished(String... ids) {
        // All downloads are started before any is awaited, so they may run at the same time.
        for (String id : ids)
            download(item(id));
        for (String id : ids)
            waitFor(() -> stored(id) != null && stored(id).downloadState == 4);
    }

    private byte[] file(String id) throws Exception {
        // The stored path is relative to app().getPath().
        return Files.readAllBytes(new File(app().getPath() + stored(id).getPath()).toPath());
    }

    /** A row an earlier run left paused at byte `at` of the item's file, fetched from url. */
    private DownLoadModel paused(String id, String url, int at) throws Exception {
        HomeResultListBean it = item(id);
        DownLoadModel m = new DownLoadModel();
        m.id = id;
        m.appName = it.getTitle();
        m.authorName = it.getAuthorName();
        m.fileUrl = url;
        // State 3 with currentSize set is what the resume path reads. appSize is the length of the
        // file at the item's own URL path, even when fileUrl points elsewhere.
        m.downloadState = 3;
        m.appSize = State.current().files.get(new URL(it.getFileUrl()).getPath()).length;
        m.currentSize = at;
        DataBaseUtil.insertDown(m);
        return m;
    }

    private void command(Intent it) {
        // Runs the command directly, then idles the main looper so posted UI updates take effect
        // before the caller checks them.
        DownLoadService.getInstance().onStartCommand(it, 0, 3);
        idle();
    }

    /** Whether this process still holds the file open. */
    private static boolean open(File f) throws Exception {
        // Relies on Linux /proc: each descriptor is a link to the file it has open.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds)
                if (Files.readSymbolicLink(fd).toString().equals(f.getAbsolutePath()))
                    return true;
        } catch (NoSuchFileException gone) {
            // a descriptor closed while listed
        }
        return false;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aDownloadStartedFromAnAudioRowRunsToTheEnd() throws Exception {
        AudioUI audio = start(AudioUI.class);
        ViewPager pager = audio.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        idle();
        // The list belongs to the first page's fragment, reached through the pager adapter's map.
        ListView list = ((AudioUI.MyPagerAdapter) pager.getAdapter()).map.get(0).getView().findViewById(R.id.audio_layout_listView);
        waitFor(() -> list.getCount() > 2);
        int at = 0;
        // The list can hold entries that are not HomeResultListBean, so it searches by type and id
        // for the row of item 302.
        while (!(list.getItemAtPosition(at) instanceof HomeResultListBean)
                || !"302".equals(((HomeResultListBean) list.getItemAtPosition(at)).getId()))
            at++;
        // Scrolling makes the row's view exist; its child index is its position minus the first
        // visible position.
        list.setSelection(at);
        idle();
        list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.ll_download).performClick();
        runService();
        waitFor(() -> stored("302") != null && stored("302").downloadState == 4);
        assertEquals("红楼梦 第2回", stored("302").appName);
        assertArrayEquals(State.current().files.get("/media/tone_b.wav"), file("302"));
    }

    @Test
    public void theFinishedRowShowsInTheFirstTabAndPlaysUnderItsName() throws Exception {
        finished("302");
        MyDownloadUI ui = start(MyDownloadUI.class);
        ListView list = ui.findViewById(R.id.xlistview);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // Name, author, size and duration as the row shows them, joined with | so one comparison
        // checks all four.
        assertEquals("红楼梦 第2回|李慧|0.03MB|00:02", text(row, R.id.tv_name) + "|" + text(row, R.id.tv_author_name)
                + "|" + text(row, R.id.tv_createdTime) + "|" + text(row, R.id.tv_audio_times_three));
        // The backend log entry for a successful getDownloadList request must appear.
        waitFor(() -> BackendServer.log().contains("getDownloadList -> true 获取成功"));

        row.findViewById(R.id.ll_item_down).performClick();
        Intent open = shadowOf(ui).getNextStartedActivity();
        String url = stored("302").fileUrl;
        // ShadowMediaPlayer needs media info for the data source, here 2000 ms long with no
        // preparation delay. Without it, playing the stored URL would fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Binding the real service instance lets MusicUtil.sService become this service, so its
        // playlist can be read.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaPlaybackService.class), service.onBind(null));
        start(AudioInfoUI.class, open);
        waitFor(() -> MusicUtil.sService != null && MusicUtil.sService.isPlaying());
        HomeResultListBean playing = (HomeResultListBean) MusicUtil.sService.getPlayList().get(MusicUtil.sService.getCurrentPos());
        // The playing item must keep the row's id and title and use the stored fileUrl.
        assertEquals("302 红楼梦 第2回 " + url, playing.getId() + " " + playing.getTitle() + " " + playing.getFileUrl());
    }

    @Test
    public void pauseAndResumeContinueFromTheByteReached() throws Exception {
        HomeResultListBean item = item("304");
        item.setFileUrl(served("/media/tone_d.wav", 20000, false));
        // The server holds this first answer before any byte is sent, so the row stays in state 2.
        download(item);
        waitFor(() -> stored("304") != null && stored("304").downloadState == 2);
        MyDownloadUI ui = start(MyDownloadUI.class);
        // A running download is not in the finished tab, so that tab shows its empty view.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_nulldatas).getVisibility());
        ui.findViewById(R.id.rb_downloading).performClick();
        ListView list = ui.findViewById(R.id.xlistview2);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // One permit lets the first 20000 bytes through; the row then shows 31%, which is 20000
        // bytes of that file.
        go.release();
        waitFor(() -> "31%".equals(text(row, R.id.tv_download)));

        // A tap on a running row pauses it; the second permit then lets the server finish an
        // answer the client has stopped reading.
        row.findViewById(R.id.ll_main).performClick();
        runService();
        idle();
        go.release();
        waitFor(() -> "暂停中...".equals(text(row, R.id.tv_download)));
        assertEquals(3, stored("304").downloadState);
        long reached = stored("304").currentSize;
        assertTrue(reached > 0);

        // Cleared so the wait below sees only the resume request's header.
        lastRange = null;
        row.findViewById(R.id.ll_main).performClick();
        runService();
        waitFor(() -> lastRange != null);
        // Resuming must ask from exactly the byte count the paused row recorded.
        assertTrue(lastRange, lastRange.startsWith("bytes=" + reached + "-"));
        waitFor(() -> stored("304").downloadState == 4);
        assertArrayEquals(State.current().files.get("/media/tone_d.wav"), file("304"));
        // Once finished, the row leaves the downloading tab, which shows its empty view again.
        waitFor(() -> ui.findViewById(R.id.ll_nulldatas).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aConnectionThatEndsEarlyMarksTheDownloadFailedAndTheNextStartRedoesIt() throws Exception {
        HomeResultListBean item = item("303");
        item.setFileUrl(served("/media/tone_c.wav", 20000, true));
        download(item);
        // The cut answer leaves state 5, and the partial file must be gone.
        waitFor(() -> stored("303") != null && stored("303").downloadState == 5);
        assertFalse(new File(app().getPath() + stored("303").getPath()).exists());
        MyDownloadUI ui = start(MyDownloadUI.class);
        ui.findViewById(R.id.rb_downloading).performClick();
        ListView list = ui.findViewById(R.id.xlistview2);
        waitFor(() -> list.getChildCount() == 1 && "下载失败...".equals(text(list.getChildAt(0), R.id.tv_download)));

        // the app's next start queues the failed download again
        DownLoadService.getInstance().onStartCommand(new Intent(DownLoadService.ACTION_INIT), 0, 3);
        // The retry gets the whole file in one go, because the only held answer was used up by the
        // first request.
        waitFor(() -> stored("303").downloadState == 4);
        assertArrayEquals(State.current().files.get("/media/tone_c.wav"), file("303"));
    }

    @Test
    public void theSearchBoxFiltersByNameAndAuthorAndASwipedRowsDeleteRemovesIt() throws Exception {
        finished("318", "320");
        MyDownloadUI ui = start(MyDownloadUI.class);
        ListView list = ui.findViewById(R.id.xlistview);
        waitFor(() -> list.getChildCount() == 2);
        // Each case pairs a query with the ids expected, in list order; a shared word matches both
        // rows, and an empty query shows all rows.
        String[][] cases = { { "王成", "318" }, { "宋雨", "320" }, { "琴曲", "318320" }, { "", "318320" } };
        for (String[] c : cases) {
            type(ui, R.id.et_home_search, c[0]);
            idle();
            String ids = "";
            for (int i = 0; i < list.getCount(); i++)
                ids += ((DownLoadModel) list.getItemAtPosition(i)).id;
            assertEquals(c[0], c[1], ids);
        }

        SwipeLayout row = (SwipeLayout) list.getChildAt(0);
        int w = row.getWidth();
        long t = SystemClock.uptimeMillis();
        // A leftward drag from near the right edge to x = 10 in 20 px steps, which must leave the
        // row swiped open to its delete button.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 20, 0));
        for (int x = w - 30; x > 10; x -= 20)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 20, 0));
        idle();
        assertTrue(row.isOpen());
        TextView delete = row.findViewById(R.id.txtDelete);
        assertEquals("删除", delete.getText().toString());
        // Delete removes the database row and the list entry, and a later search still finds only
        // the remaining row.
        delete.performClick();
        idle();
        assertNull(stored("318"));
        assertEquals(1, list.getCount());
        type(ui, R.id.et_home_search, "宋雨");
        idle();
        assertEquals(1, list.getCount());

        type(ui, R.id.et_home_search, "");
        idle();
        // Deleting the last row leaves the empty view showing.
        list.getChildAt(0).findViewById(R.id.txtDelete).performClick();
        idle();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_nulldatas).getVisibility());
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileStartsOverAndFailuresAreReported() throws Exception {
        String url = served("/media/tone_c.wav", 0, false);
        // The server answers 200 with the whole file although the resume asks from byte 1000. The
        // saved file must still equal the source, so nothing from the paused attempt may stay in
        // front of it.
        whole = true;
        command(new Intent(DownLoadService.ACTION_RESTART).putExtra("model", paused("303", url, 1000)));
        waitFor(() -> stored("303").downloadState == 4);
        assertArrayEquals(State.current().files.get("/media/tone_c.wav"), file("303"));

        String missing = "http://127.0.0.1:8380/media/none.wav";
        // A missing URL on resume leaves the row in state 5. A new download of a missing URL shows
        // a toast and stores no row.
        command(new Intent(DownLoadService.ACTION_RESTART).putExtra("model", paused("318", missing, 1000)));
        waitFor(() -> stored("318").downloadState == 5);
        HomeResultListBean item = item("320");
        item.setFileUrl(missing);
        download(item);
        waitForToast("下载失败");
        assertNull(stored("320"));
    }

    @Test
    public void aSecondStartOfARunningDownloadAddsNoTaskAndTheFileIsClosed() throws Exception {
        HomeResultListBean item = item("304");
        item.setFileUrl(served("/media/tone_d.wav", 20000, false));
        download(item);
        waitFor(() -> stored("304") != null && stored("304").downloadState == 2);
        // The first answer is still held before its first byte, so a second ACTION_START for the
        // same item must send no new request within 300 ms.
        int before = asked.get();
        command(new Intent(DownLoadService.ACTION_START).putExtra("CourseVideoBean", item));
        Thread.sleep(300);
        assertEquals(before, asked.get());
        // Two permits cover both waits of the held answer.
        go.release(2);
        waitFor(() -> stored("304").downloadState == 4);
        File f = new File(app().getPath() + stored("304").getPath());
        // After finishing, the service must have closed the file; polled because closing may come
        // after the state changes.
        waitFor(() -> !open(f));
    }

    @Test
    public void eachTabShowsItsOwnRowsARecycledRowHearsOnlyOfItsNewDownloadAndADeleteTakesTheFile() throws Exception {
        finished("318", "320");
        MyDownloadUI ui = start(MyDownloadUI.class);
        ListView done = ui.findViewById(R.id.xlistview), going = ui.findViewById(R.id.xlistview2);
        waitFor(() -> done.getChildCount() == 2);
        ui.findViewById(R.id.rb_downloading).performClick();
        // With only finished rows, the downloading tab shows its empty view and hides the finished
        // list.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_nulldatas).getVisibility());
        assertEquals(View.GONE, done.getVisibility());

        // Two paused rows are put straight into the database at byte 0; switching tabs away and
        // back makes the screen read them.
        paused("303", item("303").getFileUrl(), 0);
        paused("304", item("304").getFileUrl(), 0);
        ui.findViewById(R.id.rb_downloaded).performClick();
        ui.findViewById(R.id.rb_downloading).performClick();
        ui.findViewById(R.id.rb_downloaded).performClick();
        type(ui, R.id.et_home_search, "王成");
        idle();
        // With the query typed, the finished list narrows to one row while the downloading list
        // keeps both paused rows.
        assertEquals(1, done.getCount());
        assertEquals(2, going.getCount());
        type(ui, R.id.et_home_search, "");

        ui.findViewById(R.id.rb_downloading).performClick();
        waitFor(() -> going.getChildCount() == 2);
        View row = going.getChildAt(0);
        // Rebinding the first child view to position 1 checks that progress for 303 is not written
        // into a view that now shows 304; its text must stay the paused text.
        going.getAdapter().getView(1, row, going); // the first row's view now shows 304
        command(new Intent(DownLoadService.ACTION_RESTART).putExtra("model", stored("303")));
        assertEquals("暂停中...", text(row, R.id.tv_download));
        waitFor(() -> stored("303").downloadState == 4);

        File f = new File(app().getPath() + stored("320").getPath());
        // Deleting a finished download removes both its row and its file.
        command(new Intent(DownLoadService.ACTION_DELETE).putExtra("model", stored("320")));
        assertNull(stored("320"));
        assertFalse(f.exists());
    }
}
