// Stand-in for the Google Maps map object (GoogleMap): the state lives in its delegate, which keeps
// the markers, camera, info window adapter and my-location state so that a run or test can see them.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class GoogleMap {
    public final IGoogleMapDelegate delegate = new IGoogleMapDelegate();
    public UiSettings uiSettings;

    public Marker addMarker(MarkerOptions options) {
        return new Marker(delegate, options);
    }

    public void moveCamera(IObjectWrapper update) {
        try {
            delegate.moveCamera(update);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    // gives the view shown over a marker
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
