package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * Stand-in for Google Places Autocomplete. Its screen ({@link AutocompleteActivity}) looks the
 * typed address up with the device's Geocoder instead of Google's server.
 */
public final class Autocomplete {

    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("place_address")) {
            return null;
        }
        return new Place(intent.getStringExtra("place_address"),
                new LatLng(intent.getDoubleExtra("place_lat", 0), intent.getDoubleExtra("place_lng", 0)));
    }

    public static class IntentBuilder {
        /**
         * Mode and fields are ignored here; Google Places uses them for the screen style and for
         * the Place fields it returns.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first.");
            }
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
