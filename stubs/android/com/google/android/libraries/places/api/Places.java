package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for Google Places (Google's server cannot be had here): the app initializes it with
 * its key before the autocomplete screen can be built (see widget.Autocomplete).
 */
public final class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
