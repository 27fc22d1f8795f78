/*
 * Keeps a Google map shown in a SupportMapFragment and offers marker and camera operations on it.
 * initMap attaches the fragment, and the map is stored only when its async callback runs. Until
 * then addMarker returns -1, the camera methods return false and setOnMarkerClickCallback does
 * nothing. Markers are kept in a TreeMap under integer ids that callers pass back to move, test or
 * remove them. A latitude and longitude pair is stored apart from the map and read back by
 * getLocation.
 */
package ca.lantarix.b2b.guard.map;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.lantarix.b2b.guard.ui.ValueCallback;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;
import java.util.TreeMap;

public abstract class MapController {

    protected final Handler handler = new Handler();
    protected GoogleMap googleMap;
    /**
     * Id-to-marker registry; an id handed out by addMarker stays fixed when other markers are
     * removed.
     */
    private final Map<Integer, Marker> markers = new TreeMap<>();
    private Runnable pendingCallback;
    private double latitude;
    private double longitude;

    protected MapController() {
    }

    /**
     * Picks the first free id counting up from the current marker count. With ids {0, 2} the size
     * is 2 and 2 is taken, so the new marker gets 3. Returns -1 and adds nothing while the map is
     * not ready.
     */
    public int addMarker(final MarkerOptions options, Object tag) {
        int index = -1;
        if (googleMap != null) {
            index = markers.size();
            while (markers.containsKey(index)) index++;
            Marker marker = googleMap.addMarker(options);
            // Marker clicks pass this tag to the callback set through setOnMarkerClickCallback;
            // clicks on a marker with a null tag are not reported.
            marker.setTag(tag);
            markers.put(index, marker);
        }
        return index;
    }

    public boolean moveCamera(LatLng location, Float zoom, Float bearing, Float tilt) {
        if (googleMap != null) {
            CameraPosition.Builder builder = CameraPosition.builder();
            builder.target(location);
            // Fields left null keep the CameraPosition.Builder defaults, not the map's current
            // values.
            if (zoom != null) {
                builder.zoom(zoom);
            }
            if (bearing != null) {
                builder.bearing(bearing);
            }
            if (tilt != null) {
                builder.tilt(tilt);
            }
            CameraPosition position = builder.build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            return true;
        }
        return false;
    }

    public boolean moveCameraToBounds(LatLngBounds bounds,int padding) {
        if (googleMap != null) {

            // Padding is in pixels on every side; this form of newLatLngBounds needs the map view
            // to be laid out already.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,padding));
            return true;
        }

        return false;
    }

    /**
     * Removes everything drawn on the map and forgets every id, so hasMarker is false for any id
     * afterwards; any exception is swallowed.
     */
    public void clear() {
        try {
            if (googleMap != null) {
                googleMap.clear();
            }
            markers.clear();
            if (pendingCallback != null) {
                handler.removeCallbacks(pendingCallback);
            }
        } catch (Exception e) {
        }
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public void initMap(Context context, int container, FragmentManager fragmentManager, final ValueCallback<UiSettings> callback) {
        final SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(container, mapFragment);
        fragmentTransaction.commit();
        // googleMap is set before the callback runs, so the callback can add markers and call the
        // camera methods right away.
        mapFragment.getMapAsync(map -> {
            googleMap = map;
            UiSettings uiSettings = map.getUiSettings();
            callback.accept(uiSettings);
        });
    }

    public boolean hasMarker(int markerId) {
        return markers.containsKey(markerId);
    }

    /**
     * Same target and optional fields as moveCamera, but the camera animates to the new position.
     */
    public boolean animateCamera(LatLng location, Float zoom,
                                 Float bearing, Float tilt) {
        if (googleMap != null) {
            CameraPosition.Builder builder = CameraPosition.builder();
            builder.target(location);
            if (zoom != null) {
                builder.zoom(zoom);
            }
            if (bearing != null) {
                builder.bearing(bearing);
            }
            if (tilt != null) {
                builder.tilt(tilt);
            }
            CameraPosition position = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            return true;
        }
        return false;
    }

    /**
     * Unknown ids, including the -1 from an addMarker call made before the map was ready, return
     * false.
     */
    public boolean updateMarkerPosition(int markerId, LatLng location) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            marker.setPosition(location);
            return true;
        }
        return false;
    }

    public boolean removeMarker(int markerId) {
        Marker marker = markers.get(markerId);
        if (marker != null) {
            marker.remove();
            markers.remove(markerId);
            return true;
        }
        return false;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setOnMarkerClickCallback(final ValueCallback<Object> callback) {
        if (googleMap != null) {
            // A later call replaces this listener.
            googleMap.setOnMarkerClickListener(marker -> {
                Object tag = marker.getTag();
                if (tag != null) {
                    callback.accept(tag);
                }
                // Returning false keeps the map's default click behaviour of centring on the
                // marker and opening its info window.
                return false;
            });
        }
    }

}
