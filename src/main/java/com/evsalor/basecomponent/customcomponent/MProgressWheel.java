/*
 * Draws a gray 90° arc whose start angle moves 10° on every frame while spinning is set. The start
 * and stop calls only flip the flag and request a redraw. onDraw asks for the next frame only
 * while spinning, so stopping ends the loop after one empty frame.
 */
package com.evsalor.basecomponent.customcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: a quarter arc that turns for as long as it is spinning.
 */
public class MProgressWheel extends View {
    private static final float STROKE_WIDTH = 8;
    private static final float STEP_DEGREES = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private float angle = 0;

    public MProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        // Inset by half the stroke width, so the stroke's outer edge stays inside the view.
        float inset = STROKE_WIDTH / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 90, false, paint);
        // Keeps the angle within 0 to 359; for example, 350 + 10 wraps to 0.
        angle = (angle + STEP_DEGREES) % 360;
        postInvalidateOnAnimation();
    }
}
