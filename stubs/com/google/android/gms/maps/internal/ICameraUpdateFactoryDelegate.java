// Stand-in for the Google Maps camera update factory delegate: a move to a point, or one zoom step in.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

public class ICameraUpdateFactoryDelegate {
    public IObjectWrapper newLatLng(LatLng latLng) throws RemoteException {
        return ObjectWrapper.wrap(latLng);
    }

    public IObjectWrapper zoomIn() throws RemoteException {
        return ObjectWrapper.wrap(1f);
    }
}
