/*
 * Drives ExampleActivity under Robolectric and saves two PNG snapshots. First, ten rounds of
 * drawing the window and advancing the main looper by 100 ms let the animations move. Then the
 * calendar button is clicked, and the dialog is drawn once its spinner is gone. draw renders a
 * view into a bitmap of its own size, then runs what the drawing posted to the main looper.
 */
package com.evsalor.basecomponent.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evsalor.basecomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the example under Robolectric, doing the host's part (frames drawn, looper run), and
 * writes target/example.png of the window and target/example-dialog.png of the calendar dialog.
 * Run it with: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h3500dp")
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < 10; i++) {
            draw(window);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
        write(draw(window), "target/example.png");

        activity.calendarButton.performClick();
        ShadowLooper.idleMainLooper();
        View dialog = activity.getFragmentManager().findFragmentByTag("calendar").getView();
        View spinner = dialog.findViewById(R.id.calendar_spinner);
        // Sleeping lets background loading go on, while idling the looper delivers its results.
        // After 500 tries, about 5 s, the dialog is drawn as it stands.
        for (int i = 0; i < 500 && spinner.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        write(draw(dialog.getRootView()), "target/example-dialog.png");
    }

    private static Bitmap draw(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper();
        return bitmap;
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
