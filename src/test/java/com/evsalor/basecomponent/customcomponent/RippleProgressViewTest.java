/*
 * Robolectric tests of RippleProgressView. The first checks what two consecutive frames draw and
 * that the view keeps invalidating itself. The second checks that a redraw thread, found by its
 * class name, lives only while the view is attached to a screen.
 */
package com.evsalor.basecomponent.customcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.ViewGroup;

import com.evsalor.basecomponent.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RippleProgressViewTest {

    @Test
    public void drawsTheMicCentredWithTwoWhiteRingsThatGrowAndFadeAndRedrawsItself() throws Exception {
        RippleProgressView ripple = Host.show(new RippleProgressView(Host.activity()), 400, 400);
        Host.Frame first = Host.frameRecording(ripple);
        Host.Frame second = Host.frameRecording(ripple);

        // Robolectric's canvas description records each drawable together with its drawn position.
        assertTrue(first.shadow().getDescription().contains("drawable/ic_mic_white_24dp at (164,164)"));
        assertEquals(2, second.circles.size());
        for (int i = 0; i < 2; i++) {
            Host.Circle before = first.circles.get(i);
            Host.Circle after = second.circles.get(i);
            assertEquals(0, after.x, 0);
            assertEquals(0, after.y, 0);
            // Forcing full alpha compares only the colour, since alpha changes on every frame.
            assertEquals(Color.WHITE, after.color | 0xFF000000);
            // Each frame the radius grows by 0.6.
            assertEquals(before.radius + 0.6f, after.radius, 0.001f);
            assertTrue(Color.alpha(after.color) < Color.alpha(before.color));
        }

        shadowOf(ripple).clearWasInvalidated();
        // The sleep gives the redraw thread time to post, and idling the looper runs what it
        // posted.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ripple).wasInvalidated());
    }

    /** The live threads that redraw ripples. */
    private static long redrawThreads() {
        // The name prefix also matches nested and anonymous classes of the view.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith(RippleProgressView.class.getName()))
                .count();
    }

    @Test
    public void itStopsRedrawingWhenTakenOffTheScreenAndStartsAgainWhenPutBack() throws Exception {
        // Taken as a baseline, since threads from other tests may still be alive.
        long before = redrawThreads();
        RippleProgressView ripple = Host.show(new RippleProgressView(Host.activity()), 400, 400);
        assertEquals(before + 1, redrawThreads());
        ViewGroup screen = (ViewGroup) ripple.getParent();

        screen.removeView(ripple);
        // The thread ends on its own schedule, so the test polls for up to 10 s.
        Host.waitFor(() -> redrawThreads() == before);

        screen.addView(ripple);
        assertEquals(before + 1, redrawThreads());
        shadowOf(ripple).clearWasInvalidated();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ripple).wasInvalidated());
    }
}
