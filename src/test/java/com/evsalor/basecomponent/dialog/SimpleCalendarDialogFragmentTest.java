/*
 * Tests SimpleCalendarDialogFragment, a dialog shown through the platform FragmentManager. It
 * shows a MaterialCalendarView, asks the setOnMonthChanged callback for each shown month's media
 * counts, and reports the picked date before dismissing. setUp installs a callback that logs each
 * request as the month's last day and day count, and answers with two days: mediaDay with a count
 * of 3 and emptyDay with 0. Loads finish after show returns, so open() only shows the dialog,
 * while show() also waits until the spinner is GONE; dayViews walks the calendar's views to read
 * each day cell. Latches inside the callback hold loads open to test their order and a load that
 * ends after the dialog closed.
 */
package com.evsalor.basecomponent.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsalor.basecomponent.Host;
import com.evsalor.basecomponent.R;
import com.evsalor.baseutil.date.DateUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SimpleCalendarDialogFragmentTest {

    private final Activity activity = Host.activity();
    private final SimpleCalendarDialogFragment dialog = new SimpleCalendarDialogFragment();
    /** the months the dialog asked for, as the last day's CalendarDay and the day count */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Dates passed to the date-selected listener, in order.
     */
    private final List<Date> picked = new ArrayList<>();
    /**
     * Gets "dismissed" each time the dismiss listener runs.
     */
    private final List<String> dismissed = new ArrayList<>();
    /**
     * Read once per test instance and used both to pick days and to build expected dates.
     */
    private final Calendar today = Calendar.getInstance();
    /** days of this month with media: one with a count, one with none; neither is today */
    private int mediaDay;
    private int emptyDay;
    private MaterialCalendarView calendar;
    private View spinner;

    @Before
    public void setUp() {
        // Each is moved off day 1 or 3 when that is today, so neither is today, which is expected
        // enabled regardless; the two never coincide, since mediaDay is 1 or 2 and emptyDay 3 or
        // 4.
        mediaDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        emptyDay = today.get(Calendar.DAY_OF_MONTH) == 3 ? 4 : 3;
        // Requests are logged through CalendarDay so entries compare with CalendarDay.from values;
        // the answer's keys fall in the requested month.
        dialog.setOnMonthChanged((lastDay, dayCount) -> {
            asked.add(CalendarDay.from(lastDay) + " " + dayCount);
            Map<Date, Integer> media = new HashMap<>();
            media.put(day(lastDay, mediaDay), 3);
            media.put(day(lastDay, emptyDay), 0);
            return media;
        });
        dialog.setOnDateSelectedListener(picked::add);
        dialog.setonDismissListener(() -> dismissed.add("dismissed"));
    }

    /**
     * Keeps the year, month and time of day of inMonth and changes only the day.
     */
    private static Date day(Date inMonth, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(inMonth);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTime();
    }

    /** Shows the dialog without waiting for its first load. */
    private void open(Date selected, Date end) {
        // setParameter takes the selected date and the last date allowed.
        dialog.setParameter(selected, end);
        dialog.show(activity.getFragmentManager(), "calendar");
        // Idling creates the dialog's view so the calendar and spinner can be looked up; the first
        // load may still be running.
        ShadowLooper.idleMainLooper();
        calendar = dialog.getView().findViewById(R.id.calendarView);
        spinner = dialog.getView().findViewById(R.id.calendar_spinner);
    }

    private void show(Date selected, Date end) throws InterruptedException {
        open(selected, end);
        waitForLoad();
    }

    private void waitForLoad() throws InterruptedException {
        // The spinner turning GONE is taken as the sign that a load has been applied.
        Host.waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    /** The shown day views of this month, by day of month. */
    private Map<Integer, TextView> dayViews() throws Exception {
        Map<Integer, TextView> days = new HashMap<>();
        collectDays(calendar, days);
        return days;
    }

    private void collectDays(View view, Map<Integer, TextView> days) throws Exception {
        // DayView is matched by simple class name and read through its getDate method by
        // reflection; only visible cells of the month shown are kept, so neighbouring-month days
        // in the grid are skipped.
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            CalendarDay date = (CalendarDay) getDate.invoke(view);
            if (date.getMonth() == calendar.getCurrentDate().getMonth()
                    && date.getYear() == calendar.getCurrentDate().getYear()) {
                days.put(date.getDay(), (TextView) view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDays(((ViewGroup) view).getChildAt(i), days);
            }
        }
    }

    @Test
    public void showsTheMonthWithMediaDaysDottedOthersDisabledAndAPickedDayClosesIt() throws Exception {
        show(today.getTime(), today.getTime());
        Calendar end = Calendar.getInstance();
        // end becomes the last day of the current month, and that day number is the month's day
        // count passed to the callback.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        int dayCount = end.get(Calendar.DAY_OF_MONTH);
        // Exactly one load was requested, with that last day.
        assertEquals(List.of(CalendarDay.from(end) + " " + dayCount), asked);
        assertEquals(CalendarDay.from(end), calendar.getMaximumDate());
        // The earliest date allowed is the same day two years back.
        end.add(Calendar.YEAR, -2);
        assertEquals(CalendarDay.from(end), calendar.getMinimumDate());
        assertEquals(CalendarDay.from(today), calendar.getSelectedDate());

        Map<Integer, TextView> days = dayViews();
        assertEquals(dayCount, days.size());
        TextView media = days.get(mediaDay);
        assertTrue(media.isEnabled());
        // The media day carries one DotSpan, drawn as a circle in R.color.red.
        assertEquals(1, ((Spanned) media.getText()).getSpans(0, media.length(), DotSpan.class).length);
        assertEquals(activity.getColor(R.color.red), Host.frameRecording(media).circles.get(0).color);
        // A day with a count of 0 is disabled, while today stays enabled without any media.
        assertFalse(days.get(emptyDay).isEnabled());
        assertTrue(days.get(today.get(Calendar.DAY_OF_MONTH)).isEnabled());
        // A day's first drawn rect has the tint colour exactly on Saturdays and Sundays; the
        // message names the day that fails.
        for (Map.Entry<Integer, TextView> day : days.entrySet()) {
            Calendar date = (Calendar) today.clone();
            date.set(Calendar.DAY_OF_MONTH, day.getKey());
            int weekDay = date.get(Calendar.DAY_OF_WEEK);
            boolean weekend = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
            ShadowLegacyCanvas canvas = Host.frame(day.getValue());
            boolean tinted = canvas.getRectPaintHistoryCount() > 0
                    && canvas.getDrawnRect(0).paint.getColor() == Color.parseColor("#228BC34A");
            assertEquals("day " + day.getKey(), weekend, tinted);
        }

        TextView text = dialog.getView().findViewById(R.id.textView);
        // Clicking the media day reports its date, writes it into the text view in the default
        // DateFormat date style, calls the dismiss listener and removes the fragment.
        media.performClick();
        ShadowLooper.idleMainLooper();
        Date mediaDate = day(today.getTime(), mediaDay);
        assertEquals(1, picked.size());
        assertEquals(CalendarDay.from(mediaDate), CalendarDay.from(picked.get(0)));
        assertEquals(DateFormat.getDateInstance().format(picked.get(0)),
                text.getText().toString());
        assertEquals(List.of("dismissed"), dismissed);
        assertNull(activity.getFragmentManager().findFragmentByTag("calendar"));
    }

    @Test
    public void itStartsOnTheSelectedMonthAndAChangeOfMonthDisablesAllDaysThenLoadsPastMonthsOnce()
            throws Exception {
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // With last month selected and today as the end, the calendar opens on the selected month.
        show(lastMonth.getTime(), today.getTime());
        assertEquals(CalendarDay.from(lastMonth), calendar.getSelectedDate());
        assertEquals(lastMonth.get(Calendar.MONTH), calendar.getCurrentDate().getMonth());

        // Moving to the next month shows the spinner and disables every day until that month's
        // counts arrive.
        calendar.goToNext();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(dayViews().values().stream().noneMatch(View::isEnabled));
        waitForLoad();
        assertTrue(dayViews().get(mediaDay).isEnabled());

        // Going back to last month makes no new request, while this month is requested again,
        // giving three requests in all with the second and third equal.
        calendar.goToPrevious();
        waitForLoad();
        calendar.goToNext();
        waitForLoad();
        assertEquals(3, asked.size());
        // The first request is for the end day of last month, the selected one.
        assertTrue(asked.get(0).startsWith(CalendarDay.from(DateUtil.getEndDayofMonth(lastMonth.getTime())) + " "));
        assertEquals(asked.get(1), asked.get(2));
    }

    @Test
    public void monthsLoadInTurnSoAnEarlierMonthNeverReplacesTheShownOne() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Requests for this month block on release for up to 2 s; each request logs only its
        // month, and other months mark emptyDay as the media day.
        dialog.setOnMonthChanged((lastDay, dayCount) -> {
            asked.add(CalendarDay.from(lastDay).toString());
            boolean thisMonth = DateUtil.isSameMonth(lastDay, today.getTime());
            if (thisMonth) {
                try {
                    release.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            Map<Date, Integer> media = new HashMap<>();
            media.put(day(lastDay, thisMonth ? mediaDay : emptyDay), 1);
            return media;
        });
        open(today.getTime(), today.getTime());
        // goToPrevious happens while this month's load is still held in the callback.
        calendar.goToPrevious();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        // Once freed, both months are requested; the shown month, last month, must end with
        // emptyDay enabled from its own result, not from the late result for this month.
        release.countDown();
        Host.waitFor(() -> asked.size() == 2);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(dayViews().get(emptyDay).isEnabled());
    }

    @Test
    public void aDialogThatTheSystemRecreatesShowsTheSameDates() {
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // A full activity from Robolectric, so recreate() tears it down and rebuilds it with its
        // fragments.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        dialog.setParameter(lastMonth.getTime(), today.getTime());
        dialog.show(screen.get().getFragmentManager(), "calendar");
        ShadowLooper.idleMainLooper();

        // After recreate, the fragment found by tag must show the same selected date and, as
        // maximum, the end of today's month.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        SimpleCalendarDialogFragment again = (SimpleCalendarDialogFragment)
                screen.get().getFragmentManager().findFragmentByTag("calendar");
        MaterialCalendarView shown = again.getView().findViewById(R.id.calendarView);
        assertEquals(CalendarDay.from(lastMonth), shown.getSelectedDate());
        assertEquals(CalendarDay.from(DateUtil.getEndDayofMonth(today.getTime())), shown.getMaximumDate());
    }

    @Test
    public void aLoadThatEndsAfterTheDialogClosedTouchesNothing() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch returned = new CountDownLatch(1);
        // The load stays blocked until release, returns an empty map and counts down returned so
        // the test knows it finished.
        dialog.setOnMonthChanged((lastDay, dayCount) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            returned.countDown();
            return new HashMap<>();
        });
        open(today.getTime(), today.getTime());
        // One arc in a frame of the spinner shows it drawing while the load runs.
        assertEquals(1, Host.frame(spinner).getArcPaintHistoryCount());
        // The dialog is dismissed while its load is still blocked.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("dismissed"), dismissed);

        // When the load returns after the dialog closed, its result is not applied: the closed
        // dialog's spinner stays VISIBLE.
        release.countDown();
        returned.await();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }
}
