// Stand-in for the Google Maps camera update factory delegate: a move to a point, or one zoom step in.
package mapdelegate;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;

public class CameraUpdateFactoryDelegate {
    public ObjectWrapper newLatLng(LatLng latLng) throws RemoteException {
        return new ObjectWrapper(latLng);
    }

    public ObjectWrapper zoomIn() throws RemoteException {
        return new ObjectWrapper(1f);
    }
}
