// Stand-in for the Google Maps info window adapter: gives the view shown over a marker.
package maps;

import android.view.View;

import mapmodel.MarkerHandle;

public interface InfoWindowAdapter {
    View getInfoWindow(MarkerHandle marker);
}
