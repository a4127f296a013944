// Stand-in for the Google Maps fragment delegate: holds the fragment's one map and hands it to a
// callback at once.
package maps;

import android.os.RemoteException;

public class MapFragmentDelegate {
    public final MapHandle map = new MapHandle();

    public void getMapAsync(MapReadyCallbackWrapper callback) throws RemoteException {
        callback.callback.onMapReady(map);
    }
}
