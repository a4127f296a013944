// Stand-in for the Google Maps wrapper that carries a "map ready" callback to the map delegate.
package maps;

public class MapReadyCallbackWrapper {
    public final MapReadyCallback callback;

    public MapReadyCallbackWrapper(MapReadyCallback callback) {
        this.callback = callback;
    }
}
