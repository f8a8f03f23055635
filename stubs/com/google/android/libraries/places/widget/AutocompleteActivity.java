// Stand-in for the Places SDK autocomplete screen (no Places API): the user types a place, either "name lat,lng" or a
// name the device's Geocoder can find; the place comes back with the typed name, or RESULT_ERROR when nothing is found.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private static final Pattern NAME_LAT_LNG = Pattern.compile("(.*?)\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(android.R.string.search_go);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        setContentView(input);
    }

    private void search(String query) {
        if (query.isEmpty()) {
            return;
        }
        Matcher typed = NAME_LAT_LNG.matcher(query);
        if (typed.matches()) {
            String name = typed.group(1).isEmpty() ? query : typed.group(1);
            answer(name, Double.parseDouble(typed.group(2)), Double.parseDouble(typed.group(3)));
            return;
        }
        String error = "No place found for \"" + query + "\"";
        try {
            List<Address> found = Geocoder.isPresent() ? new Geocoder(this).getFromLocationName(query, 1) : null;
            if (found != null && !found.isEmpty()) {
                answer(query, found.get(0).getLatitude(), found.get(0).getLongitude());
                return;
            }
        } catch (IOException | RuntimeException e) {
            error = e.toString();
        }
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, error));
        finish();
    }

    private void answer(String name, double latitude, double longitude) {
        // The place ID is set to the typed name here, not a Places API place ID as the SDK
        // returns.
        setResult(RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_ID, name)
                .putExtra(Autocomplete.EXTRA_NAME, name)
                .putExtra(Autocomplete.EXTRA_LAT, latitude)
                .putExtra(Autocomplete.EXTRA_LNG, longitude));
        finish();
    }
}
