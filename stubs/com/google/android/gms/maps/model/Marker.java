// Stand-in for the Google Maps marker: made by the map from the options and kept in its markers.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;

public class Marker {
    public final IMarkerDelegate delegate;

    public Marker(IGoogleMapDelegate map, MarkerOptions options) {
        delegate = new IMarkerDelegate(map, this, options.position, options.icon);
        map.markers.add(delegate);
    }
}
