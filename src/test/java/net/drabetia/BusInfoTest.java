/*
 * Robolectric tests that drive the bus map screen, opened through bus select or a direct intent,
 * and the background bus service against the web service calls the app makes. Positions are
 * written with the save endpoint before a screen opens and read back afterwards. Each test
 * therefore checks both what the map shows and what reached the server. Work posted by the screens
 * runs when waitFor idles the main looper. FastTimer instances, recorded in timers and cancelled
 * after each test, drive the polling.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.drabetia.mobile.j91center.R;
import util.AppUtil;
import util.PrefManager;

// The bus map (member, pastor, address), leaving it, and the background bus service, against
// the web service stand-in. The app's java.util.Timer runs in real time, so each test gives the screen or
// the service a Timer that runs the same schedule twenty times sooner.
@RunWith(RobolectricTestRunner.class)
public class BusInfoTest {
    /**
     * Derives the web service base from MainActivity's baseUrl: the m_v3.0/ segment becomes m/ and
     * the asmx path is appended. For example, a base ending in m_v3.0/ yields one ending in
     * m/WebService/WebService.asmx/.
     */
    static final String WS = new MainActivity().baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/";

    final List<Timer> timers = new ArrayList<>();
    Application app;
    MainActivity_Bus_Select select;
    Intent opened;
    ActivityController<MainActivity_Bus_Info> controller;

    class FastTimer extends Timer {
        FastTimer() {
            // A daemon timer, so a thread left running cannot keep the test JVM alive; the
            // constructor also records it for tearDown.
            super(true);
            timers.add(this);
        }

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            // Only this three-argument schedule is rescaled, e.g. a 30000 ms period becomes 1500
            // ms; the other schedule overloads keep their real delays.
            super.schedule(task, delay / 20, period / 20);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Cancelling every timer made in the test stops tasks that would otherwise keep polling
        // into the next test.
        for (Timer timer : timers) timer.cancel();
    }

    // Bus select for the church, the bus of that row picked, 확인, and the bus map it opens
    MainActivity_Bus_Info openMap(String churchId, String appGubun, int row) {
        select = Robolectric.buildActivity(MainActivity_Bus_Select.class, new Intent().putExtra("parameter_church_id", churchId)
                .putExtra("parameter_app_gubun", appGubun).putExtra("parameter_Phone_Number", "01012345678")
                .putExtra("parameter_GCM_Register_ID", "token-1")).setup().get();
        ((Spinner) select.findViewById(R.id.spinner)).setSelection(row);
        // Idling lets the spinner deliver the selection, whose listener sets bus_id before the
        // confirm click.
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.btn확인).performClick();
        // The map is started for a result; its intent is kept in opened so results can later be
        // handed back to select under the same request.
        opened = shadowOf(select).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(MainActivity_Bus_Info.class, opened);
        // The timer is swapped before setup runs create, start and resume, so any schedule made
        // during them uses the faster timer.
        controller.get().timer = new FastTimer();
        return controller.setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about six seconds, each idling the main looper so results
        // posted to it are handled; the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void savePosition(String churchId, String busId, double latitude, double longitude) {
        // The returned array is ignored; only the stored position matters.
        AppUtil.fetchJsonArray(WS + "WebService_차량위치정보저장하기_enc?request_church_id=" + churchId + "&request_bus_id=" + busId
                + "&request_bus_latitude=" + latitude + "&request_bus_longitude=" + longitude);
    }

    static String savedLatitude(String busId) {
        // Reads the first row's latitude as text, e.g. "37.5658", the form the assertions compare
        // against.
        return AppUtil.fetchJsonArray(WS + "WebService_차량위치정보가져오기?request_bus_id=" + busId).optJSONObject(0).optString("latitude");
    }

    static Location gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static String infoWindow(IMarkerDelegate marker) {
        // The info window is the TextView built by MemberInfoWindowAdapter.window, so its text
        // holds the title and the 시간, 근처 and 주소 lines.
        return ((TextView) marker.infoWindow).getText().toString();
    }

    @Test
    public void memberMapMarksTheBusWhereTheServerHasIt() throws Exception {
        savePosition("1", "12", 37.5666, 126.9781);  // 2호차 at 서울특별시청
        MainActivity_Bus_Info activity = openMap("1", "교인용", 2);
        assertFalse(activity.progressDialog.isShowing());
        IGoogleMapDelegate map = activity.googleMap.delegate;
        // Waits until the newest marker has an info window, since the bus marker is added once the
        // position poll returns.
        waitFor(() -> !map.markers.isEmpty() && map.markers.get(map.markers.size() - 1).infoWindow != null);

        IMarkerDelegate bus = map.markers.get(map.markers.size() - 1);
        // The newest marker carries the bus icon and the first one the red bullet, so the bus is
        // the last marker added.
        assertEquals(R.drawable.bus_stop_icon_32x60, (Object) ObjectWrapper.unwrap(bus.icon));
        assertEquals(R.drawable.bullet_red_5x5, (Object) ObjectWrapper.unwrap(map.markers.get(0).icon));
        assertEquals(37.5666, bus.position.latitude, 1e-9);
        assertTrue(infoWindow(bus).startsWith("2호차 (서울34나7890)"));
        assertTrue(infoWindow(bus).contains("근처 : 서울특별시청"));
        assertEquals(126.9781, map.cameraTarget.longitude, 1e-9);
        // Zoom 15 and a camera on the saved longitude show that the map moved to the bus.
        assertEquals(15, map.zoom, 0);
    }

    // a bus that has not run for 10 minutes
    @Test
    public void fiveEmptyPollsCloseTheMemberMapAndBusSelectSaysSo() throws Exception {
        MainActivity_Bus_Info map = openMap("2", "교인용", 1);
        waitFor(map::isFinishing);
        // retryCount reaching 5 matches the toast's count of five reloads before the screen
        // closes.
        assertEquals(5, map.retryCount);
        assertTrue(ShadowToast.showedToast("운행 중이 아닌 것 같습니다." + System.lineSeparator()
                + "5회 다시 정보를 불러온 후 자동으로 화면을 닫습니다. (다시 불러오기 4회)"));
        // Closing the map clears the active mode back to the empty string.
        assertEquals("", PrefManager.getInstance(app).getActiveMode());

        Intent result = shadowOf(map).getResultIntent();
        assertEquals("차량운행중아님", result.getStringExtra("RESULT_PARAM"));
        // Handing the map's result to select under the request the map was opened with makes
        // select show its not-running dialog.
        shadowOf(select).receiveResult(opened, Activity.RESULT_OK, result);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("선택한 차량는 운행 중이 아닙니다."));
    }

    @Test
    public void pastorMapAsksForAFixThenSavesAndMarksThisDevice() throws Exception {
        savePosition("1", "13", 37.5, 127.0);
        MainActivity_Bus_Info activity = openMap("1", "목회자용", 3);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // no fix yet: the toast, and the location is asked for
        waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(ShadowToast.showedToast(" GPS 정보가 정확하지 않습니다.!!!"));

        shadowOf(locationManager).simulateLocation(gpsFix(37.5658, 126.9751));  // 덕수궁
        IGoogleMapDelegate map = activity.googleMap.delegate;
        // In pastor mode the single marker is this device, titled 현재 기기 by
        // PastorInfoWindowAdapter.
        waitFor(() -> map.markers.size() == 1 && map.markers.get(0).infoWindow != null);
        assertEquals(126.9751, map.cameraTarget.longitude, 1e-9);
        assertEquals(15, map.zoom, 0);
        assertTrue(infoWindow(map.markers.get(0)).startsWith("현재 기기"));
        assertTrue(infoWindow(map.markers.get(0)).contains("근처 : 덕수궁"));
        // The device position reached the server: bus 13's saved latitude changed from 37.5 to
        // 37.5658.
        assertEquals("37.5658", savedLatitude("13"));

        // closing the map stops its location updates
        controller.pause().stop().destroy();
        // destroy removes the location listener the position came through.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void addressMapShowsTheMapAlone() {
        // The address mode has to be in the preferences before the screen is built, since it is
        // not carried by the intent.
        PrefManager.getInstance(app).setActiveMode("Address_Info");  // as MainActivity's address_map bridge does
        MainActivity_Bus_Info activity = Robolectric.buildActivity(MainActivity_Bus_Info.class,
                new Intent().putExtra("parameter_address", "서울시 중구 세종대로 110")).setup().get();
        assertEquals("서울시 중구 세종대로 110", activity.addressParameter);
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(activity.googleMap.delegate.myLocationEnabled);
        assertTrue(activity.googleMap.delegate.uiSettings.controlsEnabled);
        assertTrue(activity.googleMap.delegate.markers.isEmpty());
        // Address mode starts no bus service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pauseStartsTheBusServiceResumeStopsItAndBackClosesTheMap() {
        MainActivity_Bus_Info activity = openMap("1", "목회자용", 3);
        shadowOf(app).clearStartedServices();
        // the mode as read back from the preferences file: equal text, another string
        PrefManager.getInstance(app).setActiveMode("");
        // The two puts leave an equal but distinct string in the preferences, so the pause check
        // must match by content. The empty put first makes the value change, so the newly built
        // string is the one stored.
        PrefManager.getInstance(app).setActiveMode(new StringBuilder("Bus_").append("Info").toString());
        controller.pause();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start", start.getStringExtra("Bus_Info_Service_Status"));
        assertEquals("13", start.getStringExtra("bus_id"));
        assertEquals("목회자용", start.getStringExtra("app_gubun"));
        controller.resume();
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("Bus_Info_Service_Status"));

        // onKeyDown returns true for back because the screen handles it itself: it stops the
        // service, sets its result and finishes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("Bus_Info_Service_Status"));
        assertEquals("뒤로가기버튼으로닫음", shadowOf(activity).getResultIntent().getStringExtra("RESULT_PARAM"));
        assertTrue(activity.isFinishing());
        assertEquals("", PrefManager.getInstance(app).getActiveMode());
    }

    // the background bus service, with the intent that the pastor map sends when it is paused
    @Test
    public void busServiceSavesThisDevicesPositionUntilStopped() throws Exception {
        savePosition("1", "11", 37.5, 127.0);
        Intent start = new Intent(app, Bus_Info_Service.class).putExtra("church_id", "1").putExtra("Phone_Number", "01012345678")
                .putExtra("GCM_Register_ID", "token-1").putExtra("app_gubun", "목회자용").putExtra("bus_id", "11")
                .putExtra("Bus_Info_Service_Status", "start");
        ServiceController<Bus_Info_Service> service = Robolectric.buildService(Bus_Info_Service.class, start);
        // The timer is replaced before create, so the service's schedule uses it.
        service.get().timer = new FastTimer();
        service.create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // no fix yet: the toast, and the location is asked again
        waitFor(() -> ShadowToast.showedToast(" GPS 정보가 정확하지 않아 저장하지 않습니다."));

        LocationManager locationManager = service.get().getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(gpsFix(37.5661, 126.9775));
        waitFor(() -> "37.5661".equals(savedLatitude("11")));

        // The same intent with status stop arrives as start id 2, as a later start would.
        service.withIntent(new Intent(start).putExtra("Bus_Info_Service_Status", "stop")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
