// Stand-in for the Google Maps fragment's lifecycle delegate: it exists once the fragment is created.
package maps;

public class MapFragmentLifecycleDelegate {
    public final MapFragmentDelegate mapFragmentDelegate = new MapFragmentDelegate();
}
