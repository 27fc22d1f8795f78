/*
 * Robolectric shadow that answers Geocoder lookups from a static list that tests fill through
 * knows. Both lookups ignore maxResults, and entries stay in the list until a test clears it.
 */
package ca.lantarix.b2b.guard;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The test device's geocoder: it knows the addresses a test gives it, whichever Geocoder the app makes.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static final List<Address> addresses = new ArrayList<>();

    static void knows(String line, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setCountryName("South Africa");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        addresses.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Reverse lookup ignores the coordinates and returns a fresh copy of every known address,
        // so callers can change the result without touching the list.
        return new ArrayList<>(addresses);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : addresses) {
            // Keeps addresses whose first line contains the query, both compared in lower case
            // with the root locale: "bree" matches "Bree Street, Cape Town".
            if (address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(locationName.toLowerCase(Locale.ROOT))) {
                found.add(address);
            }
        }
        return found;
    }
}
