/*
 * Turns stored fractional corner positions back into pixels for a given parent size. One method
 * gives a rectangle's bounds from two opposite corners; the other maps every point of a polygon in
 * list order.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LocationConverter {

    private static int offset = 0;
    /**
     * 计算矩形的位置
     * @param parentView
     * @param percentLocationList 四个百分比定位位置
     * @return int[] {left, top, right, bottom}
     */
    public static int[] converRectangularLocation(View parentView, List<PercentLocation> percentLocationList) {
        int left =0;
        int top=0;
        int right =0;
        int bottom=0;
        int parentW = parentView.getWidth();
        int parentH = parentView.getHeight();
        // Entries 0 and 2 are read as top-left and bottom-right, so the list needs at least three.
        // In a 1000 by 500 parent, (0.25, 0.25) and (0.5, 0.75) give {250, 125, 500, 375}, and the
        // int cast truncates any fraction.
        left = (int) (parentW*percentLocationList.get(0).getX() - offset);
        top = (int) (parentH*percentLocationList.get(0).getY() - offset);
        right = (int) (parentW*percentLocationList.get(2).getX() + offset);
        bottom = (int) (parentH*percentLocationList.get(2).getY() + offset);

        return new int[]{left, top, right, bottom};
    }

    /**
     * 计算多边形顶点的位置
     * @param parentW 父控件的宽度
     * @param parentH 父控件的高度
     * @param percentLocationList
     * @return
     */
    public static List<float[]> converPolygonLocation(int parentW, int parentH, List<PercentLocation> percentLocationList){
        List<float[]> points = new ArrayList<>();
        for (PercentLocation location : percentLocationList) {
            // Each fraction is scaled by the matching parent dimension without rounding, so 0.5 in
            // a 1000 px wide parent gives x 500.0.
            points.add(new float[]{parentW * location.getX(), parentH * location.getY()});
        }
        return points;
    }
}
