// Stand-in for the Google Maps renderer's map delegate. It draws nothing: it keeps the markers, the
// camera target and zoom, the info window adapter and the my-location state that it is told.
package mapdelegate;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;
import java.util.ArrayList;
import java.util.List;
import mapmodel.MarkerDelegate;
import maps.InfoWindowAdapterWrapper;
import maps.MyLocationChangeListenerWrapper;

public class MapDelegate {
    public final List<MarkerDelegate> markers = new ArrayList<MarkerDelegate>();
    public final UiSettingsDelegate uiSettings = new UiSettingsDelegate();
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

    public UiSettingsDelegate getUiSettings() throws RemoteException {
        return uiSettings;
    }

    public void enableMyLocation() throws RemoteException {
        myLocationEnabled = true;
    }

    public void enableMyLocationButton() throws RemoteException {
        myLocationButtonEnabled = true;
    }

    // An update wraps a LatLng (new target), a CameraPosition (target and zoom) or a Float (zoom step).
    public void moveCamera(ObjectWrapper update) throws RemoteException {
        if (update.object instanceof LatLng) {
            cameraTarget = (LatLng) update.object;
        } else if (update.object instanceof CameraPosition) {
            cameraTarget = ((CameraPosition) update.object).target;
            zoom = ((CameraPosition) update.object).zoom;
        } else {
            zoom += (Float) update.object;
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapterWrapper adapter) throws RemoteException {
        infoWindowAdapter = adapter;
    }

    public void clear() throws RemoteException {
        markers.clear();
    }
}
