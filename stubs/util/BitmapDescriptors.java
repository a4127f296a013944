// Stand-in for the Google Maps icon factory (BitmapDescriptorFactory): an icon is its drawable's id.
package util;

import dynamic.ObjectWrapper;

public final class BitmapDescriptors {
    public static ObjectWrapper fromResource(int resourceId) {
        return new ObjectWrapper(resourceId);
    }
}
