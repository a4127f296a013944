// Stand-in for the Google Maps camera position (com.google.android.gms.maps.model.CameraPosition):
// the map uses its target and zoom; this stand-in has no tilt or bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
