/*
 * Receives Firebase Cloud Messaging data messages, splits the "message" field on "|" into a type
 * tag plus positional fields, and branches on the tag. Depending on the tag it posts a
 * notification, starts background server calls, reschedules an alarm, or runs script in the main
 * activity's WebView. Every notification path decodes its text as URL-encoded UTF-8. Each
 * registers a high-importance channel keyed by church_id on API 26+ and posts under the fixed ID
 * 1, so a newer notification replaces an older one still on screen. State shared across calls
 * lives in the baseUrl and church_id fields and in MainActivity's static pushAlarmSetting and
 * instance. onNewToken saves a refreshed registration token and may ask the activity to reload its
 * first page.
 */
package net.drabetia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import util.AesCipher;
import util.AppUtil;
import util.PrefManager;
import util.RowFetchTask;

import net.drabetia.mobile.j91center.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The platform constructs this service and calls onMessageReceived once per message, so field
 * values persist between messages for as long as the same instance lives.
 */
public class FCMIntentService extends FirebaseMessagingService {
    /**
     * Evaluated once when the service object is constructed: the activity's static instance if one
     * exists at that moment, otherwise a newly constructed MainActivity. Every later read of
     * baseUrl, webView, phoneNumber and regId goes through this reference.
     */
    public MainActivity mainActivity = MainActivity.instance != null ? MainActivity.instance : new MainActivity();
    /**
     * Reassigned from the activity at the start of every onMessageReceived; fetchPushLog reads
     * this field, not the activity, when it builds its request URL.
     */
    public String baseUrl = "";

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.v(TAG, "------- FCMIntentService onCreate()");
    }

    /**
     * Assigned only by the MMS and advertising branches and never cleared, so it carries over to
     * later messages on the same instance. sendNotification, sendPlainNotification and the
     * advertising builder use it as their channel ID, so they post on whichever channel the last
     * MMS or advertising message chose.
     */
    public String church_id = "";

    private static final String TAG = "FCMIntentService";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Copied before any branching so that fetchPushLog, started from sendSmsPushNotification,
        // sees the base URL for this message.
        baseUrl = mainActivity.baseUrl;

        Log.v("onMessageReceived", "MessageReceived From : " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.v("onMessageReceived", "FCM Message data payload : " + remoteMessage.getData());
        }
        try {
            Log.v("original payload 5 : ", "FCM message : " + remoteMessage.getData().get("message"));
        } catch (Exception e) {
            Log.v("original payload 에러: ", remoteMessage.getData() + System.getProperty("line.separator") + e.toString());
        }

        // Every branch variable starts empty, so a branch that never fills one, such as file in
        // the SMS branch, passes "" onward.
        String messageTitle = "";
        String MessageType = "";
        String[] spl_msg = null;
        String rownum = "";
        String msg = "";
        String PushAlarm_On_Off = "";
        String file = "";
        String file_hidden = "";

        // If the data has no "message" key, get returns null and the split below throws; the catch
        // then leaves spl_msg null and MessageType empty, which routes the message to the final
        // else branch.
        try {
            messageTitle = remoteMessage.getData().get("message");
            // The pipe is escaped because split takes a regular expression and a bare "|" would
            // mean alternation; "MMS-PUSH|42|hi|c7|a.jpg" becomes five fields with the type tag at
            // index 0.
            spl_msg = remoteMessage.getData().get("message").split("\\|");
            MessageType = spl_msg[0];
        } catch (Exception e) {
            Log.v("payload 에러: ", remoteMessage.getData().get("message") + System.getProperty("line.separator") + e.toString());
        }

        // get message type
        if (MessageType.equals("SMS-PUSH")) {
            // Expects "SMS-PUSH|rownum|text"; with fewer fields the index throws
            // ArrayIndexOutOfBoundsException, and this branch has no catch, so it propagates out
            // of onMessageReceived.
            rownum = spl_msg[1];
            msg = spl_msg[2];
            Log.v("SMS-PUSH", "------- " + rownum + " / " + msg);

            // file still holds its initial empty value here, so it fills the church_id argument,
            // and the attachment argument is "", so sendSmsPushNotification fetches no image.
            sendSmsPushNotification(rownum, msg, file, "");

        } else if (MessageType.equals("MMS-PUSH")) {
            // Layout is "MMS-PUSH|rownum|text|church_id|file"; for "MMS-PUSH|42|hi|c7|a.jpg" this
            // yields rownum "42", msg "hi", church_id "c7" and file "a.jpg".
            rownum = spl_msg[1];
            msg = spl_msg[2];
            church_id = spl_msg[3];

            Log.v("MMS-PUSH", "------- 1 : " + rownum + " / " + msg + " / " + church_id + " / " + " / " + spl_msg.length);

            file = spl_msg[4];
            file_hidden = file;

            // The eight-underscore placeholder marks a message with no attachment and is mapped to
            // "", so sendSmsPushNotification skips the image download.
            if (file_hidden.equals("________")) {
                file_hidden = "";
            }

            Log.v("MMS-PUSH", "------- 2 : " + rownum + " / " + msg + " / " + church_id + " / " + file_hidden + " / " + spl_msg.length);

            sendSmsPushNotification(rownum, msg, church_id, file_hidden);

        } else if (MessageType.equals("광고-PUSH")) {  //광고 FCM 푸시 받을 경우
            // Layout is "광고-PUSH|board_id|text|church_id|file" with an optional sixth rownum
            // field; fields 1 to 4 are required and throw if absent.
            String board_id = spl_msg[1];
            msg = spl_msg[2];
            church_id = spl_msg[3];

            file = spl_msg[4];

            try {
                // A missing sixth field is caught and leaves rownum as "", so the advertisement is
                // still shown and RowFetchTask below receives an empty rownum.
                rownum = spl_msg[5];
            } catch (Exception e) {
                Log.v("광고-PUSH rownum 없음 에러: ", "로그인을 해서 GCM ID 를 등록해야 에러가 발생하지 않음 " + System.getProperty("line.separator") + e.toString());
            }
            Log.v("광고", "------- 광고 신호 수신" + " - board_id : " + board_id + " / msg : " + msg + " / church_id : " + church_id + " / file : " + file + " / rownum : " + rownum);


            // 푸시 알람 사용 여부 상태 가져오기
            PushAlarm_On_Off = MainActivity.pushAlarmSetting;

            // Get Base URL
            String baseUrl = mainActivity.baseUrl;

            // RowFetchTask then runs on its own thread with rownum while this method builds the
            // notification without waiting for it, so the two finish in no fixed order.
            Log.v("PushAlarm_On_Off", "PushAlarm_On_Off : " + PushAlarm_On_Off);


            // rownum 을 가지고 RowFetchTask 를 메인 스레드 밖에서 실행 (네트워크 요청)
            new Thread(
                    new RowFetchTask(FCMIntentService.this, rownum)
            ).start();



            // An unset setting ("") counts as on here, as in sendSmsPushNotification, whereas
            // sendNotification and sendPlainNotification require exactly "on".
            if (PushAlarm_On_Off.equals("") || PushAlarm_On_Off.equals("on")) {      // 푸시 알림 설정 On
                // Notification Manager 설정
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // 푸시 문자열 디코딩
                Log.v("msg log", "msg (original) : " + msg);

                try {
                    // "+" becomes a space and %XX runs are read as UTF-8 bytes, so "a+b%2C"
                    // becomes "a b,". A malformed escape such as "%G1" throws
                    // IllegalArgumentException, which this catch does not handle, and UTF-8 is
                    // always supported, so the catch shown is never entered.
                    msg = URLDecoder.decode(msg, "UTF-8");
                    Log.v("msg log", "msg (decode utf-8) : " + msg);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Image URL Set
                String Decode_Image_Link = "";
                String Decode_Folder_Name = "";
                // Removing "m_v3.0/" from the base URL places "datafiles/" one level above that
                // segment. This unencoded form is kept only if the encoding step below throws.
                String Image_URL = baseUrl.replace("m_v3.0/", "") + "datafiles/" + "모바일앱_광고" + "/";

                // UTF-8 URL 인코딩
                try {
                    // The folder name is percent-encoded as UTF-8 bytes so the Korean text can sit
                    // inside a URL path; the encoded path replaces the plain one above.
                    Decode_Folder_Name = URLEncoder.encode("모바일앱_광고", "UTF-8");

                    Decode_Image_Link = baseUrl.replace("m_v3.0/", "") + "datafiles/" + Decode_Folder_Name + "/";
                    Image_URL = Decode_Image_Link;

                    Log.v("Image_URL log", "Image_URL (encode utf-8) : " + Image_URL);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Image Bitmap 설정
                Bitmap image = null;
                String file_name = "";

                Log.v("광고_PUSH", "------------ file_hidden_eng : " + file);

                // Only the text before the first colon is inspected. A full link yields "http" or
                // "https" and selects a fixed ad-image host, a bare name such as "b.png" is used
                // whole under Image_URL, and "" fetches nothing.
                String protocol = file.split(":")[0];

                if (protocol.equals("http")) {
                    Image_URL = "http://www.church-app.example/datafiles/mall/data/ad/";
                    // The fixed host prefix is stripped so file_name is the remaining path; if the
                    // link points elsewhere, replace finds nothing and file_name stays the whole
                    // link.
                    file_name = file.replace("http://www.church-app.example/datafiles/mall/data/ad/", "");

                    Log.v("광고_PUSH", "------------ Image_URL : " + Image_URL + " / file_name : " + file_name);
                    image = AppUtil.getBitmapFromURL("", Image_URL, file_name);
                } else if (protocol.equals("https")) {
                    Image_URL = "https://www.church-app.example/datafiles/mall/data/ad/";
                    file_name = file.replace("https://www.church-app.example/datafiles/mall/data/ad/", "");

                    Log.v("광고_PUSH", "------------ Image_URL : " + Image_URL + " / file_name : " + file_name);
                    image = AppUtil.getBitmapFromURL("", Image_URL, file_name);
                } else if (!protocol.equals("")) {
                    // protocol holds everything before the first colon, which is the whole file
                    // value when it has no colon, so that value becomes the name fetched from the
                    // encoded folder.
                    file_name = protocol;

                    Log.v("광고_PUSH", "------------ Image_URL : " + Image_URL + " / file_name : " + file_name);
                    image = AppUtil.getBitmapFromURL("", Image_URL, file_name);
                }

                // Tapping opens the advertisement view, which receives the base URL and board_id
                // as extras.
                Intent intent = new Intent(getApplicationContext(), MainActivity_Advertise_View.class);
                intent.putExtra("Base_URL", baseUrl);
                intent.putExtra("board_id", board_id);
                PrefManager prefManager = PrefManager.getInstance(getApplicationContext());
                // save last push message open type on preferences
                prefManager.setLastPushType("광고수신");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target
                // activity and overwrites its extras with this message's board_id; FLAG_IMMUTABLE
                // is mandatory when targeting API 31 or later.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Create Notification
                String channelId = church_id;

                // Android Oreo Notification 대응
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create the NotificationChannel, but only on API 26+ because
                    // the NotificationChannel class is new and not in the support library
                    int importance = NotificationManager.IMPORTANCE_HIGH;   // 4
                    // createNotificationChannel on an ID that already exists only updates the name
                    // and description; the lights, vibration and importance set here apply only
                    // the first time that ID is registered.
                    NotificationChannel channel = new NotificationChannel(channelId, "한빛공동체 교회관리 백그라운드 푸시 서비스", importance);
                    channel.setDescription("Channel description");

                    channel.enableLights(true);     // 빛 활성화 설정
                    channel.setLightColor(Color.RED);   // 빛 색상 설정
                    channel.setVibrationPattern(new long[]{1000, 1000}); // 진동 패턴 설정
                    channel.enableVibration(true);  // 진동 설정
                    notificationManager.createNotificationChannel(channel);     // 채널 등록
                }

                // Before API 26 the channel ID is ignored, and priority, sound and vibration come
                // from the builder calls that follow.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_gcm);
                notificationBuilder.setContentTitle("하늘빛 광고");
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();   // 상단바 메시지 여러줄 진행
                bigTextStyle.bigText(msg);
                notificationBuilder.setStyle(bigTextStyle);
                notificationBuilder.setColor(Color.WHITE);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher));
                notificationBuilder.setContentText(msg);
                notificationBuilder.setTicker(msg);
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setWhen(System.currentTimeMillis());    // 상단바에서 표시되는 시간 설정
                notificationBuilder.setVibrate(new long[]{1000, 1000});     // 진동 설정
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                // Switching to BigPictureStyle replaces the BigTextStyle set above and moves msg
                // into the summary line; it needs both a non-empty file field and a non-null
                // bitmap, so without a bitmap the text-only style remains.
                if (!file.equals("") && image != null) {
                    // 이미지가 있으면 BigPictureStyle 적용
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(image);
                    bigPictureStyle.setBigContentTitle("하늘빛 광고");
                    bigPictureStyle.setSummaryText(msg);
                    notificationBuilder.setStyle(bigPictureStyle);

                    Log.v("하늘빛 광고", "------- 하늘빛 광고 수신 성공!!!");
                }

                notificationBuilder.setContentIntent(pendingIntent);

                // All notification paths in this class share ID 1, so this replaces whatever
                // notification from them is still displayed.
                notificationManager.notify(1 /* ID of notification */, notificationBuilder.build()); //광고 노티피케이션 수신
            }

        } else if (MessageType.equals("PushAlarm_UnRead_Count")) {
            // The badge refresh uses the baseUrl field assigned at the top of this method.
            Log.v("PushAlarm_UnRead_Count", "------- PushAlarm_UnRead_Count 신호 수신");

            // Update Unread Count
            AppUtil.updateIconBadgeCount(getApplicationContext(), baseUrl);

        } else if (MessageType.equals("자동진동전환시간갱신")) {
            // The alarm work is posted to the main looper with zero delay, so it runs on the main
            // thread after messages already queued there, not on the thread delivering this
            // callback.
            Log.v("자동진동전환시간갱신", "------- 자동진동전환시간갱신 신호 수신");

            // 메인 스레드에서 AlarmHATT 실행
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public final void run() {
                            AlarmHATT mAlarmHATT = new AlarmHATT(getApplicationContext());
                            mAlarmHATT.startAlarm("");
                        }
                    },
                    0 // 0초후에 위의 Runnable() 실행
            );

        } else if (MessageType.equals("교인용앱메뉴권한변경")) {
            Log.v("교인용앱메뉴권한변경", "------- 교인용앱메뉴권한변경 신호 수신");

            // The WebView comes from the held activity reference; when it is null no script is
            // sent, but the log below still records the event.
            WebView webView = mainActivity.webView;
            if (webView != null) {
                webView.loadUrl("javascript:"+"JS_believer_mode_menu_session_reset()");
            }

            Log.v("교인용앱메뉴권한변경_메뉴권한세션초기화", "------- 교인용앱메뉴권한변경으로 인한 웹뷰의 교인용 메뉴권한 세션을 초기화 자바스크립트 전송");

        } else if (MessageType.equals("TEST-PUSH")) {
            // Both this and the next branch use field 1 as the notification body; rownum only
            // carries the value.
            rownum = spl_msg[1];
            msg = rownum;
            Log.v("msg", "------- " + msg);

            sendNotification("하늘빛 푸시알림 테스트", msg);
        } else if (MessageType.equals("본인인증번호-PUSH")) {
            rownum = spl_msg[1];
            msg = rownum;
            Log.v("msg", "------- 본인인증번호-PUSH : " + msg);

            // This exact title makes sendNotification open the certification view and attach the
            // title and body as extras, so the two strings must match.
            sendNotification("하늘빛 본인인증", msg);
        } else if (MessageType.equals("발신자번호표시_변경")) {
            // Layout is "발신자번호표시_변경|SET|DISPLAY|encrypted number"; fewer than four fields throw
            // out of this branch.
            String SET = spl_msg[1];
            String DISPLAY = spl_msg[2];
            String ENCRYPTED_PHONE_NUMBER = spl_msg[3];

            // Defaults to the encrypted text, so if decryption throws, that raw value is what
            // reaches checkSenderNumber; on success, newline characters are removed from the
            // decrypted number.
            String DECRYPTED_PHONE_NUMBER = ENCRYPTED_PHONE_NUMBER;

            try {
                DECRYPTED_PHONE_NUMBER = AesCipher.decrypt(ENCRYPTED_PHONE_NUMBER).replace("\n", "");
            } catch (Exception e) {
                Log.i("PUSH AES256Chiper", "---------------------- error - phoneNumber : " + ENCRYPTED_PHONE_NUMBER + " - " + e.toString());
            }

            Log.v("발신자번호표시_변경", "------- 발신자번호표시_변경 신호 수신 : " + SET + " / " + DISPLAY + " / " + DECRYPTED_PHONE_NUMBER);

            if (SET.equals("Y")) {
            }

            if (DISPLAY.equals("Y")) {
            }

            // 웹뷰가 있으면 발신자 번호 표시 설정 신호수신에 대한 값 변경
            AppUtil.checkSenderNumber(mainActivity, baseUrl, DECRYPTED_PHONE_NUMBER);
        } else {  // 그 외 형식의 메시지
            // Covers both a payload with no pipe, such as "hello", where index 1 is missing, and a
            // null spl_msg from a failed split. Either case only logs and shows no notification.
            try {
                msg = spl_msg[1];
                Log.v("payload", messageTitle);
                Log.v("msg", msg);

                sendNotification("하늘빛 푸시알림", msg);
            } catch (Exception e) {
                Log.v("payload 테스트 에러: ", remoteMessage.getData().get("message") + System.getProperty("line.separator") + e.toString());
            }
        }
    }

    /**
     * Called if the FCM registration token is updated.
     */
    @Override
    public final void onNewToken(String token) {
        Log.i(TAG, "FCMIntentService - onNewToken - Refreshed token (_regId) : " + token);

        Log.i(TAG, "FCMIntentService - onNewToken - here ! sendRegistrationToServer! token (_regId) is " + token);

        PrefManager prefManager = PrefManager.getInstance(getApplicationContext());
        // The token is saved under "registration_id" before the WebView checks, so it is kept even
        // when those checks throw.
        prefManager.putString("registration_id", token);

        try {
            // A null webView or a null getUrl result throws NullPointerException, which the catch
            // below logs, skipping the reload.
            if (!mainActivity.webView.getUrl().isEmpty()) {

                // Lower-casing makes both page-name checks case-insensitive, including the hex
                // digits of percent escapes.
                String url = mainActivity.webView.getUrl().toLowerCase();
                Log.i(TAG, "---- FCMIntentService _regId 발급 중 - 현재 url : " + url);

                // Only when the current URL contains one of the two page-name forms is a reload
                // considered; the matching-other-page branch does nothing.
                if (!(url.contains("앱초기화중.aspx") || url.contains("%ec%95%b1%ec%b4%88%ea%b8%b0%ed%99%94%ec%a4%91.aspx"))) {    // 현재 접속 URL이 '앱초기화중.aspx' 파일이 아닌경우


                }
                else {      // 현재 접속 URL이 '앱초기화중.aspx' 페이지인 경우
                    // The reload also requires a non-empty phoneNumber and a non-empty regId that
                    // differs from one fixed literal.
                    if (!TextUtils.isEmpty(mainActivity.phoneNumber) && !TextUtils.isEmpty(mainActivity.regId) && !mainActivity.regId.equals("ffnYdEWtOsAw9jrmMBl01g==")) {   // 폰번호와 regId 값이 설정되어 있는 경우 '앱 첫화면 다시실행()' 진행함
                        mainActivity.reloadFirstPage();
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "--------- 앱_첫화면_다시실행() error - _regId : " + mainActivity.regId + " - " + e.toString());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody FCM message body received.
     */
    public final void sendNotification(String messageTitle, String messageBody) {
        // Shared by the TEST-PUSH, certification and fallback branches.
        Log.v("sendNotification", "sendNotification Title : " + messageTitle + " / msg : " + messageBody);


        // 푸시 알람 사용 여부 상태 가져오기
        String PushAlarm_On_Off = MainActivity.pushAlarmSetting;

        Log.v("PushAlarm_On_Off", "PushAlarm_On_Off : " + PushAlarm_On_Off);


        // Requires exactly "on", so an empty setting, which the SMS and advertising paths treat as
        // enabled, suppresses these notifications.
        if (PushAlarm_On_Off.equals("on")) {      // 푸시 알림 설정 On
            // Notification Manager 설정
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 푸시 문자열 디코딩
            Log.v("msg log", "msg (original) : " + messageBody);

            try {
                messageBody = URLDecoder.decode(messageBody, "UTF-8");
                Log.v("msg log", "msg (decode utf-8) : " + messageBody);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // The target depends on the title: "하늘빛 본인인증" opens
            // MainActivity_PushCertification_View with Title and msg extras, and any other title
            // opens MainActivity with none.
            Class newClass;

            if (messageTitle.equals("하늘빛 본인인증")) {
                newClass = MainActivity_PushCertification_View.class;
            } else {
                newClass = MainActivity.class;
            }

            Intent intent = new Intent(getApplicationContext(), newClass);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (messageTitle.equals("하늘빛 본인인증")) {
                intent.putExtra("Title", messageTitle);
                intent.putExtra("msg", messageBody);
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, a later certification message replaces
            // the extras in the existing PendingIntent for the same activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // Create Notification
            String channelId = church_id;

            // Android Oreo Notification 대응
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_HIGH;   // 4
                NotificationChannel channel = new NotificationChannel(channelId, "한빛공동체 교회관리 백그라운드 푸시 서비스", importance);
                channel.setDescription("Channel description");

                channel.enableLights(true);     // 빛 활성화 설정
                channel.setLightColor(Color.RED);   // 빛 색상 설정
                channel.setVibrationPattern(new long[]{1000, 1000}); // 진동 패턴 설정
                channel.enableVibration(true);  // 진동 설정
                notificationManager.createNotificationChannel(channel);     // 채널 등록
            }

            // The channel ID is the church_id field, left over from the last MMS or advertising
            // message on this instance.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_gcm);
            notificationBuilder.setContentTitle(messageTitle);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();   // 상단바 메시지 여러줄 진행
            bigTextStyle.bigText(messageBody);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setColor(Color.WHITE);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher));
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setTicker(messageBody);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());    // 상단바에서 표시되는 시간 설정
            notificationBuilder.setVibrate(new long[]{1000, 1000});     // 진동 설정
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notificationBuilder.setContentIntent(pendingIntent);

            // Same ID 1 as the other paths, so it replaces their notifications.
            notificationManager.notify(1 /* ID of notification */, notificationBuilder.build()); //본인인증 수신
        }
    }

    /**
     * Create and show a notification for an SMS/MMS push message.
     *
     * @param rownum      row number of the push message
     * @param msg         FCM message body received.
     * @param church_id   channel id and image owner id
     * @param file_hidden attached image file name
     */
    public final void sendSmsPushNotification(String rownum, String msg, String church_id, String file_hidden) {
        // 푸시 알람 사용 여부 상태 가져오기
        String PushAlarm_On_Off = MainActivity.pushAlarmSetting;
        // Get Base URL
        String baseUrl = mainActivity.baseUrl;

        // pushAlarmSetting and baseUrl are read from MainActivity at call time; the local baseUrl
        // here builds the image path and the intent extra.
        Log.v("PushAlarm_On_Off", "PushAlarm_On_Off 1 : " + PushAlarm_On_Off);


        // 푸시 도착시간을 서버에 기록 (rownum 전달)
        new Thread(
                new Runnable() {
                    @Override
                    public final void run() {
                        // Started before the on/off check, so arrival time is logged on the server
                        // even when display is suppressed; fetchPushLog reads the service's
                        // baseUrl field, not the local copy above.
                        FCMIntentService.fetchPushLog(FCMIntentService.this, rownum);
                    }
                }
        ).start();  // 네트워크 요청은 메인 스레드 밖에서


        // Both "" and "on" enable display; any other value only logs the arrival.
        if (PushAlarm_On_Off.equals("") || PushAlarm_On_Off.equals("on")) {      // 푸시 알림 설정 On
            Log.v("PushAlarm_On_Off", "PushAlarm_On_Off 2 : " + PushAlarm_On_Off);

            // Notification Manager 설정
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 푸시 문자열 디코딩
            Log.v("SMS_PUSH", "msg (original) : " + msg);

            try {
                msg = URLDecoder.decode(msg, "UTF-8");
                Log.v("SMS_PUSH", "msg (decode utf-8) : " + msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

                Log.v("SMS_PUSH", "msg log error - msg " + msg + System.getProperty("line.separator") + "error : " + e.toString());
            }


            // Image URL Set
            String Image_URL = baseUrl.replace("m_v3.0/", "") + "datafiles/push/";


            // Image Bitmap 설정
            Bitmap image = null;
            String file_name = "";

            // Takes the text before the first colon: "p.jpg" gives "p.jpg", and "" gives "", which
            // skips the fetch below.
            String convert_eng = file_hidden.split(":")[0];

            if (!convert_eng.equals("" )) {
                file_name = convert_eng;

                image = AppUtil.getBitmapFromURL(church_id, Image_URL, file_name);

                Log.v("SMS_PUSH", "------------ church_id : " + church_id + " / Image_URL : " + Image_URL + " / file_hidden_eng : " + convert_eng);
            }


            // Tapping opens the push alarm view; the mode and rownum extras tell it which message
            // to show.
            Intent intent = new Intent(getApplicationContext(), MainActivity_PushAlarm_View.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Base_URL", baseUrl);
            intent.putExtra("pushalarm_mode", "PushAlarm_View");
            intent.putExtra("pushalarm_rownum", rownum);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // Create Notification
            String channelId = church_id;

            // Android Oreo Notification 대응
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_HIGH;   // 4
                NotificationChannel channel = new NotificationChannel(channelId, "한빛공동체 교회관리 백그라운드 푸시 서비스", importance);
                channel.setDescription("Channel description");

                channel.enableLights(true);     // 빛 활성화 설정
                channel.setLightColor(Color.RED);   // 빛 색상 설정
                channel.setVibrationPattern(new long[]{1000, 1000}); // 진동 패턴 설정
                channel.enableVibration(true);  // 진동 설정
                notificationManager.createNotificationChannel(channel);     // 채널 등록
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_gcm);
            notificationBuilder.setContentTitle("한빛공동체 교회관리 SMS/푸시알람");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();   // 상단바 메시지 여러줄 진행
            bigTextStyle.bigText(msg);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setColor(Color.WHITE);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher));
            notificationBuilder.setContentText(msg);
            notificationBuilder.setTicker(msg);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());    // 상단바에서 표시되는 시간 설정
            notificationBuilder.setVibrate(new long[]{1000, 1000});     // 진동 설정
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            if (image != null) {
                // 이미지가 있으면 BigPictureStyle 을 빌더에 연결
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);

                bigPictureStyle.bigPicture(image);
                bigPictureStyle.setBigContentTitle("한빛공동체 교회관리 SMS/푸시알람");
                bigPictureStyle.setSummaryText(msg);

                Log.v("SMS_PUSH", "------- SMS_PUSH MMS 수신 성공!!!");
            }

            notificationBuilder.setContentIntent(pendingIntent);

            // Shares ID 1 with every other path, replacing any notification still shown.
            notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
        }
    }


    /**
     * 푸시 도착시간기록 웹서비스 호출
     *
     * @param service 기본 URL 을 가진 서비스
     * @param rownum  전송된 푸시테이블의 고유번호 값
     */
    public static void fetchPushLog(FCMIntentService service, String rownum) {
        // Static and called from a worker thread, so it takes the service instance explicitly to
        // reach its baseUrl field; the collected text is only logged.
        String result = "";

        try {
            String param = "";

            // rownum is appended without encoding, so "42" yields a query of "rownum=42"; an empty
            // rownum yields "rownum=".
            String baseUrl = service.baseUrl + "WebService/WebService.asmx/WebService_PUSH도착시간기록?rownum=" + rownum;

            // A null array is treated as a failed fetch and only logged.
            JSONArray jsonArray = AppUtil.fetchJsonArray(baseUrl);
            if (jsonArray != null) {
                // 배열 내 아이템 추출
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // 각각 아이템 추출
                    param = param + "rownum : " + jsonObject.getString("rownum") + ", " + "도착시간" + " : " + jsonObject.getString("도착시간") + "\n";

                    Log.i("PUSH도착시간", "rownum : " + jsonObject.getString("rownum") + " / " + "PUSH도착시간" + " : " + jsonObject.getString("도착시간"));
                }

                result = param;
            } else {
                Log.i("PUSH도착시간", " 불러오기 실패 ");
            }

            Log.i("result", " result : " + result);

        } catch (Exception e) {
            Log.i("에러", " 에러 : " + e.toString());
        }
    }


    /**
     * 전달받은 Context 로 일반 푸시알림 표시
     *
     * @param context     소속된 Activity의 Context
     * @param messageTitle FCM message title received.
     * @param messageBody FCM message body received.
     */
    public final void sendPlainNotification(Context context, String messageTitle, String messageBody) {
        // Uses the caller's Context for the notification manager, intent, PendingIntent and
        // resources, but still takes the channel ID from this instance's church_id field.
        Log.v("sendNotification", "sendNotification Title : " + messageTitle + " / msg : " + messageBody);


        // 푸시 알람 사용 여부 상태 가져오기
        String PushAlarm_On_Off = MainActivity.pushAlarmSetting;

        Log.v("PushAlarm_On_Off", "PushAlarm_On_Off : " + PushAlarm_On_Off);


        // Like sendNotification, it requires exactly "on".
        if (PushAlarm_On_Off.equals("on")) {      // 푸시 알림 설정 On
            // Notification Manager 설정
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // 푸시 문자열 디코딩
            Log.v("msg log", "msg (original) : " + messageBody);

            try {
                messageBody = URLDecoder.decode(messageBody, "UTF-8");
                Log.v("msg log", "msg (decode utf-8) : " + messageBody);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            Class newClass = MainActivity.class;
            Intent intent = new Intent(context, newClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // Create Notification
            String channelId = church_id;

            // Android Oreo Notification 대응
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_HIGH;   // 4
                // Registering the same channel ID under this different name renames the existing
                // channel, so its displayed name follows whichever method last registered it.
                NotificationChannel channel = new NotificationChannel(channelId, "한빛공동체 교회관리 백그라운드 진동전환 서비스", importance);
                channel.setDescription("Channel description");

                channel.enableLights(true);     // 빛 활성화 설정
                channel.setLightColor(Color.RED);   // 빛 색상 설정
                channel.setVibrationPattern(new long[]{1000, 1000}); // 진동 패턴 설정
                channel.enableVibration(true);  // 진동 설정
                notificationManager.createNotificationChannel(channel);     // 채널 등록
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_gcm);
            notificationBuilder.setContentTitle(messageTitle);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();   // 상단바 메시지 여러줄 진행
            bigTextStyle.bigText(messageBody);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setColor(Color.WHITE);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setTicker(messageBody);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());    // 상단바에서 표시되는 시간 설정
            notificationBuilder.setVibrate(new long[]{1000, 1000});     // 진동 설정
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notificationBuilder.setContentIntent(pendingIntent);

            // Posted under the same ID 1 as every other path in this class.
            notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
        }
    }
}
