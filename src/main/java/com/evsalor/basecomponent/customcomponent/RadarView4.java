/*
 * Draws a grid of 6 by 3 square cells with axis labels, range arcs and rays fanning from the
 * bottom middle, and moves a red dot from one queued target to the next. setPoints converts each
 * target to pixels and queues it. onDraw shows the first target in place. On each later redraw it
 * either draws the moving dot or, once the dot sits on the current target, calls startAnimation to
 * poll the next one. The animator's listener stores each interpolated point in anPoint and
 * invalidates, so onDraw and startAnimation share prePoint, currentPoint, anPoint and the queue.
 */
package com.evsalor.basecomponent.customcomponent;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RadarView4 extends View {


    // 网格列数与行数，每格代表 INTERVAL_MM 毫米
    private static final float LINE_NUM_X = 6;

    private static final float LINE_NUM_Y = 3;

    private static final float INTERVAL_MM = 2000;


    /**
     * Number of rays drawn from the radar centre; the integer step 180 / 12 gives one ray every 15
     * degrees.
     */
    private static final int ASSISTANGLE = 12;

    private Paint paintAxes;
    private Paint paintAxes2;

    /**
     * One label per vertical grid line from left to right, LINE_NUM_X + 1 of them.
     */
    private String[] xnums = {"-6", "-4","-2", "0", "2", "4", "6"};
    /**
     * Only the first four entries are read: onDraw indexes from LINE_NUM_Y down to 0, so the top
     * line gets "6" and the bottom line "0".
     */
    private String[] ynums = {"0", "2", "4", "6", "8", "10","12"};
    private CharSequence charSequence;

    private float startX;
    private float startY;
    private float width;
    private float height;
    private float maxX;
    private float maxY;

    private Paint mCirclePaint;
    private Paint mPointPaint;
    private Paint mTextPaint;
    private Paint mPaintLine;

    private float centerX;
    private float centerY;
    private float interval;

    private static List<RadarPoint> points = new ArrayList<RadarPoint>() ;

    /**
     * Start of the next segment; stays null until onDraw shows the first queued point.
     */
    private RadarPoint prePoint;
    private RadarPoint currentPoint;
    /**
     * Latest interpolated position from the animator, or null before any animation has run.
     */
    private RadarPoint anPoint;
    private ValueAnimator anim;
    private boolean update = false;
    private Queue<RadarPoint> pointQueue = new LinkedList<>();
    private final Path mPath = new Path();

    public RadarView4(Context context) {
        super(context);
    }

    public RadarView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = 0;
        int heightSize = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The grid is 6 cells wide with one empty cell of margin on each side, so the width is
        // split into 8; a width of 800 gives an interval of 100.
        interval = widthSize/8.0f;

        width = interval * LINE_NUM_X;
        height = interval * LINE_NUM_Y;

        startX = interval;
        // Continuing that example with a height of 500: the grid spans x 100 to 700 and, centred
        // vertically with a height of 300, y 100 to 400.
        startY = (heightSize - height) / 2;
        maxX = width+startX;
        maxY = height+startY;

        // The radar origin is the bottom middle of the grid, (400, 400) in that example, so arcs
        // and rays open upward.
        centerX = startX + width/2;
        centerY = startY + height;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //坐标轴画笔
        paintAxes = new Paint();
        paintAxes.setAntiAlias(true);
        paintAxes.setDither(true);
        paintAxes.setColor(Color.RED);
        paintAxes.setStrokeWidth(4);

        paintAxes2 = new Paint();
        paintAxes2.setStyle(Paint.Style.STROKE);
        paintAxes2.setDither(true);
        paintAxes2.setAntiAlias(true);
        paintAxes2.setColor(Color.GREEN);
        paintAxes2.setTextSize(15);


        float tmpX = startX/2;
        // tmpY offsets the column labels below the grid by tmpX, or by half the top margin when
        // that margin is no larger than tmpX.
        float tmpY = tmpX < startY?tmpX:startY/2;

        int textShift = 6;

        for (int i = 0; i<=LINE_NUM_X; i++) {
            canvas.drawText(xnums[i], startX + interval * i-textShift, maxY + tmpY, paintAxes2);
        }

        for (int i = 0; i<=LINE_NUM_Y; i++) {
            canvas.drawText(ynums[(int)(LINE_NUM_Y - i)], tmpX, startY + interval * (i)+textShift, paintAxes2);
        }

        for (int i = 0; i<=LINE_NUM_Y; i++) {
            canvas.drawLine(startX, startY+ interval * (i), maxX, startY+ interval * (i), paintAxes2);
        }
        for (int i = 0; i<=LINE_NUM_X; i++) {
            canvas.drawLine(interval * (i)+startX, maxY, interval * (i)+startX, startY, paintAxes2);
        }

        // Clipping to the grid keeps the arcs and the rays, whose length is the full grid width,
        // inside it; everything drawn afterwards, the dot included, is clipped too.
        canvas.clipRect(startX, startY, maxX, maxY);

        // Radii of 1, 2 and 3 cells around the bottom-middle origin; only the upper halves fall
        // inside the clip.
        for (int i = 1; i<=LINE_NUM_Y; i++) {
            canvas.drawCircle(centerX, centerY, interval* i, paintAxes2);
        }

        float r = width;
        for (int i = 0; i<ASSISTANGLE; i++) {

            // Negative angles point upward because canvas y grows downward; i from 0 to 11 gives
            // 0, -15, ..., -165 degrees, so no ray is drawn at -180.
            float angle = -(180/ASSISTANGLE)*i;
            float x = (float) (centerX + Math.cos(angle * Math.PI / 180) * r);

            float y = (float) (centerY + Math.sin(angle * Math.PI / 180) * r);

            canvas.drawLine(centerX, centerY, x, y, paintAxes2);
        }

        if (prePoint != null) {
            // The dot is between targets: draw its interpolated position with the end point's
            // velocity and leave the next segment for later.
            if (anPoint != null&&(anPoint.getAndroidx() != currentPoint.getAndroidx() || anPoint.getAndroidy() != currentPoint.getAndroidy())) {
                canvas.drawCircle(anPoint.getAndroidx(), anPoint.getAndroidy(), 8, paintAxes);

                String v = String.format("<--v = (%.3f, %.3f)", anPoint.vx, anPoint.vy);

                canvas.drawText(v, anPoint.getAndroidx() + 20, anPoint.getAndroidy(), paintAxes2);
            } else {
                if (anPoint != null&&anPoint.getAndroidx() == currentPoint.getAndroidx() && anPoint.getAndroidy() == currentPoint.getAndroidy()) {
                    canvas.drawCircle(anPoint.getAndroidx(), anPoint.getAndroidy(), 8, paintAxes);

                    String v = String.format("<--v = (%.3f, %.3f)", anPoint.vx, anPoint.vy);

                    canvas.drawText(v, anPoint.getAndroidx() + 20, anPoint.getAndroidy(), paintAxes2);
                } else {
                    // No animation has run yet: the first point stays drawn still.
                    canvas.drawCircle(currentPoint.getAndroidx(), currentPoint.getAndroidy(), 8, paintAxes);
                }

                // Starts the next segment if a point is queued; otherwise it only records anPoint
                // as prePoint, and nothing redraws until setPoints invalidates again.
                startAnimation();

            }


        } else {
            // The first point is drawn without animation and becomes the start of the first
            // segment; an empty queue draws no dot.
            if (!pointQueue.isEmpty()) {
                currentPoint = pointQueue.poll();
                canvas.drawCircle(currentPoint.getAndroidx(), currentPoint.getAndroidy(), 8, paintAxes);
                prePoint = currentPoint;
            }

        }

        canvas.save();

    }

    public void update() {
        invalidate();
    }

    /**
     * Each input unit is scaled by 1000 and divided by 2000, so one cell covers 2 units, measured
     * from the bottom-middle origin with y growing upward. With interval 100, (1.5, 2) lands 75 px
     * right of centerX and 100 px above maxY. The layout values come from the last onMeasure;
     * before the first one, every point maps to (0, 0).
     */
    public void  setPoints(float x, float y, float vx, float vy, long timestamp) {
        float androidx = centerX + x*1000*interval/2000;
        float androidy = maxY - y*1000*interval/2000;
        pointQueue.offer(new RadarPoint(androidx, androidy, vx, vy, timestamp));
        invalidate();
    }

    /**
     * Promoting anPoint to prePoint makes the next segment start where the dot actually is. The
     * animation then runs from a copy of prePoint to a copy of the newly polled target.
     */
    private void startAnimation() {
        if (anPoint != null) {
            prePoint = anPoint;
        }
        if (pointQueue.isEmpty()) {
            return;
        }
        currentPoint = pointQueue.poll();
        RadarPoint startPoint = new RadarPoint(prePoint);
        RadarPoint endPoint = new RadarPoint(currentPoint);
        ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                anPoint = (RadarPoint) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The timestamp difference divided by 1000 is the duration in milliseconds, e.g. 5,000,000
        // and 5,500,000 give 500 ms; startPoint carries the previous target's timestamp, because
        // interpolated points take the end point's.
        if (endPoint.timestamp > 0 && startPoint.timestamp > 0) {
            anim.setDuration((endPoint.timestamp - startPoint.timestamp)/1000);
        } else {
            anim.setDuration(1000);
        }
        anim.start();
    }

    private void startThread() {
        if (anPoint != null) {
            prePoint = anPoint;
        }
        if (pointQueue.isEmpty()) {
            return;
        }
        currentPoint = pointQueue.poll();
        RadarPoint startPoint = new RadarPoint(prePoint);
        RadarPoint endPoint = new RadarPoint(currentPoint);
        ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                anPoint = (RadarPoint) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (endPoint.timestamp > 0 && startPoint.timestamp > 0) {
            anim.setDuration((endPoint.timestamp - startPoint.timestamp)/1000);
        } else {
            anim.setDuration(1000);
        }
        anim.start();
    }

    public class PointEvaluator implements TypeEvaluator {
        /**
         * Linear blend per axis: at fraction 0.25 from x 100 to x 200 it gives 125. Each frame
         * returns a new point with the end point's velocity, so the label shows the target's
         * velocity for the whole segment.
         */
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            RadarPoint startPoint = (RadarPoint) startValue;
            RadarPoint endPoint = (RadarPoint) endValue;
            // Weighted so that fraction 1 gives the end point exactly, which onDraw's arrival check
            // compares with ==.
            float x = startPoint.getAndroidx() * (1 - fraction) + endPoint.getAndroidx() * fraction;
            float y = startPoint.getAndroidy() * (1 - fraction) + endPoint.getAndroidy() * fraction;
            return new RadarPoint(x, y, endPoint.vx, endPoint.vy, endPoint.timestamp);
        }
    }

    /**
     * setPoints and the evaluator pass pixel positions as x and y, so x/y and androidx/androidy
     * start equal; the setters change only x, y, vx and vy, while drawing reads the android
     * getters.
     */
    public class RadarPoint {
        public float x;
        public float y;
        public float vx;
        public float vy;
        public long timestamp;
        float androidx;
        float androidy;
        float androidvx;
        float androidvy;

        public RadarPoint (float x, float y, float vx, float vy, long timestamp) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.timestamp = timestamp;
            this.androidx = x;
            this.androidy = y;
            this.androidvx = vx;
            this.androidvy = vy;
        }

        /**
         * Copies src's x, y, vx and vy rather than its android fields.
         */
        public RadarPoint(RadarPoint src) {
            this.x = src.x;
            this.y = src.y;
            this.vx = src.vx;
            this.vy = src.vy;
            this.timestamp = src.timestamp;
            this.androidx = x;
            this.androidy = y;
            this.androidvx = vx;
            this.androidvy = vy;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getVx() {
            return vx;
        }

        public void setVx(float vx) {
            this.vx = vx;
        }

        public float getVy() {
            return vy;
        }

        public void setVy(float vy) {
            this.vy = vy;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public float getAndroidx() {
            return androidx;
        }

        public float getAndroidy() {
            return androidy;
        }

        public float getAndroidvx() {
            return androidvx;
        }

        public float getAndroidvy() {
            return androidvy;
        }
    }
}
