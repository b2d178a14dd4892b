/*
 * Launches the app through its launcher intent and follows every activity it starts for a fixed
 * number of rounds. It then renders the last screen at 480×800 into target/start.png and prints
 * the texts it shows. NATIVE graphics mode makes Robolectric draw real pixels into the Bitmap;
 * without it the picture would not show the screen. Run as a test so AppTest's setup is in place.
 */
package com.elsanix.jingbang;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (mvn -Pstart test): runs the launcher with the backend stand-in up, follows
 * the screens it opens, writes target/start.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming a class, so a change
        // of launcher is followed.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("no launcher", intent);
        Activity screen = open(intent);
        // 50 rounds, each of 40 ms of real time for background threads and 100 ms of main looper
        // time, come to about 2 s of waiting and 5 s of simulated time. Each started intent that
        // names a component is opened; implicit intents are skipped.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                screen = open(next);
        }
        // The decor view has no real window to size it, so it is measured and laid out by hand to
        // exactly the bitmap's 480×800 before drawing.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas); // a picture's cross-fade is timed from its first frame: draw again past it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(canvas);
        // Written relative to the working directory, so the target directory must already exist,
        // as it does under Maven.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        System.out.println("Screenshot: target/start.png");
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component; a class missing from the classpath
        // throws ClassNotFoundException.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Depth-first over the view tree; a view that is not VISIBLE is skipped along with its whole
     * subtree. A TextView prints its text, or its hint in parentheses when the text is empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0)
                System.out.println("  " + text);
            else if (hint != null)
                System.out.println("  (" + hint + ")");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
