/*
 * An Android view that lets the user draw a polygon by tapping, then drag single vertices or the
 * whole shape inside a RelativeLayout parent. Before the polygon is closed, each tap adds a vertex
 * in view coordinates. Tapping the first vertex when there are at least three closes the polygon.
 * resetViewLayout keeps the view sized to the bounding box of the vertices: it shifts the stored
 * vertices so the box starts at zero and places the view with margins, so the points stay
 * view-relative while the view position holds the offset. getPercentLocation turns the vertices
 * back into fractions of the parent size, and setPaints or resize load an already closed polygon
 * given in parent coordinates.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.evsalor.basecomponent.R;
import com.evsalor.baseutil.log.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽多边形
 */
public class DragPolygonView extends DragView implements View.OnTouchListener {
    private static final String TAG = "DragPolygonView";
    /**
     * Vertices as {x, y}. Taps store them relative to this view, and so does each resetViewLayout.
     * setPaints and resize hand them in as parent coordinates.
     */
    private List<float[]> points = new ArrayList<>();
    private float event_x;
    private float event_y;
    /**
     * True once the polygon is closed. Vertex and view dragging only work then, and taps no longer
     * add vertices.
     */
    private boolean close = false;
    /**
     * Half-width in pixels of the square hit box that getPointIndex checks around each vertex.
     */
    private int MIX_SCOPE = 70;
    /**
     * This view's bounds in parent coordinates. They are captured on touch down and updated by
     * resetViewLayout and moveView.
     */
    private int oriLeft;
    private int oriRight;
    private int oriTop;
    private int oriBottom;
    private int lastX;
    private int lastY;
    private int mParentWidth;
    private int mParentHeight;
    /**
     * Pixels the view may extend past each parent edge in moveView; zero keeps it fully inside.
     */
    private int offset = 0;

    private static final int TOUCH_POINT = 17;
    private static final int TOUCH_CENTER = 18;
    /**
     * TOUCH_POINT or TOUCH_CENTER for the current gesture, and 0 between gestures.
     */
    private int dragDirection;

    /**
     * A gesture counts as a tap when it ends within this many milliseconds and moves less than
     * MAX_DISTANCE_FOR_CLICK pixels from the down point along each axis.
     */
    private static final int MAX_INTERVAL_FOR_CLICK = 200;
    private static final int MAX_DISTANCE_FOR_CLICK = 100;
    private int dragPointIndex = -1;
    private Paint fillPaint = new Paint();
    private Paint mPaint = new Paint();
    private int mLineSize = 3;
    /**
     * Parent RelativeLayout params, captured after the first layout. resetViewLayout does nothing
     * until this is set, and moveView needs it.
     */
    private RelativeLayout.LayoutParams mlp;
    private float downX;
    private float downY;
    private long lastTime;
    private float upX;
    private float upY;
    private float v_width;
    private float v_height;
    private OnCreateListener onCreateListener;
    private Paint mMosaicPaint;

    public DragPolygonView(Context context) {
        this(context, null);
    }

    public DragPolygonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPolygonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnCreateListener(OnCreateListener onCreateListener) {
        this.onCreateListener = onCreateListener;
    }

