// Stand-in for the Google Play services map collection (an ArrayMap): a plain HashMap.
package collection;

import java.util.HashMap;

public class KeyValueMap extends HashMap<Object, Object> {
}
