/*
 * Draws a touch joystick: a filled outer disc and a stroked inner ring, the finger, which follows
 * a press started inside the ring but is held within radiusBorder of the centre. onTouch moves the
 * finger through changeFingerPosition, which redraws and reports offsets scaled to -1..1 to the
 * MoveListener. A Timer started on press reports offset and step to the ControlMoveListener at a
 * fixed period. Release or cancel stops the timers and animates the finger back to the centre.
 * With the finger hidden, control needs a 300 ms hold, and double taps near the centre reach the
 * OnDoubleClickListener.
 */
package com.evsalor.basecomponent.customcomponent;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.evsalor.basecomponent.R;
import com.evsalor.baseutil.log.AppLog;

import java.util.Timer;
import java.util.TimerTask;

public class SteeringWheelView extends View implements View.OnTouchListener {
    private static final String TAG             = SteeringWheelView.class.getSimpleName();
    private              Paint  borderPaint     = new Paint();
    private              Paint  fingerPaint     = new Paint();
    //摇杆中心和按钮中心在界面上的坐标

    private float                        radius         = 120f;// 外围圆圈半径

    private          float               centerX        = radius;  //摇杆的中心x坐标
    private          float               centerY        = radius;  //摇杆的中心y坐标
    private          float               fingerX        = centerX; //移动后按钮x坐标
    private          float               fingerY        = centerY; //移动后按钮y坐标
    /**
     * lastX and lastY are copied from the finger on release and become the start point of the
     * return animation.
     */
    private          float               lastX          = fingerX; //上次触摸x坐标
    private          float               lastY          = fingerY; //上次触摸y坐标
    private          float               innerRadius    = 70f;     //摇杆装动按钮的半径
    /**
     * Kept equal to radius - innerRadius by init and onMeasure; onTouch clamps the finger centre
     * to this distance from the view centre, and the same difference is the divisor that scales
     * offsets to -1..1.
     */
    private          float               radiusBorder   = radius - innerRadius;
    private          ValueAnimator       positionAnimator;
    private          SteeringWheelView.MoveListener moveListener;
    /**
     * Non-null only while control is running, which onTouch uses to decide whether a release gets
     * controlStop.
     */
    private          Timer               controlMoveTimer  = null;
    private          Timer               longClickTimer    = null;
    /**
     * Step count at full deflection: the offset's magnitude times this, truncated.
     */
    private final    float               TOTAL_STEP     = 10;    //总步数
    private          float               ringWidth      = 20f;   //内圆环宽度
    private          boolean             down           = false; //是否按下触屏
    /**
     * Period of controlMoveTimer in ms; its first report fires with no delay.
     */
    private          int                 timer_interval = 500;   // 定时器间隔（单位：毫秒）
    private          int                 fingerColor;            // 摇杆颜色
    private OnDoubleClickListener onDoubleClickListener = null;

    public SteeringWheelView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SteeringWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SteeringWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Without attrs (created in code) the defaults below are read, so the paints are set up
        // the same way.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SteeringWheelView);
        fingerColor = a.getColor(R.styleable.SteeringWheelView_fingerColor, Color.WHITE);
        int borderColor = a.getColor(R.styleable.SteeringWheelView_borderColor, Color.GRAY);

        radius = a.getDimension(R.styleable.SteeringWheelView_radius, radius);
        innerRadius = a.getDimension(R.styleable.SteeringWheelView_fingerSize, innerRadius);

        timer_interval = a.getInteger(R.styleable.SteeringWheelView_swTimerInterval, timer_interval);
        ringWidth = a.getDimension(R.styleable.SteeringWheelView_swRingWidth, ringWidth);

        borderPaint.setColor(borderColor);
        fingerPaint.setColor(fingerColor);
        fingerPaint.setStyle(Paint.Style.STROKE);
        fingerPaint.setStrokeWidth(ringWidth);
        // Centring on radius fits a view of size 2 * radius; onMeasure later replaces these with
        // values from the measured size.
        centerY = centerX =fingerY = fingerX = lastY =lastX = radius;
        radiusBorder = radius - innerRadius;
        a.recycle();
        setOnTouchListener(this);
        // This animates 0→1 and moves the finger linearly from (lastX, lastY), the release point,
        // back to the centre.
        positionAnimator = ValueAnimator.ofFloat(1);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                changeFingerPosition(lastX + (centerX - lastX) * value, lastY + (centerY - lastY) * value);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure widthMeasureSpec:" + widthMeasureSpec + " heightMeasureSpec:" + heightMeasureSpec);
        // AT_MOST (wrap_content) asks for the outer diameter, so a configured radius is kept.
        widthMeasureSpec = getActualSpec(widthMeasureSpec);
        heightMeasureSpec = getActualSpec(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The outer radius comes from the shorter side, so on a non-square view the circle
        // fits. For example, 300×200 gives radius 100 and a centre of (150, 100). Integer
        // division truncates odd sizes.
        radius = Math.min(heightSize, widthSize) / 2;
        centerX = widthSize / 2;
        centerY = heightSize / 2;
        fingerX = centerX;
        fingerY = centerY;
        lastX = fingerX;
        lastY = fingerY;
        // With radius 100 and innerRadius 70, the finger can travel up to 30 px from the centre.
        radiusBorder = radius - innerRadius;
        Log.e(TAG, "widthSize=" + widthSize + ",heightSize=" + heightSize);
        Log.e(TAG, "widthMode=" + widthMode + ",heightMode=" + heightMode);
    }


