package scanner;

import android.app.Activity;
import android.content.Intent;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * zxing-android-embedded 스캔 화면을 열고 결과를 읽음
 */
public final class BarcodeScanner {
    public static final int REQUEST_CODE = 0x0000c0de;

    public final Activity activity;
    public final Map<String, Object> options = new LinkedHashMap<>();
    public Class<?> activityClass = CaptureActivity.class;

    public BarcodeScanner(Activity activity) {
        this.activity = activity;
    }

    public void startScan() {
        Intent intent = new Intent(activity, activityClass);
        intent.setAction("com.google.zxing.client.android.SCAN");
        for (Map.Entry<String, Object> option : options.entrySet()) {
            Object value = option.getValue();
            if (value instanceof Boolean) {
                intent.putExtra(option.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(option.getKey(), (Integer) value);
            } else {
                intent.putExtra(option.getKey(), String.valueOf(value));
            }
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static ScanResult parseResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        return new ScanResult(resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra("SCAN_RESULT") : null);
    }
}
