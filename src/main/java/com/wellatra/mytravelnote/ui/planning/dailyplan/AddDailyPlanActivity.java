/*
 * Editing screen for one day of a trip, found by the "id" extra. Each entry is a name, detail,
 * time and location that savePlan adds to a DailyPlanAdapter list. Entries can be dragged into
 * order or sorted, and can be drawn on a Google Map card that takes the place of the input card.
 * The pending time lives in the time field's tag as minutes of the day, and the pending location
 * in a field, until the entry is added. onSave adds any pending entry, writes the day's country
 * code and city to the DateRecord, saves the adapter items and the city, then finishes. The
 * cameraPending flag makes the next layout pass refit the map once the card is visible.
 */
package com.wellatra.mytravelnote.ui.planning.dailyplan;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ResultCallback;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.UiUtils;

import app.util.PlanUtils;

import app.base.CountryEditActivity;

import app.format2.MapMarkers;
import app.format2.MarkerData;

import app.model.DateRecord;
import app.model.PlanData;
import app.model.TrackedItem;
import app.model.WeightedRecord;

public class AddDailyPlanActivity extends CountryEditActivity implements OnMapReadyCallback {
    private DailyPlanAdapter adapter;
    private DateRecord plan;
    private EditText planInput;
    private EditText detailInput;

    private CardView inputCard;
    private CardView mapCard;

    private Button showMapButton;
    private Button sortButton;
    private MapFragment mapFragment;
    private EditText timeInput;
    private EditText mapInput;
    /**
     * Tag value meaning no time was picked; it is passed on to addItem unchanged when no time is
     * set.
     */
    private static int noTime = -1;
    /**
     * Location for the entry being typed; set by the map picker or an expense prefill, and cleared
     * once the entry is added.
     */
    private LatLng location;
    private GoogleMap googleMap;
    /**
     * When true, the next layout with the map card visible refits the camera. It is reset to false
     * after that refit and set again after drags, adapter changes and map toggles.
     */
    boolean cameraPending = true;

