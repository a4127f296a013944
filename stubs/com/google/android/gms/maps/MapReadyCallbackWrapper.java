// Stand-in for the Google Maps wrapper that carries a "map ready" callback to the map delegate.
package com.google.android.gms.maps;

public class MapReadyCallbackWrapper {
    public final OnMapReadyCallback callback;

    public MapReadyCallbackWrapper(OnMapReadyCallback callback) {
        this.callback = callback;
    }
}