    private void init() {
        setBackground(getResources().getDrawable(R.drawable.bg_view_select2));
        setOnTouchListener(this);
        // The layout params exist only once the view is attached and laid out, so this setup waits
        // for the first global layout. A polygon loaded earlier through setPaints is laid out
        // here. The cast requires a RelativeLayout parent.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mlp = (RelativeLayout.LayoutParams) getLayoutParams();
                resetViewLayout();
                invalidate();
                //重要，只调用一次初始化后，移除回调
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Drawn with MULTIPLY over the polygon fill; onDraw uses it for the unselected, closed
        // state.
        mMosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMosaicPaint.setFilterBitmap(false);
        mMosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AppLog.d(TAG, "onSizeChanged w:" + w + " h:" + h + " oldw:" + oldw + " oldh:" + oldh);
        v_width = getWidth();
        v_height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty view shows only the instruction text.
        if (points.size() == 0) {
            drawText(canvas);
        }
        if (isSelected()) {
            mPaint.setColor(getResources().getColor(R.color.box_select));
            fillPaint.setColor(getResources().getColor(R.color.box_select_fill));
        } else {
            mPaint.setColor(getResources().getColor(R.color.box));
            fillPaint.setColor(getResources().getColor(R.color.box_fill));
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(5);
        mPaint.setAntiAlias(true);

        if (points.size() > 0) {
            Path polygonPath = new Path();

            // Vertices are joined in list order. A selected view also draws a radius-12 dot on
            // each vertex to mark the drag handles.
            for (int i = 0; i < points.size(); i++) {
                float[] tempPoint = points.get(i);
                if (i == 0) {
                    polygonPath.moveTo(tempPoint[0], tempPoint[1]);
                } else {
                    polygonPath.lineTo(tempPoint[0], tempPoint[1]);
                }
                if (isSelected()) {
                    canvas.drawCircle(tempPoint[0], tempPoint[1], 12, mPaint);
                }

            }
            // An open polygon is drawn as a polyline and is never filled.
            if (close) {
                polygonPath.close();
            }
            if (isSelected()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(3);
                canvas.drawPath(polygonPath, mPaint);
            }
            int saveCount = 0;
            // When the view is unselected and the polygon closed, the fill goes into a fresh
            // transparent layer so MULTIPLY blends the bitmap only with that fill. Outside the
            // polygon the layer alpha is zero, so the product there is transparent. The bitmap
            // therefore shows only inside the shape, tinted by the fill colour.
            if (!isSelected() && close) {
                saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            }
            if (close) {
                canvas.drawPath(polygonPath, fillPaint);
            }
            if (!isSelected() && close) {
                // getBitmap crops by this view's bounds taken as fractions of the parent. The
                // result is stretched to the view size without filtering and then passed to
                // bitmapMosaic with 15.
                Bitmap temp = getBitmap();
                if (temp != null) {
                    Bitmap bitmap_temp = Bitmap.createScaledBitmap(temp, getWidth(), getHeight(), false);
                    Bitmap bitmap = BitmapUtil.bitmapMosaic(bitmap_temp, 15);

                    canvas.drawBitmap(bitmap, 0, 0, mMosaicPaint);
                    // Both temporary bitmaps are recycled after drawing, since a new pair is
                    // created on every frame.
                    bitmap_temp.recycle();
                    bitmap.recycle();
                    System.gc();
                }
                // The layer is restored even when getBitmap returned null, so the fill alone is
                // composited.
                canvas.restoreToCount(saveCount);
            }
        }

    }

    /**
     * Centres the hint text inside the view, inset by 10 px on each side.
     */
    private void drawText(Canvas canvas) {
        Rect rect = new Rect(10, 10, getWidth() - 10, getHeight() - 10);
        String text = "请点击屏幕绘制多边形,点击第一个点完成闭合";
        Paint textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.guide_pages_hint));
        textPaint.setTextSize(getResources().getDimension(R.dimen.first_title_size));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        //获取字体的边界
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        // FontMetrics top is negative and bottom is positive, so subtracting their average centres
        // the glyphs. With centerY 200, top -40 and bottom 10, the baseline is 200 + 20 - 5 = 215.
        int baseLineY = (int) (rect.centerY() - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        canvas.drawText(text, rect.centerX(), baseLineY, textPaint);
    }

