// Stand-in for the Google Maps camera update factory (CameraUpdateFactory): its delegate is ready
// from the start, and the updates wrap a LatLng or a CameraPosition.
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static ICameraUpdateFactoryDelegate factoryDelegate = new ICameraUpdateFactoryDelegate();

    public static IObjectWrapper newLatLng(LatLng latLng) {
        return ObjectWrapper.wrap(latLng);
    }

    public static IObjectWrapper newCameraPosition(CameraPosition position) {
        return ObjectWrapper.wrap(position);
    }
}