    /**
     * With the default radius 120, an AT_MOST spec of 500 becomes AT_MOST 240, which
     * super.onMeasure takes as the size; EXACTLY and UNSPECIFIED specs pass through unchanged. The
     * radius read here is whatever init or the previous onMeasure left.
     */
    public int getActualSpec(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int len = MeasureSpec.getSize(spec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                // 按外圈直径设置长度
                len = (int) (radius * 2);
                break;
        }
        return MeasureSpec.makeMeasureSpec(len, mode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // borderPaint keeps Paint's default FILL style, so the outer circle is a solid disc; the
        // finger is stroked ringWidth wide, centred on innerRadius.
        canvas.drawCircle(centerX, centerY, radius, borderPaint);
        canvas.drawCircle(fingerX, fingerY, innerRadius, fingerPaint);
    }
    /**
     * Used when the finger is hidden: a press held for 300 ms starts control. The task posts its
     * check of `down` to the UI thread, so it runs wholly before or after a release.
     */
    private void startLongClickTimer(){
        longClickTimer  = new Timer();
        longClickTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (down){
                            if (controlMoveListener != null) {
                                controlMoveListener.controlStart();
                            }
                            startControlMoveTimer();
                        }
                    }
                });
            }
        },300);
    }
    private void cancelLongClickTimer(){
        if (longClickTimer != null){
            longClickTimer.cancel();
            longClickTimer = null;
        }
    }
    /**
     * The task runs on the Timer's own thread, so controlMove is called off the UI thread. Step
     * grows with distance: offsets (0.3, 0.4) have magnitude 0.5 and give step 5, and a finger
     * clamped at radiusBorder gives magnitude 1 and step 10.
     */
    private void startControlMoveTimer(){
        controlMoveTimer = new Timer();
        controlMoveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (controlMoveListener != null) {
                    float r = radius - innerRadius;
                    // With innerRadius equal to radius the finger cannot move and the division
                    // would not give a finite offset, so no report is made.
                    if (r == 0)
                        return;
                    float x = (fingerX - centerX) / r;  //x: [-1, 1]
                    float y = (fingerY - centerY)/ r;   //y: [-1, 1]
                        int step = (int)(Math.sqrt(x*x + y*y) * TOTAL_STEP);
                    controlMoveListener.controlMove(x, y, step);
                }
            }
        }, 0, timer_interval);
    }
    private void stopControlMoveTimer(){
        if (controlMoveTimer != null){
            controlMoveTimer.cancel();
            controlMoveTimer = null;
        }
    }
    /**
     * Returning true claims every event, so MOVE and UP arrive even for a press that missed the
     * ring; the down flag is what makes those ignored.
     */
    public boolean onTouch(View v, MotionEvent event) {
        float evx = event.getX();  //当前触摸事件x坐标
        float evy = event.getY();   //当前触摸事件y坐标
        float deltaX = (evx - centerX);    //触摸点同摇杆中点的x偏移量
        float deltaY = (evy - centerY);    //触摸点同摇杆中点的y偏移量
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   //按下
                /**判断按下的位置是否在圆内**/
                if (deltaX * deltaX + deltaY * deltaY > innerRadius * innerRadius) break;
                down = true;
                // Clears a long-press timer from an earlier press so it cannot fire alongside the
                // new one.
                cancelLongClickTimer();

                if (fingerVisible){
                    if (controlMoveListener != null) {
                        controlMoveListener.controlStart();
                    }
                    startControlMoveTimer();
                }else {
                    startLongClickTimer();
                }
                break;
            case MotionEvent.ACTION_UP:     //抬起
            case MotionEvent.ACTION_CANCEL: // a parent took the gesture
                if (!down) break;
                down = false;
                lastX = fingerX;
                lastY = fingerY;
                // The finger returns to the centre over 1.5 s, starting from the release point
                // just stored in lastX and lastY.
                positionAnimator.setDuration(1500);
                positionAnimator.start();

                // controlMoveTimer is set only once control has started, so a hidden-finger press
                // released within 300 ms gets no controlStop, matching its missing controlStart.
                if (controlMoveListener != null && controlMoveTimer != null) {
                    controlMoveListener.controlStop();
                }
                // A pending longClickTimer is cancelled too; had it fired, its check sees `down`
                // false.
                cancelLongClickTimer();
                stopControlMoveTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!down) break;
                // Outside the circle of radius radiusBorder, the point is scaled back onto it. For
                // example, with radiusBorder 50 and a delta of (60, 80), distance is 100 and the
                // finger lands at the centre plus (30, 40).
                if (deltaX * deltaX + deltaY * deltaY > radiusBorder * radiusBorder) {
                    float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    changeFingerPosition(
                            centerX + deltaX * radiusBorder / distance,
                            centerY + deltaY * radiusBorder / distance);
                } else {
                    changeFingerPosition(evx, evy);
                }
                // Cancelling here stops a return animation still running from an earlier release,
                // which would otherwise keep pulling the finger toward the centre.
                positionAnimator.cancel();
                break;
        }
        // Double taps are looked for only while the finger is hidden and only for events strictly
        // within innerRadius of the centre, whatever their action.
        if (deltaX * deltaX + deltaY * deltaY < innerRadius * innerRadius && !fingerVisible) {
            detector.onTouchEvent(event);
        }

        return true;
    }
    /**
     * Built in a field initializer, which runs after the View super constructor, so getContext()
     * is already set. The false from onDoubleTap does not affect onTouch, which returns true
     * anyway.
     */
    GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            AppLog.d(TAG, "detector onDoubleTap");
            if (onDoubleClickListener != null) {
                onDoubleClickListener.onDoubleClick();
            }
            return false;
        }
    });

    /**
     * 将摇杆中心按钮及触摸点设置到x,y位置
     */
    private void changeFingerPosition(float fingerX, float fingerY) {
        // Offsets divide by radius - innerRadius: with centre 150, that difference 30 and fingerX
        // 165, offsetX is 0.5. When the difference is zero the callback is skipped but the view
        // still redraws.
        this.fingerX = fingerX;
        this.fingerY = fingerY;

        if (moveListener != null) {
            float r = radius - innerRadius;
            if (r == 0) {
                invalidate();
                return;
            }
            moveListener.move((fingerX - centerX) / r, (fingerY - centerY)/ r);
        }
        invalidate();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        positionAnimator.removeAllListeners();
    }

    public void setMoveListener(MoveListener moveListener) {
        // With a null listener the finger still moves and redraws, and only the move reports stop.
        this.moveListener = moveListener;
    }

    public interface MoveListener {
        /**
         *   摇杆地移动监听回调
         * @param offsetX 触点从中心点向右为正，向左为负，范围：-1 ~ 1
         * @param offsetY 触点从中心点向下为正，向上为负，范围：-1 ~ 1
         */
        void move(float offsetX, float offsetY);
    }
    private ControlMoveListener controlMoveListener;

    public void setControlMoveListener(ControlMoveListener controlMoveListener) {
        // This listener is read on the Timer thread as well as the UI thread, and each use checks
        // it for null first.
        this.controlMoveListener = controlMoveListener;
    }
    /**
     *   摇杆中心按钮长按移动监听
     */
    public interface ControlMoveListener {
        /**
         * 摇杆开始控制
         */
        void controlStart();
        /**
         * 中心按钮定时移动监听回调
         * @param offsetX 触点从中心点向右为正，向左为负，范围：-1 ~ 1
         * @param offsetY 触点从中心点向下为正，向上为负，范围：-1 ~ 1
         * @param step 触点距离中心的步进步数
         */
        void controlMove(float offsetX, float offsetY, int step);
        /**
         * 摇杆停止控制
         */
        void controlStop();
    }

    /**
     * 设置中心按钮双击监听
     */
    public void setOnDoubleClickListener(OnDoubleClickListener onClickListener) {
        this.onDoubleClickListener = onClickListener;
    }
    public interface OnDoubleClickListener {
        /**
         * 摇杆中心按钮双击
         */
        void onDoubleClick();
    }
    /**
     * Chooses between immediate control and the 300 ms hold on press, and whether touches reach
     * the double-tap detector.
     */
    private boolean fingerVisible = true; //按钮可见
    /**
     * 按钮状态控制
     */
    public void setCustomVisibility(int visibility){
        // Hiding only paints the ring transparent: the finger still moves, the MoveListener still
        // gets offsets and the control timer still runs once started.
        if (visibility == View.VISIBLE){
            // This restores the fingerColor from XML, white by default.
            fingerPaint.setColor(fingerColor);
            fingerVisible = true;
        }else{
            fingerPaint.setColor(Color.TRANSPARENT);
            fingerVisible = false;
        }
        invalidate();
    }
}
