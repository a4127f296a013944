// Stand-in for the Google Maps wrapper that carries an info window adapter to the map delegate.
package maps;

public class InfoWindowAdapterWrapper {
    public final InfoWindowAdapter adapter;

    public InfoWindowAdapterWrapper(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }
}
