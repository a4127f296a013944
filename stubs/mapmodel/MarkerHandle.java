// Stand-in for the Google Maps marker: made by the map from the options and kept in its markers.
package mapmodel;

import mapdelegate.MapDelegate;

public class MarkerHandle {
    public final MarkerDelegate delegate;

    public MarkerHandle(MapDelegate map, MarkerSettings options) {
        delegate = new MarkerDelegate(map, this, options.position, options.icon);
        map.markers.add(delegate);
    }
}
