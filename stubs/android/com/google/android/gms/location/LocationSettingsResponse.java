package com.google.android.gms.location;

/** Stand-in for the Play services LocationSettingsResponse (see SettingsClient). */
public final class LocationSettingsResponse {
}
