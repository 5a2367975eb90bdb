/*
 * Shows a month calendar in a dialog where only today and days with media can be picked, and
 * picking one reports it and closes the dialog. setParameter must run first, since onViewCreated
 * builds the selectable range from endTime. Each month shown starts an ApiSimulator task on a
 * single-thread executor. The task asks onMonthChangedListener for per-day media counts and caches
 * them in hasMediaMonthMap under the month's first day. Back on the main thread it swaps in
 * decorators that mark media days and disable the rest, while isDismiss keeps late results off the
 * views after the dialog closes.
 */
package com.evsalor.basecomponent.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evsalor.basecomponent.R;
import com.evsalor.basecomponent.customcomponent.MProgressWheel;
import com.evsalor.basecomponent.decorators.EventDecorator;
import com.evsalor.basecomponent.decorators.HighlightWeekendsDecorator;
import com.evsalor.baseutil.date.DateUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SimpleCalendarDialogFragment extends DialogFragment implements
        OnMonthChangedListener , com.prolificinteractive.materialcalendarview.OnDateSelectedListener {
    private static final String TAG = SimpleCalendarDialogFragment.class
            .getSimpleName();
    private Date selectedTime;
    private Date endTime;
    private TextView textView;
    private MaterialCalendarView calendarView;
    private CalendarDay calendarDay;
    private static final DateFormat FORMATTER = SimpleDateFormat
            .getDateInstance();
    /**
     * Media counts for the month being loaded; written and read only inside a task on
     * loadExecutor's thread.
     */
    private Map<Date, Integer> hasMediaDateMap;
    /**
     * Media counts per month, keyed by the Date that updateDaysInfo gets from
     * DateUtil.getFirstDayofMonth; stored values may be null or empty.
     */
    private Map<Date, Map<Date, Integer>> hasMediaMonthMap = new HashMap<>();
    private OnDateSelectedListener onDateSelectedListener;
    private MProgressWheel calendarSpinner;
    private Activity activity;
    /**
     * Set in onDismiss and reset in onViewCreated; onPostExecute checks it so that a task
     * finishing after dismissal leaves the views alone.
     */
    private boolean isDismiss = false;
    private OnDismissListener onDismissListener;
    private onMonthChangedListener onMonthChangedListener;
    private static final int MAX_CROSS_YEARS = 3;
    /**
     * Runs the month loads one at a time and in order, as they share hasMediaDateMap and the cache.
     */
    private final Executor loadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Sets the selected date and the last selectable date.
     *
     * @param selectedTime the initially selected date
     * @param endTime      the end of its month is the last selectable date
     */
    public void setParameter(Date selectedTime, Date endTime) {
        this.selectedTime = selectedTime;
        this.endTime = DateUtil.getEndDayofMonth(endTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // A dialog that the system recreates, after a rotation say, gets back the dates that
        // setParameter gave the first one.
        if (savedInstanceState != null) {
            selectedTime = (Date) savedInstanceState.getSerializable("selectedTime");
            endTime = (Date) savedInstanceState.getSerializable("endTime");
        }
        textView = view.findViewById(R.id.textView);
        isDismiss = false;
        calendarView = view
                .findViewById(R.id.calendarView);
        calendarSpinner = view
                .findViewById(R.id.calendar_spinner);

        // The lower bound is endTime, already moved to its month's end by setParameter, minus two
        // years; the upper bound is endTime itself.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(endTime);
        calendar.add(Calendar.YEAR, -2);
        CalendarDay day = CalendarDay.from(calendar);

        calendarView.state().edit().setMinimumDate(day).commit();
        CalendarDay day2 = CalendarDay.from(endTime);
        calendarView.state().edit().setMaximumDate(day2).commit();
        Log.d(TAG, "selectedTime=" + selectedTime);
        calendarDay = CalendarDay.from(selectedTime);
        calendarView.setSelectedDate(calendarDay);
        calendarView.setCurrentDate(calendarDay);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        calendarSpinner.setVisibility(View.VISIBLE);
        calendarSpinner.startSpinning();
        // The first load passes the month's first day, the same Date that updateDaysInfo stores
        // the month under, so doInBackground's lookup finds it.
        new ApiSimulator(CalendarDay.from(DateUtil.getFirstDayofMonth(calendarDay.getDate())))
                .executeOnExecutor(loadExecutor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedTime", selectedTime);
        outState.putSerializable("endTime", endTime);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
                               @NonNull CalendarDay day, boolean selected) {
        Log.d(TAG, "onDateSelected calendarDay=" + day);
        // Any tap on an enabled day reports that date and closes the dialog.
        textView.setText(FORMATTER.format(day.getDate()));
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelectedListener(day.getDate());
        }
        dismiss();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        Log.d(TAG, "onMonthChanged: " + date);
        // Disables every day of the new month until its load completes; the removeDecorators call
        // in onPostExecute takes this decorator off again.
        widget.addDecorator(new AllDayDisableDecorator());
        calendarSpinner.setVisibility(View.VISIBLE);
        calendarSpinner.startSpinning();
        // Loads are queued on one executor, so the last month asked for is the last one shown.
        new ApiSimulator(date).executeOnExecutor(loadExecutor);
    }

    public void setOnDateSelectedListener(
            OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public void setonDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnMonthChanged(onMonthChangedListener onMonthChanged) {
        this.onMonthChangedListener = onMonthChanged;
    }

    private class ApiSimulator extends AsyncTask<Void, Void, List<CalendarDay>> {
        private final CalendarDay date;

        public ApiSimulator(CalendarDay date) {
            this.date = date;
        }

        /**
         * Runs on loadExecutor's thread. The month is looked up by date.getDate() exactly, so data
         * is found only when date is the same Date used as the cache key; otherwise the list comes
         * back empty. Days whose count is null or not above zero are skipped, e.g. counts of 3 for
         * the 1st and 0 for the 2nd give only the 1st.
         */
        @Override
        protected List<CalendarDay> doInBackground(@NonNull Void... voids) {
            ArrayList<CalendarDay> dates = new ArrayList<>();
            updateDaysInfo(date);
            if ((hasMediaDateMap = hasMediaMonthMap.get(date.getDate())) == null ||
                    hasMediaDateMap.isEmpty()) {
                return dates;
            }
            for (Date key : hasMediaDateMap.keySet()) {
                Log.d(TAG, " key =" + key);
                Log.d(TAG, " hasMediaMap.get(key) =" + hasMediaDateMap.get(key));
                if (hasMediaDateMap.get(key) != null &&
                        hasMediaDateMap.get(key) > 0) {
                    CalendarDay day = CalendarDay.from(key);
                    dates.add(day);
                    Log.d(TAG, " dates.add(day); =" + day);
                }

            }
            return dates;
        }

        /**
         * Runs on the main thread. removeDecorators first drops AllDayDisableDecorator and the
         * previous month's decorators. Then weekends are highlighted, media days are marked
         * through EventDecorator with the red color resource, and every other day but today is
         * disabled. Needs activity from onAttach to be non-null.
         */
        @Override
        protected void onPostExecute(@NonNull List<CalendarDay> calendarDays) {
            super.onPostExecute(calendarDays);
            Log.d(TAG, "onPostExecute isDismiss =......." + isDismiss);
            if (isDismiss) {
                return;
            }
            calendarSpinner.setVisibility(View.GONE);
            calendarSpinner.stopSpinning();
            Log.d(TAG, "onPostExecute calendarView.addDecorator.......");
            calendarView.removeDecorators();
            Log.d(TAG, "activity=" + activity);
            calendarView.addDecorators(new HighlightWeekendsDecorator(), new EventDecorator(activity.getResources().getColor(
                    R.color.red), calendarDays), new
                    PrimeDayDisableDecorator(calendarDays));
        }
    }

    /**
     * Fetches a month through onMonthChangedListener with the month's last day and its day count,
     * e.g. a 30-day month passes its 30th and 30. A null result is cached too, but the cache check
     * treats a null entry as missing, so that month is asked for again next time, while an empty
     * map is kept. With no listener set, hasMediaDateMap keeps the previous load's value and that
     * is stored for this month.
     */
    private void updateDaysInfo(CalendarDay calendarDay) {

        final Date firstDate = DateUtil.getFirstDayofMonth(calendarDay.getDate());
        final Date lastDate = DateUtil.getEndDayofMonth(calendarDay.getDate());
        final CalendarDay lastCalendarDay = CalendarDay.from(lastDate);
        int dayCount = lastCalendarDay.getDay();
        // months other than the current one are fetched only once
        if (DateUtil.isSameMonth(calendarDay.getDate(), new Date()) || hasMediaMonthMap.get(firstDate) == null) {
            Log.d(TAG, "updateDaysInfo: endDate = " + lastDate + ", dayCount = " + dayCount);
            if (null != onMonthChangedListener) {
                hasMediaDateMap = onMonthChangedListener.getHasMediaInOneMonth(lastDate, dayCount);
            }
            hasMediaMonthMap.put(firstDate, hasMediaDateMap);
            if (hasMediaDateMap == null || hasMediaDateMap.isEmpty()) {
                return;
            }
            for (Date date : hasMediaDateMap.keySet()) {
                Log.d(TAG, "updateDaysInfo: " + date + " " + hasMediaDateMap.get(date));
            }
        } else {
            Log.d(TAG, "updateDaysInfo: need not to update from remote");
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelectedListener(Date date);
    }

    public interface OnDismissListener {
        /**
         * Called when the dialog is dismissed.
         */
        void onDismissed();
    }

    public interface onMonthChangedListener {
        /**
         * get media
         *
         * @param date     last day of the month
         * @param dayCount number of days in the month
         * @return media count per day
         */
        Map<Date, Integer> getHasMediaInOneMonth(Date date, int dayCount);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * The listener runs before isDismiss is set; a task finishing later still sees the flag, since
     * both this method and onPostExecute run on the main thread.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        super.onDismiss(dialog);
        Log.d(TAG, "on dismiss dialog");
        if (onDismissListener != null) {
            onDismissListener.onDismissed();
        }
        isDismiss = true;
    }

    /**
     * Disables every day; onMonthChanged adds it as a placeholder while a month loads.
     */
    public class AllDayDisableDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return true;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }

    public class PrimeDayDisableDecorator implements DayViewDecorator {
        private final List<CalendarDay> calendarDays;


        public PrimeDayDisableDecorator(List<CalendarDay> calendarDays) {
            this.calendarDays = calendarDays;
        }

        /**
         * Returns true to disable a day. Today is always left enabled, a null or empty list
         * disables every other day, and days in the list stay enabled; CalendarDay equality
         * decides list membership.
         */
        @Override
        public boolean shouldDecorate(CalendarDay day) {

            // Current day can be select
            if (DateUtil.isSameDay(day.getDate(), new Date())) {
                return false;
            }
            if (calendarDays == null || calendarDays.isEmpty()) {
                return true;
            }
            if (calendarDays.contains(day)) {
                return false;
            }
            if (DateUtil.isSameDay(day.getDate(), new Date())) {
                return false;
            }
            return true;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }
}
