/*
 * Robolectric tests for the bus select screen. Each opens it with the extras the main screen
 * passes and idles the main looper. It then checks the spinner, the details text, the photo
 * BusImageLoader fetches on its own thread, the confirm and back buttons, and the error path.
 * Native graphics mode gives real bitmaps, so photo colours and sizes can be read pixel by pixel.
 * One test swaps the JVM-wide ResponseCache to serve a malformed bus list.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.drabetia.mobile.j91center.R;
import util.AppUtil;
import util.PrefManager;

// Bus select, opened with the extras of MainActivity's Bus_Info bridge, against the web service stand-in.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusSelectTest {

    static MainActivity_Bus_Select open(String churchId) {
        Intent intent = new Intent().putExtra("parameter_church_id", churchId).putExtra("parameter_app_gubun", "교인용")
                .putExtra("parameter_Phone_Number", "01087654321").putExtra("parameter_GCM_Register_ID", "token-1");
        MainActivity_Bus_Select activity = Robolectric.buildActivity(MainActivity_Bus_Select.class, intent).setup().get();
        // Idling runs what the screen posted during setup, such as the first spinner selection.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // waits for BusImageLoader's thread to put a new photo in place, of the colour rgb
    static void assertNewPhoto(int rgb, MainActivity_Bus_Select activity, Drawable old) throws InterruptedException {
        ImageView image = activity.findViewById(R.id.img차량);
        // Polls up to 100 times at 50 ms, about five seconds, until the drawable is no longer old;
        // passing null waits for any photo at all.
        for (int i = 0; i < 100 && image.getDrawable() == old; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Samples pixel (8, 8) and allows 8 per channel for image compression. For example,
        // 0x3366cc must read red 51, green 102 and blue 204, each within 8.
        int c = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8);
        assertEquals(Color.red(rgb), Color.red(c), 8);
        assertEquals(Color.green(rgb), Color.green(c), 8);
        assertEquals(Color.blue(rgb), Color.blue(c), 8);
    }

    @Test
    public void listsTheChurchsBusesAndShowsThePickedOne() throws Exception {
        MainActivity_Bus_Select activity = open("1");
        Spinner spinner = activity.findViewById(R.id.spinner);
        TextView info = activity.findViewById(R.id.txt교회차량위치_설명);
        // Four rows: the -- 선택 -- row at 0 and one row for each of the church's three buses.
        assertEquals(4, spinner.getCount());
        assertEquals("1호차(서울12가3456)", spinner.getItemAtPosition(1));
        // row 0 ("-- 선택 --"): no details and the default photo, 사진등록.gif (#c0c0c0)
        assertNewPhoto(0xc0c0c0, activity, null);
        assertEquals("", info.getText().toString());

        Drawable first = ((ImageView) activity.findViewById(R.id.img차량)).getDrawable();
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11", activity.bus_id);
        assertTrue(info.getText().toString().startsWith("차량명 : 1호차 (서울12가3456)"));
        assertTrue(info.getText().toString().endsWith("운전자 : 김목자 (01012345678)"));
        // "bus 11.jpg" (#3366cc), 32x24 tagged turned 90°: shown upright
        assertNewPhoto(0x3366cc, activity, first);
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img차량)).getDrawable()).getBitmap();
        // The 32x24 picture carries a 90° rotation tag, so it is shown turned: width 24, height
        // 32.
        assertEquals(24, photo.getWidth());
        assertEquals(32, photo.getHeight());
    }

    @Test
    public void confirmWithoutABusAsksForOne() {
        MainActivity_Bus_Select activity = open("1");
        activity.findViewById(R.id.btn확인).performClick();
        assertEquals("차량을 먼저 선택해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No activity starts while bus_id still holds the row 0 empty value.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmWithABusOpensTheBusMap() {
        MainActivity_Bus_Select activity = open("1");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn확인).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity_Bus_Info.class.getName(), map.intent.getComponent().getClassName());
        // 5158 is the request code the map's result comes back under.
        assertEquals(5158, map.requestCode);
        assertEquals("13", map.intent.getStringExtra("parameter_bus_id"));
        assertEquals("교인용", map.intent.getStringExtra("parameter_app_gubun"));
        assertEquals("token-1", map.intent.getStringExtra("parameter_GCM_Register_ID"));
        // Confirm also writes the Bus_Info mode and the chosen bus id into the preferences.
        assertEquals("Bus_Info", PrefManager.getInstance(activity).getActiveMode());
        assertEquals("13", PrefManager.getInstance(activity).getString("bus_id"));
    }

    @Test
    public void aBrokenBusListShowsTheToastAndStoresAnErrorReport() throws Exception {
        String reports = new MainActivity().baseUrl + "WebService/WebService.asmx/WebService_에러리포트목록?request_church_id=1";
        // Counts the error reports already stored, so the new one is found at index before.
        int before = AppUtil.fetchJsonArray(reports).length();
        // the server answers the bus list with a row that lacks its fields
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // Returning null for every other path lets those requests reach the network as
                // usual.
                return uri.getPath().endsWith("WebService_차량목록가져오기") ? new BrokenAnswer() : null;
            }

            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            open("1");
        } finally {
            // The default cache is JVM-wide, so it is removed in finally even if opening throws,
            // keeping later tests on the real answers.
            ResponseCache.setDefault(null);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("차량목록가져오기 에러 : org.json.JSONException"));
        JSONArray after = AppUtil.fetchJsonArray(reports);
        // The failure also stored exactly one new report, naming the screen and the request URL.
        assertEquals(before + 1, after.length());
        assertEquals("MainActivity_Bus_Select", after.getJSONObject(before).getString("screen"));
        assertTrue(after.getJSONObject(before).getString("message").startsWith("차량목록가져오기 에러 : https://www.app-host.example/m/"));
    }

    @Test
    public void backTellsTheBusServiceToStop() {
        MainActivity_Bus_Select activity = open("1");
        // Back is handled by the screen: it sends Bus_Info_Service a stop carrying the church id
        // and finishes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Bus_Info_Service.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop", stop.getStringExtra("Bus_Info_Service_Status"));
        assertEquals("1", stop.getStringExtra("church_id"));
        assertTrue(activity.isFinishing());
    }

    /**
     * A SecureCacheResponse, the kind HTTPS connections take from the cache; its certificate and
     * principal getters return null.
     */
    static class BrokenAnswer extends SecureCacheResponse {
        public Map<String, List<String>> getHeaders() {
            Map<String, List<String>> headers = new java.util.HashMap<>();
            // In java.net header maps the null key holds the status line, so the connection sees a
            // 200 answer.
            headers.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
            return headers;
        }

        public InputStream getBody() {
            // One row with only 차량명, so reading the other bus fields throws the JSONException the
            // toast reports.
            return new ByteArrayInputStream("[{\"차량명\":\"1호차\"}]".getBytes(StandardCharsets.UTF_8));
        }

        public String getCipherSuite() {
            return null;
        }

        public List<Certificate> getLocalCertificateChain() {
            return null;
        }

        public List<Certificate> getServerCertificateChain() {
            return null;
        }

        public Principal getPeerPrincipal() {
            return null;
        }

        public Principal getLocalPrincipal() {
            return null;
        }
    }
}
