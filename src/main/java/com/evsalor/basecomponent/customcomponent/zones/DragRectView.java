/*
 * A box that can be dragged and resized inside a RelativeLayout, positioned by its left and top
 * margins. On ACTION_DOWN, onTouch records the start size and uses getDirection to pick a touch
 * region. handleDrag then turns each move into edge or corner resize steps, which change the width
 * and height fields and the margins, or into a clamped move. onDraw copies width and height into
 * the shared layout params on every draw. When selected it draws corner handles; when not, it
 * draws a filled box blended with a mosaic of the area beneath. Corners are reported as fractions
 * of the parent through getPercentLocation and restored through resize or setPaints.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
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

public class DragRectView extends DragView implements View.OnTouchListener {
    private static final String TAG = "DragRectView";
    protected int mParentWidth;
    protected int mParentHeight;
    /**
     * Codes for the touch regions returned by getDirection; dragDirection is set back to 0, which
     * matches none of them, when a gesture ends.
     */
    private static final int LEFT_TOP = 23;// 左上
    private static final int RIGHT_TOP = 24;// 右上
    private static final int LEFT_BOTTOM = 25;// 左下
    private static final int RIGHT_BOTTOM = 32;// 右下
    private static final int TOP = 33;// 上
    private static final int LEFT = 34;// 左
    private static final int BOTTOM = 35;// 下
    private static final int RIGHT = 36;// 右
    private static final int CENTER = 37;// 中间 移动
    private int dragDirection;// 点击的位置
    private int oriLeft, oriRight, oriTop, oriBottom;// 四个不同的位置点
    private int lastX, lastY, downx, downy;
    /**
     * Size captured at ACTION_DOWN (startw, starth) and at ACTION_UP (endw, endh); their
     * difference decides whether a resize gesture is committed.
     */
    private int endh, endw, startw, starth;// 图片拉伸后的 宽 高 效果 变量
    /**
     * Pending size of the box: resize steps change these fields and onDraw copies them into the
     * layout params, so they, not getWidth(), hold the size being dragged to.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Width in pixels of the band along each edge that grabs that edge or corner instead of
     * starting a move.
     */
    private int touchScope = 60;
    private Paint mPaint;
    private Paint fillPaint = new Paint();
    private Paint mMosaicPaint;
    private int mLineSize = 3;
    /**
     * Side of the square in which each corner handle bitmap is drawn while selected.
     */
    private int mRectSize = 60;
    private Rect mRect;
    private RelativeLayout.LayoutParams mlp;
    private Paint.Style mStyle;
    /**
     * Inset of the drawn box from the view bounds; with 0, the box, the handles and the reported
     * corners all match the view bounds.
     */
    private int offset = 0;
    private Bitmap mLeftRightBmp;
    private Rect mRightRect;
    private Rect mLeftRect;
    private Bitmap mTopBottomBmp;
    private Rect mBottomRect;
    private Rect mTopRect;
    private Bitmap mLeftTopBmp;
    private Bitmap mRightTopBmp;
    private Bitmap mRightBottomBmp;
    private Bitmap mLeftBottomBmp;
    private Rect mLeftTopRect;
    private Rect mRightTopRect;
    private Rect mLeftBottomRect;
    private Rect mRightBottomRect;
    /**
     * Smallest width and height any resize step allows, also used as the size when the first
     * layout reports a zero dimension.
     */
    private int MIN_SIZE = 200;



    public DragRectView(Context context) {
        this(context,null);
    }

    public DragRectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DragRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOnTouchListener(this);
        mPaint = new Paint();
        mStyle = Paint.Style.STROKE;//空心，只绘制图形轮廓

        mPaint.setColor(getResources().getColor(R.color.box_select));
        mPaint.setAntiAlias(true);
        mMosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMosaicPaint.setFilterBitmap(false);
        //PorterDuff.Mode.MULTIPLY: 使目标像素与对应源像素值相乘，然后除以255.(255白色，0黑色)
        mMosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        //Observer监听器。
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    //检测DragRectView的布局发生变化后的回调
                    @Override
                    public void onGlobalLayout() {
                        // Runs once, after the first layout: it seeds the pending size from the
                        // laid-out size and takes the layout params object that later steps change
                        // in place.
                        width = DragRectView.this.getWidth();
                        height = DragRectView.this.getHeight();
                        // If either dimension is zero, both fall back to MIN_SIZE, giving a 200 by
                        // 200 box.
                        if ((width == 0) || (height == 0)) {
                            width = MIN_SIZE;
                            height = MIN_SIZE;
                        }
                        //通过LayoutParams类获取View的LayoutParams ，目的是为了后期更改View的大小。
                        mlp = (RelativeLayout.LayoutParams) getLayoutParams();
                        invalidate();
                        //移除观察者
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Only one corner bitmap is decoded; the other three are rotations of it about its centre
        // by 90, 180 and 270 degrees.
        mTopBottomBmp = BitmapFactory.decodeResource(getResources(), R.drawable.stretch_0);
        mLeftRightBmp = BitmapFactory.decodeResource(getResources(), R.drawable.stretch_90);
        mLeftBottomBmp = BitmapFactory.decodeResource(getResources(), R.drawable.right_angle2);
        mLeftTopBmp = adjustPhotoRotation(mLeftBottomBmp, 90);
        mRightTopBmp = adjustPhotoRotation(mLeftBottomBmp, 180);
        mRightBottomBmp = adjustPhotoRotation(mLeftBottomBmp, 270);
        mRightRect = new Rect();
        mBottomRect = new Rect();
        mLeftRect = new Rect();
        mTopRect = new Rect();
        mLeftTopRect = new Rect();
        mRightTopRect = new Rect();
        mLeftBottomRect = new Rect();
        mRightBottomRect = new Rect();
        mRect = new Rect();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the parent from intercepting the rest of this gesture, for example to scroll.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // The superclass listener is notified on every touch event, not only on ACTION_DOWN.
        if (myTouchListener != null) {
            myTouchListener.onClick(v);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 取得当前图片的左 右 上 下
            oriLeft = v.getLeft();
            oriRight = v.getRight();
            oriTop = v.getTop();
            oriBottom = v.getBottom();
            // Deltas use raw screen coordinates, which do not change when the view itself moves;
            // local coordinates are used only to pick the region.
            downx = (int) event.getRawX();
            downy = (int) event.getRawY();

            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
            startw = width;
            starth = height;
            // 获取当前操作动作
            dragDirection = getDirection(v, (int) event.getX(), (int) event.getY());
            AppLog.d(TAG,"getDirection :"+dragDirection);
        }
        // Runs for every action, including ACTION_DOWN; the invalidate that follows lets onDraw
        // push the new width and height into the layout params.
        handleDrag(v, event, action);
        invalidate();
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AppLog.d(TAG, "getDirection w:"+w+" h:"+h+" oldw:"+oldw+" oldh:"+oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            mPaint.setColor(getResources().getColor(R.color.box_select));
            fillPaint.setColor(getResources().getColor(R.color.box_select_fill));
        } else {
            mPaint.setColor(getResources().getColor(R.color.box));
            fillPaint.setColor(getResources().getColor(R.color.box_fill));
        }

        // The offscreen layer is used only when unselected, so the mosaic's MULTIPLY blend
        // combines with the border and fill in that layer rather than with what lies behind the
        // view.
        int sc = 0;
        if (!isSelected()) {
            //通过离屏缓存，将绘图在离屏缓存中进行，然后在进行合成
            sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        }
        mPaint.setStyle(mStyle);
        mPaint.setStrokeWidth(mLineSize);//边框宽度

        mRect.set(offset, offset, width - offset, height - offset);
        canvas.drawRect(mRect, mPaint);

        fillPaint.setStrokeWidth(4);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(offset, offset, width - offset, height - offset, fillPaint);
        //如果没有选中，就绘制马赛克
        if (!isSelected()) {
            // The crop under the box is scaled to the view size without filtering and passed to
            // BitmapUtil.bitmapMosaic with 15; both bitmaps are recycled right after drawing, so
            // every draw builds them again.
            Bitmap tempBitmap = getBitmap();
            if (tempBitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, getWidth(), getHeight(), false);
                Bitmap bitmap = BitmapUtil.bitmapMosaic(scaledBitmap, 15);
                canvas.drawBitmap(bitmap, 0, 0, mMosaicPaint);
                scaledBitmap.recycle();
                bitmap.recycle();
                System.gc();
            }
            //将离屏缓存内容画到画布上，通过saveLayer()连用
            canvas.restoreToCount(sc);
        }

        // Every draw writes the pending size into the shared params, and this is where resize
        // steps actually change the view's size.
        mlp.width = width;
        mlp.height = height;
        this.setLayoutParams(mlp);
        // Each handle fills an mRectSize square flush with its corner; for example, the top-left
        // one spans (0,0) to (60,60) when offset is 0.
        if (isSelected()){
            mLeftTopRect.set(offset,offset,mRectSize+offset,mRectSize+offset);
            canvas.drawBitmap(mLeftTopBmp,null,mLeftTopRect, mPaint);

            mRightTopRect.set(getWidth()-mRectSize-offset,offset,getWidth()-offset,mRectSize+offset);
            canvas.drawBitmap(mRightTopBmp,null,mRightTopRect, mPaint);

            mLeftBottomRect.set(offset,getHeight()-mRectSize-offset,mRectSize+offset,getHeight()-offset);
            canvas.drawBitmap(mLeftBottomBmp,null,mLeftBottomRect, mPaint);

            mRightBottomRect.set(getWidth()-mRectSize-offset,getHeight()-mRectSize-offset,getWidth()-offset,getHeight()-offset);
            canvas.drawBitmap(mRightBottomBmp,null,mRightBottomRect, mPaint);
        }
    }

    private void drawMosaicPath(Canvas canvas) {
        //通过离屏缓存，将绘图在离屏缓存中进行，然后在进行合成
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        //将离屏缓存内容画到画布上，通过saveLayer()连用
        canvas.restoreToCount(sc);
    }

    private void handleDrag(View v, MotionEvent event, int action) {
        // The parent size is refreshed on each event so the edge clamps below use the current
        // bounds.
        ViewGroup mViewGroup = ((ViewGroup) v.getParent());
        if (null != mViewGroup) {
            mParentHeight = mViewGroup.getHeight();
            mParentWidth = mViewGroup.getWidth();
        }
        switch (action){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动点减去元素点
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                // Side regions take one edge step and corners take two; the left-top corner goes
                // through leftTop so that both margins are written in a single call.
                switch (dragDirection) {
                    case LEFT:// 左
                        left(v, dx);
                        break;
                    case RIGHT:// 右
                        right(v, dx);
                        break;
                    case BOTTOM:// 下
                        bottom(v, dy);
                        break;
                    case TOP:// 上
                        top(v, dy);
                        break;
                    case CENTER:// 点击中心 - 移动
                        center(v, dx, dy);
                        break;
                    case LEFT_BOTTOM:// 左下
                        left(v, dx);
                        bottom(v, dy);
                        break;
                    case RIGHT_BOTTOM:// 右下
                        right(v, dx);
                        bottom(v, dy);
                        break;
                    case LEFT_TOP:  //左上
                        leftTop(v,dx,dy);
                        break;
                    case RIGHT_TOP:  //右上
                        right(v ,dx);
                        top(v ,dy);
                    default:
                        break;
                }
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                endw = width;
                endh = height;
                if (dragDirection == CENTER) {
                    // A centre drag counts as a move only if the finger ended more than 10 px from
                    // where it went down on either axis; move() then pins the margins to the
                    // view's current left and top.
                    if ((Math.abs(lastX - downx) > 10) || (Math.abs(lastY - downy) > 10)) {
                        // 移动事件只要超过一个很小的范围我就判断为是移动事件
                        move(v);
                    }
                } else {
                    // 放大缩小事件，计算开始点 结束点的大小，超过一定范围认为是放大缩小事件。
                    if ((Math.abs(endw - startw) > 5) || (Math.abs(endh - starth) > 5)) {
                        handleSizeChanged(v);
                    }
                }
                dragDirection = 0;
                break;
            default:
                break;
        }
    }

    private void handleSizeChanged(View v) {
        Log.d(TAG, "...handleSizeChanged ...");
        // The params get the end size plus half a handle (30 px with mRectSize 60), while the
        // width and height fields keep the rounded end size, which the next onDraw writes back
        // into the params.
        mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        mlp.width = endw+mRectSize/2;
        mlp.height = endh+mRectSize/2;
        setHeights( endh);
        setWidths( endw);
        v.setLayoutParams(mlp);
    }

    private void move(View v) {
        Log.d(TAG, "...move ...");
        mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Alignment rules are cleared first so that they cannot override the margin position.
        cleanParams(mlp);
        mlp.setMargins(v.getLeft(), v.getTop(), -1000, -1000);
        this.setLayoutParams(mlp);
    }

    private int getDirection(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        // Corners are tested before edges, so a point near two edges picks the corner; in a 400 by
        // 300 view, (370, 10) has 400-370=30 and 10 both under 60 and gives RIGHT_TOP, while (200,
        // 10) gives TOP. If a side is under 120 px the bands overlap and the earlier test wins.
        if (x < touchScope && y < touchScope) {
            return LEFT_TOP;
        }

        if (y < touchScope && right - left - x < touchScope) {
            return RIGHT_TOP;
        }

        if (x < touchScope && bottom - top - y < touchScope) {
            return LEFT_BOTTOM;
        }

        if (right - left - x < touchScope && bottom - top - y < touchScope) {
            return RIGHT_BOTTOM;
        }

        if (x < touchScope) {// 左边
            return LEFT;
        }

        if (y < touchScope) {// 上边
            return TOP;
        }

        if (right - left - x < touchScope) {// 右边
            return RIGHT;
        }

        if (bottom - top - y < touchScope) {// 下边
            return BOTTOM;
        }

        return CENTER;
    }

    /**
     * 清除参数
     *
     * @param p
     */
    public void cleanParams(RelativeLayout.LayoutParams p) {
        // Passing 0 as the anchor removes each of these rules, leaving the left and top margins to
        // place the view.
        p.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        p.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    }

    /**
     * 设置控件的高
     *
     * @param height
     */
    public void setHeights(float height) {
        // Rounds half up for non-negative values, so 199.5 becomes 200.
        this.height =  (int) (0.5f + height) ;
    }

    /**
     * 设置控件的宽
     *
     * @param width
     */
    public void setWidths(float width) {
        this.width =  (int) (0.5f + width) ;
    }

    private void bottom(View v, int y) {
        int top = v.getTop();
        int oHeight = v.getHeight();

        // The bottom edge moves by y and the top stays, so no margin changes; with parent height
        // 800, top 500, height 250 and y=+80, the new 330 exceeds 300 and falls back to 250.
        // MIN_SIZE is enforced last.
        height += y;
        if (height > (mParentHeight - top)) {
            height = oHeight;
        }
        // 最小
        if (height < MIN_SIZE) {
            height = MIN_SIZE;
        }
    }

    /**
     * Needs mlp, which the first layout callback assigns; the new size takes effect through onDraw
     * after invalidate.
     */
    public void resize(int left, int top, int right, int bottom) {
        height = bottom-top;
        width = right-left;
        cleanParams(mlp);
        mlp.setMargins(left, top, -1000, -1000);
        this.setLayoutParams(mlp);
        invalidate();
    }

    @Override
    public void setPaints(List<float[]> points) {
        // Points 0 and 2 are read as the top-left and bottom-right corners, in the order
        // getPercentLocation produces; (100,50) and (400,350) give a 300 by 300 view at margins
        // 100, 50. Unlike resize, this leaves mlp and the width and height fields unchanged.
        int left = (int) (points.get(0)[0] - offset);
        int top = (int) (points.get(0)[1] - offset);
        int right = (int) (points.get(2)[0] + offset);
        int bottom = (int) (points.get(2)[1] + offset);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(right - left, bottom - top);
        lp.setMargins(left, top, 0, 0);
        this.setLayoutParams(lp);
    }

    @Override
    public void resize(List<float[]> points) {
        // Converts the same two opposite corners to pixel bounds and hands them to resize.
        int left = (int) (points.get(0)[0] - offset);
        int top = (int) (points.get(0)[1] - offset);
        int right = (int) (points.get(2)[0] + offset);
        int bottom = (int) (points.get(2)[1] + offset);
        resize(left,top,right,bottom);
    }


    private void top(View v, int y) {
        Log.d(TAG, "...bottom ..." + y);
        // Height changes by -y and the top margin by +y, so the bottom stays fixed; with top 100,
        // height 300 and y=-40, the height becomes 340 and the margin 60. If the box would reach
        // above the parent (bottom - height < 0), the height falls back to the laid-out height; at
        // the MIN_SIZE clamp the top margin stays where it was.
        height -= y;
        int bottom = v.getBottom();
        int oHeight = v.getHeight();
        int oTop = 0;
        if ((bottom - height) < 0) {
            height = oHeight;
        }

        // 最小
        if (height < MIN_SIZE) {
            height = MIN_SIZE;
            oTop = v.getTop() ;
        } else {
            if ((bottom - height) < 0) {
                oTop = v.getTop();
            } else {
                oTop = v.getTop() + y;
            }

        }
        int oLeft = v.getLeft();


        cleanParams(mlp);
        mlp.setMargins(oLeft, oTop, -1000, -1000);
        this.setLayoutParams(mlp);
    }

    private void right(View v, int x) {
        Log.d(TAG, "...right ..." + x);
        int oLeft = v.getLeft();
        int oWidth = v.getWidth();

        // Uses the same clamps as bottom, along x: past the parent's right edge the width falls
        // back to the laid-out width, then it is raised to at least MIN_SIZE.
        width += x;
        if (width > (mParentWidth - oLeft)) {
            width = oWidth;
        }
        // 最小
        if (width < MIN_SIZE) {
            width = MIN_SIZE;
        }

    }

    /**
     * 左上拉伸
     * @param v
     * @param x
     * @param y
     */
    private void leftTop(View v, int x, int y){
        Log.d(TAG, "...left ..." + x);
        int oBottom = v.getBottom();
        int oHeight = v.getHeight();
        int oRight = v.getRight() ;
        int oWidth = v.getWidth();
        int oTop = v.getTop() ;
        int oLeft = v.getLeft();
        // Combines the left and top steps, computing both margins first so that a single
        // setMargins call places the box.
        width -= x;
        height -= y;
        if ((oBottom - height) < 0) {
            height = oHeight;
        }

        // 最小
        if (height < MIN_SIZE) {
            height = MIN_SIZE;
            oTop = v.getTop() ;
        } else {
            if ((oBottom - height) < 0) {
                oTop = v.getTop();
            } else {
                oTop = v.getTop() + y;
            }

        }

        if ((oRight - width) < 0) {
            width = oWidth;
        }

        // 最小
        if (width < MIN_SIZE) {
            width = MIN_SIZE;
            oLeft = v.getLeft();
        } else {
            if ((oRight - width) < 0) {
                oLeft = v.getLeft();
            } else {
                oLeft = v.getLeft() + x;
            }

        }

        cleanParams(mlp);
        mlp.setMargins(oLeft, oTop , -1000, -1000);
        this.setLayoutParams(mlp);
    }

    private void left(View v, int x) {
        Log.d(TAG, "...left ..." + x);
        // Mirrors top along x: the width changes by -x and the left margin by +x. With left 100,
        // width 400 and x=+250, the width becomes 150 and is clamped to 200 with the margin kept
        // at 100, so the right edge moves from 500 to 300.
        width -= x;
        int oRight = v.getRight();
        int oWidth = v.getWidth();
        if ((oRight - width) < 0) {
            width = oWidth;
        }

        int oTop = v.getTop() ;
        int oLeft = v.getLeft();
        // 最小
        if (width < MIN_SIZE) {
            width = MIN_SIZE;
            oLeft = v.getLeft() ;
        } else {
            if ((oRight - width) < 0) {
                oLeft = v.getLeft();
            } else {
                oLeft = v.getLeft() + x;
            }

        }

        cleanParams(mlp);
        mlp.setMargins(oLeft, oTop , -1000, -1000);
        this.setLayoutParams(mlp);
    }

    private void center(View v, int dx, int dy) {
        // Shifts the whole box by the delta and clamps it inside the parent while keeping its
        // size; in a 1000 px wide parent, a 300 px box at left 750 with dx 20 gets right 1070,
        // clamped to 1000 with left 700.
        int left = v.getLeft() + dx;
        int top = v.getTop() + dy;
        int right = v.getRight() + dx;
        int bottom = v.getBottom() + dy;
        if (left < 0) {
            left = 0;
            right = left + v.getWidth();
        }
        if (right > mParentWidth) {
            right = mParentWidth;
            left = right - v.getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = top + v.getHeight();
        }
        if (bottom > mParentHeight) {
            bottom = mParentHeight;
            top = bottom - v.getHeight();
        }
        cleanParams(mlp);
        mlp.setMargins(left, top, -1000, -1000);
        this.setLayoutParams(mlp);
    }

    /**
     * Rotates about the bitmap's centre with filtering; on OutOfMemoryError it returns null
     * instead of throwing.
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
    {
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2,(float) bm.getHeight() / 2);
        try {
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
        }
        return null;
    }

    /**
     * Builds a log string of the current bounds and refreshes the cached parent size as a side
     * effect; the tag must be an Integer, since it is cast to int.
     */
    public String getLocation() {
        int left = this.getLeft();
        int right = this.getRight();
        int top = this.getTop();
        int bottom = this.getBottom();
        int width = this.getWidth();
        int height = this.getHeight();
        ViewGroup mViewGroup = ((ViewGroup) this.getParent());
        if (null != mViewGroup) {
            mParentHeight = mViewGroup.getHeight();
            mParentWidth = mViewGroup.getWidth();
        }

        String result = "tag:" + (int) this.getTag() + "left:" + left
                + " right:" + right +
                " top:" + top
                + " bottom:" + bottom
                + " width:" + width
                + " height:" + height;
        AppLog.d(TAG, result);
        return result;
    }

    @Override
    public Area getPercentLocation() {
        List<PercentLocation> percentLocationList = new ArrayList<>();
        int[] location;
        ViewGroup mViewGroup = ((ViewGroup) this.getParent());
        if (null != mViewGroup) {
            mParentHeight = mViewGroup.getHeight();
            mParentWidth = mViewGroup.getWidth();
        }
        AppLog.d(TAG, "getPercentLocation mParentWidth:"+mParentWidth+" mParentHeight:"+mParentHeight);

        float parentW = mParentWidth;
        float parentH = mParentHeight;
        // 获取顶点location
        location = getLeftTopLocation();
        percentLocationList.add(new PercentLocation(location[0]/parentW, location[1]/parentH));
        location = getRightTopLocation();
        percentLocationList.add(new PercentLocation(location[0]/parentW, location[1]/parentH));
        location = getRightBottomLocation();
        percentLocationList.add(new PercentLocation(location[0]/parentW, location[1]/parentH));
        location = getLeftBottomLocation();
        percentLocationList.add(new PercentLocation(location[0]/parentW, location[1]/parentH));

        for (PercentLocation percentLocation : percentLocationList) {
            AppLog.d(TAG, percentLocation.toString());
        }

        return new Area(percentLocationList, AreaType.TYPE_RECTANGLE);
    }

    /**
     * These corner getters apply offset so they report the drawn box, in the parent's coordinates
     * taken from getLeft and getTop.
     */
    public int[] getLeftTopLocation() {
        int x = this.getLeft() + offset;
        int y = this.getTop() + offset;
        AppLog.d(TAG, "getLeftTopLocation: "+x+" "+y);
        return new int[]{x, y};
    }

    public int[] getRightTopLocation() {
        int x = this.getLeft() + this.getWidth() - offset;
        int y = this.getTop() + offset;
        AppLog.d(TAG, "getRightTopLocation: "+x+" "+y);
        return new int[]{x, y};
    }

    public int[] getLeftBottomLocation() {
        int x = this.getLeft() + offset;
        int y = this.getTop() + this.getHeight() - offset;
        AppLog.d(TAG, "getLeftBottomLocation: "+x+" "+y);
        return new int[]{x, y};
    }

    public int[] getRightBottomLocation() {
        int x = this.getLeft() + this.getWidth() - offset;
        int y = this.getTop() + this.getHeight() - offset;
        AppLog.d(TAG, "getRightBottomLocation: "+x+" "+y);
        return new int[]{x, y};
    }

    private Bitmap getBitmap (){
        ViewGroup mViewGroup = ((ViewGroup) this.getParent());
        if (null != mViewGroup) {
            mParentHeight = mViewGroup.getHeight();
            mParentWidth = mViewGroup.getWidth();
        }
        float parentW = mParentWidth;
        float parentH = mParentHeight;
        // The view's bounds are passed as fractions of the parent to BitmapUtil.cropBitmap; for
        // example, left 250 in a 1000 px parent becomes 0.25.
        float left = this.getLeft()/parentW;
        float right = this.getRight()/parentW;
        float top = this.getTop()/parentH;
        float bottom = this.getBottom()/parentH;
        return BitmapUtil.cropBitmap(left,top,right,bottom);
    }
}