    /**
     * Handles both drawing and dragging. It returns false, so the event still reaches the view's
     * own onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //当点击的时候,让父类不要拦截事件
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // myTouchListener is told about every touch event, down, move and up alike, not only about
        // taps.
        if (myTouchListener != null) {
            myTouchListener.onClick(v);
        }
        event_x = event.getX();
        event_y = event.getY();
        switch (event.getAction()) {
            // Down records the start time, position and bounds, and classifies the gesture once: a
            // vertex hit drags that vertex, and anything else drags the whole view.
            case MotionEvent.ACTION_DOWN: {
                AppLog.d(TAG, "ACTION_DOWN" + " evX:" + event_x + " evY:" + event_y);
                lastTime = System.currentTimeMillis();
                oriLeft = getLeft();
                oriRight = getRight();
                oriTop = getTop();
                oriBottom = getBottom();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                dragDirection = getDirection(event_x, event_y);
                dragPointIndex = getPointIndex(event_x, event_y);
                downX = event_x;
                downY = event_y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Deltas use raw screen coordinates because the view itself moves during a drag,
                // which would shift its local coordinates under the finger.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                if (dragDirection == TOUCH_POINT) {
                    if (dragPointIndex >= 0 && close) {

                        // The vertex moves in view coordinates. Then all vertices are converted to
                        // parent coordinates so resetViewLayout can refit the bounding box around
                        // the new shape.
                        movePoint(dragPointIndex, dx, dy);
                        convertAbsoluteLocation();
                        resetViewLayout();
                    }
                } else if (dragDirection == TOUCH_CENTER) {
                    if (close) {
                        moveView(dx, dy);
                    }

                }
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                AppLog.d(TAG, "ACTION_UP" + " evX:" + event_x + " evY:" + event_y);
                upX = event_x;
                upY = event_y;
                // Taps are judged against the down point. For example, down at (100,100) and up at
                // (150,130) after 150 ms counts as a tap; the same after 250 ms does not.
                if (Math.abs(upX - downX) < MAX_DISTANCE_FOR_CLICK && Math.abs(upY - downY) < MAX_DISTANCE_FOR_CLICK && System.currentTimeMillis() - lastTime < MAX_INTERVAL_FOR_CLICK) {
                    onSingleClick();

                }
                // Clearing both fields stops a later move that has no down from dragging anything.
                dragDirection = 0;
                dragPointIndex = -1;
                break;
            }
        }
        return false;
    }

    /**
     * Before closing, a tap away from every vertex appends a new one, judged at the down point. A
     * tap on vertex 0 with three or more vertices closes the polygon. Taps on other vertices, or
     * on vertex 0 with fewer than three, change nothing.
     */
    private void onSingleClick() {
        if (close) {
            return;
        }
        float evX = downX;
        float evY = downY;
        int index = getPointIndex(evX, evY);
        AppLog.d(TAG, "onSingleClick" + " evX:" + evX + " evY:" + evY);
        if (index < 0) {
            points.add(new float[]{evX, evY});
            invalidate();
        } else if (index == 0 && points.size() >= 3) {
            close = true;
            // The taps are view-relative; resetViewLayout takes parent coordinates.
            convertAbsoluteLocation();
            resetViewLayout();

            if (onCreateListener != null) {
                onCreateListener.onComplete();
            }

        }

    }

