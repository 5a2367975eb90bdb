/*
 * Plots moving targets on a fixed grid: x labels from -6 to 6 along the bottom, y labels from 0 to
 * 12 up the side, half rings centred on the middle of the bottom edge, and spokes every 15
 * degrees. setPoints turns a position into pixels, queues it with its velocity and timestamp, and
 * asks for a redraw. onDraw draws the grid and then takes points from the queue: the first is
 * drawn at once, and a ValueAnimator with PointEvaluator moves a marker from the previous point to
 * each later one, invalidating on every frame. The next animation starts only from a draw in which
 * the marker has reached the current point, so queued points are shown one after another. The plot
 * size and edges are static, so all instances share them.
 */
package com.evsalor.basecomponent.customcomponent;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RadarView3 extends View  {


    private Paint paintAxes;
    private Paint paintAxes2;


    private String[] xnums = {"-6","-4","-2","0","2","4","6"};
    private String[] ynums = {"0","2","4","6","8","10","12"};

    private CharSequence charSequence;

    /**
     * Margin in px between the view edge and the plot on the left and top; onMeasure also takes
     * startX off the right and bottom.
     */
    private static final int startX=80,startY=80;
    /**
     * Plot size in px once onMeasure has removed the margins; Max_X and Max_Y are the right and
     * bottom edges of the plot.
     */
    private static int width=800,height=800;
    private static int Max_X=width + startX,Max_Y=height + startY;
    /**
     * Number of grid steps per axis, giving seven labels on each.
     */
    private static final int LINE_NUM=6;

    private static List<RadarPoint> points = new ArrayList<>();

    /**
     * prePoint is the start of the next move, currentPoint its target, and anPoint the marker's
     * latest animated position; prePoint stays null until the first point is drawn and anPoint
     * until the first animation frame.
     */
    private RadarPoint prePoint;
    private RadarPoint currentPoint;
    private RadarPoint anPoint;
    private ValueAnimator anim;

    private boolean update = false;
    /**
     * Points waiting to be shown, in the order setPoints received them.
     */
    private Queue<RadarPoint> pointQueue = new LinkedList<>();

    public RadarView3( Context context) {
        super(context);
    }

    public RadarView3( Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarView3( Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if(widthMode == MeasureSpec.EXACTLY){
            width = widthSize;
        }else{
            // Without an exact size the default 800 px is used, not the plot size that the last
            // measure left.
            width = 800;
        }
        if(heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        }else{
            height = 800;
        }
        ViewHelper.ViewHightPixels = height;
        ViewHelper.ViewWidthPixels = width;
        // Takes an 80 px margin off each side: an exact width of 960 gives a plot width of 800 and
        // a Max_X of 880.
        width -= startX * 2;
        height -= startX * 2;
        Max_X = width + startX;
        Max_Y = height + startY;
        setMeasuredDimension(widthSize, heightSize);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints are rebuilt on every draw; paintAxes fills the markers, and paintAxes2 strokes
        // the grid and writes the text.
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
        paintAxes2.setTextSize( 15 );

        int i;
        // Steps use integer division: with a plot width of 800, width/LINE_NUM is 133, so x labels
        // fall at 80 + 133·i, the last at 878. ynums is read from the end, so the top row gets
        // "12" and the bottom "0".
        for(i=0;i<=LINE_NUM;i++){
            //绘制坐标刻度，前面是x刻度值，后面是y刻度值
            canvas.drawText(xnums[i], width/LINE_NUM*i+startX-10, Max_Y+40, paintAxes2);
            canvas.drawText(ynums[LINE_NUM-i], startX/2, height/LINE_NUM*i+startY+10, paintAxes2);
        }


        //绘制Y轴
        canvas.drawLine(startX, startY, startX, Max_Y, paintAxes2);
        //绘制X轴
        canvas.drawLine(startX, Max_Y, Max_X,Max_Y,paintAxes2);
        //绘制y轴上的刻度线
        for(i=0;i<=LINE_NUM;i++){
            //绘制水平、垂直的参考线
            canvas.drawLine(startX, height/LINE_NUM*i+startY, Max_X, height/LINE_NUM*i+startY, paintAxes2);
            canvas.drawLine( width/LINE_NUM*i+startX, Max_Y, width/LINE_NUM*i+startX, startX, paintAxes2);
        }

        //画圆辅助线
        //裁剪 只绘制以上部分 其余部分抛弃
        canvas.clipRect(startX, startY, Max_X, Max_Y);
        // Rings are centred on the middle of the bottom edge, with radii in steps of
        // width/LINE_NUM; the clip keeps only their upper halves inside the plot.
        for(i=1;i<=LINE_NUM;i++){
            canvas.drawCircle(width/2+startX, Max_Y, width/LINE_NUM*i, paintAxes2);
        }

        //画辅助线 0°-180°
        int ASSISTANGLE = 12; //辅助线条数
        int r = height; // 半径
        for(i=0; i< ASSISTANGLE; i++){
            // -180 / 12 is integer division giving -15, so spokes run at 0, -15 and so on down to
            // -165 degrees. Negative angles put the end above the bottom edge because screen y
            // grows downward, and each spoke is as long as the plot height.
            final float angle = -180 / ASSISTANGLE * i;
            float x = (float) (Math.cos(angle * Math.PI / 180) * r + (width/2+startX));
            float y = (float) (Math.sin(angle * Math.PI / 180) * r + Max_Y);
            canvas.drawLine( width/2+startX ,Max_Y, x, y, paintAxes2);
        }


        // Until the first point is shown, prePoint is null and the queue is read directly below.
        if(prePoint != null){
            // Marker still moving: draw it with its velocity label and start nothing new.
            if( anPoint != null && ( anPoint.x!= currentPoint.x || anPoint.y != currentPoint.y)){
                canvas.drawCircle(anPoint.x, anPoint.y, 8, paintAxes);
                String str = String.format("v = (%.3f, %.3f)", anPoint.vx, anPoint.vy);
                canvas.drawText(str, anPoint.x+20, anPoint.y, paintAxes2);
            }else {
                // Marker has reached currentPoint, so after drawing it this branch hands on to
                // startAnimation.
                if (anPoint != null && anPoint.x == currentPoint.x && anPoint.y == currentPoint.y) {

                    canvas.drawCircle(anPoint.x, anPoint.y, 8, paintAxes);
                    String str = String.format("v = (%.3f, %.3f)", anPoint.vx, anPoint.vy);
                    canvas.drawText(str, anPoint.x + 20, anPoint.y, paintAxes2);
                } else {
                    // No animation has run yet: the first point stays drawn still.
                    canvas.drawCircle(currentPoint.x, currentPoint.y, 8, paintAxes);
                }
                // Returns at once when the queue is empty, so a later setPoints call restarts the
                // chain through its invalidate.
                startAnimation();
            }
        }else{
            // The first point has nothing to animate from, so it is placed directly and becomes
            // the start of the first animation.
            if(!pointQueue.isEmpty()) {
                currentPoint = pointQueue.poll();
                canvas.drawCircle(currentPoint.x, currentPoint.y, 8, paintAxes);
                prePoint = currentPoint;
            }
        }

        canvas.save();

    }

    /**
     * Scales so that one label step of 2 equals one grid step. Example: x=2, y=4 on an 800 px plot
     * give 2·1000·133/2000 ≈ 133 px right of the centre at 480, so 613, and 880 − 266 = 614. The y
     * scale is also taken from width/LINE_NUM.
     */
    public void setPoints(float x, float y, float vx, float vy, long timestamp){
        float androidx = x*1000 * (width / LINE_NUM) /2000 + (width/2+startX);
        float androidy = Max_Y - y*1000 * (width / LINE_NUM) /2000;
        pointQueue.offer(new RadarPoint(androidx, androidy, vx, vy, timestamp));


        // The redraw lets onDraw show the first point, or pick this one up once a finished
        // animation has reached its target.
        invalidate();
    }

    private void startAnimation(){
        // After a finished animation, the marker's last position becomes the new start.
        if(anPoint != null){
            prePoint = anPoint;
        }

        // With nothing queued, currentPoint is kept and the marker stays where it is.
        if(pointQueue.isEmpty()){
            return;
        }
        currentPoint  = pointQueue.poll();

        // Copies give the animator its own start and end objects, apart from the queued ones.
        RadarPoint startPoint = new RadarPoint(prePoint);
        RadarPoint endPoint = new RadarPoint(currentPoint);

        ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new position and redraws; onDraw compares it with
                // currentPoint to tell when to move on.
                anPoint = (RadarPoint) animation.getAnimatedValue();
                invalidate();
            }
        });


        // The duration in ms is the timestamp gap divided by 1000: timestamps 2,000,000 and
        // 2,050,000 give 50 ms. Equal timestamps give 0, which jumps straight to the end; a zero
        // timestamp on either side falls back to 1000 ms.
        if(endPoint.timestamp > 0 && startPoint.timestamp > 0) {
            anim.setDuration((endPoint.timestamp-startPoint.timestamp)/1000);
        }else{
            anim.setDuration(1000);
        }

        anim.start();
    }


    /**
     * Lets ValueAnimator produce RadarPoint values between two points.
     */
    public class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            RadarPoint startPoint = (RadarPoint) startValue;
            RadarPoint endPoint = (RadarPoint) endValue;
            // Position is interpolated linearly, weighted so that fraction 1 gives the end point
            // exactly for onDraw's arrival check; velocity and timestamp are taken from the end
            // point throughout.
            float x = startPoint.x * (1 - fraction) + endPoint.x * fraction;
            float y = startPoint.y * (1 - fraction) + endPoint.y * fraction;

            return new RadarPoint(x, y, endPoint.vx, endPoint.vy, endPoint.timestamp);
        }
    }

    /**
     * One plotted point: x and y in view pixels as set by setPoints, with the velocity shown in
     * its label and the timestamp that sets animation length.
     */
    public class RadarPoint{
        public float x;
        public float y;
        public float vx;
        public float vy;
        public long timestamp;

        public RadarPoint(float x, float y, float vx, float vy, long timestamp) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.timestamp = timestamp;
        }

        public RadarPoint(RadarPoint src)
        {
            x = src.x;
            y = src.y;
            vx = src.vx;
            vy = src.vy;
            timestamp = src.timestamp;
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
    }

}
