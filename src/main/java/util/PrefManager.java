/*
 * Keeps one SharedPreferences file, opened in private mode, behind a synchronized singleton, and
 * wraps string reads and writes, including the keys for the active screen mode and the last push
 * type. getInstance always keys the instance to the application context and rebuilds it when that
 * context differs from the one held.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정값 저장 (SharedPreferences)
 */
public final class PrefManager {
    private static PrefManager instance;

    public final SharedPreferences prefs;

    private final Context context;

    private PrefManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("drabetia_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new PrefManager(appContext);
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        // A missing key reads as the empty string rather than null.
        return prefs.getString(key, "");
    }

    public String getActiveMode() {
        return getString("Active_Activity_Mode");
    }

    public void setActiveMode(String mode) {
        putString("Active_Activity_Mode", mode);
    }

    public void setLastPushType(String type) {
        putString("last_push_type", type);
    }
}
