// Stand-in for the Google Maps renderer's map delegate. It draws nothing: it keeps the markers, the
// camera target and zoom, the info window adapter and the my-location state that it is told.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.InfoWindowAdapterWrapper;
import com.google.android.gms.maps.MyLocationChangeListenerWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;

import java.util.ArrayList;
import java.util.List;

public class IGoogleMapDelegate {
    public final List<IMarkerDelegate> markers = new ArrayList<IMarkerDelegate>();
    public final IUiSettingsDelegate uiSettings = new IUiSettingsDelegate();
    public LatLng cameraTarget;
    public float zoom;
    public InfoWindowAdapterWrapper infoWindowAdapter;
    public MyLocationChangeListenerWrapper myLocationChangeListener;
    public boolean myLocationEnabled;
    public boolean myLocationButtonEnabled;

    public void setOnMyLocationChangeListener(MyLocationChangeListenerWrapper listener) throws RemoteException {
        myLocationChangeListener = listener;
    }

    // The stand-in has no map type or style to reset.
    public void applyDefaults() throws RemoteException {
    }

    public IUiSettingsDelegate getUiSettings() throws RemoteException {
        return uiSettings;
    }

    public void enableMyLocation() throws RemoteException {
        myLocationEnabled = true;
    }

    public void enableMyLocationButton() throws RemoteException {
        myLocationButtonEnabled = true;
    }

    // An update wraps a LatLng (new target), a CameraPosition (target and zoom) or a Float (zoom step).
    public void moveCamera(IObjectWrapper update) throws RemoteException {
        Object object = ObjectWrapper.unwrap(update);
        if (object instanceof LatLng) {
            cameraTarget = (LatLng) object;
        } else if (object instanceof CameraPosition) {
            cameraTarget = ((CameraPosition) object).target;
            zoom = ((CameraPosition) object).zoom;
        } else {
            zoom += (Float) object;
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapterWrapper adapter) throws RemoteException {
        infoWindowAdapter = adapter;
    }

    public void clear() throws RemoteException {
        markers.clear();
    }
}
