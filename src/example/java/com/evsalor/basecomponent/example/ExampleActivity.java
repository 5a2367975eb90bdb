/*
 * Builds one vertical column holding each custom view of the library at a fixed pixel size, wraps
 * it in a ScrollView, and gives the two radar views sample targets once they are laid out. The
 * zones view gets a generated striped image. Its rectangle setup waits for its first global
 * layout, when the view has a size. A button opens the calendar dialog, whose month callback
 * returns sample counts for four days of whichever month it shows.
 */
package com.evsalor.basecomponent.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evsalor.basecomponent.customcomponent.RadarView2;
import com.evsalor.basecomponent.customcomponent.RadarView3;
import com.evsalor.basecomponent.customcomponent.RadarView4;
import com.evsalor.basecomponent.customcomponent.RippleProgressView;
import com.evsalor.basecomponent.customcomponent.SteeringWheelView;
import com.evsalor.basecomponent.customcomponent.ViewHelper;
import com.evsalor.basecomponent.customcomponent.zones.PrivacyZonesView;
import com.evsalor.basecomponent.dialog.SimpleCalendarDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows every control of the library in one scrolling column, and opens the calendar dialog.
 */
public class ExampleActivity extends Activity {
    /**
     * Package-private so that ExampleRun can click it.
     */
    Button calendarButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view is built, as the radar tests also do before constructing a
        // RadarView2.
        ViewHelper.context = this;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);

        column.addView(new RadarView2(this, null), new LinearLayout.LayoutParams(1000, 700));

        RadarView3 radar3 = new RadarView3(this);
        column.addView(radar3, new LinearLayout.LayoutParams(800, 800));
        RadarView4 radar4 = new RadarView4(this);
        column.addView(radar4, new LinearLayout.LayoutParams(800, 500));
        // post runs the block after the view is attached, on the main thread. Each view gets two
        // targets whose timestamps are 300_000 apart. The tests time a 500_000 gap at about 500
        // ms, so each view animates over about 300 ms.
        radar3.post(() -> {
            long start = 1_000_000;
            radar3.setPoints(-2, 4, 0.5f, -0.2f, start);
            radar3.setPoints(1, 7, 0.8f, 0.3f, start + 300_000);
            radar4.setPoints(-3, 1, 0.4f, 0.1f, start);
            radar4.setPoints(2, 2, 0.6f, -0.2f, start + 300_000);
        });

        RippleProgressView ripple = new RippleProgressView(this);
        ripple.setBackgroundColor(Color.DKGRAY);
        column.addView(ripple, new LinearLayout.LayoutParams(400, 400));

        SteeringWheelView wheel = new SteeringWheelView(this);
        wheel.setCustomVisibility(View.VISIBLE);
        column.addView(wheel, new LinearLayout.LayoutParams(300, 300));

        PrivacyZonesView zones = new PrivacyZonesView(this);
        column.addView(zones, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        zones.setImage(bands());
        zones.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the zone setup runs on the first layout only and not on every
                // later one.
                zones.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                zones.createRectView();
                zones.clearSelectView();
            }
        });

        calendarButton = new Button(this);
        calendarButton.setText("Calendar");
        calendarButton.setOnClickListener(v -> showCalendar());
        column.addView(calendarButton);

        // The fixed heights alone add up to 2,700 px before the zones and the button, so the
        // column has to scroll.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    /** An image of diagonal coloured bands, so that the zone's mosaic shows. */
    private static Bitmap bands() {
        int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
        int width = 480;
        int height = 300;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i sits at column i % width and row i / width, and their sum divided by 20
            // picks the colour. The bands therefore run diagonally, 20 px wide, and the six
            // colours repeat every 120 px. For example, x 25 and y 10 give 35 / 20 = 1, which is
            // yellow.
            pixels[i] = colors[(i % width + i / width) / 20 % colors.length];
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private void showCalendar() {
        Date today = new Date();
        SimpleCalendarDialogFragment dialog = new SimpleCalendarDialogFragment();
        dialog.setParameter(today, today);
        dialog.setOnMonthChanged((lastDay, dayCount) -> {
            Map<Date, Integer> media = new HashMap<>();
            Calendar day = Calendar.getInstance();
            // Only the day of month is changed below, so each key keeps lastDay's year, month and
            // time of day.
            day.setTime(lastDay);
            for (int dayOfMonth : new int[]{3, 8, 15, 22}) {
                day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                media.put(day.getTime(), dayOfMonth);
            }
            return media;
        });
        // ExampleRun finds the dialog by this tag.
        dialog.show(getFragmentManager(), "calendar");
    }
}
