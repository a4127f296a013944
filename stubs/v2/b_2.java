// Stand-in for Firebase messaging's delivered message (a push service that can't be had here):
// j, the intent's extras; h(), the data map. Called members only.
package v2;

import android.os.Bundle;

import j.h_2;

import java.util.Map;

public final class b_2 {
    public final Bundle j;

    private h_2 data;

    public b_2(Bundle j) {
        this.j = j;
    }

    public Map<String, String> h() {
        if (data == null) {
            data = new h_2(j);
        }
        return data;
    }
}
