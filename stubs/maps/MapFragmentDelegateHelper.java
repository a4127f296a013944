// Stand-in for the Google Maps fragment's delegate helper: until the fragment is created, the map
// callbacks wait in pendingCallbacks; on creation each of them gets the map.
package maps;

import java.util.ArrayList;
import java.util.List;

public class MapFragmentDelegateHelper {
    public MapFragmentLifecycleDelegate lifecycleDelegate;
    public final List<MapReadyCallback> pendingCallbacks = new ArrayList<MapReadyCallback>();

    public void onCreate() {
        lifecycleDelegate = new MapFragmentLifecycleDelegate();
        for (MapReadyCallback callback : pendingCallbacks) {
            callback.onMapReady(lifecycleDelegate.mapFragmentDelegate.map);
        }
        pendingCallbacks.clear();
    }
}
