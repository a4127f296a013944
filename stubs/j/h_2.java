// Stand-in for the data map of Firebase messaging's delivered message (a push service that can't be
// had here): the string extras but "from" and the service's own "google." / "gcm." keys; l, its size.
package j;

import android.os.Bundle;

import java.util.HashMap;

public final class h_2 extends HashMap<String, String> {
    public final int l;

    public h_2(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                put(key, (String) value);
            }
        }
        l = size();
    }
}
