/*
 * Sends FCMIntentService the intents the messaging service delivers and checks the notifications,
 * stored preferences, broadcasts and screens that follow. Each message is a "|"-separated string
 * whose first field is its kind, such as SMS, MMS, ad, test, certification, menu rights, unread
 * count or caller setting. deliver creates and starts the service and then idles the main looper,
 * shown reads notification id 1, and opens takes the intent that notification would start. Static
 * MainActivity settings carry over between tests, so setUp switches the push alarm back on first.
 * The arrival time is checked through log lines, polled because they are written off the main
 * thread.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import util.AesCipher;
import util.PrefManager;

// Push messages, new token, push screens and certification dialog, against the web-service stand-in.
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The ad screen and push screen assertions expect pages under this prefix, so it has to match
     * the base those screens build their URLs from.
     */
    static final String BASE = "https://www.app-host.example/m_v3.0/";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // pushAlarmSetting is static, so a test that switched it off would otherwise leave it off
        // for the next one.
        MainActivity.pushAlarmSetting = "on";
    }

    // what the push service hands to the service declared for com.google.firebase.MESSAGING_EVENT
    void deliver(Intent intent) {
        // startCommand runs with flags 0 and start id 1; idling afterwards runs whatever the
        // service posted to the main thread, such as posting the notification.
        Robolectric.buildService(FCMIntentService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void push(String message) {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("message", message));
    }

    Notification shown() {
        // Every test reads id 1; a later push replaces the earlier notification, which
        // testAndOtherPushesNotify relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    // the arrival time is recorded on a thread of its own
    boolean arrivalRecorded(String rownum) throws InterruptedException {
        // Polls up to 300 times with a 20 ms sleep after each miss, about 6 seconds, for a line on
        // tag "PUSH도착시간" starting with "rownum : <rownum> / ".
        for (int i = 0; i < 300; i++, Thread.sleep(20)) {
            if (ShadowLog.getLogsForTag("PUSH도착시간").stream().anyMatch(l -> l.msg.startsWith("rownum : " + rownum + " / "))) return true;
        }
        return false;
    }

    @Test
    public void smsPushNotifiesAndOpensThePushMessage() throws Exception {
        Intent sms = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("message", "SMS-PUSH|502|" + URLEncoder.encode("주일 예배 안내", "UTF-8"));
        // onStartCommand is called with no idle afterwards, so the arrival record is checked while
        // the main thread's work is still pending.
        Robolectric.buildService(FCMIntentService.class, sms).create().get().onStartCommand(sms, 0, 1);
        assertTrue(arrivalRecorded("502"));  // while the main thread is still busy
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shown();
        assertEquals("한빛공동체 교회관리 SMS/푸시알람", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("주일 예배 안내", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = opens(n);
        assertEquals(MainActivity_PushAlarm_View.class.getName(), intent.getComponent().getClassName());
        assertEquals("502", intent.getStringExtra("pushalarm_rownum"));
    }

    @Test
    public void mmsPushShowsItsPicture() throws Exception {
        // MMS fields: kind, row number 501, then further fields ending in a picture file name; the
        // notification must carry a picture.
        push("MMS-PUSH|501|photo|1|push_501.jpg");

        assertNotNull(shown().extras.get(Notification.EXTRA_PICTURE));
        assertTrue(arrivalRecorded("501"));
    }

    @Test
    public void adPushOpensTheAdScreenWithItsPicture() throws Exception {
        // Board id 7 is the second field and row number 503 the last; the ad screen opened from
        // the notification loads Advertise_View for board 7.
        push("광고-PUSH|7|sale|1|https://www.church-app.example/datafiles/mall/data/ad/ad_mall.png|503");

        Notification n = shown();
        assertEquals("하늘빛 광고", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("광고수신", PrefManager.getInstance(app).getString("last_push_type"));
        assertTrue(arrivalRecorded("503"));

        MainActivity_Advertise_View ad = Robolectric.buildActivity(MainActivity_Advertise_View.class, opens(n)).setup().get();
        assertEquals(BASE + "Advertise/Advertise_View.aspx?board_id=7", shadowOf(ad.webViewDrabetia).getLastLoadedUrl());
    }

    @Test
    public void settingOffShowsNoNotificationButRecordsArrival() throws Exception {
        // With the setting off, neither the SMS push nor the test push notifies, yet the SMS
        // arrival is still recorded.
        MainActivity.pushAlarmSetting = "off";
        push("SMS-PUSH|504|hello");
        push("TEST-PUSH|hello");

        assertNull(shown());
        assertTrue(arrivalRecorded("504"));
    }

    @Test
    public void testAndOtherPushesNotify() {
        push("TEST-PUSH|hello");
        assertEquals("하늘빛 푸시알림 테스트", shown().extras.getString(Notification.EXTRA_TITLE));

        // A kind with no handling of its own gets the general title and opens MainActivity.
        push("공지|" + "welcome");
        assertEquals("하늘빛 푸시알림", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(shown()).getComponent().getClassName());
    }

    @Test
    public void certificationPushOpensTheDialogThatOkCloses() {
        push("본인인증번호-PUSH|123456");
        assertEquals("123456", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MainActivity_PushCertification_View screen = Robolectric.buildActivity(MainActivity_PushCertification_View.class, opens(shown())).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog message is the title, the platform line separator, then the code from the
        // push.
        assertEquals("하늘빛 본인인증" + System.getProperty("line.separator") + "123456", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuRightsPushResetsTheMainPagesMenuSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The push reaches the running MainActivity, which calls the page's menu reset function
        // through its WebView.
        push("교인용앱메뉴권한변경|");
        assertEquals("javascript:JS_believer_mode_menu_session_reset()", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void unreadCountPushUpdatesTheBadge() {
        // A stored phone number is needed for the unread count; the first broadcast then carries
        // badge_count 2 for this number.
        PrefManager.getInstance(app).putString("phone_number", "01087654321");
        push("PushAlarm_UnRead_Count|");

        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(2, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void callerSettingPushTakesTheServerSetting() throws Exception {
        MainActivity.receiverInfoSetting = "on";
        // Two Y flags and the number encrypted with AesCipher, newlines removed; the setting ends
        // up off even though it starts on, and it is put back to on afterwards because it is
        // static.
        push("발신자번호표시_변경|Y|Y|" + AesCipher.encrypt("01055556666").replace("\n", ""));

        assertEquals("off", MainActivity.receiverInfoSetting);
        MainActivity.receiverInfoSetting = "on";
    }

    @Test
    public void newTokenIsStoredAndTheInitPageLoadsTheFirstPageAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An old token is set so that the delivered token is a different one.
        main.regId = "token-22";
        // With the WebView on the init page, the new token leads to login.aspx being loaded.
        main.webView.loadUrl(main.baseUrl + "main/앱초기화중.aspx");
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-23"));

        assertEquals("token-23", PrefManager.getInstance(app).getString("registration_id"));
        assertTrue(shadowOf(main.webView).getLastLoadedUrl().startsWith(main.baseUrl + "main/login.aspx?"));
    }

    @Test
    public void pushListAndViewScreensLoadTheirPagesAndBridge() throws Exception {
        // encrypted values keep their "+", "/" and "=" in the query
        Intent list = new Intent(app, MainActivity_PushAlarm_View.class).putExtra("Base_URL", BASE).putExtra("phoneNumber", "01012345678")
                .putExtra("pushalarm_mode", "PushAlarm_List").putExtra("pushalarm_GCM_Register_ID", "uWZ/VTF+Q0w==");
        MainActivity_PushAlarm_View screen = Robolectric.buildActivity(MainActivity_PushAlarm_View.class, list).setup().get();
        // The phone number is encrypted and then URL-encoded; the registration id is only
        // URL-encoded, so "/" becomes %2F, "+" %2B and "=" %3D.
        assertEquals(BASE + "PushAlarm/PushAlarm_List.aspx?enc_pushalarm_phoneNumber=" + URLEncoder.encode(AesCipher.encrypt("01012345678").replace("\n", ""), "UTF-8")
                + "&enc_pushalarm_GCM_Register_ID=uWZ%2FVTF%2BQ0w%3D%3D", shadowOf(screen.webViewDrabetia).getLastLoadedUrl());

        push("SMS-PUSH|502|hello");
        // A screen opened from the SMS notification's intent shows the view page for row number
        // 502.
        screen = Robolectric.buildActivity(MainActivity_PushAlarm_View.class, opens(shown())).setup().get();
        assertEquals(BASE + "PushAlarm/PushAlarm_View.aspx?pushalarm_rownum=502", shadowOf(screen.webViewDrabetia).getLastLoadedUrl());

        PrefManager.getInstance(app).putString("phone_number", "01087654321");
        MainActivity_PushAlarm_View.PushAlarmJsBridge bridge =
                (MainActivity_PushAlarm_View.PushAlarmJsBridge) shadowOf(screen.webViewDrabetia).getJavascriptInterface("android");
        // Both bridge calls come before the idle; afterwards the first broadcast carries
        // badge_count 2 and the screen is finishing.
        bridge.PushAlarm_UnRead_Count();
        bridge.window_close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", -1));
        assertTrue(screen.isFinishing());
    }
}
