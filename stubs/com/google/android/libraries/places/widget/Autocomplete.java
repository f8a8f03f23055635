// Stand-in for the Places SDK autocomplete: the intent opens the stand-in AutocompleteActivity; its result extras
// carry the place back.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_ID = "places/id";
    static final String EXTRA_NAME = "places/name";
    static final String EXTRA_LAT = "places/lat";
    static final String EXTRA_LNG = "places/lng";
    static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent data) {
        return Place.builder()
                .setId(data.getStringExtra(EXTRA_ID))
                .setName(data.getStringExtra(EXTRA_NAME))
                .setLatLng(new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)))
                .build();
    }

    public static Status getStatusFromIntent(Intent data) {
        // The code is always RESULT_ERROR here; the SDK returns the Status its screen stored in
        // the intent.
        return new Status(AutocompleteActivity.RESULT_ERROR, data == null ? null : data.getStringExtra(EXTRA_STATUS));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            // Mode and fields are ignored here; the SDK screen follows both.
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
