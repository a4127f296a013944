package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scanner.BarcodeScanner;

// Job 26: the scanner screen, started as MainActivity starts it (BarcodeScanner with ZxingActivity).
@RunWith(RobolectricTestRunner.class)
public class ZxingActivityTest {

    static TextView hint(View view) {
        if (view instanceof TextView && "바코드/QR코드를 아래 사각형에 맞춰주세요.".equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = hint(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tapOnTheHintHidesIt() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeScanner scanner = new BarcodeScanner(main);
        scanner.options.put("BEEP_ENABLED", Boolean.TRUE);
        scanner.options.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
        scanner.activityClass = ZxingActivity.class;
        scanner.startScan();

        ZxingActivity activity = Robolectric.buildActivity(ZxingActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertNotNull(activity.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
        View decor = activity.getWindow().getDecorView();
        TextView hint = hint(decor);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // a tap at the middle of the hint, through the window (the viewfinder view lies over it)
        int[] at = new int[2];
        hint.getLocationInWindow(at);
        float x = at[0] + hint.getWidth() / 2f, y = at[1] + hint.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }
}
