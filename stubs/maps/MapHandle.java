// Stand-in for the Google Maps map object (GoogleMap): the state lives in its delegate, which keeps
// the markers, camera, info window adapter and my-location state so that a run or test can see them.
package maps;

import android.os.RemoteException;

import androidx.lifecycle.UiSettings;

import dynamic.ObjectWrapper;
import mapdelegate.MapDelegate;
import mapmodel.MarkerHandle;
import mapmodel.MarkerSettings;
import mapmodel.RemoteCallException;

public class MapHandle {
    public final MapDelegate delegate = new MapDelegate();
    public UiSettings uiSettings;

    public MarkerHandle addMarker(MarkerSettings options) {
        return new MarkerHandle(delegate, options);
    }

    public void moveCamera(ObjectWrapper update) {
        try {
            delegate.moveCamera(update);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
