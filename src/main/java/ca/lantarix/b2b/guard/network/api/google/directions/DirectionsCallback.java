/*
 * Receives a decoded route as map points, together with the start and end addresses and the
 * distance and duration text.
 */
package ca.lantarix.b2b.guard.network.api.google.directions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface DirectionsCallback {
    void onDirectionsReady(List<LatLng> polyline, String sourceAddress, String destinationAddress,
                           String distance, String duration);
}
