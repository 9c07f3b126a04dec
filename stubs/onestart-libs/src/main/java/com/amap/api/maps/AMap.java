// Stand-in for the AMap SDK: the map's state (type, layers, camera, markers); no tiles are loaded, the map needs native code and its servers.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final Runnable mChanged;
    private final List<Marker> mMarkers = new ArrayList<>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private boolean mMyLocationEnabled;
    private MyLocationStyle mMyLocationStyle;
    private LatLng mCameraTarget;
    private float mCameraZoom = 10f;

    AMap(Runnable changed) {
        mChanged = changed;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
        mChanged.run();
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    /**
     * Only stored here; the SDK draws a traffic layer on the map.
     */
    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public MyLocationStyle getMyLocationStyle() {
        return mMyLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] added = new Marker[1];
        added[0] = new Marker(options, () -> {
            mMarkers.remove(added[0]);
            mChanged.run();
        });
        mMarkers.add(added[0]);
        mChanged.run();
        return added[0];
    }

    /** The markers now on the map. */
    public List<Marker> getMapScreenMarkers() {
        // This returns every added marker, while the SDK returns only the markers inside the
        // visible screen area.
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        mMarkers.clear();
        mChanged.run();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once here, while the SDK animates the move over time.
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mCameraZoom = update.zoom;
        mChanged.run();
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }
}
