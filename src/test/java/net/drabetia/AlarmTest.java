/*
 * Robolectric tests for the auto-vibrate alarms. They start AlarmHATT or push a refresh message
 * through FCMIntentService, read the alarms back from the shadow AlarmManager, and fire them to
 * check the ringer. Each alarm's PendingIntent carries a ringer_mode extra.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import util.MyGlobals;
import util.PrefManager;

// Auto-vibrate: AlarmHATT against the web-service stand-in's times (church 1: 10:50-12:30, 19:20-21:00).
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    Application app;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The phone number saved here picks whose times come back; the second test swaps it for a
        // member whose church has none.
        PrefManager.getInstance(app).putString("phone_number", "01012345678");
    }

    // the alarms set: time of day -> ringer mode they switch to
    Map<String, Integer> scheduled() {
        // TreeMap orders by the HH:mm text, so toString lists alarms by time of day in the default
        // time zone. Two alarms in the same minute would keep only the later one, and a missing
        // extra shows as -1.
        Map<String, Integer> times = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.put(new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())),
                    shadowOf(alarm.operation).getSavedIntent().getIntExtra("ringer_mode", -1));
        }
        return times;
    }

    ServiceController<AlarmHATT> start(Intent intent) {
        // create then startCommand with flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(AlarmHATT.class, intent).create().startCommand(0, 1);
    }

    void fire(String time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())).equals(time)) {
                alarms.fireAlarm(alarm);
                // Firing only sends the PendingIntent, which Robolectric records as a started
                // service; handing that intent to a new AlarmHATT is what runs the ringer switch.
                start(shadowOf(app).getNextStartedService());
                return;
            }
        }
    }

    @Test
    public void startSetsTheServerTimesAndFiringSwitchesTheRinger() {
        // "Y" asks AlarmHATT to read the times from the server again.
        MyGlobals.getInstance().autoVibrateReset = "Y";
        start(new Intent(app, AlarmHATT.class));

        assertNotNull(AlarmHATT.serviceIntent);
        // Ringer modes are Android's constants: 1 is RINGER_MODE_VIBRATE and 2 is
        // RINGER_MODE_NORMAL, so each range switches to vibrate at its start and back to normal at
        // its end.
        assertEquals("{10:50=1, 12:30=2, 19:20=1, 21:00=2}", scheduled().toString());

        AudioManager audio = app.getSystemService(AudioManager.class);
        fire("10:50");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        fire("12:30");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(4, alarms.getScheduledAlarms().size());
    }

    @Test
    public void pushAndRefreshSetTheAlarmsAnew() {
        new AlarmHATT(app).refresh("");
        assertEquals(4, alarms.getScheduledAlarms().size());

        // a member of a church without times: the push finds none and the old alarms go
        PrefManager.getInstance(app).putString("phone_number", "01099998888");
        Robolectric.buildService(FCMIntentService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "자동진동전환시간갱신|")).create().startCommand(0, 1);
        // The push handling posts work to the main looper; idling runs it before the alarms are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void endingAlarmServiceStartsRestartServiceWhichStartsItAgain() {
        start(new Intent(app, AlarmHATT.class)).destroy();
        assertNull(AlarmHATT.serviceIntent);

        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(RestartService.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildService(RestartService.class, restart).create().startCommand(0, 1);
        assertEquals(AlarmHATT.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
