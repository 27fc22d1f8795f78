package com.google.android.libraries.places.widget.model;

/** Stand-in for Google Places' autocomplete modes (see widget.Autocomplete). */
public enum AutocompleteActivityMode {
    /**
     * Lacks Places' FULLSCREEN.
     */
    OVERLAY
}
