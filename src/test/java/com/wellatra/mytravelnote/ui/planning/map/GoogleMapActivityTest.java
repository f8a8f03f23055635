/*
 * Robolectric tests for the map screen in its two modes: showing given points, and picking a place
 * to return. Each test builds its intent with GoogleMapActivity.createIntent, sometimes from
 * points that MapMarkers.loadPoints reads out of Realm, then calls open, which replaces the shared
 * activity and map fields. Assertions then read markers, polylines, button visibility, and the
 * result code and extras set when save or delete is clicked. map is read straight after open, so
 * the tests rely on the getMapAsync callback having run by then.
 */
package com.wellatra.mytravelnote.ui.planning.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.wellatra.mytravelnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dayplan.Trips;
import app.format2.MapMarkers;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {
    private final Realm realm = Realm.getDefaultInstance();
    private GoogleMapActivity activity;
    private GoogleMap map;

    @Test
    public void showsTheTripsPlacesWithTheRoute() {
        // The items are inserted as Orsay, Eiffel, Louvre, but the assertion below expects Louvre
        // (1,0), Eiffel (1,1), Orsay (2,0), so markers come out ordered by the first two item
        // arguments rather than by insertion.
        Trips.trip("FR", 2, 0);
        Trips.item(2, 0, "Orsay", "", 0, 48.86, 2.32);
        Trips.item(1, 1, "Eiffel", "", 0, 48.85, 2.29);
        Trips.item(1, 0, "Louvre", "", 570, 48.86, 2.33);
        open(GoogleMapActivity.createIntent(RuntimeEnvironment.getApplication(), null, "Day plans", "FR",
                MapMarkers.loadPoints(realm, Trips.PLAN, true, false), 1));
        List<LatLng> route = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            route.add(marker.getPosition());
        }
        assertEquals(java.util.Arrays.asList(new LatLng(48.86, 2.33), new LatLng(48.85, 2.29), new LatLng(48.86, 2.32)), route);
        // The route polyline passes through the markers in that same order, so one sorted list
        // drives both.
        assertEquals(route, map.getPolylines().get(0).getPoints());
        // With points given, the screen only displays them and hides the save button.
        assertEquals(View.GONE, activity.findViewById(R.id.save).getVisibility());
    }

    @Test
    public void expensesHaveNoRoute() {
        Trips.trip("FR", 1, 0);
        realm.beginTransaction();
        WeightedRecord expense = realm.createObject(WeightedRecord.class, 1L);
        expense.setPlanIdValue(Trips.PLAN);
        expense.setNameValue("EUR");
        expense.setLatitudeValue(48.86);
        expense.setLongitudeValue(2.33);
        realm.commitTransaction();
        open(GoogleMapActivity.createIntent(RuntimeEnvironment.getApplication(), null, "Expenses", "FR",
                MapMarkers.loadPoints(realm, Trips.PLAN, false, true), 2));
        // One marker for the single expense, and no polyline, because expenses are not joined into
        // a route.
        assertEquals(1, map.getMarkers().size());
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void savesTheMapCentreOrClearsThePlace() {
        // No points and -1 open the screen for choosing a place.
        open(GoogleMapActivity.createIntent(RuntimeEnvironment.getApplication(), null, "", "FR", null, -1));
        activity.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Nothing was picked, so the saved latitude is the map's starting centre for country FR,
        // 48.8667.
        assertEquals(48.8667, shadowOf(activity).getResultIntent().getDoubleExtra("lat", 0), 1e-6);
        assertEquals("FR", PlanUtils.getPlanPrefs(activity).getString("last_select_map_cc", ""));

        open(GoogleMapActivity.createIntent(RuntimeEnvironment.getApplication(), null, "", "FR", null, -1));
        // Delete reports the cleared place with the result code -100 instead of RESULT_OK.
        activity.findViewById(R.id.delete).performClick();
        assertEquals(-100, shadowOf(activity).getResultCode());
    }

    /** Remote config gives 3 free searches a day; the 4th asks to buy, since nothing is bought and no reward runs. */
    @Test
    public void placeSearchKeepsItsFreeQuotaThenAsksToBuy() {
        open(GoogleMapActivity.createIntent(RuntimeEnvironment.getApplication(), null, "", "FR", null, -1));
        Intent search = null;
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.search).performClick();
            // getNextStartedActivityForResult removes the intent it returns, so each pass sees
            // only the search started by its own click.
            search = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(AutocompleteActivity.class.getName(), search.getComponent().getClassName());
        }
        activity.findViewById(R.id.search).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The autocomplete screen is built from the last search intent so that its result can be
        // sent back as the reply to that request.
        Activity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        EditText query = (EditText) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        // The expected extras below show the name and coordinates typed here becoming the chosen
        // place.
        query.setText("Orsay 48.86,2.32");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(activity).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // Once a place is chosen, save returns that place's name and coordinates rather than the
        // map centre.
        activity.findViewById(R.id.save).performClick();
        assertEquals("Orsay", shadowOf(activity).getResultIntent().getStringExtra("place_name"));
        assertEquals(2.32, shadowOf(activity).getResultIntent().getDoubleExtra("lng", 0), 1e-6);
    }

    private void open(Intent intent) {
        // Location permission is granted before the activity is built, so setup already runs with
        // it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
        MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_container);
        fragment.getMapAsync(ready -> map = ready);
    }
}
