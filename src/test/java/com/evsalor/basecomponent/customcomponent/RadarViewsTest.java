/*
 * Robolectric tests that put RadarView2, RadarView3 and RadarView4 on an activity screen through
 * Host, draw frames onto recording canvases and check what was drawn: label positions, ring point
 * radii, lines from the centre and the radius-8 marker circle. The length of an animation is read
 * from how far the clock moves while one frame is drawn. Targets are fed through setPoints, where
 * a timestamp gap of 500_000 took about 500 ms. A last test checks ViewHelper's geometry and the
 * size it reports.
 */
package com.evsalor.basecomponent.customcomponent;

import static com.evsalor.basecomponent.Host.frame;
import static com.evsalor.basecomponent.Host.text;
import static com.evsalor.basecomponent.Host.texts;
import static com.evsalor.basecomponent.Host.touch;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evsalor.basecomponent.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RadarViewsTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own activity.
     */
    private final Activity activity = Host.activity();

    private RadarView2 radarView2() {
        // ViewHelper.context is static and is set before each RadarView2 is built.
        ViewHelper.context = activity;
        return Host.show(new RadarView2(activity, Robolectric.buildAttributeSet().build()), 800, 600);
    }

    @Test
    public void radarView2DrawsAxesRingsAndDataLinesAboutTheCentre() {
        RadarView2 radar = radarView2();
        Host.Frame frame = Host.frameRecording(radar);
        ShadowLegacyCanvas canvas = frame.shadow();

        assertTrue(texts(canvas).containsAll(asList("N", "E", "S", "W", "1km", "2km", "2.0km", "3.0km")));
        // the centre is half the view's size: E at x + y + 20, N at x - 60
        assertEquals(720, text(canvas, "E").x, 0);
        // For an 800 by 600 view the centre is (400, 300), so E's 720 is 400 + 300 + 20 and N's
        // 340 is 400 - 60.
        assertEquals(340, text(canvas, "N").x, 0);
        Set<Long> radii = new TreeSet<>();
        // Points are recorded in the coordinates they were drawn in, so their distance from (0, 0)
        // is the ring radius; the rings are drawn about the centre.
        for (float[] p : frame.points) {
            radii.add(Math.round(Math.hypot(p[0], p[1])));
        }
        // Five ring radii, 100 px apart. The data line checked next agrees with 200·sin 250° ≈
        // -187.9 and 200·cos 250° ≈ -68.4, cut toward zero, the same pattern the ViewHelper test
        // checks for 90° and 180°.
        assertEquals(new TreeSet<>(asList(100L, 200L, 300L, 400L, 500L)), radii);
        // 2000 is drawn 200 px long at 250 degrees from the centre
        assertTrue(hasLine(canvas, -187, -68));
    }

    @Test
    public void radarView2MadeInCodeInACommaLocaleWithWrapContentStillDrawsAtTheOfferedSize() {
        Locale locale = Locale.getDefault();
        // German formatting writes decimals with a comma, yet the labels checked below must still
        // read 2.0km and 3.0km.
        Locale.setDefault(Locale.GERMANY);
        try {
            ViewHelper.context = activity;
            RadarView2 radar = Host.show(new RadarView2(activity), WRAP_CONTENT, WRAP_CONTENT);
            View parent = (View) radar.getParent();
            assertEquals(parent.getWidth(), radar.getWidth());
            assertEquals(parent.getHeight(), radar.getHeight());
            Host.Frame frame = Host.frameRecording(radar);
            // Five rings of 720 points each.
            assertEquals(5 * 720, frame.points.size());
            assertTrue(texts(frame.shadow()).containsAll(asList("2.0km", "3.0km")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void radarView2MovesTheCentreOnDragsOfMoreThan30PxAndKeepsItOnRelease() {
        RadarView2 radar = radarView2();
        touch(radar, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 20 and 25 px from the press leaves N at 340, so it does not yet count as a
        // drag.
        touch(radar, MotionEvent.ACTION_MOVE, 120, 125);
        assertEquals(340, text(frame(radar), "N").x, 0);

        touch(radar, MotionEvent.ACTION_MOVE, 140, 150);
        // A move of 40 and 50 px shifts the centre by the whole offset: N goes from 340 to 380,
        // and E's y goes from 320 to 370.
        assertEquals(380, text(frame(radar), "N").x, 0);
        assertEquals(350 + 20, text(frame(radar), "E").y, 0);
        touch(radar, MotionEvent.ACTION_UP, 140, 150);

        // After the release, a new drag starts from the kept centre, so 50 px to the right takes N
        // from 380 to 430.
        touch(radar, MotionEvent.ACTION_DOWN, 0, 0);
        touch(radar, MotionEvent.ACTION_MOVE, 50, 0);
        assertEquals(430, text(frame(radar), "N").x, 0);
    }

    private static boolean hasLine(ShadowLegacyCanvas canvas, float stopX, float stopY) {
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
            if (line.startX == 0 && line.startY == 0 && line.stopX == stopX && line.stopY == stopY) {
                return true;
            }
        }
        return false;
    }

    /** The marker: the one circle of radius 8. */
    private static float[] marker(ShadowLegacyCanvas canvas) {
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            // The exact radius of 8 separates the marker from the other circles drawn.
            if (circle.radius == 8) {
                return new float[]{circle.centerX, circle.centerY};
            }
        }
        return null;
    }

    /**
     * Draws the frame that starts the next animation, and gives how long the host's frames ran
     * it: Robolectric moves the clock frame by frame until the animation ends.
     */
    private static long animate(android.view.View view) {
        long start = SystemClock.uptimeMillis();
        frame(view);
        // A result of 500 means the frames ran 500 ms of clock before the animation ended.
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void radarView3DrawsTheGridThenAnimatesFromTargetToTargetOverTheTimestampGap() {
        RadarView3 radar = Host.show(new RadarView3(activity), 800, 800);
        radar.setPoints(0, 0, 1, 2, 1_000_000);
        ShadowLegacyCanvas canvas = frame(radar);
        assertTrue(texts(canvas).containsAll(asList("-6", "-4", "-2", "0", "2", "4", "6", "8", "10", "12")));
        // 640 px plot: x 0 is its middle (400), y 0 its bottom line (720)
        assertEquals(400, marker(canvas)[0], 0);
        assertEquals(720, marker(canvas)[1], 0);

        radar.setPoints(2, 2, 1.5f, 2.5f, 1_500_000);
        // Timestamps 500_000 apart give about 500 ms, with 40 ms of slack for frame steps.
        assertEquals(500, animate(radar), 40);
        canvas = frame(radar);
        // x 2 lands 106 px right of 400 and y 2 lands 106 px above 720, which is 53 px per unit on
        // both axes.
        assertEquals(506, marker(canvas)[0], 0);
        assertEquals(614, marker(canvas)[1], 0);
        // The velocity is shown with three decimals and a decimal point.
        assertTrue(texts(canvas).contains("v = (1.500, 2.500)"));
    }

    @Test
    public void radarView3And4AnimateForOneSecondWithoutTimestamps() {
        RadarView3 radar3 = Host.show(new RadarView3(activity), 800, 800);
        radar3.setPoints(0, 0, 1, 1, 0);
        frame(radar3);
        // A zero timestamp on either side falls back to one second: here it is on the earlier
        // target, and for radar4 below it is on the later one.
        radar3.setPoints(2, 2, 1, 1, 1_000_000);
        assertEquals(1000, animate(radar3), 40);

        RadarView4 radar4 = Host.show(new RadarView4(activity), 800, 600);
        radar4.setPoints(0, 0, 0, 0, 1_000_000);
        frame(radar4);
        radar4.setPoints(1, 1, 0, 0, 0);
        assertEquals(1000, animate(radar4), 40);
    }

    /**
     * Queues three targets; on the screen, the first plus the way to the second misses the second
     * by a bit in float sums.
     */
    private static void assertEachTargetIsReachedInTurn(View radar, TargetQueue queue, float x1, float x2) {
        queue.setPoints(x1, 1, 0, 0, 0);
        frame(radar);
        queue.setPoints(x2, 1, 0, 0, 0);
        // Each leg has zero timestamps, so each takes the one-second default.
        assertEquals(1000, animate(radar), 40);
        queue.setPoints(0, 0, 0, 0, 0);
        assertEquals(1000, animate(radar), 40);
        // x 0 is the middle, so the marker reached the third target rather than stopping near the
        // second.
        assertEquals(400, marker(frame(radar))[0], 0);
    }

    private interface TargetQueue {
        void setPoints(float x, float y, float vx, float vy, long timestamp);
    }

    @Test
    public void radarView3And4GoOnToTheNextTargetWhenFloatSumsMissTheLastOne() {
        RadarView3 radar3 = Host.show(new RadarView3(activity), 800, 800);
        assertEachTargetIsReachedInTurn(radar3, radar3::setPoints, 2, -2.9f);
        RadarView4 radar4 = Host.show(new RadarView4(activity), 800, 600);
        assertEachTargetIsReachedInTurn(radar4, radar4::setPoints, 2.2f, -2.999f);
    }

    @Test
    public void radarView3KeepsItsPlotAcrossMeasuresWithoutAnExactSize() {
        RadarView3 radar = Host.show(new RadarView3(activity), WRAP_CONTENT, WRAP_CONTENT);
        for (int i = 0; i < 2; i++) {
            radar.requestLayout();
            // the default 800 px less the margins: a 640 px plot, the x label "2" at 80 + 424 - 10
            assertEquals(494, text(frame(radar), "2").x, 0);
        }
    }

    @Test
    public void radarView4PlacesTargetsOnItsGridAndAnimatesAfterUpdate() {
        RadarView4 radar = Host.show(new RadarView4(activity), 800, 600);
        // 800 px wide: 100 px a cell, grid 600 x 300 from (100, 150), origin at its bottom middle
        radar.setPoints(0, 0, 0, 0, 2_000_000);
        // Set 250_000 after the first target, which makes the animation last about 250 ms.
        radar.setPoints(2, 1, 0.5f, -1.5f, 2_250_000);
        radar.update();
        ShadowLegacyCanvas canvas = frame(radar);
        assertTrue(texts(canvas).containsAll(asList("-6", "0", "6", "2", "4")));
        assertEquals(400, marker(canvas)[0], 0);
        // After update and one frame the marker is still at the first target, the grid's origin at
        // (400, 450).
        assertEquals(450, marker(canvas)[1], 0);

        assertEquals(250, animate(radar), 40);
        canvas = frame(radar);
        // 600 px across -6 to 6 and 300 px up give 50 px per unit, so (2, 1) lands at (400 + 100,
        // 450 - 50).
        assertEquals(500, marker(canvas)[0], 0);
        assertEquals(400, marker(canvas)[1], 0);
        assertTrue(texts(canvas).contains("<--v = (0.500, -1.500)"));
    }

    @Test
    public void viewHelperGivesPointsByLengthAndClockwiseAngleAndTheSharedViewSize() {
        // At the given length, 90° points along +x and 180° points along -y.
        assertEquals(new Point(100, 0), ViewHelper.getPoinByLineAndAngle(100, 90));
        assertEquals(new Point(0, -100), ViewHelper.getPoinByLineAndAngle(100, 180));

        radarView2();
        // Reports the 800 by 600 of the RadarView2 just shown, although no view is passed in.
        assertEquals(new Point(800, 600), ViewHelper.getWinSize());
        RectF bounds = new RectF();
        ViewHelper.getLinePath(new Point(400, 300)).computeBounds(bounds, true);
        assertEquals(new RectF(100, -800, 700, 800), bounds);
    }
}
