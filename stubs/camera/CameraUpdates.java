// Stand-in for the Google Maps camera update factory (CameraUpdateFactory): its delegate is ready
// from the start, and the updates wrap a LatLng or a CameraPosition.
package camera;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;
import mapdelegate.CameraUpdateFactoryDelegate;

public final class CameraUpdates {
    public static CameraUpdateFactoryDelegate factoryDelegate = new CameraUpdateFactoryDelegate();

    public static ObjectWrapper newLatLng(LatLng latLng) {
        return new ObjectWrapper(latLng);
    }

    public static ObjectWrapper newCameraPosition(CameraPosition position) {
        return new ObjectWrapper(position);
    }
}
