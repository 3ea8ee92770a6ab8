package com.fenbevex.golibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenbevex.golibrary.security.SecurityAuthentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (README): launches the launcher activity with the backend stand-in running, follows
 * the start path, prints which screen is up and saves a screenshot (target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Prints whatever ensureStarted returns, so the console shows where the app's requests go.
        System.out.println("Backend stand-in at " + BackendServer.ensureStarted());
        Activity screen = Robolectric.buildActivity(SecurityAuthentication.class).setup().get();
        // Bounded to five hops so that a screen that keeps starting others cannot loop forever.
        for (int step = 0; step < 5; step++) {
            // Advances the simulated clock three seconds on each hop, so work the screen posts
            // with a delay of up to three seconds has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // This call takes the intent off the queue; null means the current screen started
            // nothing and is the one to show.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Built with the intent itself, so the next screen sees the extras it was started
            // with.
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        // Fifty rounds of idling with a real 20 ms sleep, about one second, let results from
        // background threads reach the main looper and be handled.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screen up: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        // The window is not laid out by the test harness, so it is measured and laid out here at
        // exactly the bitmap's 720x1280 size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream does not create directories, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
