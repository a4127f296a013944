/*
 * Starts ZxingActivity through IntentIntegrator from a small Host activity, taps its hint, then
 * feeds a generated QR code to the camera preview callback until the scanner finishes and host
 * receives the text. openScanner sets up two cameras, a media player and the camera permission,
 * then builds the activity that host asked for. showCode waits for the preview, paints the code
 * into an NV21 frame of the preview's size, repeats that frame, and hands the scanner's result
 * back to host. find walks the view tree depth-first and returns the first match.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

// The scanner screen, started as MainActivity starts it (IntentIntegrator with ZxingActivity),
// reading a QR code from its camera's preview.
@RunWith(RobolectricTestRunner.class)
public class ZxingActivityTest {

    static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches any view of the type; a non-null text casts the view to TextView, so
        // type must then be a TextView kind.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    static void idle() throws InterruptedException {
        // The sleep gives the scanner's background threads time to post their work before the main
        // looper runs it.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The device: a back and a front camera, a media player for the beep. Opens the scanner screen
    // that host started for its result.
    static Activity openScanner(Activity host) throws Exception {
        // Ids 0 and 1 get facing 0 (back) and 1 (front), both with orientation 90.
        for (int id : new int[]{0, 1}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Every data source gets an empty MediaInfo, so the beep player can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the request in place, so showCode can take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        return scanner;
    }

    // Shows the QR code of contents to the scanner's camera, in the middle of its preview frames, until
    // the screen closes; its result goes back to host.
    static void showCode(Activity host, Activity scanner, String contents) throws Exception {
        BarcodeView view = scanner.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_surface);
        // the window hands the surface at its laid-out size, again after the camera's preview size resizes it
        SurfaceView surface = find(scanner.getWindow().getDecorView(), SurfaceView.class, null);
        // Up to 200 rounds report surfaceChanged at the surface's current size and idle, until the
        // preview is active.
        for (int i = 0; i < 200 && !view.isPreviewActive(); i++) {
            ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder().emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());
            idle();
        }
        CameraManager manager = ReflectionHelpers.callInstanceMethod(view.getCameraInstance(), "getCameraManager");
        Size size = manager.getNaturalPreviewSize();
        // The code is half the shorter side; a 640x480 preview gives side 240, placed at x 200 to
        // 439 and y 120 to 359.
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds w*h luminance bytes followed by w*h/2 interleaved chroma bytes; 255 is white
        // and 128 is neutral colour.
        byte[] nv21 = new byte[w * h * 3 / 2];  // white luminance, neutral colour
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules become luminance 0, offset so the code sits in the middle of the
                // frame.
                if (qr.get(x, y)) nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
            }
        }
        // Up to 200 frames are sent, with an idle after each, until the scanner finishes.
        for (int i = 0; i < 200 && !scanner.isFinishing(); i++) {
            shadowOf(manager.getCamera()).invokePreviewCallback(nv21);
            idle();
        }
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Passing the scanner's result code and intent to host runs Host.onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    static final class Host extends Activity {
        String contents;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // IntentIntegrator unpacks the scanned text from the result intent.
            contents = IntentIntegrator.parseActivityResult(requestCode, resultCode, data).getContents();
        }
    }

    @Test
    public void tapHidesTheHintAndACodeInFrontOfTheCameraComesBack() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        IntentIntegrator scanner = new IntentIntegrator(host);
        scanner.setBeepEnabled(true);
        scanner.setOrientationLocked(false);
        // The capture activity set here is the one openScanner builds from the recorded intent.
        scanner.setCaptureActivity(ZxingActivity.class);
        scanner.initiateScan();
        Activity activity = openScanner(host);
        View decor = activity.getWindow().getDecorView();
        TextView hint = find(decor, TextView.class, "바코드/QR코드를 아래 사각형에 맞춰주세요.");
        assertEquals(View.VISIBLE, hint.getVisibility());

        // a tap at the middle of the hint, through the window (the viewfinder view lies over it)
        int[] at = new int[2];
        hint.getLocationInWindow(at);
        float x = at[0] + hint.getWidth() / 2f, y = at[1] + hint.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and then up 50 ms later at the hint's centre, sent through the decor view because
        // the viewfinder lies over the hint.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // Hangul text checks that the UTF-8 character set hint survives the encode and decode
        // round trip.
        showCode(host, activity, "교인-1001");
        assertTrue(activity.isFinishing());
        assertEquals("교인-1001", host.contents);
    }
}
