package com.evsalor.basecomponent.customcomponent.zones;

/**
 * A point as fractions of the draw area's width and height.
 */
public class PercentLocation {
    private float x;
    private float y;

    /**
     * Any float is accepted; nothing here holds x and y to 0..1.
     */
    public PercentLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "PercentLocation{x=" + x + ", y=" + y + "}";
    }
}
