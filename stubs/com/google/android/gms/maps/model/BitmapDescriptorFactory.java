// Stand-in for the Google Maps icon factory (BitmapDescriptorFactory): an icon is its drawable's id.
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {
    public static IObjectWrapper fromResource(int resourceId) {
        return ObjectWrapper.wrap(resourceId);
    }
}
