// Stand-in for the Places SDK's AutocompleteActivity: the user types a place (or "lat,lng"); Geocoder finds it.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;
    static final String EXTRA_TEXT = "place_text", EXTRA_LAT = "place_lat", EXTRA_LNG = "place_lng",
            EXTRA_STATUS = "place_status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setId(View.generateViewId());
        text.setTag("place_text");
        text.setContentDescription("place_text");
        text.setHint("Search a place");
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setTag("place_ok");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(text.getText().toString().trim());
            }
        });
        layout.addView(text);
        layout.addView(ok);
        setContentView(layout);
    }

    private void answer(final String place) {
        final Intent data = new Intent().putExtra(EXTRA_TEXT, place);
        // Unlike the real screen, text such as 51.5,-0.1 is taken as coordinates with no lookup;
        // anything that fails to parse, including a single number with no comma, throws and goes
        // to Geocoder.
        String[] parts = place.split(",");
        try {
            found(data, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (RuntimeException notCoordinates) {
            new Geocoder(this).getFromLocationName(place, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    if (addresses.isEmpty()) {
                        onError("nothing found");
                    } else {
                        found(data, addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    }
                }

                @Override
                public void onError(String message) {
                    setResult(RESULT_ERROR, data.putExtra(EXTRA_STATUS, "No place for \"" + place + "\": " + message));
                    finish();
                }
            });
        }
    }

    private void found(Intent data, double latitude, double longitude) {
        setResult(RESULT_OK, data.putExtra(EXTRA_LAT, latitude).putExtra(EXTRA_LNG, longitude));
        finish();
    }
}
