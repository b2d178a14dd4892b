/*
 * Robolectric tests drive AudioSearchUI and check what the backend and the stored history end up
 * holding. open() launches the screen with window focus and waits for the recommended list,
 * search() types a word and fires the keyboard's search action, and results() waits until the list
 * holds exactly n items that all contain the word. Logged out, history is read through the app's
 * audio and video JSON; logged in, through the backend State, and searchHomeAnswered() counts the
 * backend's searchHome replies so a test knows when history has come. Each test must call open()
 * before search() or history(), because they read that screen's views.
 */
package com.elsanix.jingbang.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsanix.jingbang.AppTest;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.State;

/**
 * Audio and video search (AudioSearchUI, type "3" audio, "2" video): results, the history kept
 * locally or on the backend, clearing it, and a row opening the player.
 */
public class SearchTest extends AppTest {

    /** Opens the screen (with window focus, so the keyboard's action reaches it) and waits for the recommendations. */
    private AudioSearchUI open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchUI.class).putExtra("type", type);
        // setup() runs create through resume and the first layout before focus is given.
        AudioSearchUI ui = Robolectric.buildActivity(AudioSearchUI.class, intent).setup().windowFocusChanged(true).get();
        // The recommended panel turning visible means the screen's first backend reply has been
        // shown.
        waitFor(() -> ui.findViewById(R.id.ll_people_search).getVisibility() == View.VISIBLE);
        return ui;
    }

    /** Taps the box, types the word and presses the keyboard's search action. */
    private void search(AudioSearchUI ui, String word) {
        EditText et = ui.findViewById(R.id.et_search);
        et.requestFocus(); // the tap into the box
        et.setText(word);
        // Fires the same handler as the keyboard's search key, without an input method.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits until the results list holds n items, each with the word in its title or author. */
    private ListView results(AudioSearchUI ui, String word, int n) {
        ListView lv = ui.findViewById(R.id.mlv_search_results);
        waitFor(() -> {
            // The count must match exactly, so a stale list of another length keeps the wait
            // going.
            if (lv.getAdapter() == null || lv.getCount() != n) return false;
            for (int i = 0; i < n; i++) {
                HomeResultListBean b = (HomeResultListBean) lv.getItemAtPosition(i);
                // An item passes if the word is in its title or its author name.
                if (!b.getTitle().contains(word) && !b.getAuthorName().contains(word)) return false;
            }
            return true;
        });
        // Once results show, the result header is visible and the empty panel hidden.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tv_search_result).getVisibility());
        assertEquals(View.GONE, ui.findViewById(R.id.ll_null_search).getVisibility());
        return lv;
    }

    /** The history rows shown (keywords, then the footer's text). */
    private List<String> history(AudioSearchUI ui) {
        ListView lv = ui.findViewById(R.id.mlv_search_history);
        String[] rows = new String[lv.getCount()];
        // Rows are built from the adapter with no recycled view, so rows below the visible area
        // are counted too.
        for (int i = 0; i < rows.length; i++) rows[i] = text(lv.getAdapter().getView(i, null, lv));
        return Arrays.asList(rows);
    }

    private static String text(View v) {
        // Keyword rows hold tv_search; the footer row has none, so its loadMoreButton text is read
        // instead.
        return ((TextView) v.findViewById(v.findViewById(R.id.tv_search) != null ? R.id.tv_search : R.id.loadMoreButton)).getText().toString();
    }

    /** Whether a text in the row shows the word in red. */
    private static boolean marked(View v, String word) {
        // Checks each ForegroundColorSpan and accepts one that covers exactly the word, then
        // searches child views depth first.
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class))
                if (word.equals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString())) return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (marked(((ViewGroup) v).getChildAt(i), word)) return true;
        return false;
    }

    /** Waits until the backend has answered searchHome n times in all, then lets the callbacks run. */
    private void searchHomeAnswered(int n) throws InterruptedException {
        // Counts every searchHome reply logged since the test began, so n is a running total, not
        // per screen.
        waitFor(() -> BackendServer.log().stream().filter(l -> l.startsWith("searchHome ->")).count() == n);
        // Ten rounds of sleep and idle let callbacks posted from the network thread reach the main
        // looper; a single idle could run before they are posted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aWordListsOnlyMatchingItemsMarkedAndIsKeptLocallyNewestFirst() {
        AudioSearchUI ui = open("3");
        search(ui, "古琴");
        ListView lv = results(ui, "古琴", 2);
        assertTrue(marked(lv.getAdapter().getView(0, null, lv), "古琴"));
        // The history panel hides while results are shown.
        assertEquals(View.GONE, ui.findViewById(R.id.ll_search_history).getVisibility());
        search(ui, "红楼");
        results(ui, "红楼", 15);
        search(ui, "古琴");
        results(ui, "古琴", 2);
        // 古琴 searched twice is stored once, and the audio history holds only these two words.
        assertEquals("[{\"keyword\":\"红楼\"},{\"keyword\":\"古琴\"}]", app().getAudioJSON());
        // Logged out, the video history and the backend history stay untouched.
        assertEquals("[]", app().getVideoJSON());
        assertTrue(State.current().list("searchHistory").isEmpty());
    }

    @Test
    public void aWordWithNoMatchShowsTheEmptyPanel() {
        AudioSearchUI ui = open("2");
        // The video search finds no 红楼, yet the word is still kept in the video history.
        search(ui, "红楼"); // audio titles only: no video matches
        waitFor(() -> ui.findViewById(R.id.ll_null_search).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ui.findViewById(R.id.tv_search_result).getVisibility());
        assertEquals(0, ((ListView) ui.findViewById(R.id.mlv_search_results)).getCount());
        assertEquals("[{\"keyword\":\"红楼\"}]", app().getVideoJSON());
    }

    @Test
    public void loggedInTheBackendKeepsTheHistoryShownFourAtATime() throws InterruptedException {
        logIn();
        String uid = app().getUserBean().getId();
        // Four earlier video searches seeded on the backend for this user, type 2.
        for (String w : new String[]{"旅行", "美食", "搞笑", "纪录"}) {
            JSONObject h = new JSONObject();
            h.put("userId", uid);
            h.put("type", "2");
            h.put("keyword", w);
            State.current().list("searchHistory").add(h);
        }
        AudioSearchUI ui = open("2");
        search(ui, "航拍");
        results(ui, "航拍", 15);
        // The backend puts the new word first, ahead of the four seeded ones.
        assertEquals(Arrays.asList("航拍", "纪录", "搞笑", "美食", "旅行"), State.current().history(uid, "2"));
        // Logged in, nothing is written to the local video history.
        assertEquals("[]", app().getVideoJSON());

        ui = open("2");
        searchHomeAnswered(3); // once on each open, once after the search
        // Only four keywords show, with the footer as the fifth row.
        assertEquals(Arrays.asList("航拍", "纪录", "搞笑", "美食", "查看更多..."), history(ui));
        ListView lv = ui.findViewById(R.id.mlv_search_history);
        assertTrue(lv.getAdapter().getView(4, null, lv).findViewById(R.id.loadMoreButton).performClick());
        // After the footer click, two seconds let the full history load and show all five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("航拍", "纪录", "搞笑", "美食", "旅行"), history(ui));
    }

    @Test
    public void loggedInTheHomeDataIsAskedForOnceAndTheBoxClearsBeforeItComes() throws InterruptedException {
        logIn();
        Intent intent = new Intent(app(), AudioSearchUI.class).putExtra("type", "3");
        // Only create() runs, so the box is edited before the screen has resumed or its backend
        // history has come.
        AudioSearchUI ui = Robolectric.buildActivity(AudioSearchUI.class, intent).create().get();
        type(ui, R.id.et_search, "古");
        type(ui, R.id.et_search, ""); // before the backend's history has come
        assertEquals(View.GONE, ui.findViewById(R.id.ll_search_history).getVisibility());
        searchHomeAnswered(1);
        // Clearing the box before the reply asks the backend no second time.
        assertEquals(1, BackendServer.log().stream().filter(l -> l.startsWith("searchHome ->")).count());
    }

    @Test
    public void aHistoryRowSearchesAgainFromTheFourShown() {
        String kept = "[{\"keyword\":\"王成\"},{\"keyword\":\"红楼\"},{\"keyword\":\"相声\"},{\"keyword\":\"钢琴\"},{\"keyword\":\"儿歌\"}]";
        app().setAudioJSON(kept);
        AudioSearchUI ui = open("3");
        // Five stored words show as the first four and the footer.
        assertEquals(Arrays.asList("王成", "红楼", "相声", "钢琴", "查看更多..."), history(ui));
        ListView lv = ui.findViewById(R.id.mlv_search_history);
        // A history row fills the box with its word and searches it.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals("红楼", ((EditText) ui.findViewById(R.id.et_search)).getText().toString());
        results(ui, "红楼", 15);
        // Searching a word from history leaves the stored list in its old order.
        assertEquals(kept, app().getAudioJSON());
    }

    @Test
    public void clearingEmptiesTheHistoryBothWays() {
        app().setAudioJSON("[{\"keyword\":\"红楼\"}]");
        AudioSearchUI ui = open("3");
        click(ui, R.id.tv_history_empty);
        assertEquals(View.GONE, ui.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals("[]", app().getAudioJSON());

        app().setAudioJSON("[{\"keyword\":\"王成\"},{\"keyword\":\"红楼\"},{\"keyword\":\"相声\"},{\"keyword\":\"钢琴\"},{\"keyword\":\"儿歌\"}]");
        ui = open("3");
        // Clearing removes all five stored words, so after the next search only 古琴 remains.
        click(ui, R.id.tv_history_empty); // the four shown and the footer go too
        search(ui, "古琴");
        results(ui, "古琴", 2);
        // An empty box shows the history panel again.
        type(ui, R.id.et_search, "");
        assertEquals(Arrays.asList("古琴"), history(ui));

        logIn();
        ui = open("3");
        search(ui, "古琴");
        results(ui, "古琴", 2);
        String uid = app().getUserBean().getId();
        assertEquals(Arrays.asList("古琴"), State.current().history(uid, "3"));
        click(ui, R.id.tv_history_empty);
        // Logged in, clearing asks the backend, which confirms with a toast and empties the user's
        // type 3 history.
        waitForToast("清除成功");
        assertTrue(State.current().history(uid, "3").isEmpty());
        assertEquals(View.GONE, ui.findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void aResultOrRecommendedRowOpensThePlayerOnIt() {
        AudioSearchUI ui = open("3");
        search(ui, "古琴");
        ListView lv = results(ui, "古琴", 2);
        HomeResultListBean second = (HomeResultListBean) lv.getItemAtPosition(1);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent player = shadowOf(ui).getNextStartedActivity();
        assertEquals(AudioInfoUI.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals(second.getId(), player.getStringExtra("articleId"));
        // The player gets all 2 results as its list, with position and id of the tapped one.
        assertEquals(2, JSON.parseArray(player.getStringExtra("mSong")).size());

        ListView rec = ui.findViewById(R.id.mlv_search_people);
        HomeResultListBean first = (HomeResultListBean) rec.getItemAtPosition(0);
        rec.performItemClick(rec.getAdapter().getView(0, null, rec), 0, 0);
        player = shadowOf(ui).getNextStartedActivity();
        assertEquals(AudioInfoUI.class.getName(), player.getComponent().getClassName());
        assertEquals(first.getId(), player.getStringExtra("articleId"));
        // A recommended row passes the whole recommended list.
        assertEquals(rec.getCount(), JSON.parseArray(player.getStringExtra("mSong")).size());

        AudioSearchUI video = open("2");
        search(video, "航拍");
        lv = results(video, "航拍", 15);
        HomeResultListBean clip = (HomeResultListBean) lv.getItemAtPosition(0);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        player = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoDetialsUI.class.getName(), player.getComponent().getClassName());
        assertEquals(clip.getId(), player.getStringExtra("articleId"));
        assertEquals(clip.getTitle(), player.getStringExtra("title"));
        // A video result opens VideoDetialsUI instead, with the clip's id, title and mp4 URL.
        assertTrue(player.getStringExtra("URL").endsWith(".mp4"));
    }
}
