/*
 * Dialog for changing a plan's date range. It loads the plan whose id is in its arguments,
 * preselects the plan's start and end in a range calendar, and refreshes the range text and day
 * count on each pick. On Done, saveSelectedDates runs one Realm transaction: it rewrites the
 * plan's start and end, moves each day's record and entries to the new dates, creates missing days
 * or deletes surplus ones, and reassigns weighted records to the day matching their date. The
 * callback then receives the number of selected days. Events labelled Save or Cancel are sent
 * through PlanUtils.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.wellatra.mytravelnote.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import app.util.TripShareUtils;

public class PlanDateChangeFragment extends BaseDialogFragment<Integer> {
    private TextView tripDayView;
    private TextView tripDayCountView;

    /**
     * Read from the planid argument; without arguments it keeps the default of 0, and that id is
     * what gets looked up.
     */
    private long planId;
    /**
     * Loaded in onCreate; onCreateView reads its start and end dates, so the id must resolve to an
     * existing plan.
     */
    private PlanData plan;
    /**
     * After setup this holds every date in the chosen range, not just its two ends, so its size is
     * the day count and its first and last entries are the bounds.
     */
    private List<Date> selectedDates;


    public static PlanDateChangeFragment newInstance(long planId) {
        final PlanDateChangeFragment fragment = new PlanDateChangeFragment();
        final Bundle args = new Bundle();
        args.putLong("planid", planId);
        fragment.setArguments(args);

        return fragment;
    }

    public PlanDateChangeFragment() {
        // nothing to do
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            planId = getArguments().getLong("planid");
        }
        plan = TripShareUtils.findTrip(realm, planId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initial views
        final View v = inflater.inflate(R.layout.fragment_dialog_plandatechange, container, false);
        tripDayView = (TextView) v.findViewById(R.id.trip_day);
        tripDayCountView = (TextView) v.findViewById(R.id.trip_day_count);

        // config the date range picker.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 5);
        final Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -20);

        final CalendarPickerView calendarPickerView = (CalendarPickerView) v.findViewById(R.id.calendar_view);
        selectedDates = new ArrayList<Date>(2);
        selectedDates.add(plan.getStartDate());
        selectedDates.add(plan.getEndDate());
        calendarPickerView.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(selectedDates);
        // Replaced by the picker's own selection so the list holds the whole range; a plan from 1
        // to 3 March yields three dates and a count of 3 days.
        selectedDates = calendarPickerView.getSelectedDates();

        // set views
        updateDateText();
        updateDayCountText(selectedDates.size());

        // Every cell gets the same background selector, whatever its date.
        calendarPickerView.setDecorators(Arrays.<CalendarCellDecorator>asList(new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView cellView, Date date) {
                cellView.setBackgroundResource(R.drawable.calender_bg_custom_selector);
            }
        }));

        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // While a range is only half picked the list holds a single date, so the text
                // shows one day and the count reads 1 day.
                selectedDates = calendarPickerView.getSelectedDates();
                updateDateText();
                updateDayCountText(selectedDates.size());
            }

            @Override
            public void onDateUnselected(Date date) {
                // nothing to do
            }
        });

        v.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs before the callback so the listener sees the updated plan; the
                // result passed on is the number of selected days.
                saveSelectedDates();
                if (callback != null) {
                    callback.onResult(selectedDates.size());
                }
                dismiss();

                PlanUtils.sendEventWithLabel("ScheduleChangePopUp", "Finish", "Save");
            }
        });

        return v;
    }

    /**
     * Shows the select-date prompt for an empty selection, otherwise the range from the first to
     * the last selected date.
     */
    private void updateDateText() {
        if (selectedDates.size() == 0) {
            tripDayView.setText(getString(R.string.select_date));
        }
        else {
            String interval = PlanUtils.formatDateRange(getContext(), selectedDates.get(0).getTime(), selectedDates.get(selectedDates.size() - 1).getTime() + 1);
            tripDayView.setText(interval);
        }
    }

    /**
     * Uses the singular only for exactly one; zero and two or more use the plural.
     */
    private void updateDayCountText(int dayCount) {
        if (dayCount == 1) {
            tripDayCountView.setText(dayCount + " " + getString(R.string.day));
        }
        else {
            tripDayCountView.setText(dayCount + " " + getString(R.string.days));
        }
    }

    /**
     * Needs at least one selected date, since get(0) throws on an empty list. The day-record and
     * weighted-record updates all happen between beginTransaction and commitTransaction().
     */
    private void saveSelectedDates() {
        int day;
        long id, uid;

        realm.beginTransaction();
        // Fetched inside the transaction so the start and end changes are written to the stored
        // plan.
        PlanData theplan = realm.where(PlanData.class).equalTo("id", planId).findFirst();
        theplan.changeStartDate(selectedDates.get(0));
        Date lastDate = selectedDates.get(selectedDates.size() - 1);
        // The stored end date is one second after the last selected date.
        lastDate.setTime(lastDate.getTime() + 1000);
        theplan.changeEndDate(lastDate);

        // update day records to the selected range
        RealmResults<DateRecord> daterecords = realm.where(DateRecord.class).equalTo("planId", planId).findAll().sort("day");
        if (daterecords.size() < selectedDates.size()) {
            // update dates of existing days
            for (day = 0; day < daterecords.size(); day++) {
                DateRecord datedRecord = daterecords.get(day);
                datedRecord.setDate(selectedDates.get(day));
                updateDayDate(day, selectedDates.get(day));
            }

            // create the missing days
            id = TripShareUtils.nextId(realm, DatedEntry.class, "id");
            uid = TripShareUtils.nextId(realm, DateRecord.class, "id");
            while (day < selectedDates.size()) {
                DatedEntry datedEntry = realm.createObject(DatedEntry.class, id++);
                datedEntry.setPlanIdValue(planId);
                datedEntry.setSequenceValue(day + 1);
                datedEntry.setDate(selectedDates.get(day));

                DateRecord datedRecord = realm.createObject(DateRecord.class, uid++);
                datedRecord.setPlanIdValue(planId);
                datedRecord.setSequenceValue(day + 1);
                datedRecord.setDate(selectedDates.get(day));

                day++;
            }
        }
        else if (daterecords.size() == selectedDates.size()) {
            // update dates of existing days
            for (day = 0; day < daterecords.size(); day++) {
                DateRecord datedRecord = daterecords.get(day);
                datedRecord.setDate(selectedDates.get(day));
                updateDayDate(day, selectedDates.get(day));
            }
        }
        else if (daterecords.size() > selectedDates.size()) {
            // update dates of remaining days
            for (day = 0; day < selectedDates.size(); day++) {
                DateRecord datedRecord = daterecords.get(day);
                datedRecord.setDate(selectedDates.get(day));
                updateDayDate(day, selectedDates.get(day));
            }
            // delete the days beyond the new range
            RealmResults<DatedEntry> dayEntries = realm.where(DatedEntry.class)
                    .equalTo("planId", planId)
                    .between("day", day + 1, daterecords.size())
                    .findAll();
            for (DatedEntry entry : dayEntries) {
                // Each entry's file is deleted before the entries themselves.
                TripShareUtils.deleteFile(planId, entry.getTag());
                PlanUtils.logDebugTagged("mig", entry.getDate().toString());
            }
            dayEntries.deleteAllFromRealm();
            // The upper bound still uses the old record count, since the argument is evaluated
            // before the variable is reassigned.
            daterecords = realm.where(DateRecord.class)
                    .equalTo("planId", planId)
                    .between("day", day + 1, daterecords.size())
                    .findAll();
            daterecords.deleteAllFromRealm();
        }

        // move weighted record to right days
        for (WeightedRecord weightedRecord : realm.where(WeightedRecord.class).equalTo("planId", planId).findAll()) {
            weightedRecord.setSequenceValue(TripShareUtils.dayNumberOf(weightedRecord.getDate(), theplan));
        }

        realm.commitTransaction();
    }

    /**
     * dayNo is zero-based while the stored day field is one-based, so dayNo 0 updates every entry
     * of day 1.
     */
    private void updateDayDate(int dayNo, Date dateVal) {
        RealmResults<DatedEntry> dayEntries = realm.where(DatedEntry.class)
                .equalTo("planId", planId)
                .equalTo("day", dayNo + 1)
                .findAll()
                .sort("order");
        for (DatedEntry entry : dayEntries) {
            entry.setDate(dateVal);
        }
    }

    /**
     * Runs only on cancellation. The Done path closes through dismiss, which does not come here,
     * so each close sends either the Save or the Cancel event.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        PlanUtils.sendEventWithLabel("ScheduleChangePopUp", "Finish", "Cancel");
    }

}
