/*
 * Gives calendar days that fall on a Saturday or Sunday a translucent background, sharing one
 * drawable across all decorated days.
 */
package com.evsalor.basecomponent.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Highlight weekends with a colored background.
 */
public class HighlightWeekendsDecorator implements DayViewDecorator {

    private final Calendar calendar = Calendar.getInstance();
    private static final int color = Color.parseColor("#228BC34A");
    private final Drawable highlightDrawable = new ColorDrawable(color);

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Copies each day into one reused Calendar instead of making a new one per call, so calls
        // to shouldDecorate must not run on several threads at once.
        day.copyTo(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(highlightDrawable);
    }
}
