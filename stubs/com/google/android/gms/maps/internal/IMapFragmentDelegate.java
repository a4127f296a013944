// Stand-in for the Google Maps fragment delegate: holds the fragment's one map and hands it to a
// callback at once.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapReadyCallbackWrapper;

public class IMapFragmentDelegate {
    public final GoogleMap map = new GoogleMap();

    public void getMapAsync(MapReadyCallbackWrapper callback) throws RemoteException {
        callback.callback.onMapReady(map);
    }
}