    /**
     * Shifts every vertex by (x, y), replacing each array rather than editing it.
     */
    private void move(float x, float y) {
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);
            float px = point[0];
            float py = point[1];
            points.set(i, new float[]{px + x, py + y});
        }
    }

    /**
     * Returns TOUCH_POINT when the point hits a vertex, TOUCH_CENTER otherwise.
     */
    protected int getDirection(float x, float y) {
        int index = getPointIndex(x, y);
        return index >= 0 ? TOUCH_POINT : TOUCH_CENTER;
    }

    /**
     * Returns the first vertex whose box of plus or minus MIX_SCOPE contains the point, or -1.
     * When boxes overlap, the earlier vertex wins.
     */
    private int getPointIndex(float ev_x, float ev_y) {

        int index = -1;
        if (points.size() == 0) {

            return index;
        }
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);
            float px = point[0];
            float py = point[1];
            if (Math.abs(ev_x - px) <= MIX_SCOPE && Math.abs(ev_y - py) <= MIX_SCOPE) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fits the view to the bounding box of the vertices, which must be in parent coordinates. For
     * example, (50,80), (200,60) and (120,300) give left 50, top 60, right 200 and bottom 300. The
     * vertices become (0,20), (150,0) and (70,240), the view is 150 by 240, and its margins place
     * it at (50,60).
     */
    private void resetViewLayout() {
        if (points.size() > 0 && mlp != null) {
            int leftIndex = getFarLeftIndex();
            int rightIndex = getFarRightIndex();
            int topIndex = getFarTopIndex();
            int bottomIndex = getFarBottomIndex();

            float left = points.get(leftIndex)[0];
            float right = points.get(rightIndex)[0];
            float top = points.get(topIndex)[1];
            float bottom = (int) points.get(bottomIndex)[1];
            move(-left, -top);
            AppLog.d(TAG, "resetViewLayout leftIndex:" + leftIndex + " rightIndex:" + rightIndex + " topIndex:" + topIndex + " bottomIndex:" + bottomIndex);
            AppLog.d(TAG, "resetViewLayout left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom);
            int width = (int) (right - left);
            int height = (int) (bottom - top);
            // Placement comes only from the margins, so centering and alignment rules are cleared
            // first.
            cleanParams(mlp);
            mlp.width = width;
            mlp.height = height;
            mlp.setMargins((int) left, (int) top, -1000, -1000);
            setLayoutParams(mlp);
            oriLeft = (int) left;
            oriRight = (int) right;
            oriTop = (int) top;
            oriBottom = (int) bottom;
            invalidate();

        }

    }

    /**
     * 清除布局参数，防止和margin冲突
     */
    public void cleanParams(RelativeLayout.LayoutParams lp) {
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    }

    /**
     * Adds this view's left and top to every vertex, turning view-relative points into parent
     * coordinates. It must run before resetViewLayout, which subtracts the minimum again.
     */
    private void convertAbsoluteLocation() {
        float left = getLeft();
        float right = getRight();
        float top = getTop();
        float bottom = getBottom();
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);

            float px = point[0];
            float py = point[1];
            points.set(i, new float[]{px + left, py + top});
        }
    }

    /**
     * Each axis is checked on its own. If moving would take the vertex outside the parent, that
     * axis keeps its old value while the other axis still moves. For example, with left 0 and
     * parent width 1000, a vertex at x 990 dragged by +20 stays at 990.
     */
    private void movePoint(int index, float x, float y) {
        float left = getLeft();
        float right = getRight();
        float top = getTop();
        float bottom = getBottom();

        // The parent size is read again on each call so it follows parent resizes. Without a
        // parent, the last known size is used.
        ViewGroup mViewGroup = (ViewGroup) getParent();
        if (null != mViewGroup) {
            mParentWidth = mViewGroup.getWidth();
            mParentHeight = mViewGroup.getHeight();
        }
        float[] point = points.get(index);

        float px = point[0] + x;
        float py = point[1] + y;
        if (left + px < 0 || left + px > mParentWidth) {
            px = point[0];
        }
        if (top + py < 0 || top + py > mParentHeight) {
            py = point[1];
        }
        points.set(index, new float[]{px, py});
    }

    /**
     * Shifts the view by (x, y) and clamps it to the parent plus offset, keeping its size. For
     * example, with parent width 1000 and view width 200, oriLeft 850 gives oriRight 1050. That is
     * pulled back to 1000, with oriLeft 800.
     */
    private void moveView(float x, float y) {

        ViewGroup mViewGroup = (ViewGroup) getParent();
        if (null != mViewGroup) {
            mParentWidth = mViewGroup.getWidth();
            mParentHeight = mViewGroup.getHeight();
        }

        oriLeft += x;
        oriRight += x;
        oriTop += y;
        oriBottom += y;
        if (oriLeft < -offset) {
            oriLeft = -offset;
            oriRight = oriLeft + getWidth();
        }
        if (oriRight > mParentWidth + offset) {
            oriRight = mParentWidth + offset;
            oriLeft = oriRight - getWidth();
        }
        if (oriTop < -offset) {
            oriTop = -offset;
            oriBottom = oriTop + getHeight();
        }
        if (oriBottom > mParentHeight + offset) {
            oriBottom = mParentHeight + offset;
            oriTop = oriBottom - getHeight();
        }

        int width = oriRight - oriLeft;
        int height = oriBottom - oriTop;
        cleanParams(mlp);
        mlp.width = width;
        mlp.height = height;
        mlp.setMargins(oriLeft, oriTop, -1000, -1000);
        setLayoutParams(mlp);
        invalidate();
    }

    /**
     * The scan starts from vertex 0, so the result is -1 only for an empty list. Because the test
     * uses >=, the last vertex with the largest x wins ties; the left, top and bottom scans below
     * follow the same pattern with their own comparisons.
     */
    private int getFarRightIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int index = -1;
        float temp = points.get(0)[0];
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);

            if (point[0] >= temp) {
                temp = point[0];
                index = i;
            }

        }

        return index;
    }

    private int getFarLeftIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int index = -1;
        float temp = points.get(0)[0];
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);

            if (point[0] <= temp) {
                temp = point[0];
                index = i;
            }

        }

        return index;
    }

    private int getFarTopIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int index = -1;
        float temp = points.get(0)[1];
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);

            if (point[1] <= temp) {
                temp = point[1];
                index = i;
            }
        }

        return index;
    }

    private int getFarBottomIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int index = -1;
        float temp = points.get(0)[1];
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);

            if (point[1] >= temp) {
                temp = point[1];
                index = i;
            }


        }

        return index;
    }

    /**
     * The given list is kept, not copied, so later moves replace its elements. Its points are read
     * as parent coordinates, and the polygon counts as closed.
     */
    @Override
    public void resize(List<float[]> points) {
        this.points = points;
        close = true;
        resetViewLayout();
    }

    /**
     * Same as resize: keeps the caller's list, marks the polygon closed and fits the view to it.
     */
    @Override
    public void setPaints(List<float[]> points) {
        this.points = points;
        close = true;
        resetViewLayout();
    }

    /**
     * Returns null for fewer than three vertices. Otherwise each vertex is moved back to parent
     * coordinates and divided by the parent size. With a 1000 by 500 parent and view left 100, top
     * 50, vertex (200,100) becomes (300,150) and then (0.3, 0.3).
     */
    @Override
    public Area getPercentLocation() {
        List<PercentLocation> percentLocations = new ArrayList<>();
        ViewGroup mViewGroup = (ViewGroup) getParent();
        if (null != mViewGroup) {
            mParentWidth = mViewGroup.getWidth();
            mParentHeight = mViewGroup.getHeight();
        }
        AppLog.d(TAG, "getPercentLocation mParentWidth:" + mParentWidth + " mParentHeight:" + mParentHeight);
        float w = mParentWidth;
        float h = mParentHeight;
        if (points.size() < 3) {
            return null;
        }
        float left = getLeft();
        float right = getRight();
        float top = getTop();
        float bottom = getBottom();

        List<float[]> absolutePoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);
            float px = point[0];
            float py = point[1];
            absolutePoints.add(new float[]{px + left, py + top});
        }

        for (int i = 0; i < absolutePoints.size(); i++) {
            float[] point = absolutePoints.get(i);
            percentLocations.add(new PercentLocation(point[0] / w, point[1] / h));
        }
        for (PercentLocation temp : percentLocations) {
            AppLog.d(TAG, temp.toString());
        }
        return new Area(percentLocations, AreaType.TYPE_POLYGON);
    }


    /**
     * Passes this view's left, top, right and bottom, each as a fraction of the parent size, to
     * BitmapUtil.cropBitmap.
     */
    private Bitmap getBitmap() {

        ViewGroup mViewGroup = (ViewGroup) getParent();
        if (null != mViewGroup) {
            mParentWidth = mViewGroup.getWidth();
            mParentHeight = mViewGroup.getHeight();
        }
        float w = mParentWidth;
        float h = mParentHeight;
        float left = getLeft() / w;
        float right = getRight() / w;
        float top = getTop() / h;
        float bottom = getBottom() / h;

        return BitmapUtil.cropBitmap(left, top, right, bottom);
    }


}
