package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Google Places autocomplete screen (see Autocomplete): a search box whose
 * query is looked up with the device's Geocoder; the first address found is the result.
 */
public class AutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((view, actionId, event) -> search(view.getText().toString()));
        setContentView(query);
    }

    private boolean search(String query) {
        try {
            List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocationName(query, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                setResult(RESULT_OK, new Intent()
                        .putExtra("place_address", address.getAddressLine(0))
                        .putExtra("place_lat", address.getLatitude())
                        .putExtra("place_lng", address.getLongitude()));
                finish();
                return true;
            }
        } catch (Exception e) {
            // nothing found: the screen stays open
        }
        return false;
    }
}
