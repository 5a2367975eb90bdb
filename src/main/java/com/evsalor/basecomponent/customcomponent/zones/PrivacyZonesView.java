/*
 * Shows a bitmap scaled to fit the screen and lets the user place draggable rectangle and polygon
 * zones over it. setImage sizes drawLayout to the image's aspect ratio. Zones are DragView
 * children of drawLayout, each tagged with a number from lastTag and kept in viewList in the order
 * they were added. Selection is tracked by tag: each zone's touch listener calls setSelectView,
 * which marks one view selected and reports it to onSelectListener, as do the delete and clear
 * methods. Saved zones come in through loadHistorical and go out through getLocations as Area
 * objects.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsalor.basecomponent.R;
import com.evsalor.baseutil.info.SystemInfo;
import com.evsalor.baseutil.log.AppLog;

import java.util.ArrayList;
import java.util.List;

// draw privacy zones
public class PrivacyZonesView extends RelativeLayout {
    private static final String TAG = "PrivacyZonesView";
    /**
     * Every zone added to drawLayout, in creation order; getLocations and the selection loops walk
     * this list, so a zone must be both in drawLayout and here.
     */
    private List<DragView> viewList = new ArrayList<>();
    private RelativeLayout drawLayout;

    /**
     * Zone last marked selected, or null after deleteView, clearView or clearSelectView; handed to
     * onSelectListener on each change.
     */
    private DragView selectView; // current select view
    private ImageView imageView;
    private boolean isFull = false;
    private Button fullBtn;
    private int screenWidth;
    private int screenHeight;
    private List<Area> tempList;

    private int imgWidth;      // Picture the original width
    private int imgHeight;     // Picture the original height
    private Context context;

    private View.OnClickListener layoutClickListener = null;

    // last tag given to a zone view, keeps tags unique
    private int lastTag;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private OnSelectListener onSelectListener;

    public PrivacyZonesView(Context context) {
        this(context, null);
    }


    public PrivacyZonesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyZonesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // initView works from its own parameter, so this field only has to be set before setImage
        // or any create method runs.
        this.context = context;
    }


    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.privacy_zones_view_layout, this);
        drawLayout = findViewById(R.id.draw_view);
        imageView = findViewById(R.id.imv);

        // Clicks on drawLayout itself go to whatever listener setLayoutClickListener last set;
        // while that is null they are ignored.
        drawLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutClickListener != null){
                    layoutClickListener.onClick(v);
                }
            }
        });
    }

    public void setLayoutClickListener(View.OnClickListener listener){
        this.layoutClickListener = listener;
    }


    private Bitmap bitmap;

    /**
     * Reads the screen size on every call and reshapes drawLayout before the bitmap is shown; a
     * null bitmap throws at getWidth. The bitmap is also handed to BitmapUtil.
     */
    public void setImage(Bitmap bitmap){
        screenWidth = SystemInfo.getScreenWidth(context);
        screenHeight = SystemInfo.getScreenHeight(context);
        imgWidth = bitmap.getWidth();
        imgHeight = bitmap.getHeight();

        setDrawLayoutParams(screenWidth, screenHeight, imgWidth, imgHeight);
        imageView.setImageBitmap(bitmap);
        BitmapUtil.setBitmap(bitmap);
    }

    /**
     * Fits the image's aspect ratio inside the parent size using integer math: if scaling to full
     * width keeps the height within the parent, width wins, else height does. Example: parent
     * 1080x1920 with a 1920x1080 image gives height 1080*1080/1920 = 607, so 1080x607; parent
     * 1920x1080 with a 1080x1920 image gives 1920*1920/1080 = 3413 > 1080, so width 1080*1080/1920
     * = 607 and 607x1080.
     */
    private void setDrawLayoutParams(int parentWidth, int parentHeight, int imageWidth, int imageHeight) {
        int width;
        int height;
        if (imageHeight > 0 && imageWidth > 0) {
            if (parentWidth * imageHeight / imageWidth <= parentHeight) {
                width = parentWidth;
                height = parentWidth * imageHeight / imageWidth;
            } else {
                width = parentHeight * imageWidth / imageHeight;
                height = parentHeight;
            }
        } else {
            // Image size zero or negative: fall back to full width at 16:9, e.g. 1080 wide gives
            // 1080*9/16 = 607 high.
            width = parentWidth;
            height = parentWidth * 9 / 16;
        }

        AppLog.d(TAG,"setDrawLayoutParams width="+width+" height="+height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.height = height;
        params.width = width;
        drawLayout.setLayoutParams(params);
    }

    /**
     * Rebuilds a saved rectangle. Its locations are converted with drawLayout's current width and
     * height, so drawLayout must already have been laid out, or both are 0. The zone is added
     * unselected and no listener is told.
     */
    private void createRectView(Area area){
        // Pre-increment keeps every tag unique within this view, even after deletions, since
        // lastTag never goes down.
        int key=++lastTag;
        DragView dragRectView=new DragRectView(context);

        List<float[]> list = LocationConverter.converPolygonLocation(drawLayout.getWidth(),drawLayout.getHeight(),area.getLocations());

        dragRectView.setPaints(list);

        dragRectView.setClickable(true);
        drawLayout.addView(dragRectView);
        dragRectView.setTag(key);

        viewList.add(dragRectView);
        dragRectView.setSelected(false);
        dragRectView.setMyTouchListener(new OnMyTouchListener() {
            @Override
            public void onClick(View v) {
                int k= (int)v.getTag();
                setSelectView(k);
            }
        });
    }

    /**
     * Adds a new 400x400 rectangle 50 pixels in from the top-left of drawLayout and selects it at
     * once, which notifies onSelectListener.
     */
    public void createRectView(){
        int w = drawLayout.getWidth();
        int h= drawLayout.getHeight();
        int key=++lastTag;
        DragView dragRectView=new DragRectView(context);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(400, 400);
        lp.setMargins(50,50,0,0);
        dragRectView.setLayoutParams(lp);
        dragRectView.setClickable(true);
        drawLayout.addView(dragRectView);
        dragRectView.setTag(key);

        viewList.add(dragRectView);
        setSelectView(key);

        dragRectView.setMyTouchListener(new OnMyTouchListener() {
            @Override
            public void onClick(View v) {
                int k= (int)v.getTag();
                setSelectView(k);
            }
        });
    }

    /**
     * Adds an empty polygon zone that fills drawLayout and selects it; onCreateListener is passed
     * to the polygon view, whose own code decides when to call it.
     */
    public void createPolygonView(OnCreateListener onCreateListener){
        int key=++lastTag;
        DragPolygonView dragPolygonView=new DragPolygonView(context);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dragPolygonView.setLayoutParams(lp);

        dragPolygonView.setClickable(true);
        dragPolygonView.setOnCreateListener(onCreateListener);
        drawLayout.addView(dragPolygonView);
        dragPolygonView.setTag(key);

        viewList.add(dragPolygonView);
        setSelectView(key);

        dragPolygonView.setMyTouchListener(new OnMyTouchListener() {
            @Override
            public void onClick(View v) {
                int k= (int)v.getTag();
                setSelectView(k);
            }
        });
    }


    /**
     * Same path as the saved rectangle, but the view fills drawLayout so its points can sit
     * anywhere on it.
     */
    private void createPolygonView(Area area){
        int key=++lastTag;
        DragView dragPolygonView=new DragPolygonView(context);

        List<float[]> list = LocationConverter.converPolygonLocation(drawLayout.getWidth(),drawLayout.getHeight(),area.getLocations());

        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        dragPolygonView.setLayoutParams(lp);

        dragPolygonView.setPaints(list);
        dragPolygonView.setClickable(true);
        drawLayout.addView(dragPolygonView);
        dragPolygonView.setTag(key);

        viewList.add(dragPolygonView);
        dragPolygonView.setSelected(false);
        dragPolygonView.setMyTouchListener(new OnMyTouchListener() {
            @Override
            public void onClick(View v) {
                int k= (int)v.getTag();
                setSelectView(k);
            }
        });
    }


    // delete select zones rect
    public void deleteView(DragView view){
        // Looks the zone up by its tag; if no tag matches, nothing is removed, but the selection
        // is still cleared and reported as null.
        int index = (int)view.getTag();
        DragView findView=null;
        for(DragView temp: viewList){
            int i= (int)temp.getTag();
            if(i==index){
                findView = temp;
                break;
            }
        }
        if(findView!=null){
            drawLayout.removeView(findView);
            viewList.remove(findView);
        }

        selectView=null;
        if(onSelectListener != null){
            onSelectListener.onSelect(selectView);
        }
    }

    // delete all privacy zones
    public void clearView(){
        // An empty list returns at once, so onSelectListener is not called when there is nothing
        // to clear.
        if(viewList==null||viewList.size()<=0){
            return;
        }else{
            for(DragView temp : viewList){
                drawLayout.removeView(temp);
            }
            viewList.clear();

            selectView=null;
            if(onSelectListener != null){
                onSelectListener.onSelect(selectView);
            }
        }
    }

    // set select zone
    private void setSelectView(int index){
        // Only the view whose tag matches ends up selected, and it is brought to front so it draws
        // above overlapping zones. If no tag matches, all are deselected while selectView keeps
        // its previous value.
        for(DragView temp: viewList){
            int i= (int)temp.getTag();
            if(i==index){
                temp.setSelected(true);
                temp.bringToFront();
                selectView=temp;
            }else{
                temp.setSelected(false);
            }
        }

        if(onSelectListener != null){
            onSelectListener.onSelect(selectView);
        }
    }

    public void clearSelectView(){
        selectView = null;
        for(DragView temp: viewList){
            temp.setSelected(false);
        }

        if(onSelectListener != null){
            onSelectListener.onSelect(selectView);
        }
    }

    // get current select zone
    public DragView getSelectView(){
        return selectView;
    }

    // Get the percent locations of all zones
    public List<Area> getLocations(){
        // Builds a new list in viewList order; zones whose getPercentLocation gives null are left
        // out.
        List<Area> list = new ArrayList<>();
        for(DragView temp: viewList){
            Area locations = temp.getPercentLocation();
            if(locations!=null){
                list.add(locations);
            }
        }
        return list;
    }

    // temporary storage of data
    private void saveTempLocation(){
        List<Area> list = new ArrayList<>();
        for(DragView temp: viewList){
            Area locations= temp.getPercentLocation();
            list.add(locations);
        }
        tempList = list;
    }

    //Load privacy zone historical information
    public void loadHistorical(List<Area> list) {
        // Null or empty input adds nothing. Existing zones are kept, so loading twice without
        // clearView duplicates them, and loaded zones start unselected.
        if (list != null && list.size() > 0) {
            for (Area locations : list) {
                // TYPE_RECTANGLE is loaded as a rectangle; any other value is loaded as a polygon.
                if(locations.getAreaType()==AreaType.TYPE_RECTANGLE){
                    createRectView(locations);
                }else{
                    createPolygonView(locations);
                }
            }
        }
    }
}
