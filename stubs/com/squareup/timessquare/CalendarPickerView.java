// Stand-in for android-times-square's date picker: a view that keeps the selectable span, the selection mode and the
// selected days (local midnights; a RANGE holds every day from its first to its last). No month grid is drawn:
// selectDate is how a day is picked, and it tells the listener as a tap on the day does.
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends ListView {
    private Date minDay;
    private Date maxDay;
    private SelectionMode mode = SelectionMode.SINGLE;
    private final List<Date> selectedDays = new ArrayList<>();
    private List<CalendarCellDecorator> decorators;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Days from minDate's day up to, not including, maxDate's day can be picked. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + ", " + maxDate);
        }
        minDay = midnight(minDate);
        maxDay = midnight(maxDate);
        mode = SelectionMode.SINGLE;
        selectedDays.clear();
        return new FluentInitializer();
    }

    public boolean selectDate(Date date) {
        boolean selected = select(midnight(date));
        if (listener != null) {
            if (selected) {
                listener.onDateSelected(date);
            } else {
                listener.onDateUnselected(date);
            }
        }
        return selected;
    }

    public List<Date> getSelectedDates() {
        return new ArrayList<>(selectedDays);
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        // Decorators are kept but never applied here, since no cells are drawn; the library calls
        // each one on every day cell it draws.
        this.decorators = decorators;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private boolean select(Date day) {
        if (minDay == null || day.before(minDay) || !day.before(maxDay)) {
            throw new IllegalArgumentException("selectedDate must be between minDate and maxDate: " + day);
        }
        switch (mode) {
            case MULTIPLE:
                if (selectedDays.remove(day)) {
                    return false;
                }
                selectedDays.add(day);
                Collections.sort(selectedDays);
                return true;
            case RANGE:
                if (selectedDays.size() > 1 || (selectedDays.size() == 1 && day.before(selectedDays.get(0)))) {
                    selectedDays.clear();
                }
                if (selectedDays.isEmpty()) {
                    selectedDays.add(day);
                } else {
                    Calendar next = Calendar.getInstance();
                    next.setTime(selectedDays.get(0));
                    for (next.add(Calendar.DAY_OF_MONTH, 1); !next.getTime().after(day); next.add(Calendar.DAY_OF_MONTH, 1)) {
                        selectedDays.add(next.getTime());
                    }
                }
                return true;
            default:
                selectedDays.clear();
                selectedDays.add(day);
                return true;
        }
    }

    private static Date midnight(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            selectedDays.clear();
            return this;
        }

        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            // Any number of dates is accepted in every mode here, and in SINGLE the last one wins;
            // the library refuses more than one date in SINGLE and more than two in RANGE.
            for (Date date : dates) {
                selectDate(date);
            }
            return this;
        }
    }

    public enum SelectionMode {
        SINGLE,
        MULTIPLE,
        RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }
}
