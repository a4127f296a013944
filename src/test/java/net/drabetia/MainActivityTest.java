/*
 * Runs MainActivity through its real lifecycle and checks start-up, the JavaScript bridge
 * registered as "android", WebView link and certificate handling, the back key, scanner results
 * and returns from child screens. setUp grants every permission in PERMISSIONS, allows overlays,
 * sets a line number and turns both static settings on. start builds the activity and waits until
 * the WebView reaches the login page, which the activity loads asynchronously. nextScreen turns
 * the shadow's started activities into a list in start order so tests can read screens one at a
 * time. tearDown puts the server's store version back to 1.0.0 after tests that raise it.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import util.AesCipher;
import util.AppUtil;
import util.PrefManager;

/** The main screen, run as Android starts it, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every test except the permission tests starts with all of these granted.
     * grantedPermissionsLoadTheLoginPage grants back only what the activity actually asked for.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE};
    /**
     * Ends with "version=" so callers append a version. A request with a given version sets what
     * the app later reads as the store version, as newerStoreVersionShowsTheUpdateDialog relies
     * on.
     */
    static final String VERSION_URL = "http://www.app-host.example/m_v3.0/WebService/WebService.asmx/WebService_앱버전업데이트?package_name=net.drabetia.mobile.j91center&version=";

    Application app;
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without overlay permission the activity shows an explanation dialog first (see
        // withoutOverlayPermissionTheExplanationLeadsToItsSettings).
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The number is given in international form. The start-up test expects "+821012345678" to
        // come out as the local "01012345678" after decryption.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        // These statics persist between tests, and bridgeSettingsAndPageActions turns both off, so
        // each test puts them back.
        MainActivity.pushAlarmSetting = "on";
        MainActivity.receiverInfoSetting = "on";
    }

    @After
    public void tearDown() {
        // Sets the store version back to 1.0.0, the value the start-up test expects in the login
        // URL.
        AppUtil.fetchJsonArray(VERSION_URL + "1.0.0");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each sleeping 20 ms of real time and advancing the main looper clock
        // by 20 ms, about 4 seconds of each. A timeout returns quietly, so the assertion that
        // follows reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The login page is the first page loaded once the token and the encrypted values exist,
        // so every test after start can rely on them.
        waitFor(() -> page().contains("login.aspx"));
        return activity;
    }

    String page() {
        // String.valueOf turns a missing URL into "null", so the contains and startsWith checks
        // fail as assertions instead of throwing.
        return String.valueOf(shadowOf(activity.webView).getLastLoadedUrl());
    }

    String dialogText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs whatever the button handler posted, such as starting a screen or loading a
        // page, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Intent> screens = new ArrayList<>();

    // the screens started so far, in the order started
    Intent nextScreen() {
        // The shadow hands back the latest start first, so each one is inserted at the front. For
        // starts A then B, the list becomes [B] and then [A, B], and remove(0) returns A. When
        // nothing has been started, remove(0) throws IndexOutOfBoundsException.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            screens.add(0, started);
        }
        return screens.remove(0);
    }

    static WebResourceRequest request(String url) {
        // A fixed main-frame GET with a user gesture and no headers, so only the URL differs
        // between the link checks.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    Object bridge() {
        // Returns whatever the activity registered on its WebView under the name "android"; the
        // start-up test checks that this is a MainActivity.JsBridge.
        return shadowOf(activity.webView).getJavascriptInterface("android");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupWithoutNetworkClosesTheScreen() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With neither an active network nor Wi-Fi, the activity must finish during create, before
        // anything is loaded.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
    }

    @Test
    public void startupGetsATokenThenLoadsTheLoginPageWithEncryptedNumberAndToken() throws Exception {
        start();
        // The token is stored under "registration_id", and the second start below must find it
        // there.
        String token = PrefManager.getInstance(app).getString("registration_id");
        assertFalse(token.isEmpty());
        // Both login values are sent encrypted; decrypting them must give back the local number
        // and the stored token.
        assertEquals("01012345678", AesCipher.decrypt(activity.encPhoneNumber));
        assertEquals(token, AesCipher.decrypt(activity.encRegId));
        assertTrue(page().startsWith("https://www.app-host.example/m_v3.0/main/login.aspx?"));
        assertTrue(page().contains("&enc_Phone_Number=" + URLEncoder.encode(activity.encPhoneNumber, "utf-8") + "&"));
        // Both versions read 1.0.0: the app's own version and the store version left by tearDown.
        assertTrue(page().contains("&device_app_version=1.0.0&store_app_version=1.0.0"));
        // The alarm service is started first, then the bus service with a "stop" status; reading
        // the queue in this order checks that sequence.
        assertEquals(AlarmHATT.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent busStop = shadowOf(app).getNextStartedService();
        assertEquals(Bus_Info_Service.class.getName(), busStop.getComponent().getClassName());
        assertEquals("stop", busStop.getStringExtra("Bus_Info_Service_Status"));
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("android") instanceof MainActivity.JsBridge);

        // a second start finds the stored token and goes to the login page at once
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity reaches the login page within setup, without waiting, and reuses the
        // stored token as regId.
        assertTrue(shadowOf(second.webView).getLastLoadedUrl().contains("login.aspx"));
        assertEquals(token, second.regId);
    }

    @Test
    public void newerStoreVersionShowsTheUpdateDialog() throws Exception {
        // Raises the store version before start so the activity compares 1.0.0 against 9.9.9 and
        // offers the update.
        AppUtil.fetchJsonArray(VERSION_URL + "9.9.9");
        start();
        assertEquals("9.9.9", activity.storeVersion);
        assertTrue(dialogText().contains("최신버전"));
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's store details page.
        assertEquals(Uri.parse("market://details?id=net.drabetia.mobile.j91center"), nextScreen().getData());
    }

    @Test
    public void withoutOverlayPermissionTheExplanationLeadsToItsSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(dialogText().contains("다른 앱 위에 표시"));
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the overlay permission settings for a result, so the activity
        // can check again when the user returns.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void grantedPermissionsLoadTheLoginPage() throws Exception {
        shadowOf(app).denyPermissions(PERMISSIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(dialogText().contains("권한이 필요합니다"));
        click(DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        shadowOf(app).grantPermissions(asked);
        waitFor(() -> activity.encRegId.length() > 0);
        // An array of zeros is all PERMISSION_GRANTED. The wait on encRegId before this makes the
        // result arrive once the encrypted token exists, so the login URL can be built at once.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        assertTrue(page().contains("login.aspx?appID="));
    }

    @Test
    public void refusedPermissionsShowTheAlertAndToastAndClose() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // -1 is PERMISSION_DENIED; one refused permission among the granted rest is enough to
        // bring up the settings alert.
        results[0] = -1;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        assertTrue(dialogText().contains("[설정] > [권한]"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("앱 권한을 부여받지 않아"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyFollowsThePageRules() throws Exception {
        start();
        // The first back on the login page only shows the press-again toast, even though the
        // WebView could go back.
        shadowOf(activity.webView).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.webView.loadUrl(activity.mainServerUrl + "m_v3.0/main/menu_교인용.aspx");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // From the member menu, back reloads the login page marked page_from=뒤로가기 instead of going
        // back in history.
        assertTrue(page().startsWith(activity.mainServerUrl + "m_v3.0/main/login.aspx?page_from=뒤로가기&"));
        activity.webView.loadUrl(activity.mainServerUrl + "m/register/간편교인조회.aspx");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // From the simple member lookup page, back goes to the older menu page.
        assertTrue(page().startsWith(activity.mainServerUrl + "m/main/menu.aspx?"));
        activity.webView.loadUrl(activity.mainServerUrl + "m_v3.0/board/list.aspx");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The board page is the only one here that falls through to WebView history, so goBack is
        // counted once.
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        activity.webView.loadUrl(activity.baseUrl + "main/login.aspx?appID=x");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A back on a login page with appID, after the earlier toast, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    // the page bridge
    @Test
    public void bridgeOpensTheScreensWithTheirExtras() throws Exception {
        start();
        MainActivity.JsBridge js = (MainActivity.JsBridge) bridge();
        js.Bus_Info("0", "1", "교인용");
        js.Photo_Update("0", "1", "1002");
        js.PushAlarm_List("1");
        js.address_map("0", "서울시 중구 세종대로 110");
        js.video_window_open("v1");
        js.window_open("", "https://www.app-host.example/a.aspx");
        js.window_open("board", "list.aspx");
        // Bridge calls hand their work to the main thread, so the looper is drained before the
        // started screens are read in the same order as the calls.
        idle();
        Intent bus = nextScreen();
        assertEquals(MainActivity_Bus_Select.class.getName(), bus.getComponent().getClassName());
        assertEquals("교인용", bus.getStringExtra("parameter_app_gubun"));
        // Opening bus info also stores the church id in preferences, where the bus screens read
        // it.
        assertEquals("1", PrefManager.getInstance(app).getString("church_id"));
        Intent photo = nextScreen();
        assertEquals(MainActivity_Camera_Activity.class.getName(), photo.getComponent().getClassName());
        assertEquals("1002", photo.getStringExtra("parameter_believer_id"));
        Intent push = nextScreen();
        assertEquals("PushAlarm_List", push.getStringExtra("pushalarm_mode"));
        assertEquals(activity.encRegId, push.getStringExtra("pushalarm_GCM_Register_ID"));
        Intent map = nextScreen();
        assertEquals(MainActivity_Bus_Info.class.getName(), map.getComponent().getClassName());
        // address_map reuses the bus info screen, switched to address mode through the preference
        // manager.
        assertEquals("Address_Info", PrefManager.getInstance(app).getActiveMode());
        // A video id is appended to the video viewer path. window_open with an empty folder passes
        // its URL through as is, while "board" plus "list.aspx" becomes baseUrl +
        // "board/list.aspx".
        assertEquals(activity.baseUrl + "설교영상/설교영상_보기.aspx?url=v1", nextScreen().getStringExtra("parameter_url"));
        assertEquals("https://www.app-host.example/a.aspx", nextScreen().getStringExtra("parameter_url"));
        assertEquals(activity.baseUrl + "board/list.aspx", nextScreen().getStringExtra("parameter_url"));
    }

    @Test
    public void bridgeSettingsAndPageActions() throws Exception {
        start();
        MainActivity.JsBridge js = (MainActivity.JsBridge) bridge();
        js.PushAlarm_Setting("0", "off");
        js.Receiver_Info_Setting("0", "off");
        js.login_phoneNumber("010-8765-4321");
        js.webview_toast_msg("안녕하세요");
        js.auto_logout_recall_phone_info();
        js.beep();
        idle();
        assertEquals("off", MainActivity.pushAlarmSetting);
        assertEquals("off", MainActivity.receiverInfoSetting);
        // Dashes are stripped before the number is stored: "010-8765-4321" becomes "01087654321".
        assertEquals("01087654321", PrefManager.getInstance(app).getString("phone_number"));
        assertEquals("안녕하세요", ShadowToast.getTextOfLatestToast());
        // The auto-logout call sends the WebView to the no-access page with the appID query.
        assertTrue(page().startsWith(activity.baseUrl + "main/NotAccessable.aspx?appID="));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // An empty string is what the page receives as the debug flag in this build.
        assertEquals("", js.is_debug_mode());

        // the unread count of the member who logged in goes on the app icon
        shadowOf(app).clearBroadcastIntents();
        js.PushAlarm_UnRead_Count();
        idle();
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The server reports 2 unread messages for this member, and that count goes out in the
        // badge broadcast.
        assertEquals(2, badge.getIntExtra("badge_count", -1));

        js.Application_Exit("1");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeHandsOnToOtherApps() throws Exception {
        start();
        MainActivity.JsBridge js = (MainActivity.JsBridge) bridge();
        js.COOV();
        js.googleplaystore();
        js.doShare("제목", "본문", "공유");
        js.window_open_browser("https://www.church-app.example/");
        idle();
        // Each hand-off starts one screen: two store details pages, a share chooser that wraps the
        // body text, then the browser on the given address.
        assertEquals(Uri.parse("market://details?id=kr.go.kdca.coov"), nextScreen().getData());
        assertEquals(Uri.parse("market://details?id=net.drabetia.mobile.j91center"), nextScreen().getData());
        Intent share = nextScreen();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("본문", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("https://www.church-app.example/"), nextScreen().getData());

        js.drabetia_app_apk_download("j91center.apk");
        idle();
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        // Downloading the app package queues exactly one DownloadManager request and shows a
        // dialog that names the file.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(dialogText().contains("[j91center.apk]"));

        // With a logged-in number set, the alarm refresh must leave at least one alarm scheduled.
        js.login_phoneNumber("01012345678");
        js.webview_refresh_alarm();
        idle();
        assertFalse(shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().isEmpty());

        // Restart_App starts the launcher screen anew and ends the process
        SecurityManager previous = System.getSecurityManager();
        // Restart_App ends the process with System.exit. This manager turns the exit into a
        // SecurityException so the test JVM survives. checkPermission does nothing so that every
        // other check passes, and the finally block puts the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            js.Restart_App();
            idle();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The restart goes through the application, so the fresh launcher screen is read from the
        // application shadow rather than from the activity.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void bridgeStartsTheScanners() throws Exception {
        start();
        MainActivity.JsBridge js = (MainActivity.JsBridge) bridge();
        js.Start_Barcode_Scanner("", "", "전면카메라");
        js.Start_Barcode_Scanner_VaccinationHistory("", "", "후면카메라");
        js.Start_Barcode_Scanner_checkin("", "", "ROOM-7");
        idle();
        // Results come back latest first, so the check-in scanner is read first. It uses the
        // library's capture screen and keeps "ROOM-7" in checkinBarcode for when the code comes
        // back.
        Intent checkin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", checkin.getComponent().getClassName());
        assertEquals("ROOM-7", activity.checkinBarcode);
        // The remaining two come back latest first as well: the rear-camera vaccination scan
        // carries camera id -1 and the front-camera scan carries 1, both with request code
        // REQUEST_CODE and beeping on.
        for (int camera : new int[]{-1, 1}) {
            org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
            assertEquals(ZxingActivity.class.getName(), scan.intent.getComponent().getClassName());
            assertEquals(camera, scan.intent.getIntExtra("SCAN_CAMERA_ID", -1));
            assertTrue(scan.intent.getBooleanExtra("BEEP_ENABLED", false));
        }
    }

    @Test
    public void linksFollowTheirRules() throws Exception {
        start();
        WebView view = activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // tel: links are not loaded; they open the dialer.
        assertTrue(client.shouldOverrideUrlLoading(view, request("tel:0212345678")));
        assertEquals(Intent.ACTION_DIAL, nextScreen().getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://www.app-host.example/m/bizbottom.aspx?file_path=a.hwp")));
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://www.app-host.example/files/주보.hwp")));
        // Both the bizbottom link with a file_path and the direct .hwp link are taken over as
        // downloads, so two requests are queued, and the dialog names the latest file.
        assertEquals(2, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertTrue(dialogText().contains("주보.hwp"));
        // the attachment is saved under its own name in Download
        Uri saved = shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(1)).getDestination();
        // The destination's parent folder and last segment together must read "Download/주보.hwp".
        assertEquals(Environment.DIRECTORY_DOWNLOADS + "/주보.hwp", new File(saved.getPath()).getParentFile().getName() + "/" + saved.getLastPathSegment());
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://www.app-host.example/files/a.pdf")));
        // A PDF is handed to a viewer with its MIME type set.
        assertEquals("application/pdf", nextScreen().getType());
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://kakaopay/pg?url=https%3A%2F%2Fpay.example#Intent;scheme=https;package=com.kakao.talk;end")));
        // An intent: URL is parsed and started as a VIEW intent instead of being loaded.
        assertEquals(Intent.ACTION_VIEW, nextScreen().getAction());
        assertFalse(client.shouldOverrideUrlLoading(view, request("mailto:a@b.example")));
        // mailto and the app's own pages return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://www.app-host.example/m_v3.0/board.aspx")));
        // another site opens in the browser, not in the page with the app's bridge; the dev server stays
        String before = page();
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://www.church-app.example/x.aspx")));
        assertEquals(Uri.parse("https://www.church-app.example/x.aspx"), nextScreen().getData());
        // The old String overload follows the same rule as the request overload; neither changes
        // the loaded page.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.church-app.example/y.aspx"));
        assertEquals(Uri.parse("https://www.church-app.example/y.aspx"), nextScreen().getData());
        assertEquals(before, page());
        // The dev server is also kept in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, request("http://dev.app-host.example/m_v3.0/board.aspx")));

        boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
        // Each certificate error shows a dialog. Here the positive button cancels the load, so
        // answer[1] is set.
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://www.app-host.example/"));
        assertTrue(dialogText().startsWith("보안 인증서에 문제가 발생했습니다."));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answer[1]);
        answer[1] = false;
        client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://www.app-host.example/"));
        click(DialogInterface.BUTTON_NEGATIVE);
        // a bad certificate is never passed
        assertTrue(!answer[0] && answer[1]);
    }

    // every screen's chrome client
    @Test
    public void pageAlertShowsADialogWithOkOnEveryScreen() throws Exception {
        start();
        // One intent carries both a URL and a push mode, so it can open each of the three child
        // screens.
        Intent page = new Intent().putExtra("parameter_url", activity.baseUrl + "a.aspx").putExtra("pushalarm_mode", "PushAlarm_View");
        WebView[] views = {activity.webView,
                Robolectric.buildActivity(MainActivity_PushAlarm_View.class, page).setup().get().webViewDrabetia,
                Robolectric.buildActivity(MainActivity_Video_View.class, page).setup().get().webViewDrabetia,
                Robolectric.buildActivity(MainActivity_Window_Open.class, page).setup().get().webView};
        for (WebView view : views) {
            boolean[] confirmed = new boolean[1];
            // The JsResult reports confirm through the receiver, so confirmed shows that the
            // dialog's OK called confirm.
            JsResult result = new JsResult(r -> confirmed[0] = true);
            // Returning true tells the WebView that the app shows the alert itself.
            assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, page(), "저장되었습니다.", result));
            assertEquals("저장되었습니다.", dialogText());
            click(DialogInterface.BUTTON_POSITIVE);
            assertTrue(confirmed[0]);
        }
    }

    @Test
    public void fileChooserHandsThePickedFileToThePageAndNullOnCancel() throws Exception {
        start();
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picked item's data Uri reaches the page as a one-element array.
        activity.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), received[0][0]);

        // Setting a non-null value first means the null checked below can only come from the
        // callback.
        received[0] = new Uri[0];
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, null);
        // The cancel is delivered with request code 1 and no data; the page must then get null, so
        // a later chooser can open.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    // codes read by the scanners that the page starts, and codes as the page rules take them
    @Test
    public void scanResultsFollowThePage() throws Exception {
        start();
        MainActivity.JsBridge js = (MainActivity.JsBridge) bridge();
        activity.webView.loadUrl(activity.mainServerUrl + "m/register/백신접종등록.aspx");
        js.Start_Barcode_Scanner_VaccinationHistory("", "", "후면카메라");
        ZxingActivityTest.showCode(activity, ZxingActivityTest.openScanner(activity), "A-1234");
        // On the vaccination page the scanned text is passed to a page function as a quoted string
        // argument.
        assertEquals("JS_앱_전자출입기록_스캔결과(\"A-1234\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        activity.webView.loadUrl(activity.mainServerUrl + "m/register/간편교인조회.aspx");
        scan("B-5678");
        assertEquals("JS_앱_전자출입기록_스캔결과(\"B-5678\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        // A check-in code scanned outside check-in mode is rejected with an alert.
        scan("장소_체크인|3");
        assertEquals("잘못된 바코드/QR코드를 사용했습니다.", dialogText());

        activity.webView.loadUrl(activity.baseUrl + "main/menu_교인용.aspx");
        js.Start_Barcode_Scanner_checkin("", "", "ROOM-7");
        ZxingActivityTest.showCode(activity, ZxingActivityTest.openScanner(activity), "장소_체크인|3");
        // The scanned code and the stored checkinBarcode are joined with "|": "장소_체크인|3" and
        // "ROOM-7" become "장소_체크인|3|ROOM-7" in the room check-in URL. The stored value is then
        // cleared.
        assertTrue(page().startsWith(activity.mainServerUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=장소_체크인|3|ROOM-7&appID="));
        assertEquals("", activity.checkinBarcode);

        activity.webView.loadUrl(activity.baseUrl + "board/list.aspx");
        scan("other|3");
        // A code scanned on a page with no rule for it leaves the page unchanged.
        assertEquals(activity.baseUrl + "board/list.aspx", page());
    }

    void scan(String contents) {
        // Delivers a result the way the scanner returns one, with the text in the SCAN_RESULT
        // extra.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void returnsFromOtherScreens() throws Exception {
        start();
        // back on the window screen clears the cache
        ((MainActivity.JsBridge) bridge()).window_open("board", "list.aspx");
        idle();
        Intent window = nextScreen();
        MainActivity_Window_Open screen = Robolectric.buildActivity(MainActivity_Window_Open.class, window).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the window screen finishes it with RESULT_OK; passing that result to the main
        // activity must clear the WebView cache, disk files included.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(window, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(shadowOf(activity.webView).didClearCacheIncludeDiskFiles());

        activity.webView.loadUrl(activity.baseUrl + "main/내정보.aspx");
        // A result for request code 5135 shows the refresh toast and reloads the current page in
        // place.
        activity.onActivityResult(5135, Activity.RESULT_OK, null);
        assertEquals("화면을 새로고침 합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.baseUrl + "main/내정보.aspx", page());

        // the push list that the bridge opened, closed by its page
        PrefManager.getInstance(app).putString("phone_number", "01012345678");
        ((MainActivity.JsBridge) bridge()).PushAlarm_List("1");
        idle();
        Intent list = nextScreen();
        MainActivity_PushAlarm_View push = Robolectric.buildActivity(MainActivity_PushAlarm_View.class, list).setup().get();
        ((MainActivity_PushAlarm_View.PushAlarmJsBridge) shadowOf(push.webViewDrabetia).getJavascriptInterface("android")).window_close();
        idle();
        shadowOf(app).clearBroadcastIntents();
        shadowOf(activity).receiveResult(list, shadowOf(push).getResultCode(), shadowOf(push).getResultIntent());
        // Once the list has been viewed and closed, the badge shows 1.
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", -1));

        // Empties the started-service queue so the next read sees only what the coming step
        // starts; the loop body is empty on purpose.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // A result for request code 5158 stops the bus service.
        activity.onActivityResult(5158, Activity.RESULT_OK, null);
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("Bus_Info_Service_Status"));
    }

    @Test
    public void resumeWhileTheBusServiceRunsReopensTheBusMap() throws Exception {
        start();
        PrefManager prefs = PrefManager.getInstance(app);
        prefs.putString("church_id", "1");
        prefs.putString("app_gubun", "교인용");
        prefs.putString("bus_id", "11");
        prefs.setActiveMode("Bus_Info");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Bus_Info_Service.class);
        // The preferences and a fake running Bus_Info_Service together make the app believe a bus
        // tracking session is active.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // On resume the activity stops the running service and reopens the bus map for bus "11"
        // from preferences.
        controller.pause().resume();
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("Bus_Info_Service_Status"));
        Intent map = nextScreen();
        assertEquals(MainActivity_Bus_Info.class.getName(), map.getComponent().getClassName());
        assertEquals("11", map.getStringExtra("parameter_bus_id"));
    }
}
