// Stand-in for the Google Maps wrapper that carries an info window adapter to the map delegate.
package com.google.android.gms.maps;

public class InfoWindowAdapterWrapper {
    public final GoogleMap.InfoWindowAdapter adapter;

    public InfoWindowAdapterWrapper(GoogleMap.InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }
}
