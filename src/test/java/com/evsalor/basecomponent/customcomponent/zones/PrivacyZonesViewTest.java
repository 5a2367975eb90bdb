/*
 * Tests PrivacyZonesView, which shows an image under a draw area (R.id.draw_view) sized to fit it
 * and lets rectangular and polygonal zones be added, selected, dragged, resized, mosaicked, saved
 * and reloaded. setUp shows a fresh view on an 800 x 1200 host with a 400 x 300 image, half red
 * and half blue, so the area is 800 x 600 at top 300; it also records every view passed to the
 * select listener. Taps and drags reach the area in its own pixels through Host helpers. Results
 * are read back as zone bounds, as locations given as fractions of the area's width and height,
 * and as the texts and bitmaps a recorded frame draws.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.evsalor.basecomponent.Host.drag;
import static com.evsalor.basecomponent.Host.frame;
import static com.evsalor.basecomponent.Host.frameRecording;
import static com.evsalor.basecomponent.Host.tap;
import static com.evsalor.basecomponent.Host.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsalor.basecomponent.Host;
import com.evsalor.basecomponent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class PrivacyZonesViewTest {
    /**
     * The hint is compared verbatim with the texts a frame of the area draws, so it must match the
     * view's string exactly.
     */
    private static final String HINT = "请点击屏幕绘制多边形,点击第一个点完成闭合";

    /**
     * Keeps every select callback, including the null the view passes when the selection is
     * cleared or a zone is deleted.
     */
    private final List<View> selections = new ArrayList<>();
    /**
     * Gets "complete" each time a polygon zone closes.
     */
    private final List<String> completed = new ArrayList<>();
    /**
     * Built once per test instance and compared by identity with the bitmap the ImageView shows.
     */
    private final Bitmap image = image(400, 300);
    private PrivacyZonesView zones;
    /** the draw area: 800 x 600 for the 400 x 300 image on an 800 px wide screen */
    private RelativeLayout area;

    /** Left half red, right half blue. */
    private static Bitmap image(int width, int height) {
        // At 400 px wide, columns 0 to 199 are red and 200 to 399 blue; scaled twice to the 800 px
        // area, blue starts at area x 400.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    private PrivacyZonesView show() {
        // Idling after setImage runs pending main-thread work, so the draw area has its fitted
        // size before tests read it.
        PrivacyZonesView view = Host.show(new PrivacyZonesView(Host.activity()), 800, 1200);
        view.setImage(image);
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Before
    public void setUp() {
        zones = show();
        zones.setOnSelectListener(selections::add);
        area = zones.findViewById(R.id.draw_view);
    }

    private DragView createRect() {
        // frame(area) renders the area once before the new zone is read back.
        zones.createRectView();
        frame(area);
        // The new zone becomes the selected view, which is what the tests return and drag.
        return zones.getSelectView();
    }

    private DragView createPolygon() {
        zones.createPolygonView(() -> completed.add("complete"));
        ShadowLooper.idleMainLooper();
        return zones.getSelectView();
    }

    /** Taps a closed triangle (100, 100), (300, 100), (300, 300) into the polygon zone. */
    private DragView tapTriangle(DragView polygon) {
        // Three taps place vertices; the fourth lands 10 px right of and 5 px above the first
        // vertex, near enough to close the polygon.
        tap(area, 100, 100);
        tap(area, 300, 100);
        tap(area, 300, 300);
        tap(area, 110, 95);
        frame(area);
        return polygon;
    }

    /**
     * Comparing arrays reports left, top, width and height together when any one is off.
     */
    private static void assertBounds(View view, int left, int top, int width, int height) {
        assertArrayEquals(new int[]{left, top, width, height},
                new int[]{view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()});
    }

    /** The area's points as x, y, x, y, ... */
    private static float[] points(Area area) {
        // Each location takes two slots, so the array is twice the location count.
        float[] xy = new float[area.getLocations().size() * 2];
        for (int i = 0; i < xy.length / 2; i++) {
            xy[2 * i] = area.getLocations().get(i).getX();
            xy[2 * i + 1] = area.getLocations().get(i).getY();
        }
        return xy;
    }

    private static void assertPoints(Area area, float... xy) {
        assertArrayEquals(xy, points(area), 0.001f);
    }

    @Test
    public void setImageShowsItUnderADrawAreaFittedToItAndTapsOnTheAreaReachTheListener() {
        // Area top 300 is (1200 - 600) / 2: the 400 x 300 image scaled to the 800 px width is 600
        // high and sits in the middle of the 1200 px view.
        assertBounds(area, 0, 300, 800, 600);
        assertSame(image, ((BitmapDrawable) ((ImageView) zones.findViewById(R.id.imv)).getDrawable()).getBitmap());

        List<View> clicks = new ArrayList<>();
        zones.setLayoutClickListener(clicks::add);
        // A tap in the middle of the area reaches the layout click listener with the area as its
        // view.
        tap(area, 400, 300);
        assertEquals(List.of(area), clicks);
    }

    @Test
    public void aTallImageFitsTheDrawAreaByHeight() {
        // A 300 x 600 image scaled to 800 wide would be 1600 high, more than the 1200 px view, so
        // height limits it: scaled by 2 it becomes 600 x 1200.
        zones.setImage(image(300, 600));
        ShadowLooper.idleMainLooper();
        assertEquals(600, area.getWidth());
        assertEquals(1200, area.getHeight());
    }

    @Test
    public void aNewRectangleZoneIsSelectedAndMovesAndResizesByDragging() {
        // A new rectangle is announced through the select listener and starts 400 x 400 at (50,
        // 50).
        DragRectView zone = (DragRectView) createRect();
        assertSame(zone, selections.get(selections.size() - 1));
        assertTrue(zone.isSelected());
        assertBounds(zone, 50, 50, 400, 400);

        // The press at (250, 250) is inside the body, so the whole zone moves by (100, 50) to
        // (150, 100).
        drag(area, 250, 250, 350, 300);
        assertBounds(zone, 150, 100, 400, 400);
        // x 545 is 5 px inside the right edge at 150 + 400 = 550, so this drag moves only that
        // edge, and 100 px more width gives 500.
        drag(area, 545, 300, 645, 300);
        assertBounds(zone, 150, 100, 500, 400);
        // getLocation gives the tag, then left, right, top and bottom in area pixels;
        // getPercentLocation lists the four corners clockwise from top-left as fractions of 800
        // and 600.
        assertEquals("tag:1left:150 right:650 top:100 bottom:500 width:500 height:400", zone.getLocation());
        assertPoints(zone.getPercentLocation(), 150 / 800f, 100 / 600f, 650 / 800f, 100 / 600f,
                650 / 800f, 500 / 600f, 150 / 800f, 500 / 600f);
        assertEquals(AreaType.TYPE_RECTANGLE, zone.getPercentLocation().getAreaType());
    }

    @Test
    public void rectangleCornersWinOverEdgesAndResizingAndMovingStayWithinLimits() {
        DragView zone = createRect();
        // 10 px in from the top-left corner is also on the left and top edges: the corner wins
        drag(area, 60, 60, 110, 90);
        // The drag by (50, 30) moves left and top together, leaving 400 - 50 = 350 wide and 400 -
        // 30 = 370 high.
        assertBounds(zone, 100, 80, 350, 370);
        // the left edge dragged 300 px right stops at 200 px wide
        drag(area, 105, 250, 405, 250);
        assertEquals(200, zone.getWidth());
        // the bottom edge dragged past the draw area's bottom keeps its height
        drag(area, 200, 445, 200, 745);
        assertEquals(370, zone.getHeight());
        // a move far to the bottom right stops at the draw area's corner
        drag(area, 200, 265, 2200, 2265);
        // The clamped position is 800 - 200 = 600 and 600 - 370 = 230, so the zone ends flush with
        // the area's right and bottom edges.
        assertBounds(zone, 600, 230, 200, 370);
    }

    @Test
    public void unselectedZonesShowTheImageUnderThemAsAMosaic() {
        DragView rect = createRect();
        DragView polygon = tapTriangle(createPolygon());
        zones.clearSelectView();
        // Clearing the selection leaves both zones unselected, so a frame draws one mosaic for
        // each.
        List<Bitmap> mosaics = mosaics(area);
        assertEquals(2, mosaics.size());

        // the rectangle spans x 50..450 of the 800 px area; the image turns blue at x 400
        Bitmap mosaic = mosaics.get(0);
        // The mosaic is as wide as the 400 px zone; the image turns blue at area x 400, which is
        // mosaic x 400 - 50 = 350.
        assertEquals(400, mosaic.getWidth());
        // The 15 x 15 cell starting at x 345 = 23 x 15 contains x 350, so the whole cell is blue
        // while x 344, in the cell before, stays red; the loop checks that the cell's
        // anti-diagonal holds one colour.
        assertEquals(Color.RED, mosaic.getPixel(344, 10));
        assertEquals(Color.BLUE, mosaic.getPixel(345, 10));
        for (int x = 0; x < 15; x++) {
            assertEquals(mosaic.getPixel(345, 0), mosaic.getPixel(345 + x, 14 - x));
        }
        // the triangle spans x 100..300, all red
        assertEquals(200, mosaics.get(1).getWidth());
        assertEquals(Color.RED, mosaics.get(1).getPixel(199, 199));

        // Selected zones draw no mosaic.
        rect.setSelected(true);
        polygon.setSelected(true);
        assertTrue(mosaics(area).isEmpty());
    }

    /** The bitmaps a frame draws, less the polygon zone's small background. */
    private static List<Bitmap> mosaics(View view) {
        // Copies the recorded bitmaps so removeIf leaves the recording unchanged; the 100 px cut
        // keeps the 200 and 400 px wide mosaics.
        List<Bitmap> mosaics = new ArrayList<>(frameRecording(view).bitmaps);
        mosaics.removeIf(bitmap -> bitmap.getWidth() < 100);
        return mosaics;
    }

    @Test
    public void aPolygonZoneShowsAHintUntilTappedThenTapsAddVerticesAndTheFirstClosesIt() {
        DragView polygon = createPolygon();
        // Before the first tap, the area draws the hint text.
        assertTrue(texts(frame(area)).contains(HINT));

        tapTriangle(polygon);
        assertEquals(List.of("complete"), completed);
        assertFalse(texts(frame(area)).contains(HINT));
        // The closed polygon's bounds are the triangle's box, 100 to 300 on both axes, and its
        // locations are the three vertices only, without the closing tap.
        assertBounds(polygon, 100, 100, 200, 200);
        assertEquals(AreaType.TYPE_POLYGON, polygon.getPercentLocation().getAreaType());
        assertPoints(polygon.getPercentLocation(), 100 / 800f, 100 / 600f, 300 / 800f, 100 / 600f,
                300 / 800f, 300 / 600f);

        // the body moves, a vertex moves alone
        drag(area, 200, 200, 250, 260);
        // Dragging the body by (50, 60) shifts the box to (150, 160).
        assertBounds(polygon, 150, 160, 200, 200);
        // The third vertex is now at (350, 360); the press 5 px from it drags that vertex alone by
        // (50, 40) to (400, 400), while the other two keep their moved places.
        drag(area, 345, 355, 395, 395);
        assertPoints(polygon.getPercentLocation(), 150 / 800f, 160 / 600f, 350 / 800f, 160 / 600f,
                400 / 800f, 400 / 600f);
    }

    @Test
    public void aPolygonPlacedAwayFromItsParentsCornerClosesWhereItWasTapped() {
        // A polygon built directly and placed with a (100, 50) margin takes taps in its own
        // coordinates.
        DragPolygonView polygon = new DragPolygonView(area.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        lp.setMargins(100, 50, 0, 0);
        area.addView(polygon, lp);
        ShadowLooper.idleMainLooper();
        tap(polygon, 100, 100);
        tap(polygon, 300, 100);
        tap(polygon, 300, 300);
        tap(polygon, 110, 95);
        frame(area);
        // Its bounds are the triangle's box offset by the margin: 100 + 100 = 200 and 50 + 100 =
        // 150.
        assertBounds(polygon, 200, 150, 200, 200);
    }

    @Test
    public void aPolygonClosesOnlyWithThreeVerticesAndDoesNotDragBeforeIt() {
        DragView polygon = createPolygon();
        tap(area, 100, 100);
        tap(area, 300, 100);
        // With only two vertices there is no area yet, and the view reports no locations.
        assertNull(polygon.getPercentLocation());
        assertTrue(zones.getLocations().isEmpty());

        // With two vertices, a tap near the first one neither closes the polygon nor adds a
        // vertex, as the final points show; the drag from the second vertex does not move it, and
        // the tap at (300, 300) adds the third vertex without closing.
        tap(area, 105, 105);
        drag(area, 300, 100, 400, 200);
        tap(area, 300, 300);
        assertTrue(completed.isEmpty());
        assertPoints(polygon.getPercentLocation(), 100 / 800f, 100 / 600f, 300 / 800f, 100 / 600f,
                300 / 800f, 300 / 600f);
    }

    @Test
    public void touchingAZoneSelectsItAloneOnTopAndZonesCanBeUnselectedDeletedAndCleared() {
        DragView first = createRect();
        DragView second = createRect();
        // The second rectangle is selected and on top; dragged by (400, 200), it clamps to 800 -
        // 400 = 400 and 600 - 400 = 200.
        drag(area, 250, 250, 650, 450);
        assertBounds(second, 400, 200, 400, 400);

        // (100, 100) lies inside the first rectangle only, so it becomes the sole selected zone
        // and is moved to the last child, drawn on top.
        tap(area, 100, 100);
        assertSame(first, zones.getSelectView());
        assertSame(first, selections.get(selections.size() - 1));
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());
        assertSame(first, area.getChildAt(area.getChildCount() - 1));

        // Clearing the selection reports null to the listener.
        zones.clearSelectView();
        assertNull(zones.getSelectView());
        assertNull(selections.get(selections.size() - 1));
        assertFalse(first.isSelected());

        // Deleting removes the zone from the area and also reports null.
        zones.deleteView(first);
        assertEquals(1, area.getChildCount());
        assertNull(selections.get(selections.size() - 1));
        DragView third = createRect();
        // A zone made after a deletion gets a tag different from the surviving zone's and is the
        // only selected zone.
        assertNotEquals(second.getTag(), third.getTag());
        assertTrue(third.isSelected());
        assertFalse(second.isSelected());

        // clearView removes every zone and leaves no locations.
        zones.clearView();
        assertEquals(0, area.getChildCount());
        assertTrue(zones.getLocations().isEmpty());
    }

    @Test
    public void savedZonesLoadBackAtTheSameFractions() {
        // The rectangle is moved to (150, 100), 400 x 400, before the triangle is added, so saved
        // holds them in creation order.
        createRect();
        drag(area, 250, 250, 350, 300);
        tapTriangle(createPolygon());
        List<Area> saved = zones.getLocations();
        assertEquals(2, saved.size());

        // show() builds a second view of the same size and image to load the areas into.
        PrivacyZonesView loaded = show();
        RelativeLayout loadedArea = loaded.findViewById(R.id.draw_view);
        loaded.loadHistorical(saved);
        frame(loadedArea);
        List<Area> reloaded = loaded.getLocations();
        assertEquals(2, reloaded.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(saved.get(i).getAreaType(), reloaded.get(i).getAreaType());
            assertPoints(reloaded.get(i), points(saved.get(i)));
        }
        // The converter maps saved fractions back to pixels of the new area as left, top, right
        // and bottom: 150, 100, 150 + 400 = 550 and 100 + 400 = 500.
        assertArrayEquals(new int[]{150, 100, 550, 500},
                LocationConverter.converRectangularLocation(loadedArea, saved.get(0).getLocations()));
    }
}
