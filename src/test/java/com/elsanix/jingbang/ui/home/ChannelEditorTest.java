/*
 * Robolectric tests drive the channel editors of the home, audio and video tabs and what each tab
 * does with their result. tab() builds a tab and waits for its pages, edit() clicks its channel
 * icon, keeps the started intent in the request field and starts the editor with it, and back()
 * hands the editor's result to the tab under that same request before resuming it, in place of the
 * system's result delivery. So edit() must come before back() on the same tab. touch() and tap()
 * send finger events through the editor's window at an item's centre and idle the clock after
 * each.
 */
package com.elsanix.jingbang.ui.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.beans.SubscribeDataBean;
import com.elsanix.jingbang.ui.audio.AudioTopUI;
import com.elsanix.jingbang.ui.audio.AudioUI;
import com.elsanix.jingbang.ui.home.fragment.OtherFragment;
import com.elsanix.jingbang.ui.video.VideoTopGridUI;
import com.elsanix.jingbang.ui.video.VideoUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import backend.State;

/**
 * The channel editor of the home, audio and video tabs: moving channels between the grids,
 * dragging, jumping to a channel, saving the order, and what the tab does with the result.
 */
public class ChannelEditorTest extends AppTest {
    /**
     * Set by edit() and read by back(), so the result is delivered for the request that started
     * the editor.
     */
    private Intent request;

    private <A extends Activity> ActivityController<A> tab(Class<A> type) {
        ActivityController<A> tab = Robolectric.buildActivity(type).setup();
        // More than one page means the tab's channels have loaded.
        waitFor(() -> pager(tab.get()).getAdapter().getCount() > 1);
        return tab;
    }

    private ViewPager pager(Activity tab) {
        return tab.findViewById(R.id.view_pager);
    }

