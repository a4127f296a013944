// Stand-in for the Google Maps marker delegate: keeps the marker's position, icon and the info window
// that the map's adapter gave it; remove takes it off the map.
package mapmodel;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;
import mapdelegate.MapDelegate;

public class MarkerDelegate {
    public final MapDelegate map;
    public final MarkerHandle marker;
    public final LatLng position;
    public final ObjectWrapper icon;
    public View infoWindow;

    public MarkerDelegate(MapDelegate map, MarkerHandle marker, LatLng position, ObjectWrapper icon) {
        this.map = map;
        this.marker = marker;
        this.position = position;
        this.icon = icon;
    }

    public void remove() throws RemoteException {
        map.markers.remove(this);
    }

    public void showInfoWindow() throws RemoteException {
        infoWindow = map.infoWindowAdapter == null ? null : map.infoWindowAdapter.adapter.getInfoWindow(marker);
    }
}
