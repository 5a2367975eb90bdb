/*
 * Shows a microphone bitmap in the middle with two white rings that grow outward, fade and restart
 * near the centre. A background thread posts a redraw about every 30 ms. Each onDraw moves the
 * second ring 0.6 px outward within a band tied to the bitmap width and places the first ring a
 * fixed distance beyond it. A ring's alpha falls from 160 to 0 as its radius approaches the base
 * radius.
 */
package com.evsalor.basecomponent.customcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evsalor.basecomponent.R;

public class RippleProgressView extends View {
    /**
     * Size used when the parent sets no limit, and the upper bound under AT_MOST.
     */
    private static final int DEFAULT_MIN_WIDTH = 400;

    private Paint paint = new Paint();

    private float width, height;

    private float currentAngle = 0;
    /**
     * Base radius; every ring limit is a fraction of it.
     */
    private float raduis;

    private float firstWaveRaduis;
    /**
     * Kept between frames so the animation advances from it; firstWaveRaduis is rederived from it
     * on each draw.
     */
    private float secondWaveRaduis;

    // 波纹颜色
    private static final int RED = 255;
    private static final int GREEN = 255;
    private static final int BLUE = 255;

    // 波纹透明度
    private static final int MIN_ALPHA = 30;
    private static final int MAX_ALPHA = 160;

    private static final float doughnutRaduisPercent = 0.6f;// 中间环的半径占半径的60%，也是波的最小半径
    private static final float doughnutWidthPercent = 0.12f; // 中间环的宽度占半径的12%
    private static final float MIDDLE_WAVE_RADUIS_PERCENT = 0.9f;

    private static final float WAVE_WIDTH = 5;

    private Bitmap bitmap;
    private int bitmapWidth;

    /**
     * Requests a redraw about every 30 ms until it is interrupted: onDetachedFromWindow interrupts
     * it and leaves a new one, which onAttachedToWindow starts.
     */
    private Thread thread = newThread();

    private Thread newThread() {
        return new Thread() {

            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        return;
                    }
                    postInvalidate();
                }
            }

        };
    }

    public RippleProgressView(Context context) {
        super(context);
        init();
    }

    public RippleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mic_white_24dp);
        bitmapWidth = bitmap.getWidth();

        // Started from the constructor, so the first attach finds it no longer NEW and does not
        // start it again.
        thread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach, the replacement from newThread is NEW and is started here.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupting makes the sleep throw, which ends the loop; a new thread is stored because
        // a finished one cannot be restarted.
        thread.interrupt();
        thread = newThread();
        super.onDetachedFromWindow();
    }

    private void resetParams() {
        width = getWidth();
        height = getHeight();
        // Integer arithmetic: a bitmap 72 px wide gives a radius of 48.
        raduis = (bitmapWidth*2/3);
    }

    private void initPaint() {
        paint.reset();
        paint.setAntiAlias(true); // 抗锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 每次重绘时需要重置一些参数
        resetParams();
        // 移到圆点到中心位置
        canvas.translate(width / 2, height / 2);
        // 画中心图片
        initPaint();
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2, -bitmap.getHeight() / 2, null);

        // 画波
        initPaint();
        paint.setStyle(Paint.Style.STROKE); // 画线
        paint.setStrokeWidth(WAVE_WIDTH);// 线的宽度，与波的宽度相同
        // 2条波,间隔宽度相同
        secondWaveRaduis = calculateWaveRaduis(secondWaveRaduis);
        // The first ring is kept 0.24 of the base radius (0.3 - 0.06) beyond the second, about
        // 11.5 px for a radius of 48, then wrapped and advanced the same way.
        firstWaveRaduis = calculateWaveRaduis(secondWaveRaduis + raduis * (MIDDLE_WAVE_RADUIS_PERCENT - doughnutRaduisPercent)
                - raduis * doughnutWidthPercent / 2);
        // 画第二道波
        paint.setColor(Color.argb(calculateWaveAlpha(secondWaveRaduis), RED, GREEN, BLUE));
        canvas.drawCircle(0, 0, secondWaveRaduis, paint);
        // 画第一道波
        initPaint();
        paint.setStyle(Paint.Style.STROKE); // 画线
        paint.setStrokeWidth(WAVE_WIDTH);// 线的宽度，与波的宽度相同
        paint.setColor(Color.argb(calculateWaveAlpha(firstWaveRaduis), RED, GREEN, BLUE));
        canvas.drawCircle(0, 0, firstWaveRaduis, paint);
    }

    /**
     * 计算波当前的半径
     */
    private float calculateWaveRaduis(float waveRaduis) {
        // Keeps the radius in a band from 0.66 to 1.14 of the base radius. Values below snap to
        // the inner edge, and the overshoot above is carried to the inner edge. With radius 48
        // (band 31.68 to 54.72), 55 becomes about 31.96. The added 0.6 is the growth per frame.
        if (waveRaduis < raduis * doughnutRaduisPercent
                + raduis * doughnutWidthPercent / 2) {
            waveRaduis = raduis * doughnutRaduisPercent
                    + raduis * doughnutWidthPercent / 2;
        }

        if (waveRaduis > raduis * MIDDLE_WAVE_RADUIS_PERCENT
                + raduis * (MIDDLE_WAVE_RADUIS_PERCENT - doughnutRaduisPercent) - raduis
                * doughnutWidthPercent / 2) {
            waveRaduis = (waveRaduis
                    - (raduis * MIDDLE_WAVE_RADUIS_PERCENT + raduis
                    * (MIDDLE_WAVE_RADUIS_PERCENT - doughnutRaduisPercent) - raduis
                    * doughnutWidthPercent / 2) + raduis
                    * doughnutWidthPercent / 2 + raduis * doughnutRaduisPercent);
        }

        return waveRaduis + 0.6f;
    }

    /**
     * 计算波的透明度
     */
    private int calculateWaveAlpha(float waveRaduis) {
        // Fraction of the way from 0.66 of the base radius to the full radius; with radius 48, a
        // ring at 40 gives about 0.51 and alpha 78. Rings beyond the full radius are fully
        // transparent.
        float percent = (waveRaduis - raduis * doughnutRaduisPercent - raduis
                * doughnutWidthPercent / 2)
                / (raduis - raduis * doughnutRaduisPercent - raduis
                * doughnutWidthPercent / 2);

        if (percent >= 1) {
            return 0;
        }
        return (int) (MAX_ALPHA * (1 - percent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measure(widthMeasureSpec),
                measure(heightMeasureSpec));
    }

    private int measure(int origin) {
        // EXACTLY uses the given size, AT_MOST the smaller of it and 400, UNSPECIFIED 400; e.g.
        // AT_MOST 300 gives 300.
        int result = DEFAULT_MIN_WIDTH;
        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }
}
