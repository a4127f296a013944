// Stand-in for the Google Maps my-location callback type.
package maps;

import android.location.Location;

public interface OnMyLocationChangeListener {
    void onMyLocationChange(Location location);
}
