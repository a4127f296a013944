// Stand-in for the Google Maps marker delegate: keeps the marker's position, icon and the info window
// that the map's adapter gave it; remove takes it off the map.
package com.google.android.gms.maps.model.internal;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class IMarkerDelegate {
    public final IGoogleMapDelegate map;
    public final Marker marker;
    public final LatLng position;
    public final IObjectWrapper icon;
    public View infoWindow;

    public IMarkerDelegate(IGoogleMapDelegate map, Marker marker, LatLng position, IObjectWrapper icon) {
        this.map = map;
        this.marker = marker;
        this.position = position;
        this.icon = icon;
    }

    public void remove() throws RemoteException {
        map.markers.remove(this);
    }

    public void showInfoWindow() throws RemoteException {
        infoWindow = map.infoWindowAdapter == null ? null : map.infoWindowAdapter.adapter.getInfoWindow(marker);
    }
}
