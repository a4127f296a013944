/*
 * Schedules daily ringer-mode switches and applies them when they fire. A refresh fetches rows of
 * start and end times for a phone number from the web service and sets one alarm per time. Each
 * alarm is a PendingIntent back to this same service carrying request_code, alarm_time and
 * ringer_mode, so the alarm path and the setup path both arrive through onStartCommand. Firing
 * applies the mode and re-arms the same code for the next day. The static foreground helper is
 * also used by CallingService, and onDestroy hands over to RestartService.
 */
package net.drabetia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import net.drabetia.mobile.j91center.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Calendar;

import util.AesCipher;
import util.AppUtil;
import util.MyGlobals;
import util.PrefManager;

/**
 * 자동진동전환 서비스: 서버의 자동진동전환 시간(시작/종료)에 알람을 걸고,
 * 시작시간에는 진동, 종료시간에는 소리 모드로 전환함. 종료되면 RestartService 가 다시 실행함
 */
public class AlarmHATT extends Service {
    /**
     * Set on every start and cleared in onDestroy, so it is non-null only while this service is
     * running.
     */
    public static Intent serviceIntent = null;

    public Context context;

    public AlarmHATT() {
    }

    /**
     * Supplies the context that startAlarm, setAlarm and cancelAlarms use when the object is not
     * created by the system; when the system creates it, onCreate sets context to the service
     * itself.
     */
    public AlarmHATT(Context context) {
        this.context = context;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        serviceIntent = intent != null ? intent : new Intent(this, AlarmHATT.class);    // START_STICKY 재시작은 intent 없음

        // Alarms are delivered through getForegroundService on O and later (see alarmIntent), so
        // every start must promote the service to foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foreground(this, 6009, "새빛공동체 교회관리 백그라운드 알람 서비스");
        }

        if (intent != null && intent.hasExtra("ringer_mode")) {    // 알람 도착: 진동/소리 전환, 다음날 같은 시간 알람
            int ringerMode = intent.getIntExtra("ringer_mode", AudioManager.RINGER_MODE_NORMAL);
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
            // Reusing the fired alarm's request code replaces that alarm instead of adding one.
            // Example: an 09:00 alarm handled at 09:00:00.2 gets today's 09:00 in setAlarm, which
            // is already past, so it is pushed to 09:00 tomorrow.
            setAlarm(intent.getIntExtra("request_code", 0), intent.getStringExtra("alarm_time"), ringerMode);

            Log.v("AlarmHATT", "------- 자동진동전환 : " + intent.getStringExtra("alarm_time") + " / ringer_mode : " + ringerMode);
        } else if ("Y".equals(MyGlobals.getInstance().autoVibrateReset)) {    // 앱 시작 시 서버의 시간으로 새로 설정
            // Reset before refresh so later starts without ringer_mode, such as sticky restarts
            // with a null intent, skip the network reload until the flag becomes "Y" again.
            MyGlobals.getInstance().autoVibrateReset = "N";
            refresh("");
        }

