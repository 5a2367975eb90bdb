/*
 * Draws a radar-style display: five dotted rings of radius 100 to 500 px around a centre point,
 * and two dashed range lines, each ending in a dot and a km label, and lets the user drag the
 * whole picture with a finger. onMeasure takes the size offered, stores it in static fields and in
 * ViewHelper, and puts the ring centre in the middle of the view. Each onDraw refills the ring
 * maps in resetCircleView and passes the centre to ViewHelper. It then draws rings and lines on a
 * canvas translated to that centre. onTouchEvent moves the centre while a drag is under way and
 * keeps the new centre when the finger lifts.
 */
package com.evsalor.basecomponent.customcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class RadarView2 extends View {

    /**
     * Ring centre in view pixels; onMeasure and drags replace it, so the starting value only holds
     * until the first measure.
     */
    private Point coordinate = new Point(1100,500);
    private Paint mCirclePaint;
    private Paint mPointPaint;
    private Paint mTextPaint;
    private Paint mPaintLine;
    /**
     * Angles in degrees, 1 to 720; as a set it ignores duplicates, so refilling it on every draw
     * leaves it at 720 entries.
     */
    private TreeSet<Float> circleDf = new TreeSet<>();
    /**
     * Each ring map keys an angle in radians to the ring radius in pixels, and drawMap turns each
     * entry into one dot.
     */
    private Map<Float,Float> circleMap = new HashMap<>(); //半径100
    private Map<Float,Float> circleMap2 = new HashMap<>(); //半径200
    private Map<Float,Float> circleMap3 = new HashMap<>(); //半径300
    private Map<Float,Float> circleMap4 = new HashMap<>(); //半径400
    private Map<Float,Float> circleMap5 = new HashMap<>(); //半径500

    /**
     * Static, so the size is shared by every RadarView2 instance and survives from one measure
     * pass to the next.
     */
    public static int width;
    public static int height;
    /**
     * Centre that a drag starts from; onMeasure resets it to the middle, and ACTION_UP adds the
     * finished drag to it.
     */
    private int centerX;
    private int centerY;


    public RadarView2(Context context) {
        super(context);
        init();



    }

    public RadarView2(Context context,@Nullable AttributeSet attrs) {
        super(ViewHelper.context,attrs);
        init();

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An AT_MOST size (wrap_content) is taken whole too; only an UNSPECIFIED one keeps the
        // last size.
        if(widthMode != MeasureSpec.UNSPECIFIED){
            width = widthSize;
        }
        if(heightMode != MeasureSpec.UNSPECIFIED){
            height = heightSize;
        }
        ViewHelper.ViewHightPixels = height;
        ViewHelper.ViewWidthPixels = width;

        // Example: a 1080 x 600 view gives a centre of (540, 300); a later measure pass drops any
        // dragged offset.
        centerX = width / 2;
        centerY = height / 2;
        coordinate = new Point(centerX,centerY);
        setMeasuredDimension(width,height);


    }


    private void init(){

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.GREEN);
        mCirclePaint.setStrokeWidth(3);
        //设置画笔为空心
        mCirclePaint.setStyle(Paint.Style.STROKE);
        //设置画笔为圆点
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        //设置多虚线效果
        PathEffect effects1 = new DashPathEffect(new float[] { 1f, 2f, 4f, 8f }, 1);
        // Intervals alternate on and off (dash 1, gap 2, dash 4, gap 8), starting 1 px into the
        // pattern.
        mCirclePaint.setPathEffect(effects1);


        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setColor(Color.GREEN);
        //设置画笔粗细
        mPaintLine.setStrokeWidth(3);
        //设置抗锯齿
        mPaintLine.setAntiAlias(true);

        //设置画笔为空心
        mPaintLine.setStyle(Paint.Style.STROKE);
        //设置画笔为圆点
        mPaintLine.setStrokeCap(Paint.Cap.ROUND);

        //设置虚线效果
        PathEffect effects = new DashPathEffect(new float[] { 5f, 10f }, 1);
        // 5 px dashes with 10 px gaps for the range lines.
        mPaintLine.setPathEffect(effects);

        // Used for the 6 px dot at the end of each range line.
        mPointPaint = new Paint();
        //设置画笔颜色
        mPointPaint.setColor(Color.GREEN);
        //设置画笔粗细
        mPointPaint.setStrokeWidth(5);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.GREEN);
        mTextPaint.setTextSize(30f);
    }

    /**
     * Last label value drawDataView computed, in km.
     */
    double factLength = 0;

    /**
     * Passed to ViewHelper.setCoordinate on each draw.
     */
    int level = 100;

    /**
     * Touch position at ACTION_DOWN; every move and the final lift measure the drag from here.
     */
    int lastX;
    int lastY;
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        try{
            // Refilled before each draw so the ring maps are ready when drawMap reads them.
            resetCircleView();
            ViewHelper.setCoordinate(coordinate,canvas,level);
            canvas.save();
            // Translating to coordinate lets drawMap and drawDataView work in coordinates relative
            // to the ring centre.
            canvas.translate(coordinate.x,coordinate.y);
            drawMap(canvas,circleMap);
            drawMap(canvas,circleMap2);
            drawMap(canvas,circleMap3);
            drawMap(canvas,circleMap4);
            drawMap(canvas,circleMap5);
            canvas.restore();
            canvas.save();
            canvas.translate(coordinate.x,coordinate.y);
            // Lengths are divided by 10, so 2000 and 3000 give radii 200 and 300 and the lines end
            // on the second and third rings.
            drawDataView(canvas,2000,160);
            drawDataView(canvas,3000,300);
            canvas.restore();
        }catch (Exception e){

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录触摸点坐标， 获取按下时的X，Y坐标

                lastX = x;
                lastY = y;


                break;
            case MotionEvent.ACTION_MOVE:
                {
                    // Offsets are taken from the DOWN point, not the last move, so the picture
                    // follows the whole drag.
                    int offsetX = x - lastX;
                    int offsetY = y - lastY;
                    //移动距离较小时不重绘
                    if (Math.abs(offsetX) <= 30 && Math.abs(offsetY) <= 30) {
                        break;
                    }
                    // Only coordinate moves here; centerX and centerY stay put until the finger
                    // lifts, so each move is measured from the same start.
                    coordinate = new Point(centerX + offsetX, centerY + offsetY);
                    invalidate();
                }
            break;
            case MotionEvent.ACTION_UP:

                // Commits the whole drag to the centre, so the next drag starts where the picture
                // was left. Example: centre (540, 300), down at (100, 100) and up at (160, 80)
                // give (600, 280).
                centerY +=y - lastY;
                centerX +=x - lastX;

                break;
            default:

                break;
        }

        return true;
    }



    private void drawDataView(Canvas canvas,double length,double angle){
        try{
            // The end point comes from ViewHelper for length/10 at 90 + angle degrees; for 2000
            // and 160 it receives 200 and 250.
            Point point = ViewHelper.getPoinByLineAndAngle(length/10,90+angle);
            canvas.drawLine(0,0,point.x,point.y,mPaintLine);
            canvas.drawCircle(point.x,point.y,6,mPointPaint);
            DecimalFormat df = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
            // The label is the length in km rounded to three places; 2000 gives "2.000" in any
            // locale, which parses back to 2.0, so the text shows "2.0km".
            factLength = (Double.parseDouble(df.format(length/1000)) );
            // The label sits a third of the way along the line, shifted 50 px to the right.
            canvas.drawText(factLength+"km", point.x/3+50,  point.y/3, mTextPaint);

        }catch (Exception e){

        }


    }

    private void drawMap(Canvas canvas,Map<Float,Float> circle){
        for (Float key : circle.keySet()) {

            Float value =  circle.get(key);
            // Polar to screen: the key is an angle in radians and the value a radius in px. Theta
            // π/2 with radius 100 gives (0, 100), 100 px below the centre, because screen y grows
            // downward.
            canvas.drawPoint((float) (value * Math.cos(key)), (float) (value*Math.sin(key)), mCirclePaint);

        }

    }

    /**
     * Ring radii in pixels, from smallest to largest.
     */
    int number1 = 100;
    int number2 = 200;
    int number3 = 300;
    int number4 = 400;
    int number5 = 500;

    private void resetCircleView(){

        try {
            // Angles run over two full turns, so the second turn's dots land on or next to the
            // first turn's.
            for (float i = 1; i <= 720; i++) {

                circleDf.add(i);
            }

            circleMap.clear();
            circleMap2.clear();
            circleMap3.clear();
            circleMap4.clear();
            circleMap5.clear();

            for (Float x : circleDf) {

                // Degrees to radians; 90 gives about 1.571.
                float theta = (float) (Math.PI/180 * x);
                //根据圆弧角度计算出该圆弧的点坐标并添加到Map中
                circleMap.put(theta, (float)number1);
                circleMap2.put(theta, (float)number2);
                circleMap3.put(theta, (float)number3);
                circleMap4.put(theta, (float)number4);
                circleMap5.put(theta, (float)number5);

            }
        }catch (Exception e){

        }

    }
}
