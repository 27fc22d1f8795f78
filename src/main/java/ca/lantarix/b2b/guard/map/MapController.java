package ca.lantarix.b2b.guard.map;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.i;
import androidx.fragment.app.n;

import ca.lantarix.b2b.guard.ui.ValueListener;

import com.google.android.gms.maps.b_2;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.g_2;
import com.google.android.gms.maps.h_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.e_2;
import com.google.android.gms.maps.model.f_2;

import java.util.Map;
import java.util.TreeMap;

public abstract class MapController {

    protected final Handler handler = new Handler();
    protected c_2 googleMap;
    private final Map<Integer, e_2> markers = new TreeMap<>();
    private Runnable pendingCallback;
    private double latitude;
    private double longitude;

    protected MapController() {
    }

    public int addMarker(final f_2 options, Object tag) {
        int index = -1;
        if (googleMap != null) {
            index = markers.size();
            e_2 marker = googleMap.a(options);
            marker.e(tag);
            markers.put(index, marker);
        }
        return index;
    }

    public boolean moveCamera(LatLng location, Float zoom, Float bearing, Float tilt) {
        if (googleMap != null) {
            CameraPosition.a_2 builder = CameraPosition.i();
            builder.c(location);
            if (zoom != null) {
                builder.e(zoom);
            }
            if (bearing != null) {
                builder.a(bearing);
            }
            if (tilt != null) {
                builder.d(tilt);
            }
            CameraPosition position = builder.b();
            googleMap.c(b_2.a(position));
            return true;
        }
        return false;
    }

    public boolean moveCameraToBounds(LatLngBounds bounds,int padding) {
        if (googleMap != null) {

            googleMap.c(b_2.b(bounds,padding));
            return true;
        }

        return false;
    }

    public void clear() {
        try {
            if (googleMap != null) {
                googleMap.d();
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

    public void initMap(Context context, int container, i fragmentManager, final ValueListener<h_2> callback) {
        final g_2 mapFragment = g_2.s();
        n fragmentTransaction = fragmentManager.a();
        fragmentTransaction.i(container, mapFragment);
        fragmentTransaction.e();
        mapFragment.r(map -> {
            googleMap = map;
            mapFragment.getView();
            h_2 uiSettings = map.f();
            callback.onValue(uiSettings);
        });
    }

    public boolean hasMarker(int markerId) {
        return markers.containsKey(markerId);
    }

    public boolean animateCamera(LatLng location, Float zoom,
                                 Float bearing, Float tilt) {
        if (googleMap != null) {
            CameraPosition.a_2 builder = CameraPosition.i();
            builder.c(location);
            if (zoom != null) {
                builder.e(zoom);
            }
            if (bearing != null) {
                builder.a(bearing);
            }
            if (tilt != null) {
                builder.d(tilt);
            }
            CameraPosition position = builder.b();
            googleMap.g(b_2.a(position));
            return true;
        }
        return false;
    }

    public boolean updateMarkerPosition(int markerId, LatLng location) {
        e_2 marker = markers.get(markerId);
        if (marker != null) {
            marker.d(location);
            return true;
        }
        return false;
    }

    public boolean removeMarker(int markerId) {
        e_2 marker = markers.get(markerId);
        if (marker != null) {
            marker.c();
            markers.remove(markerId);
            return true;
        }
        return false;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setOnMarkerClickCallback(final ValueListener<Object> callback) {
        if (googleMap != null) {
            googleMap.i(marker -> {
                Object tag = marker.b();
                if (tag != null) {
                    callback.onValue(tag);
                }
                return false;
            });
        }
    }

}
