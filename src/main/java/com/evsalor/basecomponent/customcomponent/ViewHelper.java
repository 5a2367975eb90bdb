/*
 * Static helpers that draw a compass-style coordinate frame on a Canvas and turn a length and
 * angle into x and y offsets. setCoordinate reads the size from getWinSize, which only returns the
 * static ViewWidthPixels and ViewHightPixels. It then draws dashed axes through the origin via
 * getLinePath, arrowheads, and tick labels via drawCoordinateText. maxLevel is shared static state
 * rewritten on each draw.
 */
package com.evsalor.basecomponent.customcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

public class ViewHelper {

    public static	Context context;

    /**
     * Default to 0 and are read by getWinSize, so they need assigning before setCoordinate draws.
     */
    public static	int   ViewWidthPixels;
    public static	int   ViewHightPixels;

    private static int maxLevel;  //最大刻度

    /**
     * 获取View尺寸
     * @return 坐标
     */
    public static	Point getWinSize(){
        Point point = new Point();
        point.x = ViewWidthPixels;
        point.y = ViewHightPixels;
        return point;
    }

    /**
     * 画坐标
     * @param coo 原点
     * @param canvas 画canvas
     * @param level  每级刻度范围
     */

    public static void setCoordinate(Point coo, Canvas canvas, int level){
        Point winSize = ViewHelper.getWinSize();

        Paint  paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        paint.setTextSize(30);
        paint.setStyle(Style.FILL_AND_STROKE);

        Paint  paint_xy = new Paint();
        paint_xy.setStrokeWidth(4);
        paint_xy.setColor(Color.GREEN);
        paint_xy.setStyle(Style.STROKE);
        paint_xy.setPathEffect(new DashPathEffect(new float[]{1, 5}, 1));

        canvas.drawPath(getLinePath(coo), paint_xy);

        //画箭头
        canvas.drawLine(coo.x+coo.y, coo.y, coo.x+coo.y-40, coo.y-20, paint);
        canvas.drawLine(coo.x+coo.y, coo.y, coo.x+coo.y-40, coo.y+20, paint);

        canvas.drawLine(coo.x-coo.y, coo.y, coo.x-coo.y+40, coo.y-20, paint);
        canvas.drawLine(coo.x-coo.y, coo.y, coo.x-coo.y+40, coo.y+20, paint);

        canvas.drawLine(coo.x, winSize.y, coo.x-20, winSize.y-40, paint);
        canvas.drawLine(coo.x, winSize.y, coo.x+20, winSize.y-40, paint);

        canvas.drawLine(coo.x, 0, coo.x-20, 40, paint);
        canvas.drawLine(coo.x, 0, coo.x+20, 40, paint);

        //画刻度
        drawCoordinateText(canvas,coo,winSize,paint,level);
    }

    /**
     * 画刻度
     * @param canvas canvas
     * @param coo 原点
     * @param winSize view大小
     * @param paint 画笔
     * @param number 刻度范围
     */
    private static void drawCoordinateText(Canvas canvas, Point coo, Point winSize, Paint paint, int number){
        // The tick count comes from the origin's height, not from number: coo.y 450 gives maxLevel
        // 5 and ticks for i = 1..4. Each label is number*i/100 in integer division, so number 250
        // labels the first tick 2km and the second 5km. Only north (up) and east (right) ticks are
        // drawn.
        maxLevel=coo.y/100+1;

        //北
        for (int i = 1; i < maxLevel; i++) {
            paint.setStrokeWidth(2);
            canvas.drawText(number*i/100 + "km",coo.x+20,coo.y+10-number*i,paint);
            paint.setStrokeWidth(5);
            canvas.drawLine(coo.x, coo.y-number*i, coo.x+10, coo.y-number*i, paint);
        }

        //东
        for (int i = 1; i < maxLevel; i++) {
            paint.setStrokeWidth(2);
            canvas.drawText(number*i/100 + "km",coo.x-20+number*i,coo.y+40,paint);
            paint.setStrokeWidth(5);
            canvas.drawLine(coo.x+number*i, coo.y, coo.x+number*i, coo.y-10, paint);
        }

        // The larger size applies only to the direction letters, and the paint is local to
        // setCoordinate, so it carries into no other call.
        paint.setTextSize(50);

        canvas.drawText("E",coo.x+coo.y+20,coo.y+20,paint);
        canvas.drawText("W",coo.x-coo.y-60,coo.y+20,paint);
        canvas.drawText("N",coo.x-60,40,paint);
        canvas.drawText("S",coo.x-60,winSize.y,paint);

    }

    /**
     * 通过笛卡尔坐标获得路径
     *
     * @param coo 坐标
     * @return 路径
     */
    public static	Path getLinePath(Point coo){
        Path path = new Path();

        path.moveTo(coo.x, coo.y);
        path.lineTo(coo.x+ coo.y,coo.y);

        path.moveTo(coo.x, coo.y);
        path.lineTo(coo.x-coo.y,coo.y);

        path.moveTo(coo.x, coo.y);
        path.lineTo(coo.x,-RadarView2.width);

        path.moveTo(coo.x, coo.y);
        path.lineTo(coo.x,RadarView2.width);

        return path;
    }


    /**
     * 根据半径,角度获取xy坐标
     *
     * @param length 半径
     * @param angle  角度
     * @return 坐标点
     */
    public static	Point getPoinByLineAndAngle(double length, double angle){
        // x comes from the sine and y from the cosine, so 0 degrees gives (0, length) and 90 gives
        // (length, 0); length 100 at 60 degrees gives (86, 50) after truncation toward zero.
        double radian = angle*(Math.PI/180);
        int x = (int) (length*Math.sin(radian)); int y = (int) (length*Math.cos(radian));
        return new Point(x, y);
    }
}
