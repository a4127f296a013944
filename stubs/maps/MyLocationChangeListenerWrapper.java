// Stand-in for the Google Maps wrapper that carries a my-location callback to the map delegate.
package maps;

public class MyLocationChangeListenerWrapper {
    public final OnMyLocationChangeListener listener;

    public MyLocationChangeListenerWrapper(OnMyLocationChangeListener listener) {
        this.listener = listener;
    }
}
