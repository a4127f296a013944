/*
 * Hosts the app's main WebView screen and connects it to native Android features.
 * InitTask.onPreExecute runs inside onCreate and does the startup: it checks the store version,
 * asks for overlay and runtime permissions, reads and encrypts the phone number, gets the Firebase
 * token, configures the WebView and loads the first page. Pages call native code through JsBridge,
 * registered under the name android; its methods post onto the main thread and open screens whose
 * results, along with file-chooser, overlay-settings and barcode results, return to
 * onActivityResult. WebClient decides which URLs stay in the WebView and which go to the dialer,
 * DownloadManager, other apps or a browser. Startup and permission handling fill phoneNumber,
 * encPhoneNumber, regId, encRegId, simState, appVersion and storeVersion, which every login-style
 * URL and each Bus_Info_Service stop request reuse.
 */
package net.drabetia;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import android.app.AlertDialog;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.drabetia.mobile.j91center.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionListener;
import permission.PermissionRequest;

import util.AesCipher;
import util.AppUtil;
import util.MyGlobals;
import util.PrefManager;
import util.RegisterTask;

public class MainActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult by JsBridge and checkBusInfoService.
     * onActivityResult has branches for Bus_Info, Bus_propose, PushAlarm, Update_Photo and
     * Open_Window. The file chooser uses 1 and the overlay settings screen uses 5376; both are
     * written directly at their call sites.
     */
    private static final int Select_Bus_Info_Result_Code = 5157;
    private static final int Bus_Info_Result_Code = 5158;
    private static final int Bus_propose_Result_Code = 5159;
    private static final int PushAlarm_Result_Code = 5156;
    private static final int PushAlarm_Read_Result_Code = 5155;

    private static final int Update_Photo_Result_Code = 5135;
    private static final int Open_Window_Result_Code = 5145;
    private static final int Open_Video_Result_Code = 5146;

    /**
     * Static, so the last value set by JsBridge.PushAlarm_Setting lasts for the whole process
     * rather than one activity instance. A recreated MainActivity keeps it, and only a new
     * process, such as after Restart_App, brings back the initial on.
     */
    public static String pushAlarmSetting = "on";
    /**
     * Static for the same reason as pushAlarmSetting; JsBridge.Receiver_Info_Setting writes it
     * with whatever string the page passes.
     */
    public static String receiverInfoSetting = "on";

    // 실행 중인 메인 화면 (푸시 서비스가 웹뷰를 사용)
    public static MainActivity instance;

    /**
     * Pending answer for a page's file input, set in onShowFileChooser. WebView waits for each
     * callback to be answered, so onShowFileChooser answers an older one with null first.
     * onActivityResult answers with the picked or photographed URI, or with null, and then clears
     * the field.
     */
    public ValueCallback<Uri[]> fileChooserCallback;
    /**
     * file: URI string of the temp JPEG given to the camera app as EXTRA_OUTPUT. onActivityResult
     * uses it when the result intent has no data string, as happens when the camera writes
     * straight to that file.
     */
    public String cameraImagePath;

    /**
     * Null until InitTask.onPreExecute finds it in the layout. onPause, onResume, onKeyDown and
     * the result handling call it directly, so they depend on that step having run during
     * onCreate.
     */
    public WebView webView;    // 웹뷰

    /**
     * Rebuilt for each scan by startBarcodeScanner or Start_Barcode_Scanner_checkin. The scan
     * result comes back through IntentIntegrator.parseActivityResult in onActivityResult, not
     * through this object.
     */
    public IntentIntegrator barcodeScanner;

    /**
     * BusInfoTask.onPostExecute sets this to an intent for AlarmHATT, either a new one or the one
     * AlarmHATT.serviceIntent already holds. onDestroy stops that service with it and then clears
     * the field.
     */
    public Intent busInfoServiceIntent;
    /**
     * Intent for the AlarmHATT service. onCreate starts it only when getRunningServices does not
     * list that class.
     */
    public Intent alarmServiceIntent;
    public AlarmHATT alarm;

    /**
     * Value a page passes to Start_Barcode_Scanner_checkin. onActivityResult appends it after the
     * scanned text in the check-in barcode parameter, then resets it to empty so the next scan
     * does not carry it along.
     */
    public String checkinBarcode = "";
    /**
     * Plain Firebase token, set by the success listener in InitTask or by getRegistrationId. An
     * empty value, or one of the fixed strings it is compared with below, counts as having no
     * token.
     */
    public String regId = "";
    /**
     * Output of AesCipher.encrypt for regId with newlines removed. This value, not regId, goes
     * into URLs and into the extras for other screens and services.
     */
    public String encRegId = "";
    /**
     * Holds the normalized plain number only briefly: InitTask and onPermissionGranted overwrite
     * it with its ciphertext, and JsBridge.login_phoneNumber later puts a plain number back.
     * 99999999999 stands for an unreadable number before encryption.
     */
    public String phoneNumber = "";
    public String encPhoneNumber = "";
    /**
     * Changes from 미등록 to 등록 when InitTask or onPermissionGranted sees a usable token. Nothing in
     * this class changes it back.
     */
    public String fcmStatus = "미등록";
    /**
     * Sent as sim_card. It is ready unless the SIM state is absent or unknown, or reading the
     * state threw.
     */
    public String simState = "absent";
    public String partnerId = "";
    public String appTitle = "새빛공동체 교회관리";
    public String appId = "YOUR_APP_ID";
    public String churchId = "";
    public String appGubun = "";
    public String busId = "";

    public Handler handler = new Handler();

    /**
     * versionName read in InitTask. It is sent as device_app_version and compared with
     * storeVersion to decide whether to offer an update.
     */
    public String appVersion = "0.0.0";
    /**
     * Filled by InitTask from the version web services and sent as store_app_version. It can stay
     * empty when neither service returns a version.
     */
    public String storeVersion = "0.0.0";    // 플레이스토어 앱 버전

    /**
     * mainServerUrl is the prefix for baseUrl and for most back-key and check-in URLs.
     * httpServerUrl is used only for the version web service calls in InitTask. devServerUrl is
     * the check-in base when the current page is on the dev host, and it is the second host that
     * WebClient keeps inside the WebView.
     */
    public String mainServerUrl = "https://www.app-host.example/";
    public String httpServerUrl = "http://www.app-host.example/";
    public String devServerUrl = "http://dev.app-host.example/";

    /**
     * Computed once when the activity is constructed, so a later change to mainServerUrl does not
     * move it. WebClient also reads its host only once, when the client is created.
     */
    public String baseUrl = mainServerUrl + "m_v3.0/";

    public String church2Url = mainServerUrl + "church2/";

    /**
     * Screen mode mirrored into PrefManager. It is empty after InitTask, Bus_Info when
     * checkBusInfoService opens the bus map, and Address_Info after address_map. onRestart and
     * onResume read the stored copy, not this field.
     */
    public String activeMode = "";

    // back 버튼 두번 클릭하여 앱 종료
    public long lastBackPressTime = 0L;

    /**
     * PermissionRequest calls this with the user's answer to the request built in checkPermissions
     * or in the 5376 branch of onActivityResult. The grant path repeats InitTask's phone, SIM and
     * token work now that the permissions are held, sends Bus_Info_Service a stop request and
     * reloads the start page.
     */
    public PermissionListener permissionListener = new PermissionListener() {
        @Override
        public final void onPermissionGranted() {
            Log.i("onPermissionGranted()", "------- onPermissionGranted()");

            // 사용자전화번호 가져오기
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // Formats the line number for the device's country, then dashes and spaces are
                // removed. Any failure in this block, such as a null line number or a formatted
                // result shorter than the substring checks below expect, is caught and replaced
                // with the 99999999999 fallback and an absent SIM state.
                phoneNumber = PhoneNumberUtils.formatNumber(
                        telephonyManager.getLine1Number(),
                        Locale.getDefault().getCountry().toString()
                );

                phoneNumber = phoneNumber.replace("-", "");
                phoneNumber = phoneNumber.replace(" ", "");

                // An empty result also becomes 99999999999, so an empty number is never encrypted
                // or sent.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = "99999999999";
                } else {
                    // Country prefixes are removed in this order: +821012345678 becomes
                    // 01012345678 with the national 0 restored, +8613800000000 loses +86,
                    // +16505550100 becomes 6505550100, and a bare leading 1 is dropped. Any other
                    // number passes unchanged.
                    if (phoneNumber.substring(0, 3).equals("+82")) {
                        phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
                    } else if (phoneNumber.substring(0, 3).equals("+86")) {
                        phoneNumber = phoneNumber.substring(3, phoneNumber.length());
                    } else if (phoneNumber.substring(0, 2).equals("+1")) {
                        phoneNumber = phoneNumber.substring(2, phoneNumber.length());
                    } else if (phoneNumber.substring(0, 1).equals("1")) {
                        phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                    }

                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace(" ", "");
                }
                // SIM 상태 정보 가져오기 (sim_card=ready/absent 전송)
                switch (telephonyManager.getSimState()) {
                    // Only absent and unknown count as no SIM; every other state, such as locked
                    // or not ready, is sent as ready.
                    case TelephonyManager.SIM_STATE_ABSENT:
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        simState = "absent";
                        break;
                    default:
                        simState = "ready";
                }
            } catch (Exception e2) {
                phoneNumber = "99999999999";
                simState = "absent";

                Log.i("onPermissionGranted()", "------- onPermissionGranted() phoneNumber : " + phoneNumber + " - " + e2.toString());
            }

            Log.i("AES256Chiper", "-------------- 암호화전 phoneNumber : " + phoneNumber + " / sim_card : " + simState);

            // 정보 암호화
            try {
                // Overwrites phoneNumber with its ciphertext, so from here on it matches
                // encPhoneNumber. If encryption throws, phoneNumber keeps the plain value and
                // encPhoneNumber keeps whatever it held before.
                phoneNumber = AesCipher.encrypt(phoneNumber).replace("\n", "");
                encPhoneNumber = phoneNumber;
                Log.i("AES256Chiper", "-------------- 암호화된 phoneNumber : " + phoneNumber + " / sim_card : " + simState);
            } catch (Exception e) {
                Log.i("AES256Chiper", "---------------------- error - phoneNumber : " + phoneNumber + " - " + e.toString());
            }

            // 등록 ID 가져오기
            try {
                // getRegistrationId returns the saved token only if it was saved under the current
                // version code; otherwise it returns an empty string.
                regId = getRegistrationId();

                Log.v("onPermissionGranted", "_regId = getRegistrationId() : " + regId);

                // A non-empty token that is not the fixed string compared here counts as usable.
                // Otherwise RegisterTask is started to get one, and encRegId below is still
                // computed from the current, possibly empty, value.
                if (!TextUtils.isEmpty(regId) && !regId.equals("ffnYdEWtOsAw9jrmMBl01g==")) {
                    if (fcmStatus == "미등록") {
                        Log.v("permissionlistener", "permissionlistener 에서 FCM_Register_ID_등록 시도 ----------");
                        fcmStatus = "등록";
                    }
                } else {
                    Log.i("onPermissionGranted", "------- registerInBackground() 이동 ");
                    new RegisterTask(MainActivity.this).execute();
                }

                // 정보 암호화
                try {
                    Log.i("AES256Chiper", "-------------- 암호화 전 _regId : " + regId);
                    // Newlines are removed from the ciphertext before it is URL-encoded into the
                    // login query.
                    encRegId = AesCipher.encrypt(regId).replace("\n", "");
                    Log.i("AES256Chiper", "-------------- 암호화 후 _regId : " + encRegId);
                } catch (Exception e2) {
                    Log.i("AES256Chiper", "-------------- error - _regId : " + regId + " - " + e2.toString());
                }
            } catch (Exception e) {
                Log.i("onPermissionGranted()", "_regId 에러 : " + regId + " - " + e.toString());
            }

            // 차량정보 모니터링 Background Service 중지
            Intent intent = new Intent(MainActivity.this, Bus_Info_Service.class);
            // Bus_Info_Service gets a stop status through a start call, not stopService, so the
            // current church, phone, token, app_gubun and bus values travel with it. From O on
            // this goes through startForegroundService, because there plain startService can be
            // refused for an app in the background.
            intent.putExtra("church_id", churchId);
            intent.putExtra("Phone_Number", phoneNumber);
            intent.putExtra("GCM_Register_ID", encRegId);
            intent.putExtra("app_gubun", appGubun);
            intent.putExtra("bus_id", busId);
            intent.putExtra("Bus_Info_Service_Status", "stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getApplicationContext(), intent);
            } else {
                getApplicationContext().startService(intent);
            }

            Log.d("stopService", "앱 시작 시 차량 위치 백그라운드 서비스 중지!!!!");

            try {
                Log.d("mainWebView", "---------- onPermissionGranted - mainWebView 시작!!!");
                Log.d("mainWebView", "---------- onPermissionGranted - phoneNumber : " + phoneNumber);
                Log.d("mainWebView", "---------- onPermissionGranted - _regId : " + regId);
                Log.d("mainWebView", "---------- onPermissionGranted - _regId_암호화 : " + encRegId);

                // The login page loads only with a non-empty phone value and a usable token.
                // Otherwise the 앱초기화중 page is shown; in that case RegisterTask was started above.
                if (TextUtils.isEmpty(phoneNumber) == false && TextUtils.isEmpty(regId) == false && regId.equals("ffnYdEWtOsAw9jrmMBl01g==") == false) {
                    // Only the two encrypted values are URL-encoded. appID, partner_id, app_title,
                    // sim_card and both version values are appended to the query as they are.
                    webView.loadUrl(baseUrl + "main/login.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                    Log.v("onPermissionGranted()", "------- onPermissionGranted() 에서 실행 : " + baseUrl + "main/login.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } else {
                    webView.loadUrl(baseUrl + "main/앱초기화중.aspx");
                    Log.d("onPermissionGranted()", "---------- 앱초기화중.aspx (3) - regId : " + regId);
                    Log.v("onPermissionGranted()", "------- onPermissionGranted() 에서 실행 : " + baseUrl + "main/앱초기화중.aspx");
                }

                Log.v("onPermissionGranted()", "------- onPermissionGranted() - 발신자번호표시_교역자_교인_사용여부() 실행");
                // checkSenderNumber receives phoneNumber, which at this point holds the ciphertext
                // if encryption succeeded.
                AppUtil.checkSenderNumber(MainActivity.this, baseUrl, phoneNumber);
            } catch (Exception e1) {
                Log.i("onPermissionGranted()", "mainWebView.loadUrl : " + phoneNumber + " / " + e1.toString());
            }
        }

        @Override
        public final void onPermissionDenied() {
            // On denial the activity shows an alert and a toast, then finishes, so it never runs
            // without the requested permissions.
            AppUtil.showAlert(MainActivity.this, "앱 권한을 부여받지 않아 정상적으로 작동하지 않습니다. 다시 실행시켜 주세요.");
            Toast.makeText(MainActivity.this, "앱 권한을 부여받지 않아 정상적으로 작동하지 않습니다. 다시 실행시켜 주세요.", Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * Creates an empty file in the public Pictures directory. Its name is JPEG_, a yyyyMMdd_HHmmss
     * stamp and an underscore, followed by a unique part that createTempFile adds before .jpg. The
     * IOException thrown when the directory cannot be written makes onShowFileChooser leave out
     * the camera option.
     */
    public static File createImageFile(MainActivity activity) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    // 등록 ID와 앱 버전 저장
    public static void storeRegistrationId(MainActivity activity, String regId) {
        // Saves the token and the current version code together. getRegistrationId returns the
        // token only while the two still match, so after an app update the saved token reads as
        // absent until a new one is stored.
        int appVersion = activity.getAppVersionCode();
        Log.i("storeRegistrationId", "_regId 저장됨 : " + regId);
        Log.i("storeRegistrationId", "appVersion 저장됨 : " + appVersion);
        PrefManager.getInstance(activity.getApplicationContext()).putString("registration_id", regId);
        SharedPreferences.Editor editor = PrefManager.getInstance(activity.getApplicationContext()).prefs.edit();
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    // 다른 앱 위에 그리기 권한 확인 후 일반 권한 요청
    public final void checkPermissions() {
        // Without the draw-over-other-apps permission, this opens that settings page under request
        // code 5376, and onActivityResult builds the runtime request on return. With the
        // permission, the request is built here. From R on it asks for READ_PHONE_NUMBERS and
        // FOREGROUND_SERVICE, at 28 and 29 READ_PHONE_STATE and FOREGROUND_SERVICE, and below 28
        // READ_PHONE_STATE only.
        int sdkversion = Build.VERSION.SDK_INT;
        if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 5376);
        } else {
            PermissionRequest.Builder builder;
            if (sdkversion >= Build.VERSION_CODES.R) {
                builder = new PermissionRequest.Builder(this);
                builder.permissionListener = permissionListener;
                builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                builder.permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_NUMBERS,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.FOREGROUND_SERVICE};
            } else if (sdkversion >= 28) {
                builder = new PermissionRequest.Builder(this);
                builder.permissionListener = permissionListener;
                builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                builder.permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.FOREGROUND_SERVICE};
            } else if (sdkversion >= 26) {
                builder = new PermissionRequest.Builder(this);
                builder.permissionListener = permissionListener;
                builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                builder.permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else {
                builder = new PermissionRequest.Builder(this);
                builder.permissionListener = permissionListener;
                builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                builder.permissions = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            // check() starts the request; its outcome arrives later through permissionListener.
            builder.check();
        }
    }

    /**
     * Returns the saved token, or an empty string when none is saved or the saved version code
     * differs from getAppVersionCode; for example, saved 12 with current 13 gives empty. A missing
     * appVersion key reads as Integer.MIN_VALUE, which a positive version code never equals, so it
     * also gives empty.
     */
    public final String getRegistrationId() {
        String registrationId = PrefManager.getInstance(this.getApplicationContext()).getString("registration_id");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i("getRegistrationId", "|Registration not found.|");
            return "";
        }

        int registeredVersion = PrefManager.getInstance(this.getApplicationContext()).prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();
        Log.i("getRegistrationId", "------------- registeredVersion : " + registeredVersion + " / currentVersion : " + currentVersion);
        if (registeredVersion != currentVersion) {
            Log.i("getRegistrationId", "|App version changed.|");
            return "";
        }
        return registrationId;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles, in order: the file chooser (request 1), the screens opened by JsBridge and
        // checkBusInfoService, the return from overlay settings (5376), and then any barcode scan.
        // The branches are not exclusive: after the request-code checks, every result is still
        // offered to IntentIntegrator.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("onActivityResult", "requestCode : " + requestCode);

        // 파일 업로더 처리
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (fileChooserCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            // With no data string, the camera path becomes the single URI; a picker result
            // supplies its own content URI as the data string instead. A null cameraImagePath
            // gives an array holding null.
            Uri[] result = new Uri[1];
            if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
                result[0] = (cameraImagePath == null) ? null : Uri.parse(cameraImagePath);
            } else {
                result[0] = Uri.parse(intent.getDataString());
            }

            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        } else {
            // Any other request code, or a cancelled chooser, answers a pending callback with
            // null. This releases the page's file input so it can open the chooser again.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
            }
            fileChooserCallback = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // After a photo update the cache is cleared and the current URL reloaded, so the page
        // fetches the new picture instead of a cached one.
        if (requestCode == Update_Photo_Result_Code) {    // 사진업데이트
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "화면을 새로고침 합니다.", Toast.LENGTH_LONG).show();
                webView.clearCache(true);
                webView.loadUrl(webView.getUrl());    // 웹뷰 새로고침
                Log.d("사진업데이트", "현재 페이지를 새로고침 함 : " + webView.getUrl());
            }
        } else if (requestCode == Open_Window_Result_Code) {
            if (resultCode == RESULT_OK) {    // 뒤로가기 버튼 눌렀을 때 cache 삭제
                webView.clearCache(true);
            }
        } else if (requestCode == PushAlarm_Result_Code) {
            // Returning from the push list clears the cache and recounts the launcher badge
            // through AppUtil.updateIconBadgeCount.
            if (resultCode == RESULT_OK) {
                webView.clearCache(true);
                AppUtil.updateIconBadgeCount(getApplicationContext(), baseUrl);
            }
        } else if (requestCode == Bus_Info_Result_Code) {    // 차량정보 모니터링
            // Closing the bus map sends Bus_Info_Service the same stop request used at startup,
            // with the current church, phone, token, app_gubun and bus values.
            if (resultCode == RESULT_OK) {
                Log.d("stopService", "차량 지도 화면 닫힘!!!");

                // 차량정보 모니터링 Background Service 중지
                Intent serviceIntent = new Intent(this, Bus_Info_Service.class);
                serviceIntent.putExtra("church_id", churchId);
                serviceIntent.putExtra("Phone_Number", phoneNumber);
                serviceIntent.putExtra("GCM_Register_ID", encRegId);
                serviceIntent.putExtra("app_gubun", appGubun);
                serviceIntent.putExtra("bus_id", busId);
                serviceIntent.putExtra("Bus_Info_Service_Status", "stop");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, serviceIntent);
                } else {
                    startService(serviceIntent);
                }

                Log.d("stopService", "차량 지도화면 닫힘 시 차량 위치 백그라운드 서비스 중지!!!!");
                webView.clearCache(true);
            }
        } else if (requestCode == Bus_propose_Result_Code) {    // 주소 지도
            if (resultCode == RESULT_OK) {
                Log.d("stopService", "주소 지도 화면 닫힘!!!");
                webView.clearCache(true);
            }
        } else if (requestCode == 5376) {    // 다른 앱 위에 그리기 설정 화면에서 복귀
            // Builds the same SDK-tiered request as checkPermissions, but only if the overlay
            // permission was granted in settings. If it is still missing, the activity shows an
            // alert and a toast and finishes.
            int sdkversion = Build.VERSION.SDK_INT;
            if (Settings.canDrawOverlays(this)) {
                PermissionRequest.Builder builder;
                if (sdkversion >= Build.VERSION_CODES.R) {
                    builder = new PermissionRequest.Builder(this);
                    builder.permissionListener = permissionListener;
                    builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                    builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                    builder.permissions = new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_NUMBERS,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.FOREGROUND_SERVICE};
                } else if (sdkversion >= 28) {
                    builder = new PermissionRequest.Builder(this);
                    builder.permissionListener = permissionListener;
                    builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                    builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                    builder.permissions = new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.FOREGROUND_SERVICE};
                } else if (sdkversion >= 26) {
                    builder = new PermissionRequest.Builder(this);
                    builder.permissionListener = permissionListener;
                    builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                    builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                    builder.permissions = new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                } else {
                    builder = new PermissionRequest.Builder(this);
                    builder.permissionListener = permissionListener;
                    builder.rationaleMessage = "새빛공동체 교회관리 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.";
                    builder.deniedMessage = "새빛공동체 교회관리 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다." + "\n\n" + "[설정] > [권한] 에서 해당 권한을 설정해주세요.";
                    builder.permissions = new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
                builder.check();
            } else {
                AppUtil.showAlert(this, "앱 권한을 부여받지 않아 정상적으로 작동하지 않습니다. 다시 실행시켜 주세요.");
                Toast.makeText(this, "앱 권한을 부여받지 않아 정상적으로 작동하지 않습니다. 다시 실행시켜 주세요.", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // 바코드 스캔 결과 처리
        IntentResult barcodeResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // parseActivityResult returns null for request codes other than IntentIntegrator's own, so
        // only scanner results get past this check. A cancelled scan has null contents and is
        // ignored without any message.
        if (barcodeResult != null) {
            if (barcodeResult.getContents() != null) {
                String scanContent = barcodeResult.getContents();
                Log.d("바코드 스캐너의 결과값", "result_바코드스캐너 : " + scanContent + " / " + scanContent.indexOf("|") + " / requestCode : " + requestCode + " / " + resultCode + " / " + intent);
                Log.d("바코드 스캐너의 결과값", "mainWebView.getUrl() : " + webView.getUrl());

                // Splits on a literal |. For example, 장소_체크인|R1 gives two parts, and the first
                // part decides whether the room check-in path is taken.
                String[] javascriptUrl_arr = scanContent.split("\\|");

                try {
                    Log.d("바코드 스캐너의 결과값", "mainWebView.getUrl().contains(\"/m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx\") : " + webView.getUrl().contains("/m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx"));
                    Log.d("바코드 스캐너의 결과값", "mainWebView.getUrl().contains(\"/m/register/간편교인조회.aspx\") : " + webView.getUrl().contains("/m/register/간편교인조회.aspx"));

                    // On the simple member lookup page, a scan without | goes to the page's JS
                    // function. JSONObject.quote wraps it as a string literal, so quotes or
                    // backslashes in the scan cannot break the script. A scan that contains | on
                    // this page falls through to the invalid-code alert below.
                    if (webView.getUrl().contains("/m/register/간편교인조회.aspx") || webView.getUrl().contains("/m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx")) {
                        if (scanContent.indexOf("|") < 0) {    // "|"가 들어갈 경우에는 체크인
                            webView.evaluateJavascript("JS_앱_전자출입기록_스캔결과(" + JSONObject.quote(scanContent) + ")", null);
                            return;
                        }
                    } else if (webView.getUrl().contains("/m/register/백신접종등록.aspx") || webView.getUrl().contains("/m/register/%EB%B0%B1%EC%8B%A0%EC%A0%91%EC%A2%85%EB%93%B1%EB%A1%9D.aspx")) {
                        // The vaccination page uses the same JS hand-off, and a scan containing |
                        // falls through to the same alert.
                        if (scanContent.indexOf("|") < 0) {    // "|"가 들어갈 경우에는 체크인
                            webView.evaluateJavascript("JS_앱_전자출입기록_스캔결과(" + JSONObject.quote(scanContent) + ")", null);
                            return;
                        }
                    } else {
                        Log.d("바코드 스캐너의 결과값", "result_바코드스캐너.getContents().indexOf(\"|\") : " + scanContent.indexOf("|"));
                        Log.d("바코드 스캐너의 결과값", "mainWebView.getUrl().contains(\"/m_v3.0/main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx\") : " + webView.getUrl().contains("/m_v3.0/main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx"));
                        Log.d("바코드 스캐너의 결과값", "mainWebView.getUrl().contains(\"/m_v3.0/main/menu_교인용.aspx\") : " + webView.getUrl().contains("/m_v3.0/main/menu_교인용.aspx"));
                        // The member menu is recognised under four spellings: main or Main in the
                        // path, each in raw or percent-encoded form.
                        boolean onMemberMenu = webView.getUrl().contains("/m_v3.0/main/menu_교인용.aspx") || webView.getUrl().contains("/m_v3.0/main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx") || webView.getUrl().contains("/m_v3.0/Main/menu_교인용.aspx") || webView.getUrl().contains("/m_v3.0/Main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx");
                        String checkinUrl;
                        // Off the member menu, or when the scan contains |, only scans whose first
                        // part is 장소_체크인 continue; all others return without a message. On the
                        // member menu, a scan without | goes to check-in directly.
                        if (!onMemberMenu || scanContent.indexOf("|") >= 0) {
                            Log.d("바코드 스캐너의 결과값", "장소체크인 result_바코드스캐너 : " + scanContent + " / " + TextUtils.join(" / ", javascriptUrl_arr));

                            if (!javascriptUrl_arr[0].equals("장소_체크인")) {
                                return;
                            }
                            Log.d("바코드 스캐너의 결과값", "장소_체크인 : " + TextUtils.join(" / ", Arrays.copyOfRange(javascriptUrl_arr, 1, javascriptUrl_arr.length)));

                            // The check-in page comes from the dev host when the current page is
                            // on it, and from mainServerUrl otherwise. barcode is the scan, then a
                            // |, then checkinBarcode; for example, scan 장소_체크인|R1 with
                            // checkinBarcode 7 gives barcode=장소_체크인|R1|7.
                            if (!webView.getUrl().toLowerCase().contains("dev.app-host.example")) {
                                checkinUrl = mainServerUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + scanContent + "|" + checkinBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion;
                            } else {
                                checkinUrl = devServerUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + scanContent + "|" + checkinBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion;
                            }
                        } else {
                            Log.d("바코드 스캐너의 결과값", "장소_체크인 - 잘못된 바코드/QR코드 : " + scanContent);

                            if (!webView.getUrl().toLowerCase().contains("dev.app-host.example")) {
                                checkinUrl = mainServerUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + scanContent + "|" + checkinBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion;
                            } else {
                                checkinUrl = devServerUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + scanContent + "|" + checkinBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion;
                            }
                        }
                        webView.loadUrl(checkinUrl);
                        // checkinBarcode is cleared after each check-in load, so a later scan
                        // starts without a leftover value.
                        checkinBarcode = "";
                        return;
                    }
                    // Reached only on the lookup or vaccination page when the scan contained |.
                    AppUtil.showAlert(this, "잘못된 바코드/QR코드를 사용했습니다.");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is published first and cleared in onDestroy, so it points at this activity for
        // its whole life.
        instance = this;
        setContentView(R.layout.activity_main);

        // permitAll turns off StrictMode thread checks for the main thread. InitTask.onPreExecute,
        // which runs inside onCreate, passes the version web service URLs to
        // AppUtil.fetchJsonArray on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the WebView resizes
        // and focused page fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 앱 로딩전 인터넷 여부 체크
        if (!AppUtil.isNetworkAvailable(this) && !AppUtil.isWifiConnected(this)) {
            // Either connectivity check passing is enough to continue. With neither, the activity
            // ends before any service, task or WebView work starts.
            finish();
            return;
        }

        // 자동진동전환 Service
        alarm = new AlarmHATT(this.getApplicationContext());
        // The AlarmHATT object is used only for its class, to build the intent and to run the
        // service check below.
        alarmServiceIntent = new Intent(this.getApplicationContext(), alarm.getClass());
        Class<?> serviceClass = alarm.getClass();

        // 자동진동전환 Service 실행 여부 확인
        boolean serviceRunning = false;
        // Running services are matched by class name. If AlarmHATT is not listed, autoVibrateReset
        // is set to Y before the service is started; if it is listed, the running service is left
        // alone.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("BroadcastReceiver_Alarm", "isServiceRunning - ServiceRunning? = true");
                serviceRunning = true;
                break;
            }
        }
        if (!serviceRunning) {
            Log.i("BroadcastReceiver_Alarm", "isServiceRunning - ServiceRunning? = false");
        }

        if (!serviceRunning) {
            MyGlobals.getInstance().autoVibrateReset = "Y";
            Log.v("mBackgroundService", "------- startService(mBackgroundServiceIntent) start");
            Log.v("mBackgroundService", "------- startService(mBackgroundServiceIntent) MyGlobals.getInstance().get_자동진동전환_reset() : " + MyGlobals.getInstance().autoVibrateReset);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getApplicationContext(), alarmServiceIntent);

                Log.v("mBackgroundService", "------- onCreate() - ContextCompat.startForegroundService(getApplicationContext(), mBackgroundServiceIntent)");
            } else {
                startService(alarmServiceIntent);

                Log.v("mBackgroundService", "------- onCreate() - startService(mBackgroundServiceIntent)");
            }
        } else {
            Log.v("mBackgroundService", "------- startService(mBackgroundServiceIntent) already start");
            Log.v("mBackgroundService", "------- startService(mBackgroundServiceIntent) MyGlobals.getInstance().get_자동진동전환_reset() : " + MyGlobals.getInstance().autoVibrateReset);
        }

        // AsyncTask.execute runs onPreExecute synchronously on this thread, so all of InitTask's
        // setup, including creating webView and loading the first page, finishes before
        // BusInfoTask is queued. Both tasks then run on AsyncTask's default serial executor.
        new InitTask().execute(0, 0, 0);    // 초기화 작업

        // BusInfoTask does its work in onPostExecute, on the main thread, after its doInBackground
        // returns.
        new BusInfoTask().execute(0, 0, 0);    // 차량 정보 서비스 중지

        // Tags sockets that this thread opens later, so TrafficStats counts their traffic under
        // this tag.
        TrafficStats.setThreadStatsTag(10000);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", "----- onKeyDown mainWebView.canGoBack() : " + webView.canGoBack());

        // Back is remapped only while the WebView has history; with no history, super.onKeyDown
        // handles the key as usual. Each page matched below loads a fixed parent page instead of
        // the previous history entry.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            Log.i("onKeyDown", "----- mainWebView.getUrl() : " + webView.getUrl());

            if (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/main/login.aspx") == true || (webView.getUrl().startsWith(mainServerUrl + "m/Main_v3.0/login.aspx") == true)) {    // 메인로그인 화면에서는 종료(백버튼2번)
                // Two presses within 2000 ms end the activity. For example, a first press at 10000
                // with lastBackPressTime 0 is past 2000, so it records 10000 and shows the toast;
                // a second press at 11500 is within 12000, so finish runs. A press after 12000
                // starts the cycle again.
                long currentTime = System.currentTimeMillis();
                long limitTime = lastBackPressTime + 2000L;
                long currentTime2 = System.currentTimeMillis();

                if (currentTime > limitTime) {
                    lastBackPressTime = currentTime2;
                    Toast.makeText(getApplicationContext(), "'뒤로' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                } else if (currentTime2 <= lastBackPressTime + 2000L) {
                    finish();
                }
                return true;

            } else if (webView.getUrl().startsWith(mainServerUrl + "m/main/menu.aspx") == true) {

                // The admin menu goes to the m/Main_v3.0 login page with the full login query, not
                // to the previous history entry.
                try {
                    webView.loadUrl(mainServerUrl + "m/Main_v3.0/login.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("onKeyDown", "----- 메인메뉴에서 뒤로가기를 눌렀음 ");
                return true;
            } else if (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/main/menu_교인용.aspx") == true || (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/main/menu_%EA%B5%90%EC%9D%B8%EC%9A%A9.aspx") == true)) {
                // The member menu goes to the m_v3.0 login page, with page_from=뒤로가기 added before
                // the usual login query.
                try {
                    webView.loadUrl(mainServerUrl + "m_v3.0/main/login.aspx?page_from=뒤로가기&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("onKeyDown", "----- 교인용 메인메뉴에서 뒤로가기를 눌렀음 ");
                return true;

            } else if (webView.getUrl().startsWith(mainServerUrl + "m/register/간편교인조회.aspx") == true || (webView.getUrl().startsWith(mainServerUrl + "m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx") == true)) {

                // The simple lookup page returns to the admin menu, built from mainServerUrl with
                // the full login query.
                try {
                    webView.loadUrl(mainServerUrl + "m/main/menu.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("onKeyDown", "----- 전자출입명부에서 뒤로가기를 눌렀음 ");
                return true;
            } else if (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/register_교인용/새해기도문.aspx") == true || (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/Register_%EA%B5%90%EC%9D%B8%EC%9A%A9/%EC%83%88%ED%95%B4%EA%B8%B0%EB%8F%84%EB%AC%B8.aspx") == true)) {
                // The 새해기도문, 청지기지원서 and online_pay pages all return to the member menu with the
                // full login query.
                try {
                    webView.loadUrl(mainServerUrl + "m_v3.0/main/menu_교인용.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("onKeyDown", "----- 새해기도문/청지기지원서 에서 뒤로가기를 눌렀음 ");
                return true;
            } else if (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/register_교인용/청지기지원서.aspx") == true || (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/Register_%EA%B5%90%EC%9D%B8%EC%9A%A9/%EC%B2%AD%EC%A7%80%EA%B8%B0%EC%A7%80%EC%9B%90%EC%84%9C.aspx") == true)) {
                try {
                    webView.loadUrl(mainServerUrl + "m_v3.0/main/menu_교인용.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("onKeyDown", "----- 새해기도문/청지기지원서 에서 뒤로가기를 눌렀음 ");
                return true;
            } else if (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/online_pay/") == true) {

                try {
                    webView.loadUrl(mainServerUrl + "m_v3.0/main/menu_교인용.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("onKeyDown", "----- 새해기도문/청지기지원서 에서 뒤로가기를 눌렀음 ");
                return true;
            } else if (webView.getUrl().startsWith(mainServerUrl + "m_v3.0/main/앱초기화중.aspx") == true) {
                // Returns false without calling super, so neither history navigation nor the
                // default handling in super.onKeyDown runs for this page.
                return false;
            } else if (webView.getUrl().startsWith(mainServerUrl + "m/register/백신접종등록.aspx") == true || (webView.getUrl().startsWith(mainServerUrl + "m/register/%EB%B0%B1%EC%8B%A0%EC%A0%91%EC%A2%85%EB%93%B1%EB%A1%9D.aspx") == true)) {
                // The vaccination page returns to the admin menu, as the lookup page does.
                try {
                    webView.loadUrl(mainServerUrl + "m/main/menu.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("onKeyDown", "----- 백신접종등록에서 뒤로가기를 눌렀음 ");
                return true;
            } else {
                // Every other page steps back one history entry.
                webView.goBack();
                return true;
            }
        }
        // Keys other than back, and back with no WebView history, fall through to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onRestart() {
        Log.d("onRestart", " -------------------- onRestart ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

        // The mode saved in PrefManager, not the in-memory field, decides whether
        // checkBusInfoService runs.
        activeMode = PrefManager.getInstance(this.getApplicationContext()).getActiveMode();
        Log.d("onRestart", "--------------------- MainActivity onRestart() - Active_ACTIVITY_Mode : " + activeMode);

        if (activeMode == "Bus_Info") {
            checkBusInfoService();
        }

        super.onRestart();
    }

    @Override
    public final void onResume() {
        Log.d("onResume", " -------------------- onResume ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

        // Same stored-mode check as onRestart, made on every resume.
        activeMode = PrefManager.getInstance(this.getApplicationContext()).getActiveMode();
        Log.d("onResume", "--------------------- MainActivity onResume() - Active_ACTIVITY_Mode : " + activeMode);

        if (activeMode == "Bus_Info") {
            checkBusInfoService();
        }

        super.onResume();
        // resumeTimers undoes the pauseTimers from onPause. Those calls pause and resume
        // JavaScript timers and layout for every WebView in the process, not just this one.
        webView.resumeTimers();
    }

    // 차량정보 서비스가 실행 중이면 중지하고 차량정보 화면을 연다
    public final void checkBusInfoService() {
        Log.d("isServiceRunningCheck", "실행 중인 서비스 체크!!!!");
        // Searches the running services for Bus_Info_Service. On a match it needs church_id,
        // app_gubun and bus_id saved in PrefManager; JsBridge.Bus_Info saves the first two. It
        // then sends the stop request and reopens MainActivity_Bus_Info with those values under
        // Bus_Info_Result_Code. The loop stops at the first match even when a value is empty, and
        // in that case nothing opens.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // 동작중인 서비스 리스트 조회
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            // 이름으로 서비스 동작여부 판단
            if (Bus_Info_Service.class.getName().equals(serviceInfo.service.getClassName())) {
                Log.d("Bus_Info_Service", "Bus_Info_Service 실행 중!!!!");

                churchId = PrefManager.getInstance(getApplicationContext()).getString("church_id");
                appGubun = PrefManager.getInstance(getApplicationContext()).getString("app_gubun");
                busId = PrefManager.getInstance(getApplicationContext()).getString("bus_id");
                Log.d("Bus_Info_Service", "church_id : " + churchId + " / app_gubun : " + appGubun + " / bus_id : " + busId);
                if (!churchId.equals("") && !appGubun.equals("") && !busId.equals("")) {
                    Intent intent = new Intent(MainActivity.this, Bus_Info_Service.class);
                    intent.putExtra("church_id", churchId);
                    intent.putExtra("Phone_Number", phoneNumber);
                    intent.putExtra("GCM_Register_ID", encRegId);
                    intent.putExtra("app_gubun", appGubun);
                    intent.putExtra("bus_id", busId);
                    intent.putExtra("Bus_Info_Service_Status", "stop");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(getApplicationContext(), intent);
                    } else {
                        startService(intent);
                    }
                    Log.d("stopService", "아이콘 클릭으로 화면 복귀 시 차량 위치 백그라운드 서비스 중지!!!!");

                    String Condition2 = churchId;
                    String Condition3 = appGubun;
                    String Condition4 = busId;

                    // The mode is set to Bus_Info in both the field and prefs before the map
                    // opens, so a later onRestart or onResume reads it.
                    activeMode = "Bus_Info";
                    PrefManager.getInstance(getApplicationContext()).setActiveMode(activeMode);
                    Log.d("Bus_Info_Open", "Bus_Info_Open - Active_Activity_Mode : " + activeMode);

                    Intent intent_bus_info_open = new Intent(MainActivity.this, MainActivity_Bus_Info.class);
                    intent_bus_info_open.putExtra("parameter_church_id", Condition2.toString());
                    intent_bus_info_open.putExtra("parameter_app_gubun", Condition3.toString());
                    intent_bus_info_open.putExtra("parameter_bus_id", Condition4.toString());
                    intent_bus_info_open.putExtra("parameter_Phone_Number", phoneNumber.toString());
                    intent_bus_info_open.putExtra("parameter_GCM_Register_ID", encRegId.toString());
                    startActivityForResult(intent_bus_info_open, Bus_Info_Result_Code);
                }
                break;
            }
        }
    }

    /**
     * Starts a scan through ZxingActivity with a beep and free screen orientation. The value 전면카메라
     * selects camera 1; any other value leaves the scanner's default camera. The result comes back
     * to onActivityResult, which routes it by the current page URL.
     */
    public final void startBarcodeScanner(String cameraGubun) {
        Log.v("바코드스캐너", "------- 간편교인조회_바코드스캐너 ------ 카메라구분 : " + cameraGubun);

        barcodeScanner = new IntentIntegrator(this);
        barcodeScanner.setBeepEnabled(true);
        barcodeScanner.setOrientationLocked(false);
        if (cameraGubun.equals("전면카메라")) {
            Log.v("바코드스캐너", "------- 간편교인조회_바코드스캐너 - 전면카메라 구동 성공------");
            barcodeScanner.setCameraId(1);    // 0 : 후면 / 1 : 전면
        }

        barcodeScanner.setCaptureActivity(ZxingActivity.class);
        barcodeScanner.initiateScan();
    }

    /**
     * Every finish, including those from JsBridge and the offline checks, first removes all views
     * from the window's decor view, so the WebView is detached from the window before the activity
     * ends.
     */
    @Override
    public final void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * Returns the installed versionCode, which keys the saved token. If the package's own info
     * cannot be found, this throws a RuntimeException instead of returning a default.
     */
    public final int getAppVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Clears instance, stops the service held in busInfoServiceIntent, and sends Bus_Info_Service
     * a stop request. From O on that request goes through startForegroundService, as the other
     * stop requests do.
     */
    @Override
    public final void onDestroy() {
        Log.d("onDestroy", "onDestroy()");
        super.onDestroy();
        instance = null;
        if (busInfoServiceIntent != null) {
            this.stopService(busInfoServiceIntent);
            busInfoServiceIntent = null;
        }
        // 앱 종료시 차량정보 서비스 중지
        Intent intent = new Intent(MainActivity.this, Bus_Info_Service.class);
        intent.putExtra("church_id", churchId);
        intent.putExtra("Phone_Number", phoneNumber);
        intent.putExtra("GCM_Register_ID", encRegId);
        intent.putExtra("app_gubun", appGubun);
        intent.putExtra("bus_id", busId);
        intent.putExtra("Bus_Info_Service_Status", "stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(getApplicationContext(), intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Only logs the msg extra. Without setIntent, getIntent still returns the intent that
        // started the activity, and no page is loaded.
        super.onNewIntent(intent);
        Log.i("onNewIntent", "|" + intent.getStringExtra("msg") + "|");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        Log.d("onPause", " -------------------- onPause ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        super.onPause();
        // Paired with resumeTimers in onResume; the pause applies to all WebViews in the process.
        webView.pauseTimers();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // WebView history is restored only when a bundle exists. InitTask has already started
            // loading the first page by the time this runs, and restoreState then replaces it with
            // the saved history.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // saveState writes the WebView's back/forward list into the same bundle that
            // onRestoreInstanceState reads.
            webView.saveState(outState);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.d("onStart", " -------------------- onStart ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d("onStop", " -------------------- onStop ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        // Whenever the activity stops with neither a network nor Wi-Fi connection, it finishes.
        // Opening the app again then goes through onCreate and InitTask.
        if (!AppUtil.isNetworkAvailable(this) && !AppUtil.isWifiConnected(this)) {
            finish();
        }
    }

    // 앱 첫화면(로그인) 다시 불러오기
    public final void reloadFirstPage() {
        try {
            Log.i("앱_첫화면_다시실행", "---- 앱_첫화면_다시실행()");
            // Builds the login URL from encPhoneNumber, encRegId and the version fields as they
            // are now, so it reflects any token saved since startup.
            webView.loadUrl(baseUrl + "main/login.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 자바스크립트 소통
    public final class JsBridge {
        /**
         * InitTask registers this object through addJavascriptInterface under the name android, so
         * pages call these methods as android.Name(...). WebView calls them off the main thread,
         * so most bodies are posted to handler, which was created with the activity on the main
         * thread. Where an Application_Exit argument exists, the value 1 finishes the activity
         * after the other work in that runnable.
         */
        @JavascriptInterface
        public void Application_Exit(final String isexit) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isexit.equals("1")) {
                        finish();
                    }
                }
            });
        }

        /**
         * Saves the church id and app_gubun in the fields and in PrefManager, where
         * checkBusInfoService reads them later. Then it opens the bus selection screen with the
         * current phoneNumber and encRegId.
         */
        @JavascriptInterface
        public void Bus_Info(final String Application_Exit, final String church_Id, final String app_gubun) {    // 차량 정보
            handler.post(new Runnable() {
                @Override
                public void run() {
                    churchId = church_Id;
                    appGubun = app_gubun;
                    PrefManager.getInstance(getApplicationContext()).putString("church_id", churchId);
                    PrefManager.getInstance(getApplicationContext()).putString("app_gubun", appGubun);

                    Log.v("Bus_Info", "--------- Bus_Info - phoneNumber : " + phoneNumber);

                    Intent intent = new Intent(MainActivity.this, MainActivity_Bus_Select.class);
                    intent.putExtra("parameter_church_id", church_Id.toString());
                    intent.putExtra("parameter_app_gubun", app_gubun.toString());
                    intent.putExtra("parameter_Phone_Number", phoneNumber.toString());
                    intent.putExtra("parameter_GCM_Register_ID", encRegId.toString());
                    startActivityForResult(intent, Select_Bus_Info_Result_Code);

                    if (Application_Exit.equals("1")) {
                        finish();
                    }
                }
            });
        }

        /**
         * Opens a fixed external package. getLaunchIntentForPackage returns null when that package
         * is not installed, so startActivity throws, and the catch opens its store listing
         * instead. This runnable is posted through a new Handler rather than through handler.
         */
        @JavascriptInterface
        public void COOV() {
            new Handler().post(new Runnable() {
                public void run() {
                    // 접촉정보알림 앱 호출, 없으면 마켓으로 이동
                    try {
                        PackageManager packageManager = getApplicationContext().getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage("kr.go.kdca.coov");
                        startActivity(intent);
                    } catch (ActivityNotFoundException | NullPointerException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=kr.go.kdca.coov"));
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Opens the camera screen for one church id and believer id. On RESULT_OK,
         * onActivityResult clears the cache and reloads the current page.
         */
        @JavascriptInterface
        public void Photo_Update(final String Application_Exit, final String churchId, final String believerId) {
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(MainActivity.this, MainActivity_Camera_Activity.class);
                    intent.putExtra("parameter_church_id", churchId.toString());
                    intent.putExtra("parameter_believer_id", believerId.toString());

                    startActivityForResult(intent, Update_Photo_Result_Code);

                    if (Application_Exit.equals("1")) {
                        finish();
                    }
                }
            });
        }

        /**
         * Passes baseUrl, phoneNumber and encRegId to the push list. When it returns OK, the cache
         * is cleared and the badge count refreshed.
         */
        @JavascriptInterface
        public void PushAlarm_List(final String church_Id) {    // 푸시알림 리스트 open
            handler.post(new Runnable() {
                public void run() {
                    Log.d("PushAlarm_List", "PushAlarm_List - phoneNumber : " + phoneNumber);

                    Intent intent = new Intent(MainActivity.this, MainActivity_PushAlarm_View.class);
                    intent.putExtra("church_id", church_Id);
                    intent.putExtra("Base_URL", baseUrl);
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("pushalarm_mode", "PushAlarm_List");
                    intent.putExtra("pushalarm_GCM_Register_ID", encRegId);
                    startActivityForResult(intent, PushAlarm_Result_Code);
                }
            });
        }

        /**
         * Stores the page's value in the static pushAlarmSetting exactly as given; it is not
         * checked against on or off.
         */
        @JavascriptInterface
        public void PushAlarm_Setting(final String Application_Exit, final String onoff) {    // 푸시알림 on/off
            handler.post(new Runnable() {
                public void run() {
                    pushAlarmSetting = onoff;
                    Log.v("PushAlarm_On_Off", "PushAlarm_On_Off : " + pushAlarmSetting);

                    if (Application_Exit.equals("1")) {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void PushAlarm_UnRead_Count() {    // 푸시알림 unread count 변경
            handler.post(new Runnable() {
                public void run() {
                    AppUtil.updateIconBadgeCount(getApplicationContext(), baseUrl);
                    Log.v("updateIconBadgeCount", "call updateIconBadgeCount by javascript !!!");
                }
            });
        }

        /**
         * Stores the page's value in the static receiverInfoSetting as given, like
         * PushAlarm_Setting.
         */
        @JavascriptInterface
        public void Receiver_Info_Setting(final String Application_Exit, final String onoff) {
            handler.post(new Runnable() {
                public void run() {
                    // 메인에서 발신자정보표시 버튼 눌렀을 때, 값 저장
                    receiverInfoSetting = onoff;
                    Log.v("발신자정보표시_On_Off", "발신자정보표시_On_Off : " + receiverInfoSetting);

                    if (Application_Exit.equals("1")) {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void Restart_App() {
            // Schedules a fresh task for the launcher activity, then System.exit(0) ends the
            // process. Every static field, including pushAlarmSetting and instance, therefore
            // starts over when the app comes back.
            handler.post(new Runnable() {
                public void run() {
                    Log.v("Restart_App", "Restart_App --------- ");

                    Context mContext = getApplicationContext();
                    String onoff = pushAlarmSetting;
                    Log.v("restartApp", "------- 앱 재시작 ------");

                    mContext.startActivity(Intent.makeRestartActivityTask(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent()));
                    System.exit(0);
                }
            });
        }

        /**
         * Only the third argument reaches startBarcodeScanner, where it selects the camera.
         */
        @JavascriptInterface // 바코드 스캐너 호출 - 일반
        public void Start_Barcode_Scanner(final String findBySearch, final String Title, final String parameter_Message) {

            handler.post(new Runnable() {
                public void run() {
                    Log.v("Start_Barcode_Scanner", "바코드 스캐너 구동 --------- " + parameter_Message);
                    startBarcodeScanner(parameter_Message);
                }
            });
        }

        /**
         * Follows the same path as Start_Barcode_Scanner. onActivityResult routes the result by
         * the current page URL, which sends scans on the vaccination page to that page's JS
         * function.
         */
        @JavascriptInterface // 바코드 스캐너 호출 - 백신접종이력
        public void Start_Barcode_Scanner_VaccinationHistory(final String findBySearch_vaccine, final String Title_vaccine, final String parameter_Message_vaccine) {

            handler.post(new Runnable() {
                public void run() {
                    Log.v("Start_Scanner_Vaccine", "바코드 스캐너 구동(백신접종이력) --------- " + parameter_Message_vaccine);
                    startBarcodeScanner(parameter_Message_vaccine);
                }
            });
        }

        @JavascriptInterface // 바코드 스캐너 호출 - 룸 체크인
        public void Start_Barcode_Scanner_checkin(final String findBySearch_barcode, final String Title_checkin, final String parameter_Message_barcode) {
            // Keeps the third argument in checkinBarcode for the check-in URL built in
            // onActivityResult. It then scans with the library's own capture screen and default
            // camera instead of ZxingActivity.
            handler.post(new Runnable() {
                public void run() {
                    Log.v("Start_Barcode_Scanner", "룸 체크인 - 바코드 스캐너 구동 --------- ");
                    checkinBarcode = parameter_Message_barcode;
                    Log.v("룸_체크인_바코드스캐너", "------- 룸_체크인_바코드스캐너 ------");
                    barcodeScanner = new IntentIntegrator(MainActivity.this);
                    barcodeScanner.setBeepEnabled(true);
                    barcodeScanner.setOrientationLocked(false);
                    barcodeScanner.initiateScan();
                }
            });
        }

        @JavascriptInterface
        public void VirtualKeyBoard_Hide() {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void VirtualKeyBoard_Show() {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void address_map(final String Application_Exit, final String address_info) {
            // Reuses MainActivity_Bus_Info with only an address extra and Bus_propose_Result_Code,
            // after setting the mode to Address_Info in the field and prefs. On return,
            // onActivityResult only clears the cache.
            handler.post(new Runnable() {
                public void run() {
                    Log.v("address_map", "parameter_address : " + address_info);

                    activeMode = "Address_Info";
                    PrefManager.getInstance(getApplicationContext()).setActiveMode(activeMode);
                    Log.d("address_map", "address_map - Active_Activity_Mode : " + activeMode);

                    Intent intent = new Intent(MainActivity.this, MainActivity_Bus_Info.class);
                    intent.putExtra("parameter_address", address_info);
                    startActivityForResult(intent, Bus_propose_Result_Code);

                    if (Application_Exit.equals("1")) {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface // 자동로그아웃 - 전화번호 다시 받아오기
        public void auto_logout_recall_phone_info() {
            // Loads NotAccessable.aspx with the same query the login page gets.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        webView.loadUrl(baseUrl + "main/NotAccessable.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void beep() {
            // Plays a short beep on the notification stream at volume 100, then releases the
            // ToneGenerator one second later through handler. Without release, the generator would
            // keep holding its native audio resources.
            handler.post(new Runnable() {
                public void run() {
                    final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            toneGenerator.release();
                        }
                    }, 1000);
                }
            });
        }

        @JavascriptInterface
        public void doShare(final String subject, final String text, final String title) {
            // Shares plain text through the system chooser, using the title the page passes;
            // posted through a new Handler, as COOV is.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, title));
                }
            });
        }

        @JavascriptInterface
        public void googleplaystore() {
            new Handler().post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void hiddenInputMethod() {
            // Hides the keyboard only when some view in the activity has focus; with nothing
            // focused it does nothing.
            handler.post(new Runnable() {
                public void run() {
                    InputMethodManager inputManager;
                    inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                    }
                }

            });
        }

        @JavascriptInterface
        public String is_debug_mode() {
            return "";
        }

        @JavascriptInterface
        public void drabetia_app_apk_download(final String fileName) {    // 신규앱설치 파일 다운로드

            handler.post(new Runnable() {
                public void run() {
                    // Builds the download URL from a fixed path plus the page's file name. The
                    // last path segment, query included, becomes the saved name, and the part
                    // before ? is what the alert shows; for example, app.apk?v=2 is saved as
                    // app.apk?v=2 and reported as app.apk. The alert appears as soon as
                    // DownloadManager has queued the request, after the WebView steps back once.
                    Log.d("apk_download", "drabetia_app_apk_download : https://www.app-host.example/datafiles/app/" + fileName);

                    String url = "https://www.app-host.example/datafiles/app/" + fileName;

                    String[] fileArray = url.split("/");
                    String[] fileArray1 = fileArray[fileArray.length - 1].split("\\?");

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileArray[fileArray.length - 1]);
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);

                    webView.goBack();

                    AppUtil.showAlert(MainActivity.this, "다운로드가 완료됐습니다." + System.getProperty("line.separator") + System.getProperty("line.separator") + "상단 상태바를 내려 다운로드된 [" + fileArray1[0] + "] 파일을 실행해주세요.");
                }
            });
        }

        @JavascriptInterface
        public void login_phoneNumber(final String number) {    // 로그인전화번호전송
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Replaces phoneNumber with the page's number, with dashes and spaces removed,
                    // and saves it as phone_number. After this, phoneNumber is plain text while
                    // encPhoneNumber still holds the startup ciphertext, and later stop requests
                    // and opened screens receive the plain value.
                    phoneNumber = number;
                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace(" ", "");
                    PrefManager.getInstance(getApplicationContext()).putString("phone_number", phoneNumber);

                    Log.i("login_phoneNumber", "------- 로그인전화번호전송 : " + number + " / " + phoneNumber + " / " + PrefManager.getInstance(getApplicationContext()).getString("phone_number"));
                }
            });
        }

        @JavascriptInterface
        public void video_window_open(final String parameter_url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent;

                    // Appends the page's value as the url parameter of baseUrl's 설교영상_보기.aspx page
                    // and opens it in MainActivity_Video_View.
                    intent = new Intent(MainActivity.this, MainActivity_Video_View.class);
                    intent.putExtra("parameter_url", baseUrl + "설교영상/설교영상_보기.aspx?url=" + parameter_url.toString());
                    startActivityForResult(intent, Open_Video_Result_Code);

                    Log.d("url", "-------------- video_window_open open : " + parameter_url.toString());
                }
            });
        }

        @JavascriptInterface
        public void webview_refresh_alarm() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls refresh on a new AlarmHATT built on the application context each time
                    // the page asks.
                    new AlarmHATT(getApplicationContext()).refresh("");
                }
            });
        }

        @JavascriptInterface
        public void webview_toast_msg(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    Log.i("toast_msg", "------- webview toast msg : " + message);
                }
            });
        }

        @JavascriptInterface
        public void window_open(final String parameter_path, final String parameter_url) {    // 스크립트 실행창
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // An empty path means parameter_url is a full URL; otherwise it is resolved
                    // under baseUrl, so path board and url list.aspx give baseUrl +
                    // board/list.aspx. When the window returns OK, the cache is cleared.
                    if (parameter_path.equals("")) {
                        intent = new Intent(MainActivity.this, MainActivity_Window_Open.class);
                        intent.putExtra("parameter_url", parameter_url.toString());
                    } else {
                        intent = new Intent(MainActivity.this, MainActivity_Window_Open.class);
                        intent.putExtra("parameter_url", baseUrl + parameter_path + "/" + parameter_url.toString());
                    }
                    startActivityForResult(intent, Open_Window_Result_Code);
                }
            });
        }

        @JavascriptInterface
        public void window_open_browser(final String parameter_url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Passes any URL to the system through ACTION_VIEW, without going through
                    // WebClient's host check.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parameter_url));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Routes link navigation in the main WebView; InitTask installs an anonymous subclass of it
     * that adds SSL and error handling. Links on baseUrl's host or the dev host stay in the
     * WebView. tel:, download and PDF links, payment intent URLs and links to other hosts are
     * handed to other apps.
     */
    public class WebClient extends WebViewClient {

        /**
         * Both hosts are read once when the client is created, so later changes to baseUrl or
         * devServerUrl do not affect this client.
         */
        public String indexHost = Uri.parse(baseUrl).getHost();
        public String devHost = Uri.parse(devServerUrl).getHost();

        /**
         * WebView calls this overload on API 24 and later and the String overload below on older
         * versions. They share their branches, except that only this one downloads image, office
         * and archive attachments. Returning true means the app has handled the URL and WebView
         * does not load it.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("shouldOverrideUrl..2", "----- shouldOverrideUrl..2 진입 - url : " + request.getUrl().toString());
            if (request.getUrl() != null) {
                String url = request.getUrl().toString();

                Log.i("shouldOverrideUrl..2", "----- url : " + url);

                // The checks run in this order, so a bizbottom download URL that ends in .pdf is
                // downloaded rather than opened in a viewer.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.toLowerCase().contains("bizbottom.aspx?file_path=") == true) {    // 업체정보 - 다운로드
                    DownloadManager.Request request1 = new DownloadManager.Request(Uri.parse(url));
                    request1.allowScanningByMediaScanner();
                    request1.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The saved name is the text after the last /. For example,
                    // …/bizbottom.aspx?file_path=docs/a.pdf is saved as a.pdf, while a file_path
                    // with no / leaves the bizbottom.aspx?… segment as the name.
                    String[] strParse = url.split("/");
                    request1.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strParse[strParse.length - 1]);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request1);
                    Log.i("shouldOverrideUrl..2", "----- contains(\"bizbottom.aspx?file_path=\") url : " + url);
                    return true;
                } else if (url.toLowerCase().endsWith(".pdf")) {
                    Log.i("shouldOverrideUrl..2", "----- url : " + url);
                    // Opens the PDF in another app. When no app can show it, a toast appears and
                    // the WebView stays on its current page.
                    Intent pdfIntent = new Intent();
                    pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pdfIntent.setAction(Intent.ACTION_VIEW);
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (url.toLowerCase().endsWith(".pdf")) {
                        pdfIntent.setDataAndType(Uri.parse(url), "application/pdf");
                    }
                    try {
                        startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "해당파일을 실항할 수 있는 어플리케이션이 없습니다. 파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    return true;
                } else if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".jpeg")
                        || url.toLowerCase().endsWith(".gif") || url.toLowerCase().endsWith(".png")
                        || url.toLowerCase().endsWith(".hwp") || url.toLowerCase().endsWith(".doc")
                        || url.toLowerCase().endsWith(".docx") || url.toLowerCase().endsWith(".ppt")
                        || url.toLowerCase().endsWith(".pptx") || url.toLowerCase().endsWith(".xls")
                        || url.toLowerCase().endsWith(".xlsx") || url.toLowerCase().endsWith(".zip")
                        || url.toLowerCase().endsWith(".egg") || url.toLowerCase().endsWith(".7z")
                        || url.toLowerCase().endsWith(".rar")) {
                    // 첨부파일 직접 다운로드
                    DownloadManager.Request request1 = new DownloadManager.Request(Uri.parse(url));
                    // Queues a download to the public Downloads folder, named by the last path
                    // segment. The alert shows that name URL-decoded, so report%20v2.xlsx appears
                    // as report v2.xlsx, while the saved file keeps the encoded name.
                    request1.allowScanningByMediaScanner();
                    request1.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    String[] strParse = url.split(Pattern.quote("/"));
                    request1.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strParse[strParse.length - 1]);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request1);
                    try {
                        AppUtil.showAlert(MainActivity.this, "다운로드가 완료됐습니다." + System.getProperty("line.separator") + System.getProperty("line.separator") + "상단 상태바를 내려 다운로드된 [ " + URLDecoder.decode(strParse[strParse.length - 1], "UTF-8") + " ] 파일을 확인해주세요.");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("shouldOverrideUrl..2", "----- 첨부파일 직접 다운로드 : " + url);
                    return true;
                } else {
                    // 카카오 페이 여부
                    if (url.startsWith("intent://kakaopay/pg")) {
                        Log.i("shouldOverrideUrl..2", "----- url : " + url);

                        // The intent: URL is parsed into an Intent, and only its data URI is
                        // opened with ACTION_VIEW. If no app handles that URI, the store page for
                        // the intent's package opens instead. A parse error, or an intent without
                        // a package, returns false and leaves the URL to WebView.
                        String intentScheme = url;
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(intentScheme, Intent.URI_INTENT_SCHEME);
                            Uri uri = Uri.parse(intent.getDataString());
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            return true;
                        } catch (URISyntaxException e) {
                        } catch (ActivityNotFoundException e) {
                            if (intent == null) {
                                return false;
                            }
                            String packageNm = intent.getPackage();
                            if (packageNm != null) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNm)));
                                return true;
                            }
                        }
                        return false;

                    } else if (url.startsWith("http:") == false && url.startsWith("https:") == false) {
                        // Schemes other than http and https return false, so WebView handles them
                        // itself.
                        return false;
                    }

                    Log.i("shouldOverrideUrl..2", "----- http / https " + url);

                    // 본인확인 화면은 소프트웨어 렌더링 사용
                    try {
                        // The page name is URL-encoded and then lowercased to match the lowercased
                        // URL, because URLEncoder writes uppercase hex. Every other http or https
                        // page switches the view back to a hardware layer.
                        if (url.toLowerCase().contains(URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8").toLowerCase())) {
                            Log.i("shouldOverrideUrl..2", "----- 교인_암호설정_본인확인.aspx : LAYER_TYPE_SOFTWARE / URLEncoder.encode() : " + URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8").toLowerCase() + " / url : " + url);
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        } else {
                            Log.i("shouldOverrideUrl..2", "----- 교인_암호설정_본인확인.aspx 아님 : LAYER_TYPE_HARDWARE / URLEncoder.encode() : " + URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8").toLowerCase() + " / url : " + url);
                            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // A URL whose host matches baseUrl's host or the dev host, ignoring case,
                    // returns false so WebView loads it in place.
                    boolean result = isSameHost(url, indexHost) || isSameHost(url, devHost);
                    if (result) {
                        return false;
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));    // 다른 사이트는 브라우저로 (앱 브릿지 노출 방지)
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Returns true only when loadUrl parses to a non-empty host equal to indexHost, ignoring
         * case. An empty URL, or one without a host such as a relative path, gives false.
         */
        public static boolean isSameHost(String loadUrl, String indexHost) {
            if (TextUtils.isEmpty(loadUrl)) {
                return false;
            }
            Uri uri = Uri.parse(loadUrl);
            if (uri == null || TextUtils.isEmpty(uri.getHost())) {
                Log.i("isSameWithIndexHost", "### uri 또는 TextUtils.isEmpty(uri.getHost()) = true 인 상태!");
            } else {
                Log.i("isSameWithIndexHost", "### uri : " + uri + " / loadUrl : " + loadUrl + " / uri.getHost().equalsIgnoreCase(indexHost) : " + uri.getHost().equalsIgnoreCase(indexHost));
            }
            return (uri != null && !TextUtils.isEmpty(uri.getHost()) && uri.getHost().equalsIgnoreCase(indexHost)) ? true : false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("onPageFinished", "----- url : " + url);
        }

        /**
         * Counterpart of the request overload for older API levels, with the same tel:, bizbottom,
         * PDF, payment and host branches. It has no attachment-extension branch, so attachment
         * links reach the host check and load in place when they are on an allowed host.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("shouldOverrideUrl..1", "----- url : " + url);

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("bizbottom.aspx?file_path=") == true) {    // 업체정보 - 다운로드
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String[] strParse = url.split("/");
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strParse[strParse.length - 1]);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Log.i("shouldOverrideUrl..1", "----- contains(\"bizbottom.aspx?file_path=\") url : " + url);
                return true;
            } else if (url.toLowerCase().endsWith(".pdf")) {
                Log.i("shouldOverrideUrl..1", "----- url : " + url);
                Intent pdfIntent = new Intent();
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pdfIntent.setAction(Intent.ACTION_VIEW);
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (url.toLowerCase().endsWith(".pdf")) {
                    pdfIntent.setDataAndType(Uri.parse(url), "application/pdf");
                }
                try {
                    startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "해당파일을 실항할 수 있는 어플리케이션이 없습니다. 파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                return true;
            } else {
                // 카카오 페이 여부
                if (url.startsWith("intent://kakaopay/pg")) {
                    Log.i("shouldOverrideUrl..1", "----- url : " + url);

                    String intentScheme = url;
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(intentScheme, Intent.URI_INTENT_SCHEME);
                        Uri uri = Uri.parse(intent.getDataString());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return true;
                    } catch (URISyntaxException e) {
                    } catch (ActivityNotFoundException e) {
                        if (intent == null) {
                            return false;
                        }
                        String packageNm = intent.getPackage();
                        if (packageNm != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNm)));
                            return true;
                        }
                    }
                    return false;

                } else if (url.startsWith("http:") == false && url.startsWith("https:") == false) {
                    return false;
                }

                // 본인확인 화면은 소프트웨어 렌더링 사용
                try {
                    if (url.toLowerCase().contains(URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8").toLowerCase())) {
                        Log.i("shouldOverrideUrl..1", "----- 교인_암호설정_본인확인.aspx : LAYER_TYPE_SOFTWARE / URLEncoder.encode() : " + URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8").toLowerCase() + " / url : " + url);
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    } else {
                        Log.i("shouldOverrideUrl..1", "----- 교인_암호설정_본인확인.aspx 아님 : LAYER_TYPE_HARDWARE / URLEncoder.encode() : " + URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8").toLowerCase() + " / url : " + url);
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                boolean result = isSameHost(url, indexHost) || isSameHost(url, devHost);
                if (result) {
                    return false;
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));    // 다른 사이트는 브라우저로 (앱 브릿지 노출 방지)
                }
            }
            return true;
        }
    }

    // 차량 정보 서비스 중지, 알람 서비스 시작
    public final class BusInfoTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * All of this task's work is in onPostExecute, on the main thread, after doInBackground
         * returns 0. It sends a stop request to Bus_Info_Service with the startup values and runs
         * the sender-number check. It starts AlarmHATT unless AlarmHATT.serviceIntent already
         * holds an intent, then refreshes the badge and AlarmHATT.
         */
        @Override
        public final void onPostExecute(Integer result) {
            Log.d("onPostExecute", " -------------------- onPostExecute ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

            super.onPostExecute(result);

            Intent intent = new Intent(MainActivity.this, Bus_Info_Service.class);
            intent.putExtra("church_id", churchId);
            intent.putExtra("Phone_Number", phoneNumber);
            intent.putExtra("GCM_Register_ID", encRegId);
            intent.putExtra("app_gubun", appGubun);
            intent.putExtra("bus_id", busId);
            intent.putExtra("Bus_Info_Service_Status", "stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getApplicationContext(), intent);
            } else {
                startService(intent);
            }
            Log.d("stopService", "WebViewAsyncTask - 앱 시작 시 차량 위치 백그라운드 서비스 중지!!!!  church_id : " + churchId + " / app_gubun : " + appGubun + " / bus_id : " + busId + " / Phone_Number : " + phoneNumber + " / GCM_Register_ID : " + regId);

            Log.v("WebViewAsyncTask", "------- WebViewAsyncTask - 발신자번호표시_교역자_교인_사용여부() 실행");
            AppUtil.checkSenderNumber(MainActivity.this, baseUrl, phoneNumber);

            // 자동진동전환 중복실행방지
            if (AlarmHATT.serviceIntent == null) {
                // autoVibrateReset is set to Y only when the service is started fresh here, as
                // onCreate does. The intent is kept in busInfoServiceIntent, so onDestroy can stop
                // it.
                busInfoServiceIntent = new Intent(MainActivity.this.getApplicationContext(), AlarmHATT.class);
                MyGlobals.getInstance().autoVibrateReset = "Y";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(getApplicationContext(), busInfoServiceIntent);
                } else {
                    startService(busInfoServiceIntent);
                }
                Log.v("Alerm_serviceIntent", "------- 자동진동전환 Alerm_serviceIntent start");
            } else {
                busInfoServiceIntent = AlarmHATT.serviceIntent;
                Log.v("Alerm_serviceIntent", "------- 자동진동전환 Alerm_serviceIntent already");
            }

            // BADGE NUMBER 설정
            AppUtil.updateIconBadgeCount(getApplicationContext(), baseUrl);

            // refresh is called on a new AlarmHATT object built on the application context, not on
            // a stored one.
            new AlarmHATT(MainActivity.this.getApplicationContext()).refresh("");
        }

        @Override
        public final Integer doInBackground(Integer... params) {
            Log.d("doInBackground", " -------------------- doInBackground ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

            return 0;
        }

        @Override
        public final void onPreExecute() {

            Log.d("onPreExecute", " -------------------- onPreExecute ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

            super.onPreExecute();
        }

        @Override
        public final void onProgressUpdate(Integer... values) {
            Log.d("onProgressUpdate", " -------------------- onProgressUpdate ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        }
    }

    // 초기화 작업(버전정보, 권한요청, SimCard정보, Firebase 등록, WebView 설정)
    public final class InitTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Does the whole startup on the main thread inside execute(), before doInBackground runs.
         * The order matters: versions come first so the login query carries them, then
         * permissions, phone and SIM, then the token, and last the WebView setup and first load,
         * which use all of those fields.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            // 앱 로딩전 인터넷 여부 체크
            if (!AppUtil.isNetworkAvailable(MainActivity.this) && !AppUtil.isWifiConnected(MainActivity.this)) {
                finish();
                return;
            }
            // setContentView runs again and replaces the layout inflated in onCreate, so the
            // WebView found below belongs to the new layout.
            setContentView(R.layout.activity_main);
            activeMode = "";
            // Clears the saved mode and the bus screen brightness value, so onResume's check finds
            // no Bus_Info mode left from an earlier run.
            PrefManager.getInstance(getApplicationContext()).setActiveMode(activeMode);
            PrefManager.getInstance(getApplicationContext()).putString("Bus_Info_화면밝기값", "");

            // 앱 버전
            PackageInfo pInfo = null;
            try {
                pInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // 스토어 버전
            String packageName = getPackageName();
            String currentVersion = appVersion;
            String store_app_version;
            String WebService_URL = httpServerUrl + "m_v3.0/WebService/WebService.asmx/WebService_앱버전체크?package_name=" + packageName;
            // Takes version from each returned object and keeps the last one. A null array leaves
            // the value empty, and a JSON error leaves the value from the previous element.
            JSONArray jsonArray = AppUtil.fetchJsonArray(WebService_URL);
            if (jsonArray != null) {
                store_app_version = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        store_app_version = jsonArray.getJSONObject(i).getString("version");
                        Log.d("getMarketVersion", "store_app_version : " + store_app_version);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d("getMarketVersion", "jsonArray : null");
                store_app_version = "";
            }
            Log.d("getMarketVersion", "BuildConfig.DEBUG : false");
            Log.d("getMarketVersion", "BuildConfig.RELEASE : true");
            Log.d("getMarketVersion", "버전 비교 (업데이트 전) : " + store_app_version + " / " + currentVersion);

            // 버전 업데이트
            if (store_app_version.equals("") || store_app_version.equals("null") || AppUtil.compareVersions(store_app_version, currentVersion) < 0) {
                Log.d("getMarketVersion", "버전 업데이트 진입 : " + store_app_version + " / " + currentVersion + " / " + AppUtil.compareVersions(store_app_version, currentVersion));
                String WebService_URL1 = httpServerUrl + "m_v3.0/WebService/WebService.asmx/WebService_앱버전업데이트?package_name=" + packageName + "&version=" + currentVersion;
                Log.d("getMarketVersion", "WebService_URL : " + WebService_URL1);
                JSONArray jsonArray1 = AppUtil.fetchJsonArray(WebService_URL1);
                if (jsonArray1 != null) {
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        try {
                            store_app_version = jsonArray1.getJSONObject(i).getString("version");
                            Log.d("getMarketVersion", "store_app_version : " + store_app_version);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("getMarketVersion", "버전 비교 (업데이트 후) : " + store_app_version + " / " + currentVersion);
            }
            storeVersion = store_app_version;
            Log.d("store_app_version", "store_app_version : " + storeVersion);

            // A store version above the installed one, for example 1.4.0 against 1.3.0, shows a
            // dialog that cannot be dismissed with back or an outside tap. Its OK opens this app's
            // store page, and Cancel only dismisses it.
            if (storeVersion != null && AppUtil.compareVersions(storeVersion, appVersion) > 0) {
                Log.d("버전 비교 1", "버전 비교 1 : " + storeVersion + " / " + appVersion);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("샘플 교적 안드로이드 앱 최신버전이 출시되었습니다." + System.getProperty("line.separator") + "업데이트 하시겠습니까?" + System.getProperty("line.separator") + "업데이트가 안 될 경우 삭제 후 다시 설치해주세요.");
                builder.setCancelable(false);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("취소", new CancelListener());
                builder.create().show();
            } else {
                Log.d("버전 비교 2", "버전 비교 2 : " + storeVersion + " / " + appVersion);
            }

            // 타 앱 위에 그리기(Display Over Other Apps) 권한 Check
            int sdkversion = Build.VERSION.SDK_INT;
            // Without the overlay permission, a non-cancelable dialog explains the need first, and
            // its OK calls checkPermissions, which opens the settings page. With the permission,
            // checkPermissions runs at once. On the dialog path this method does not wait and
            // continues with the steps below.
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);

                dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissions();
                    }
                });
                if (sdkversion >= Build.VERSION_CODES.R) {
                    dialog.setMessage("[새빛공동체 교회관리] 앱을 정상적으로 사용하시려면 '다른 앱 위에 표시' 권한이 허용되어야 합니다." + System.getProperty("line.separator") + "다음에 나오는 '다른 앱 위에 표시' 화면에서 [" + "새빛공동체 교회관리" + "]를 찾아 허용해주세요.");
                } else {
                    dialog.setMessage("[새빛공동체 교회관리] 앱을 정상적으로 사용하시려면 '다른 앱 위에 표시' 권한이 허용되어야 합니다.");
                }
                dialog.setCancelable(false);
                dialog.create().show();
            } else {
                // 이미 허용되어 바로 권한 요청
                checkPermissions();
            }

            // 전화번호, SIM 상태 가져오기
            try {
                // Same phone normalization as onPermissionGranted, except that parentheses are
                // also removed. Until the phone permission is held, getLine1Number throws, so the
                // 99999999999 fallback and the absent SIM state apply until onPermissionGranted
                // reads them again.
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumber = PhoneNumberUtils.formatNumber(telephonyManager.getLine1Number(), Locale.getDefault().getCountry().toString());
                phoneNumber = phoneNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                Log.i("phoneNumber", "------------------- 변환 전 1 phoneNumber : " + phoneNumber + " / Locale : " + Locale.getDefault().getCountry().toString());
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (phoneNumber.substring(0, 3).equals("+82")) {
                        phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
                    } else if (phoneNumber.substring(0, 3).equals("+86")) {
                        phoneNumber = phoneNumber.substring(3, phoneNumber.length());
                    } else if (phoneNumber.substring(0, 2).equals("+1")) {
                        phoneNumber = phoneNumber.substring(2, phoneNumber.length());
                    } else if (phoneNumber.substring(0, 1).equals("1")) {
                        phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                    }
                    phoneNumber = phoneNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                } else {
                    phoneNumber = "99999999999";
                }
                if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
                    simState = "ready";
                } else {
                    simState = "absent";
                }
                Log.i("phoneNumber", "---------------------- phoneNumber : " + phoneNumber + " / sim_card : " + simState);
            } catch (Exception e1) {
                phoneNumber = "99999999999";
                simState = "absent";
                Log.i("phoneNumber", "---------------------- error - phoneNumber : " + phoneNumber + " - " + e1.toString());
            }

            Log.i("AES256Chiper", "-------------- 암호화전 phoneNumber : " + phoneNumber + " / sim_card : " + simState);
            try {
                // As in onPermissionGranted, phoneNumber is replaced by its ciphertext and copied
                // to encPhoneNumber; if encryption fails, both keep their earlier values.
                phoneNumber = AesCipher.encrypt(phoneNumber).replace("\n", "");
                encPhoneNumber = phoneNumber;
                Log.i("AES256Chiper", "-------------- 암호화된 phoneNumber : " + phoneNumber + " / sim_card : " + simState);
            } catch (Exception e1) {
                Log.i("AES256Chiper", "---------------------- error - phoneNumber : " + phoneNumber + " - " + e1.toString());
            }

            // Firebase 등록
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // The listener is tied to this activity and runs later on the main thread when the
            // token arrives, so the checks right after this line still see the earlier regId. When
            // it fires, it sets regId and saves it with the current version code for
            // getRegistrationId.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(MainActivity.this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public final void onSuccess(InstanceIdResult tokenResult) {
                    regId = tokenResult.getToken();
                    Log.i("_regId", "---- FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener() - newToken (_regId) 1 : " + regId);
                    storeRegistrationId(MainActivity.this, regId);
                }
            });

            // An empty value or either fixed string counts as no token and is replaced by the
            // saved one, which may also be empty.
            if (TextUtils.isEmpty(regId) == true || regId.equals("ffnYdEWtOsAw9jrmMBl01g==") || regId.equals("com.google.android.gms.tasks.zzu@957d261")) {
                regId = getRegistrationId();
            }

            Log.v("_regId", "_regId = getRegistrationId() : " + regId);

            Log.v("_regId_서버등록여부", "_regId_서버등록여부 1 : " + fcmStatus);
            // A usable token sets fcmStatus to registered; otherwise RegisterTask is started to
            // get one.
            if (TextUtils.isEmpty(regId) == false && !regId.equals("ffnYdEWtOsAw9jrmMBl01g==") && !regId.equals("com.google.android.gms.tasks.zzu@957d261")) {
                if (fcmStatus == "미등록") {
                    Log.v("permissionlistener", "onCreate 에서 FCM_Register_ID_등록 시도 ----------");
                    fcmStatus = "등록";
                    Log.v("_regId_서버등록여부", "_regId_서버등록여부 2 : " + fcmStatus);
                }
            } else {
                Log.v("registerInBackground", "registerInBackground() 로 이동");
                new RegisterTask(MainActivity.this).execute();
            }

            // WebView 초기화
            webView = (WebView) findViewById(R.id.drabetiaWebView);
            webView.setWebViewClient(new WebClient() {
                @Override
                public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // Either dialog button cancels the load through SslCancelListener, so neither
                    // button lets the page with the certificate error load.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("보안 인증서에 문제가 발생했습니다. 이 메시지가 나타나면 교회 관리자에게 연락해주세요.");
                    builder.setPositiveButton("확인", new SslCancelListener(handler));
                    builder.setNegativeButton("취소", new SslCancelListener(handler));
                    builder.create().show();
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // Passes the resource error on to the older onReceivedError signature, with
                    // its code, description and URL.
                    super.onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            });

            // 자바스크립트 허용
            webView.getSettings().setJavaScriptEnabled(true);
            // 웹뷰 데이터 로컬 스토리지 사용
            webView.getSettings().setDomStorageEnabled(true);
            // 웹뷰 캐시 사용
            webView.getSettings().setAppCacheEnabled(true);
            // 웹뷰 줌 기능 설정
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            // 웹뷰 로드 설정
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            // LOAD_NO_CACHE makes each load come from the network, and the clearCache call below
            // removes what is stored, so pages are fetched again on every visit.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    // 캐시 안함
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // 스크롤바 설정
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setVerticalScrollBarEnabled(true);
            // 하드웨어 가속 사용
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.getSettings().setAllowFileAccess(true);
            // 자바스크립트 인터페이스 설정
            webView.addJavascriptInterface(new JsBridge(), "android");
            // 미디어
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // 줌 비활성화
            webView.getSettings().setDisplayZoomControls(false);
            // 폰트 사이즈 변경
            webView.getSettings().setTextZoom(100);
            // 캐시 삭제
            webView.clearCache(true);

            Log.d("mainWebView", "---------- mainWebView 시작!!!");
            try {
                // phoneNumber is never empty after the steps above, so the token decides between
                // the login page and the 앱초기화중 page.
                if (TextUtils.isEmpty(phoneNumber) == false && TextUtils.isEmpty(regId) == false) {
                    webView.loadUrl(baseUrl + "main/login.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + appTitle + "&enc_Phone_Number=" + URLEncoder.encode(encPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(encRegId, "utf-8").replace("+", "%2B") + "&sim_card=" + simState + "&device_app_platform=android&device_app_version=" + appVersion + "&store_app_version=" + storeVersion);
                } else {
                    webView.loadUrl(baseUrl + "main/앱초기화중.aspx");
                    Log.d("mainWebView", "---------- 앱초기화중.aspx (1) - regId : " + regId);
                }
            } catch (Exception e1) {
                Log.i("onCreate()", "mainWebView.loadUrl : " + phoneNumber + " / " + e1.toString());
            }

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // A page's alert() is shown as a native, non-cancelable dialog. Its OK
                    // confirms the JsResult, which releases the script waiting on alert().
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, new JsAlertListener(result));
                    builder.setCancelable(false);
                    builder.create().show();

                    return true;
                }

                @Override
                public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                    System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

                    // A callback that is still pending is answered with null before the new one is
                    // kept, because WebView waits for an answer to each one.
                    if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(null);
                    }
                    fileChooserCallback = filePathCallback;

                    // The camera option is offered only when some app handles image capture and
                    // the temp file could be created. Its file: path is kept in cameraImagePath so
                    // onActivityResult can use it.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                        File photoFile = null;
                        try {
                            photoFile = createImageFile(MainActivity.this);
                            takePictureIntent.putExtra("PhotoPath", cameraImagePath);
                        } catch (IOException ex) {
                            Log.e(getClass().getName(), "Unable to create Image File", ex);
                        }

                        if (photoFile != null) {
                            cameraImagePath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("*/*");

                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    // The chooser lists any openable content type, adds the camera intent as an
                    // extra choice, and returns under request code 1 to onActivityResult.
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    startActivityForResult(chooserIntent, 1);
                    return true;
                }

                // A page that closes its window finishes the whole activity.
                @Override
                public final void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    finish();
                }

                // A request for a new window is answered with this same WebView through the
                // transport, after its settings are applied again. The popup's content therefore
                // loads in place of the current page instead of in a separate view.
                @Override
                public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                    WebSettings webSettings = view.getSettings();
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setAllowContentAccess(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    // 캐시 안함
                    webSettings.setDefaultTextEncodingName("UTF-8");

                    view.setWebChromeClient(this);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(view);
                    resultMsg.sendToTarget();

                    Log.d("onCreateWindow", " -------------------- onCreateWindow ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    return false;
                }

                @Override
                public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                    return super.onJsBeforeUnload(view, url, message, result);
                }

                @Override
                public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return super.onJsConfirm(view, url, message, result);
                }

                // Returning false leaves prompt() to WebView's default handling.
                @Override
                public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    return false;
                }
            });

            // TouchListener requests focus on touch, so page input fields can receive the soft
            // keyboard.
            webView.setOnTouchListener(new TouchListener());
        }

        @Override
        public final Integer doInBackground(Integer... params) {
            Log.d("doInBackground", " -------------------- doInBackground ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

            return 0;
        }

        @Override
        public final void onPostExecute(Integer result) {
            Log.d("onPostExecute", " -------------------- onPostExecute ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            super.onPostExecute(result);
        }

        @Override
        public final void onProgressUpdate(Integer... values) {
            Log.d("onProgressUpdate", " -------------------- onProgressUpdate ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        }
    }

    // 웹뷰 화면 터치시 포커스 요청
    class TouchListener implements View.OnTouchListener {
        /**
         * Only down and up events trigger the focus request. Returning false lets the WebView
         * still receive every touch for scrolling and clicks.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            return false;
        }
    }

    // SSL인증오류 처리시 계속하기 클릭 이벤트 처리
    class SslProceedListener implements DialogInterface.OnClickListener {

        final SslErrorHandler mHandler;

        SslProceedListener(SslErrorHandler handler) {
            mHandler = handler;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mHandler.proceed();
        }
    }

    // SSL인증오류 처리시 취소 클릭 이벤트 처리
    class SslCancelListener implements DialogInterface.OnClickListener {

        final SslErrorHandler mHandler;

        SslCancelListener(SslErrorHandler handler) {
            mHandler = handler;
        }

        /**
         * cancel() tells WebView to drop the load that hit the certificate error.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mHandler.cancel();
        }
    }

    // javascript alert ok
    class JsAlertListener implements DialogInterface.OnClickListener {

        final JsResult mResult;

        JsAlertListener(JsResult result) {
            mResult = result;
        }

        /**
         * confirm() must be called once for each alert; until it is, the page's script stays
         * blocked.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mResult.confirm();
        }
    }

    /**
     * Dismisses the update dialog without opening the store page.
     */
    class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
