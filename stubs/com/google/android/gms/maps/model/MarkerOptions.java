// Stand-in for the Google Maps marker options: where the marker goes and its icon.
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.IObjectWrapper;

public class MarkerOptions {
    public LatLng position;
    public IObjectWrapper icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(IObjectWrapper icon) {
        this.icon = icon;
        return this;
    }
}
