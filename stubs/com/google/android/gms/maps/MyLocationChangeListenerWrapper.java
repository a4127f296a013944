// Stand-in for the Google Maps wrapper that carries a my-location callback to the map delegate.
package com.google.android.gms.maps;

public class MyLocationChangeListenerWrapper {
    public final GoogleMap.OnMyLocationChangeListener listener;

    public MyLocationChangeListenerWrapper(GoogleMap.OnMyLocationChangeListener listener) {
        this.listener = listener;
    }
}
