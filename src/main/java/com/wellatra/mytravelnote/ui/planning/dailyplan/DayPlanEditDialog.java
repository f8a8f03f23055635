/*
 * Edits a single plan item in a dialog and hands the result back as a new PlanItem. newInstance
 * packs the item's fields, the country and map markers built from the whole plan into the fragment
 * arguments, and onCreate unpacks them into fields. onCreateView fills the inputs and wires a time
 * picker and a map screen, which update timeMin and latLng. Done builds a PlanItem from the inputs
 * and that state and passes it to the callback, while Cancel closes without calling it.
 */
package com.wellatra.mytravelnote.ui.planning.dailyplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.format2.MapMarkers;
import app.format2.MarkerData;
import app.ui.BaseDialogFragment;
import app.util.PlanUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.dailyplan.DailyPlanAdapter.PlanItem;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DayPlanEditDialog extends BaseDialogFragment<PlanItem> {
    String content;
    String detail;
    int timeMin;
    LatLng latLng;
    SimpleDateFormat timeFormat;
    String country;
    MarkerData poiData;
    EditText contentEdit;
    EditText timeEdit;
    EditText detailEdit;
    EditText mapEdit;

    /**
     * Coordinates are only put in the arguments when a location exists; onCreate relies on their
     * absence to restore a null location.
     */
    public static DayPlanEditDialog newInstance(String content, String detail, int timeMin, @Nullable LatLng latLng, String country, List<PlanItem> markers) {
        DayPlanEditDialog dialog = new DayPlanEditDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("detail", detail);
        args.putInt("timemin", timeMin);
        if (latLng != null) {
            args.putDouble("latitude", latLng.latitude);
            args.putDouble("longitude", latLng.longitude);
        }
        args.putString("country", country);
        // Markers from the plan's items, which are shown on the map screen; when none are built,
        // no bundle is added and poiData stays null.
        MarkerData poiData = MapMarkers.fromPlanList(markers, false);
        if (poiData != null) {
            args.putBundle("poi_bundle", poiData.toBundle());
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 100 is the map screen started from the location field.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    double lat = data.getDoubleExtra("lat", 0);
                    double lng = data.getDoubleExtra("lng", 0);
                    this.latLng = new LatLng(lat, lng);
                    this.mapEdit.setText(R.string.saved);
                } else if (resultCode == -100) {
                    // location removed in the map screen
                    this.latLng = null;
                    this.mapEdit.setText(R.string.none);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString("content");
            detail = getArguments().getString("detail");
            timeMin = getArguments().getInt("timemin");
            country = getArguments().getString("country");
            // Missing keys read back as 0, so no location gives null; a stored location with
            // either coordinate exactly 0 also comes back as null.
            double latitude = getArguments().getDouble("latitude");
            double longitude = getArguments().getDouble("longitude");
            if (latitude != 0 && longitude != 0)
                this.latLng = new LatLng(latitude, longitude);
            else
                this.latLng = null;
            Bundle poiBundle = getArguments().getBundle("poi_bundle");
            if (poiBundle != null) {
                poiData = new MarkerData();
                poiData.fromBundle(poiBundle);
            }
        }
        // A fixed locale keeps the HH:mm text in plain digits whatever the device locale.
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_dialog_dayplan_item_edit, container, false);
        this.contentEdit = (EditText) v.findViewById(R.id.new_plan_text_view);
        this.timeEdit = (EditText) v.findViewById(R.id.new_time_text_view);
        this.detailEdit = (EditText) v.findViewById(R.id.new_detail_text_view);
        this.mapEdit = (EditText) v.findViewById(R.id.new_map_text_view);
        contentEdit.setText(content);

        TextInputLayout detailLayout = (TextInputLayout) v.findViewById(R.id.newdetail_textlayout);
        // The hint animation is enabled only when there is no detail text yet.
        detailLayout.setHintAnimationEnabled(TextUtils.isEmpty(detail));
        detailEdit.setText(detail);

        // Not focusable, so tapping opens the time picker instead of the keyboard.
        timeEdit.setClickable(false);
        timeEdit.setFocusable(false);
        if (timeMin > 0)
            timeEdit.setText(timeFormat.format(PlanUtils.minutesToDate(timeMin)));
        else
            timeEdit.setText("");

        final NumberPadTimePickerDialog timePicker = NumberPadTimePickerDialog.newInstance(new BottomSheetTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(ViewGroup grid, int hoursOfDay, int minutes) {
                // Stores the chosen time as minutes after midnight; for example 14:05 becomes 845.
                timeMin = hoursOfDay * 60 + minutes;
                timeEdit.setText(timeFormat.format(PlanUtils.minutesToDate(timeMin)));
            }
        }, true);
        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a second tap from showing the picker again while it is open.
                if (!timePicker.isAdded()) {
                    timePicker.setHint(timeFormat.format(PlanUtils.minutesToDate(timeMin)));
                    timePicker.show(getFragmentManager(), "TIME_PICKER");
                }
            }
        });

        if (latLng == null)
            this.mapEdit.setText(R.string.none);
        else
            this.mapEdit.setText(R.string.saved);
        this.mapEdit.setClickable(false);
        this.mapEdit.setFocusable(false);
        this.mapEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map at the current location, which may be null, with the country and
                // the plan's markers; the result arrives in onActivityResult.
                Intent intent = GoogleMapActivity.createIntent(getContext(), latLng, "", country, poiData, -1);
                startActivityForResult(intent, 100);
            }
        });

        View doneButton = v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The time and location come from the dialog's state, so picker and map
                    // changes are included even though the text fields only show labels.
                    PlanItem item = new PlanItem(contentEdit.getText().toString(), detailEdit.getText().toString(), timeMin, latLng);
                    callback.onResult(item);
                }
                // The dialog closes whether or not a callback was set.
                dismiss();
            }
        });

        View cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the callback, so the edits are discarded.
                dismiss();
            }
        });

        return v;
    }
}
