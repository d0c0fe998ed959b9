// Stand-in for the Places SDK's Autocomplete: opens AutocompleteActivity and reads its answer.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public class Autocomplete {
    public static class IntentBuilder {
        /**
         * Mode and fields are ignored here, whereas the real builder uses them to pick the layout
         * and returned fields.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        String text = intent.getStringExtra(AutocompleteActivity.EXTRA_TEXT);
        LatLng latLng = new LatLng(intent.getDoubleExtra(AutocompleteActivity.EXTRA_LAT, 0),
                intent.getDoubleExtra(AutocompleteActivity.EXTRA_LNG, 0));
        return new Place(latLng.toString(), text, text, latLng);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getStringExtra(AutocompleteActivity.EXTRA_STATUS));
    }
}
