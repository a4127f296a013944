// Stand-in for the Google Maps fragment's delegate helper: until the fragment is created, the map
// callbacks wait in pendingCallbacks; on creation each of them gets the map.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

public class MapFragmentDelegateHelper {
    public MapFragmentLifecycleDelegate lifecycleDelegate;
    public final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();

    public void onCreate() {
        lifecycleDelegate = new MapFragmentLifecycleDelegate();
        for (OnMapReadyCallback callback : pendingCallbacks) {
            callback.onMapReady(lifecycleDelegate.mapFragmentDelegate.map);
        }
        pendingCallbacks.clear();
    }
}
