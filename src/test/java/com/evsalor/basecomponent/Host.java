package com.evsalor.basecomponent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the Android host's part in tests: an Activity screen, layout, frames drawn on a canvas
 * (Robolectric lays out but never draws), and touches.
 */
public final class Host {
    /**
     * Shared by all touches: every gesture must begin with ACTION_DOWN, or it reuses the previous
     * gesture's press time.
     */
    private static long downTime;

    private Host() {
    }

    /** Puts the view on an Activity's screen at the given size and lays it out. */
    public static <T extends View> T show(T view, int width, int height) {
        // The view must have been made with an Activity context, or this cast throws.
        Activity activity = (Activity) view.getContext();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        // Replaces whatever the Activity showed before; the idle that follows runs the layout.
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        return view;
    }

    public static Activity activity() {
        return Robolectric.setupActivity(Activity.class);
    }

    /**
     * A canvas that also records drawn points, which Robolectric's canvas does not, circles with
     * their colour at the time they were drawn, and drawn bitmaps.
     */
    public static class Frame extends Canvas {
        /**
         * drawPoint does not call super, so points are only recorded and never reach the bitmap.
         */
        public final List<float[]> points = new ArrayList<>();
        public final List<Circle> circles = new ArrayList<>();
        /** copies of the bitmaps drawn at a point, which views may recycle after drawing */
        public final List<Bitmap> bitmaps = new ArrayList<>();

        Frame(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawPoint(float x, float y, Paint paint) {
            points.add(new float[]{x, y});
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            // The colour is read now, because the view may change the same Paint before the next
            // circle.
            circles.add(new Circle(x, y, radius, paint.getColor()));
            super.drawCircle(x, y, radius, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Copied, because the view may recycle the original once drawing is done.
            bitmaps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
            super.drawBitmap(bitmap, left, top, paint);
        }

        public ShadowLegacyCanvas shadow() {
            return Shadow.extract(this);
        }
    }

    public static class Circle {
        public final float x;
        public final float y;
        public final float radius;
        public final int color;

        Circle(float x, float y, float radius, int color) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.color = color;
        }
    }

    /**
     * Lays out, draws one frame of the view, then lets the layout that the drawing asked for run.
     */
    public static ShadowLegacyCanvas frame(View view) {
        return frameRecording(view).shadow();
    }

    public static Frame frameRecording(View view) {
        // Runs any pending layout first, so the draw uses the current size.
        ShadowLooper.idleMainLooper();
        // At least 1 × 1, because createBitmap rejects a size of 0 before layout.
        Frame frame = new Frame(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(frame);
        ShadowLooper.idleMainLooper();
        return frame;
    }

    public static List<String> texts(ShadowLegacyCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    public static ShadowCanvas.TextHistoryEvent text(ShadowLegacyCanvas canvas, String text) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals(text)) {
                return canvas.getDrawnTextEvent(i);
            }
        }
        // Lists every drawn text, so a failing test shows what was drawn instead.
        throw new AssertionError("no text " + text + " in " + texts(canvas));
    }

    /** Sends one touch event at (x, y) in the view's coordinates, raw coordinates the same. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // x and y also become the raw coordinates; meta state 0.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled straight after dispatch, so views must not keep the event.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A press, a move and a release, with a frame drawn after the move. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        // A frame between the move and the release lets the view draw its dragged state.
        frame(view);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        frame(view);
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s, polling every 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