    /**
     * A name that is blank after trimming adds nothing and returns false; the done button then
     * saves and finishes instead. On success the untrimmed text is stored, every input and the
     * time tag are reset, and updateEmptyState(0) marks the list as not empty.
     */
    private boolean savePlan() {
        String name = planInput.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            adapter.addItem(planInput.getText().toString(), detailInput.getText().toString(), (Integer) timeInput.getTag(), location);
            location = null;
            UiUtils.showAddedToast(this, name);
            planInput.setText("");
            timeInput.setText("");
            detailInput.setText("");
            mapInput.setText("");
            timeInput.setTag(noTime);
            updateEmptyState(0);
            return true;
        }
        return false;
    }

    /**
     * An id of 0 counts as having items, which savePlan relies on right after adding one. Any
     * other id counts the TrackedItem rows whose dailyPlanid matches it. The else branch only
     * disables the two buttons and leaves the empty text's visibility as it was.
     */
    private void updateEmptyState(long dailyplanId) {
        View emptyText = findViewById(R.id.empty_text);
        if (dailyplanId == 0 || realm.where(TrackedItem.class).equalTo("dailyPlanid", dailyplanId).findAll().size() > 0) {
            emptyText.setVisibility(View.GONE);
            UiUtils.enableText(sortButton);
            UiUtils.enableText(showMapButton);
        } else {
            UiUtils.disableText(showMapButton);
            UiUtils.disableText(sortButton);
        }
    }

    /**
     * Prefills the inputs from the record passed as "expid". A missing extra (-1) or an unknown id
     * returns false and leaves the inputs empty. A blank code falls back to the "expenses" title.
     * Latitude and longitude become a location only when both are set. Time is read as minutes of the
     * day. On an exception, fields already filled stay filled.
     */
    private boolean loadExpense(Intent intent) {
        long expenseItemId = intent.getLongExtra("expid", -1);
        if (expenseItemId == -1) {
            return false;
        }
        WeightedRecord expense = realm.where(WeightedRecord.class).equalTo("id", expenseItemId).findFirst();
        if (expense == null) {
            return false;
        }
        try {
            planInput.setText(TextUtils.isEmpty(expense.getCode()) ? getString(R.string.expenses) : expense.getCode());
            // The detail reads as the formatted amount followed by the currency name.
            String label = PlanUtils.formatCurrency(expense.getWeight(), expense.getName()) + " " + expense.getName();
            detailInput.setText(label);
            if (expense.getLatitude() != null && expense.getLongitude() != null) {
                location = new LatLng(expense.getLatitude(), expense.getLongitude());
                mapInput.setText(R.string.saved);
            }
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            timeInput.setText(df.format(PlanUtils.minutesToDate(expense.getTime())));
            timeInput.setTag(expense.getTime());
            return true;
        } catch (Exception e) {
            PlanUtils.logException("add plans", e);
            return false;
        }
    }

    /**
     * Adds any pending entry like savePlan but without clearing the inputs. Code and city are
     * written inside a realm transaction before the adapter saves its items. It does not finish
     * the activity; onSave does that.
     */
    private void saveAndFinish() {
        if (!TextUtils.isEmpty(planInput.getText().toString().trim())) {
            adapter.addItem(planInput.getText().toString(), detailInput.getText().toString(), (Integer) timeInput.getTag(), location);
        }
        realm.beginTransaction();
        plan.setCodeValue(selectedCode);
        plan.setNameValue(cityEdit.getText().toString());
        realm.commitTransaction();
        adapter.saveItems();
        saveCity(selectedCode, cityEdit.getText().toString(), "");
    }

    /**
     * The input card and map card are never shown together, and the button label follows whichever
     * is visible.
     */
    private void setMapVisible(boolean isVisible) {
        inputCard.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        mapCard.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        showMapButton.setText(isVisible ? R.string.close_map : R.string.show_map);
    }

    /**
     * Does nothing while the map card is hidden or before onMapReady has supplied the map.
     * Otherwise it clears the map, redraws markers for the current items and animates to their
     * bounds with 200 px padding. Null bounds mean no item has a location, so a toast is shown
     * instead.
     */
    private void fitMapToPlaces() {
        if (mapCard.getVisibility() != View.VISIBLE) {
            return;
        }
        List<DailyPlanAdapter.PlanItem> items = adapter.getItems();
        if (googleMap != null) {
            PlanUtils.showDebugToast(this, "update map");
            googleMap.clear();
            MarkerData markerData = MapMarkers.fromPlanList(items, true);
            LatLngBounds latLngBounds = MapMarkers.addMarkers(this, googleMap, markerData, 1);
            if (latLngBounds != null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                googleMap.animateCamera(cu);
            } else {
                UiUtils.showToast(this, getString(R.string.msg_there_are_no_locations_to_display), true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one the location field uses to launch the map picker.
        if (requestCode == 100) {//maps
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras default to 0, giving a 0,0 location.
                double latitude = data.getDoubleExtra("lat", 0);
                double longitude = data.getDoubleExtra("lng", 0);
                location = new LatLng(latitude, longitude);
                mapInput.setText(R.string.saved);
                String name = data.getStringExtra("place_name");
                // The place name fills the plan name if it is empty, otherwise the detail if it is
                // empty; with both filled it is dropped.
                if (!TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(planInput.getText().toString())) {
                        UiUtils.setTextWithCursor(planInput, name);
                    } else if (TextUtils.isEmpty(detailInput.getText().toString())) {
                        UiUtils.setTextWithCursor(detailInput, name);
                    }
                }
            } else if (resultCode == -100) {
                // location was cleared in the map screen
                location = null;
                mapInput.setText(R.string.none);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dayplan);
        // The DateRecord must exist, because its planId and sequence are read right away.
        long dailyPlanId = getIntent().getLongExtra("id", 0L);
        plan = realm.where(DateRecord.class).equalTo("id", dailyPlanId).findFirst();
        planId = plan.getPlanId();
        String dateString = "Day " + plan.getSequence();

        setTitleText(String.format(getString(R.string.make_daily_plans), dateString));
        PlanData parent = loadPlan(planId);
        // A day with no code of its own takes the country stored under "current_plan_country",
        // falling back to the parent plan's first tag. A day that has a code keeps it and its city
        // name.
        if (TextUtils.isEmpty(plan.getCode())) {
            SharedPreferences preferences = PlanUtils.getPlanPrefs(this);
            selectedCode = preferences.getString("current_plan_country", parent.getTags().get(0));
        } else {
            selectedCode = plan.getCode();
            UiUtils.setTextWithCursor(cityEdit, plan.getName());
        }
        inputCard = (CardView) findViewById(R.id.inputcard);
        mapCard = (CardView) findViewById(R.id.mapcard);
        planInput = (EditText) findViewById(R.id.new_plan_text_view);
        timeInput = (EditText) findViewById(R.id.new_time_text_view);
        mapInput = (EditText) findViewById(R.id.new_map_text_view);

        detailInput = (EditText) findViewById(R.id.new_detail_text_view);
        showMapButton = (Button) findViewById(R.id.show_map);
        sortButton = (Button) findViewById(R.id.sort);

        findViewById(R.id.closemap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapVisible(false);
            }
        });
        // The map arrives asynchronously in onMapReady; until then fitMapToPlaces skips drawing.
        mapFragment = MapFragment.newInstance();
        mapFragment.getMapAsync(this);
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapcard, mapFragment);
        fragmentTransaction.commit();
        // Fitting waits for a layout pass with the card visible, because newLatLngBounds with
        // padding needs the map view to have a size. The flag limits this to one refit per
        // request.
        mapCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mapCard.getVisibility() == View.VISIBLE && cameraPending) {
                    fitMapToPlaces();
                    cameraPending = false;
                }
            }
        });
        // Runs before the adapter exists, using only the stored item count.
        updateEmptyState(dailyPlanId);
        setMapVisible(false);
        loadFlags(parent, selectedCode);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dayplan_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.setHasFixedSize(true);

        // Long-press drag is off, so drags start only through explicit startDrag calls; the helper
        // is handed to the adapter.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Vertical moves only. The swipe flags are 0, so onSwiped is never called.
                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                ((DailyPlanAdapter) recyclerView.getAdapter()).moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                PlanUtils.logDebug("onMovde:" + viewHolder.getAdapterPosition() + " tar:" + target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // After a drag ends, every row is rebound and the map is marked to refit on its
                // next visible layout.
                super.clearView(recyclerView, viewHolder);
                PlanUtils.logDebug("clearView");
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                cameraPending = true;
            }
        });

        // The adapter is assigned inline because the listeners below and fitMapToPlaces read the
        // field. Its callback redraws the map and then marks the camera pending.
        recyclerView.setAdapter(adapter = new DailyPlanAdapter(touchHelper, realm, dailyPlanId, selectedCode, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                fitMapToPlaces();
                cameraPending = true;
            }
        }));
        touchHelper.attachToRecyclerView(recyclerView);

        planInput.addTextChangedListener(textWatcher);
        detailInput.addTextChangedListener(textWatcher);
        timeInput.setTag(noTime);

        // The time and location fields cannot take focus, so they cannot be typed in; clicks open
        // the picker or map screen instead.
        timeInput.setClickable(false);
        timeInput.setFocusable(false);
        planInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The icon signals what the button will do: add when a name is typed, done when
                // savePlan would return false.
                if (editable.toString().trim().length() > 0) {
                    doneButton.setImageResource(R.drawable.ic_add_white_36dp);
                } else {
                    doneButton.setImageResource(R.drawable.ic_done_white_36dp);
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful add, the button hides and comes back with the done icon,
                // since the name field is now empty. A blank name saves and finishes through
                // onSave.
                if (savePlan()) {
                    doneButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                        @Override
                        public void onHidden(FloatingActionButton fab) {
                            super.onHidden(fab);
                            doneButton.setImageResource(R.drawable.ic_done_white_36dp);
                            doneButton.show();
                        }
                    });
                } else {
                    onSave();
                }
            }
        });

        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        final NumberPadTimePickerDialog timePickerDialog = NumberPadTimePickerDialog.newInstance(new BottomSheetTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(ViewGroup container, int hour, int minute) {
                // The deprecated Date constructor is used only to format hour and minute. For
                // example, 9:30 shows "09:30" and stores tag 570.
                timeInput.setText(sdf.format(new Date(0, 0, 0, hour, minute)));
                // tag holds the time as minutes of the day
                timeInput.setTag(hour * 60 + minute);

            }
        }, true);
        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against showing the picker twice. The hint is the current time, or 00:00
                // when the tag is noTime.
                if (!timePickerDialog.isAdded()) {
                    Integer minutes = (Integer) timeInput.getTag();
                    timePickerDialog.setHint(minutes == noTime ? "00:00" : sdf.format(PlanUtils.minutesToDate(minutes)));
                    timePickerDialog.show(getSupportFragmentManager(), "TIME_PICKER");
                }
            }
        });

        mapInput.setClickable(false);
        mapInput.setFocusable(false);
        mapInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarkerData data = MapMarkers.fromPlanList(adapter.getItems(), false);
                // Opens the map picker at the pending location, with markers for the existing
                // items; the result comes back as request 100.
                startActivityForResult(GoogleMapActivity.createIntent(getApplicationContext(), location, "", selectedCode, data, -1), 100);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorting reorders the list, so the map is refit right away.
                adapter.sortItems();
                Toast toast = Toast.makeText(getApplicationContext(), R.string.sort_complete, Toast.LENGTH_SHORT);
                toast.show();
                fitMapToPlaces();
            }
        });
        showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the cards and marks the camera pending so the layout listener fits the
                // map once it shows.
                cameraPending = true;
                setMapVisible(mapCard.getVisibility() == View.VISIBLE ? false : true);
            }
        });

        // Runs last, after the text watchers are attached, so a prefilled name also switches the
        // done button to the add icon.
        loadExpense(getIntent());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        UiSettings settings = googleMap.getUiSettings();
        settings.setAllGesturesEnabled(false);
        settings.setZoomControlsEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setMapToolbarEnabled(false);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                MarkerData data = MapMarkers.fromPlanList(adapter.getItems(), false);
                ActionBar actionBar = getSupportActionBar();
                Intent intent = GoogleMapActivity.createIntent(getApplicationContext(), null, actionBar != null ? (actionBar.getTitle().toString()) : "", selectedCode, data, 4);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDiscard() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSave() {
        setResult(RESULT_OK);
        saveAndFinish();
        finish();
    }
}
