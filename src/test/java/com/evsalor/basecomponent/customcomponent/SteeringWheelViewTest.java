/*
 * Drives SteeringWheelView under Robolectric with touch events sent through Host.touch, then
 * checks what its listeners report and what it draws. Each test builds a fresh wheel with wheel().
 * Its move, control and double-tap listeners append short strings to the shared calls list, so
 * assertions read one ordered log. Control callbacks come from timer threads, so tests poll with
 * Host.waitFor, or sleep before asserting that nothing more arrives. Drawing is read from
 * Host.frameRecording, where circle 0 is the ring and circle 1 the finger; gesture timing is set
 * by real sleeps, a paused Choreographer or an advanced shadow clock.
 */
package com.evsalor.basecomponent.customcomponent;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.evsalor.basecomponent.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.evsalor.basecomponent.Host;
import com.evsalor.basecomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SteeringWheelViewTest {

    /** What the listeners heard, in order; control calls come from timer threads. */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** A 300 px wheel (radius 150, centre 150, 150) with a 50 px finger and a 50 ms timer. */
    private SteeringWheelView wheel() {
        // Colours are given as hex strings and sizes as px, so the drawn values can be compared
        // exactly: the first test expects Color.RED, a finger radius of 50 and Color.GREEN back
        // from the frame.
        SteeringWheelView wheel = new SteeringWheelView(Host.activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fingerColor, "#ff0000")
                .addAttribute(R.attr.borderColor, "#00ff00")
                .addAttribute(R.attr.radius, "100px")
                .addAttribute(R.attr.fingerSize, "50px")
                .addAttribute(R.attr.swTimerInterval, "50")
                .addAttribute(R.attr.swRingWidth, "10px")
                .build());
        // Offsets are logged with Java's float formatting, so 0.6f prints as 0.6 and the centre as
        // 0.0 0.0.
        wheel.setMoveListener((x, y) -> calls.add("move " + x + " " + y));
        // Control events are logged as start, "control x y step" and stop, and the tests search
        // for these exact strings.
        wheel.setControlMoveListener(new SteeringWheelView.ControlMoveListener() {
            @Override
            public void controlStart() {
                calls.add("start");
            }

            @Override
            public void controlMove(float x, float y, int step) {
                calls.add("control " + x + " " + y + " " + step);
            }

            @Override
            public void controlStop() {
                calls.add("stop");
            }
        });
        wheel.setOnDoubleClickListener(() -> calls.add("double"));
        // The wheel is shown at 300 x 300, which puts its centre at (150, 150) for every touch
        // below.
        return Host.show(wheel, 300, 300);
    }

    /**
     * Takes the second circle of a fresh frame recording; the first is the ring, whose colour is
     * checked against the border colour.
     */
    private static Host.Circle finger(SteeringWheelView wheel) {
        return Host.frameRecording(wheel).circles.get(1);
    }

    @Test
    public void pressMoveAndReleaseReportControlAndOffsetsWithinTheRing() throws Exception {
        SteeringWheelView wheel = wheel();
        Host.Circle finger = finger(wheel);
        assertEquals(Color.RED, finger.color);
        assertEquals(50, finger.radius, 0);
        assertEquals(Color.GREEN, Host.frameRecording(wheel).circles.get(0).color);

        // (160, 150) is 10 px right of the centre and inside the 50 px finger, so the press starts
        // control at once and "start" is the first logged call.
        touch(wheel, ACTION_DOWN, 160, 150);
        assertEquals("start", calls.get(0));
        // The move puts the finger (60, 80) from the centre, a 100 px offset, and the logged 0.6
        // and 0.8 are that offset divided by 100.
        touch(wheel, ACTION_MOVE, 210, 230);
        assertTrue(calls.contains("move 0.6 0.8"));
        // The matching control call comes from the timer rather than from the touch, so it is
        // polled for instead of asserted directly.
        Host.waitFor(() -> calls.contains("control 0.6 0.8 10"));

        // past radius - fingerSize (100 px), even on a diagonal, the finger is held on that circle
        touch(wheel, ACTION_MOVE, 240, 240);
        // (240, 240) is (90, 90) from the centre, about 127 px away, so the finger is clamped onto
        // the 100 px circle along the same diagonal, near (220.7, 220.7).
        Host.Circle held = finger(wheel);
        assertEquals(100, Math.hypot(held.x - 150, held.y - 150), 0.01);
        assertEquals(held.x, held.y, 0.01);

        touch(wheel, ACTION_UP, 240, 240);
        // stop must be logged after start, so its index is above 0.
        int stop = calls.indexOf("stop");
        assertTrue(stop > 0);
        // 120 ms covers more than two 50 ms timer ticks, long enough for a control call to appear
        // if the timer kept running after stop.
        Thread.sleep(120);
        assertFalse(calls.subList(stop, calls.size()).stream().anyMatch(c -> c.startsWith("control")));
        // the finger springs back from where it was released to the centre
        List<String> springBack = moves(stop);
        // The release point is about 0.707 out on each axis, so an x between 0.2 and 0.5 shows the
        // finger passing through intermediate positions instead of jumping home.
        assertTrue(springBack.stream().map(c -> Float.parseFloat(c.split(" ")[1]))
                .anyMatch(x -> x > 0.2f && x < 0.5f));
        assertEquals("move 0.0 0.0", springBack.get(springBack.size() - 1));
        assertEquals(150, finger(wheel).x, 0);
    }

    /**
     * Copies the tail of calls from the given index, so removeIf drops non-move entries from the
     * copy and leaves the shared log as it was.
     */
    private List<String> moves(int from) {
        List<String> moves = new ArrayList<>(calls.subList(from, calls.size()));
        moves.removeIf(call -> !call.startsWith("move"));
        return moves;
    }

    @Test
    public void aPressOutsideTheFingerStartsNothing() throws Exception {
        SteeringWheelView wheel = wheel();
        // (150, 210) is 60 px below the centre, outside the 50 px finger, so neither the press,
        // the move nor the release may report anything.
        touch(wheel, ACTION_DOWN, 150, 210);
        touch(wheel, ACTION_MOVE, 150, 250);
        touch(wheel, ACTION_UP, 150, 250);
        Thread.sleep(100);
        assertEquals(List.of(), calls);
    }

    @Test
    public void aHiddenFingerStartsControlAfterALongPressOnly() throws Exception {
        SteeringWheelView wheel = wheel();
        // Once hidden, the finger is still drawn, but with alpha 0.
        wheel.setCustomVisibility(View.INVISIBLE);
        assertEquals(0, Color.alpha(finger(wheel).color));

        // A short tap on a hidden finger starts nothing, even after 400 ms of waiting.
        touch(wheel, ACTION_DOWN, 150, 150);
        touch(wheel, ACTION_UP, 150, 150);
        Thread.sleep(400);
        assertFalse(calls.contains("start"));
        assertFalse(calls.contains("stop"));

        // This time the press is held; start is not reported at once, and start plus a centred
        // control call with step 0 arrive only after the long-press delay.
        touch(wheel, ACTION_DOWN, 150, 150);
        assertFalse(calls.contains("start"));
        Host.waitFor(() -> calls.contains("start") && calls.contains("control 0.0 0.0 0"));
        touch(wheel, ACTION_UP, 150, 150);
        assertTrue(calls.contains("stop"));
    }

    @Test
    public void aReleaseAsTheLongPressFiresOrACancelLeavesNoControlRunning() throws Exception {
        SteeringWheelView wheel = wheel();
        wheel.setCustomVisibility(View.INVISIBLE);
        CountDownLatch released = new CountDownLatch(1);
        // controlStart blocks on the latch for up to 2 s, so the release below is handled while
        // the long-press start is still inside the listener.
        wheel.setControlMoveListener(new SteeringWheelView.ControlMoveListener() {
            @Override
            public void controlStart() {
                calls.add("start");
                try {
                    released.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void controlMove(float x, float y, int step) {
                calls.add("control");
            }

            @Override
            public void controlStop() {
                calls.add("stop");
            }
        });
        touch(wheel, ACTION_DOWN, 150, 150);
        // The wait before ACTION_UP matches the 400 ms used above, so the release comes after the
        // long-press delay.
        Thread.sleep(400);
        touch(wheel, ACTION_UP, 150, 150);
        // controlStart may return only after the release has been handled; the sleep and idle then
        // give any timer or queued main-thread work time to log a control call.
        released.countDown();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(calls.contains("control"));

        // The second part uses a visible finger: a cancel after a move must log stop after the
        // last start, end control calls and return the finger to the centre x of 150.
        wheel.setCustomVisibility(View.VISIBLE);
        touch(wheel, ACTION_DOWN, 150, 150);
        touch(wheel, ACTION_MOVE, 200, 150);
        touch(wheel, ACTION_CANCEL, 200, 150);
        int stop = calls.lastIndexOf("stop");
        assertTrue(stop > calls.lastIndexOf("start"));
        Thread.sleep(200);
        assertFalse(calls.subList(stop, calls.size()).contains("control"));
        assertEquals(150, finger(wheel).x, 0);
    }

    /**
     * Under wrap_content the wheel is twice its radius attribute, so 100 px gives 200 x 200; a
     * wheel built with no attribute set measures 240 wide and draws a grey ring with a white
     * finger.
     */
    @Test
    public void wrapContentSizesTheWheelToItsRadiusAndOneMadeInCodeDrawsAWhiteRingOnGrey() {
        Activity activity = Host.activity();
        SteeringWheelView fromXml = Host.show(new SteeringWheelView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "100px").build()), WRAP_CONTENT, WRAP_CONTENT);
        assertEquals(200, fromXml.getWidth());
        assertEquals(200, fromXml.getHeight());

        SteeringWheelView inCode = Host.show(new SteeringWheelView(activity), WRAP_CONTENT, WRAP_CONTENT);
        assertEquals(240, inCode.getWidth());
        List<Host.Circle> circles = Host.frameRecording(inCode).circles;
        assertEquals(Color.GRAY, circles.get(0).color);
        assertEquals(Color.WHITE, circles.get(1).color);
    }

    @Test
    public void aDoubleTapIsHeardOnlyWhileTheFingerIsHidden() {
        SteeringWheelView wheel = wheel();
        // frames (the finger's spring back) run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        // With the finger visible, two taps on it are not reported as a double tap; once it is
        // GONE, the same taps are.
        doubleTap(wheel);
        assertFalse(calls.contains("double"));

        // GONE hides the finger through setCustomVisibility, as INVISIBLE does in the other tests.
        wheel.setCustomVisibility(View.GONE);
        doubleTap(wheel);
        assertTrue(calls.contains("double"));
    }

    /**
     * Sends two down/up pairs at the centre, 100 ms apart on the shadow clock, then moves the
     * clock 400 ms further and idles the main looper, so delayed gesture callbacks due by then run
     * before the caller asserts.
     */
    private static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            touch(view, ACTION_DOWN, 150, 150);
            touch(view, ACTION_UP, 150, 150);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        ShadowLooper.idleMainLooper();
    }
}
