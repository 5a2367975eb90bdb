package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A privacy zone that PrivacyZonesView holds: placed from points in the draw area's pixels and
 * saved as fractions of it.
 */
public abstract class DragView extends View {

    /**
     * Null until setMyTouchListener is called; subclasses must allow for that.
     */
    protected OnMyTouchListener myTouchListener;

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyTouchListener(OnMyTouchListener myTouchListener) {
        this.myTouchListener = myTouchListener;
    }

    public abstract void setPaints(List<float[]> points);

    public abstract void resize(List<float[]> points);

    /**
     * Per the class comment, the result is in fractions of the draw area, not pixels.
     */
    public abstract Area getPercentLocation();
}