        return Service.START_STICKY;
    }

    // 서비스를 Foreground 로 실행 (Android O 이상은 알림 채널 필요)
    public static void foreground(Service service, int id, String title) {
        // Calling createNotificationChannel again with the same ID does not add a second channel.
        // The id given to startForeground keeps each service's notification separate: 6009 here
        // and 6010 in CallingService.
        final String CHANNEL_ID = "net.drabetia.mobile.j91center";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "새빛공동체 교회관리 백그라운드 알람 서비스",
                NotificationManager.IMPORTANCE_NONE);
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_stat_gcm);
        builder.setContentTitle(title);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        service.startForeground(id, builder.build());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        serviceIntent = null;

        Log.v("AlarmHATT", "------- onDestroy() - RestartService 실행");

        Intent intent = new Intent(this, RestartService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    // 걸려있는 알람을 모두 취소하고 새로 설정
    public final void refresh(String phoneNumber) {
        // Starting from 0, cancelAlarms removes every code up to the first one that has no alarm;
        // startAlarm then sets the new ones.
        cancelAlarms(0);
        startAlarm(phoneNumber);
    }

    // 서버에서 이 폰의 자동진동전환 시간을 읽어 시작/종료 알람 설정 (phoneNumber 가 없으면 로그인 전화번호)
    public final void startAlarm(String phoneNumber) {
        // refresh("") from onStartCommand takes this branch and uses the stored login number.
        String phone = TextUtils.isEmpty(phoneNumber) ? PrefManager.getInstance(context).getString("phone_number") : phoneNumber;

        try {
            // The number is sent encrypted; Base64.DEFAULT output can contain line breaks, which
            // are removed before URL encoding.
            JSONArray jsonArray = AppUtil.fetchJsonArray(new MainActivity().baseUrl + "WebService/WebService.asmx/WebService_자동진동전환시간?request_Phone_Number="
                    + URLEncoder.encode(AesCipher.encrypt(phone).replace("\n", ""), "utf-8"));
            if (jsonArray == null) {
                Log.i("AlarmHATT", "------- 자동진동전환시간 불러오기 실패");
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Row i uses code 2i for its start (vibrate) and 2i+1 for its end (normal). With 3
                // rows the codes are 0 to 5, and the cleanup after the loop cancels codes 6, 7,
                // and so on, left from a longer earlier list.
                setAlarm(i * 2, jsonObject.getString("시작시간"), AudioManager.RINGER_MODE_VIBRATE);
                setAlarm(i * 2 + 1, jsonObject.getString("종료시간"), AudioManager.RINGER_MODE_NORMAL);

                Log.i("AlarmHATT", "------- 자동진동전환시간 : " + jsonObject.getString("시작시간") + " ~ " + jsonObject.getString("종료시간"));
            }
            // 서버에서 없어진 시간의 알람 취소
            cancelAlarms(jsonArray.length() * 2);
        } catch (Exception e) {
            // If any row has a missing key or an unparsable time, the remaining rows and the
            // cleanup of leftover codes are skipped.
            Log.i("AlarmHATT", "------- 자동진동전환시간 에러 : " + e.toString());
        }
    }

    // 다음에 오는 time(HH:mm)에 ringerMode 로 전환하는 알람
    private void setAlarm(int requestCode, String time, int ringerMode) {
        Calendar calendar = Calendar.getInstance();
        // time must be "HH:mm": "18:30" gives hour 18 and minute 30. A non-numeric part throws
        // NumberFormatException to the caller.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now or earlier rolls to tomorrow, so an alarm is never set in the past.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, AlarmHATT.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("alarm_time", time);
        intent.putExtra("ringer_mode", ringerMode);
        // PendingIntent identity ignores extras, so the same request code with FLAG_UPDATE_CURRENT
        // swaps in the new extras, and the alarm set with it replaces the earlier one.
        PendingIntent pendingIntent = alarmIntent(requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From S on, setExact is refused without the exact-alarm permission, so the code falls
        // back to an inexact alarm that may fire late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    // requestCode 가 from 이상인 알람을 모두 취소
    private void cancelAlarms(int from) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        // This relies on the codes being contiguous. FLAG_NO_CREATE returns null at the first code
        // with no PendingIntent, which ends the loop; a bare Intent still matches because extras
        // are not compared. Cancelling the PendingIntent too makes later lookups for that code
        // come back null.
        for (int requestCode = from; (pendingIntent = alarmIntent(requestCode, new Intent(context, AlarmHATT.class), PendingIntent.FLAG_NO_CREATE)) != null; requestCode++) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Creation and lookup must use the same kind of PendingIntent and the same immutability flag,
     * or cancelAlarms would not find the alarms setAlarm made.
     */
    private PendingIntent alarmIntent(int requestCode, Intent intent, int flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flag | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getService(context, requestCode, intent, flag | PendingIntent.FLAG_IMMUTABLE);
    }
}
