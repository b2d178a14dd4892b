package com.elsanix.jingbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.elsanix.jingbang.beans.UserBean;
import com.elsanix.jingbang.download.DownLoadService;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.web.MyWebChromeClient;
import com.elsanix.jingbang.utils.DatasUtils;
import com.elsanix.jingbang.utils.NetworkUtils;
import com.lidroid.mutils.network.HttpBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs on 127.0.0.1:8380 with its data fresh for each
 * test, and the helpers wait for network callbacks on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() {
        BackendServer.start();
        // Reset after start, so every test begins from the same backend data.
        BackendServer.reset();
        // Statics an earlier test's screens left: the first context DatasUtils was given, the music service.
        DatasUtils.manager = null;
        MusicUtil.sService = null;
        // The application's start of the download service is only recorded here: run it.
        Intent init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // No flags, start id 1.
        Robolectric.buildService(DownLoadService.class, init).create().startCommand(0, 1);
    }

    /** Replies still on their way land on the main looper now, while this test's screens still live. */
    @After
    public void settle() throws InterruptedException {
        // About 200 ms in all. Replies arriving in that time run now; later ones are not waited
        // for.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            // idle runs only what is already queued, so the sleep gives network threads time to
            // post.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    protected <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so views exist before the
        // test touches them.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Logs the registered user in through the app's own request. */
    protected void logIn() {
        // The callback only stores the user. The wait below is on the token, not on the callback.
        NetworkUtils.getNetworkUtils().getLogin("13800000000", "abc123", new HttpBack<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                app().setUserBean(userBean);
            }
        });
        // A failed login never sets c, so it ends in the 10 s timeout.
        waitFor(() -> !TextUtils.isEmpty(app().getC()));
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling first lets callbacks already posted count before the first check.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                // Checked after the condition, so a condition that already holds never times out.
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // The timeout's AssertionError is an Error and passes unwrapped. Only exceptions from
            // the condition or the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** Waits until this toast text is the latest one shown. */
    protected void waitForToast(final String text) {
        // Only the latest toast counts, so a later toast hides an earlier match.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick is false when no click listener is set, so the view must have one.
        assertTrue("no clickable view " + id, view != null && view.performClick());
        // Lets work the click posted run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The activity the given one started last, started itself. */
    protected <A extends Activity> A next(Activity from, Class<A> type) {
        // Takes the next recorded start off the queue, so each call sees a newer one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // The recorded intent is reused, so its extras reach the new activity.
        return start(type, intent);
    }

    /** The page opens its file input: the file picked reaches the page. */
    protected void filePicked(Activity ui, WebView page) {
        List<Uri> picked = new ArrayList<Uri>();
        ((MyWebChromeClient) shadowOf(page).getWebChromeClient()).openFileChooser(picked::add, "image/*", "");
        // The chooser must have been started for a result; with none, .intent throws.
        Intent chooser = shadowOf(ui).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://media/external/images/media/1");
        // The result goes through the activity, which must pass the Uri on to the page's callback.
        shadowOf(ui).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // Exactly one Uri, and it is the one picked.
        assertEquals(Collections.singletonList(file), picked);
    }
}
