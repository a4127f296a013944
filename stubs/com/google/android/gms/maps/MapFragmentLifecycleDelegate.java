// Stand-in for the Google Maps fragment's lifecycle delegate: it exists once the fragment is created.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IMapFragmentDelegate;

public class MapFragmentLifecycleDelegate {
    public final IMapFragmentDelegate mapFragmentDelegate = new IMapFragmentDelegate();
}
