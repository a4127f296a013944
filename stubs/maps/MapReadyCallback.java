// Stand-in for the Google Maps "map ready" callback.
package maps;

public interface MapReadyCallback {
    void onMapReady(MapHandle googleMap);
}