    private String titles(Activity tab) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pager(tab).getAdapter().getCount(); i++)
            out.append(i == 0 ? "" : " ").append(pager(tab).getAdapter().getPageTitle(i));
        return out.toString();
    }

    /** The tab's channel icon opens the editor. */
    private <A extends Activity> A edit(ActivityController<?> tab, Class<A> editor) {
        click(tab.get(), R.id.icon_category);
        request = shadowOf(tab.get()).getNextStartedActivity();
        // The tab is paused, as the system would do, before the editor comes to the front.
        tab.pause();
        return start(editor, request);
    }

    /** The editor has closed: the tab gets its result, then resumes. */
    private void back(ActivityController<?> tab, Activity editor) {
        assertTrue(editor.isFinishing());
        // Delivers the editor's result code and data, then resumes the tab as after a real return.
        shadowOf(tab.get()).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        tab.resume();
    }

    /** A finger event on an item of a grid, through the window, then the clock moves on. */
    private void touch(Activity screen, int grid, int action, int position, long millis) {
        View item = ((GridView) screen.findViewById(grid)).getChildAt(position);
        int[] at = new int[2];
        // getLocationInWindow gives the item's top-left in window coordinates; half its size is
        // added to hit its centre.
        item.getLocationInWindow(at);
        screen.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap, then the moved item's flight ends. */
    private void tap(Activity screen, int grid, int position) {
        // The finger is held 150 ms, below the platform's default 500 ms long-press time, so it
        // counts as a tap.
        touch(screen, grid, MotionEvent.ACTION_DOWN, position, 150);
        touch(screen, grid, MotionEvent.ACTION_UP, position, 1000);
    }

    private String names(Activity editor, int grid) {
        GridView view = editor.findViewById(grid);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++)
            out.append(i == 0 ? "" : " ").append(((SubscribeDataBean) view.getAdapter().getItem(i)).getCatname());
        return out.toString();
    }

    @Test
    public void movingChannelsOutAndInThenBackUpdatesTheHomePagesInOrderAndTheCache() {
        ActivityController<HomeUI> home = tab(HomeUI.class);
        TopNewGridUI editor = edit(home, TopNewGridUI.class);
        // This button puts the editor into edit mode, its label then showing 完成.
        click(editor, R.id.tv_home_mywriter);
        assertEquals("完成", ((TextView) editor.findViewById(R.id.tv_home_mywriter)).getText().toString());
        tap(editor, R.id.userGridView, 0);
        tap(editor, R.id.userGridView, 1);
        tap(editor, R.id.otherGridView, 1);
        assertEquals("推荐 科技 财经 健康 图集 文化", names(editor, R.id.userGridView));
        assertEquals("要闻 体育 旅游", names(editor, R.id.otherGridView));

        // The back key closes the editor, saving the new order.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(home, editor);
        assertEquals("推荐 科技 财经 健康 图集 文化", titles(home.get()));
        OtherFragment page1 = (OtherFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        // Page 1's fragment loads with programaId=3 in its URL after the reorder.
        assertTrue(page1.getUrl(), page1.getUrl().contains("programaId=3&"));
        // A fresh home tab reads the same order from the cache.
        assertEquals("推荐 科技 财经 健康 图集 文化", titles(tab(HomeUI.class).get()));
    }

    @Test
    public void aDragReordersAndATapSavesTheAudioOrderAndSelectsThatPage() {
        logIn();
        ActivityController<AudioUI> audio = tab(AudioUI.class);
        AudioTopUI editor = edit(audio, AudioTopUI.class);
        // Holding 1000 ms before moving passes the long-press time, which starts the drag; 音乐 then
        // moves from third to second.
        touch(editor, R.id.userGridView, MotionEvent.ACTION_DOWN, 2, 1000);
        touch(editor, R.id.userGridView, MotionEvent.ACTION_MOVE, 0, 300);
        touch(editor, R.id.userGridView, MotionEvent.ACTION_MOVE, 1, 300);
        touch(editor, R.id.userGridView, MotionEvent.ACTION_UP, 1, 300);
        assertEquals("推荐 音乐 有声书", names(editor, R.id.userGridView));
        assertEquals("完成", ((TextView) editor.findViewById(R.id.tv_home_mywriter)).getText().toString());

        click(editor, R.id.tv_home_mywriter);
        tap(editor, R.id.userGridView, 2);
        waitFor(editor::isFinishing);
        // The backend saves the channel ids in the new order, 音乐's 32 first.
        assertEquals(Arrays.asList("32", "31"), State.current().subscribedIds("1", "3"));
        back(audio, editor);
        // The editor's final tap on item 2 makes the tab select page 2.
        assertEquals(2, pager(audio.get()).getCurrentItem());
        // The page made for 有声书 now shows 音乐 (channel 32).
        ListView page1 = ((AudioUI.MyPagerAdapter) pager(audio.get()).getAdapter()).map.get(1).getView()
                .findViewById(R.id.audio_layout_listView);
        // The existing page fragment for slot 1 reloads 音乐's list, 5 rows, first title as shown.
        waitFor(() -> page1.getCount() == 5
                && "古琴曲·高山流水".equals(((HomeResultListBean) page1.getItemAtPosition(0)).getTitle()));
        assertEquals("推荐 音乐 有声书", titles(tab(AudioUI.class).get()));
    }

    @Test
    public void aTapOutsideEditModeSelectsThatVideoPageAndAFailedSaveKeepsTheEditorOpen() {
        ActivityController<VideoUI> video = tab(VideoUI.class);
        VideoTopGridUI editor = edit(video, VideoTopGridUI.class);
        // Outside edit mode a tap on the other grid moves that channel into the user grid, and a
        // tap on the user grid selects that page and closes.
        tap(editor, R.id.otherGridView, 0);
        tap(editor, R.id.userGridView, 3);
        back(video, editor);
        assertEquals("推荐 纪录片 搞笑 美食", titles(video.get()));
        assertEquals(3, pager(video.get()).getCurrentItem());

        // After setC("expired") a tap on a user channel only brings the 请先登录 toast and the editor
        // stays open.
        app().setC("expired");
        VideoTopGridUI again = edit(video, VideoTopGridUI.class);
        tap(again, R.id.userGridView, 1);
        waitForToast("请先登录");
        assertFalse(again.isFinishing());
    }

    @Test
    public void aChannelAlreadySubscribedGivesItExists() {
        VideoTopGridUI editor = edit(tab(VideoUI.class), VideoTopGridUI.class);
        GridView others = editor.findViewById(R.id.otherGridView);
        // Two clicks with no idle between, before the first move ends; the second reports 已存在, and
        // after a second the channel has moved only once.
        others.performItemClick(others.getChildAt(0), 0, 0);
        others.performItemClick(others.getChildAt(0), 0, 0);
        assertEquals("已存在", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("推荐 纪录片 搞笑 美食", names(editor, R.id.userGridView));
        assertEquals("旅行", names(editor, R.id.otherGridView));
    }
}
