// Stand-in for the Google Maps marker options: where the marker goes and its icon.
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;

public class MarkerSettings {
    public LatLng position;
    public ObjectWrapper icon;
}
