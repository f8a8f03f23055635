package app.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.timessquare.CalendarPickerView;
import com.wellatra.mytravelnote.R;

import java.util.Date;

import app.model.PlanData;
import app.util.TripShareUtils;

/**
 * Lets the user pick one date within the plan's range and passes it to callback.
 */
public class DatePickerDialogFragment extends BaseDialogFragment<Date> {
    private long planId;
    private PlanData plan;

    public static DatePickerDialogFragment newInstance(long planId) {
        final DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        final Bundle args = new Bundle();
        args.putLong("planid", planId);
        fragment.setArguments(args);

        return fragment;
    }

    public DatePickerDialogFragment() {
        // nothing to do
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, planId stays 0 and the plan is looked up with that id.
        if (getArguments() != null) {
            planId = getArguments().getLong("planid");
        }
        plan = TripShareUtils.findTrip(realm, planId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_dialog_date_picker, container, false);

        v.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // config the date range picker, ending one day after the plan's end date.
        final CalendarPickerView calendarView = v.findViewById(R.id.calendar_view);
        // The end bound is one day past the plan's end date, so the last plan day stays selectable.
        calendarView.init(plan.getStartDate(), new Date(plan.getEndDate().getTime() + DateUtils.DAY_IN_MILLIS));
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // A picker recreated after a rotation or restore has no callback; the pick then only
                // closes it.
                if (callback != null) {
                    callback.onResult(date);
                }
                dismiss();
            }

            @Override
            public void onDateUnselected(Date date) {
                // nothing to do
            }
        });

        return v;
    }

}
