/*
 * Checks incoming-call handling from the phone-state broadcast through to the overlay window.
 * phoneState plays the system's broadcast and drains the main looper. ring then builds whatever
 * service that broadcast asked to start and runs its start command. windows reads back the views
 * currently added to the window manager. MainActivity.receiverInfoSetting is a static that the app
 * code also reads, and it decides whether ringing starts CallingService at all, so every test sets
 * it before ringing.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.drabetia.mobile.j91center.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

// Caller info: the phone-state broadcast, CallingService and PhotoLoader against the web-service stand-in.
@RunWith(RobolectricTestRunner.class)
public class CallingTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static outlives a single test in the same process, so it is put back to "on" here;
        // settingOffStartsNothing is the only test that turns it off.
        MainActivity.receiverInfoSetting = "on";
    }

    // what Android broadcasts to the manifest's PHONE_STATE receiver
    void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Draining the looper lets the receiver run, so the started-service queue is filled before
        // ring reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ServiceController<CallingService> ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent started = shadowOf(app).getNextStartedService();
        // Gives null when the broadcast started no service. Otherwise create followed by
        // startCommand(0, 1) runs the service the way the system would for its first start.
        return started == null ? null : Robolectric.buildService(CallingService.class, started).create().startCommand(0, 1);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void memberCallShowsNameAndPhotoUntilTheCallEnds() throws Exception {
        ServiceController<CallingService> service = ring("010-1234-5678");

        View window = service.get().callerView;
        assertTrue(windows().contains(window));
        assertEquals("김목자", ((TextView) window.findViewById(R.id.callerName)).getText().toString());
        ImageView photo = window.findViewById(R.id.callerPhoto);
        // The photo arrives asynchronously, so this polls up to 100 times at 100 ms (about 10
        // seconds), idling the looper each round so a posted result can reach the ImageView.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(photo.getDrawable());

        // An idle state with no number must make the app stop CallingService; destroying it
        // afterwards must also take its window off the window manager.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(CallingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void unknownNumberShowsNothing() {
        ServiceController<CallingService> service = ring("01011112222");

        // A number the server does not know yields no window, and the service stops itself instead
        // of waiting for the call to end.
        assertNull(service.get().callerView);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void settingOffStartsNothing() {
        MainActivity.receiverInfoSetting = "off";

        assertNull(ring("01012345678"));
    }
}
