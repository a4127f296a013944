/*
 * Runs GPS tracking as a foreground service. Each start reads identity and command extras into
 * public fields, then either restarts location updates and a repeating timer task that is handed
 * this service, or tears everything down and stops. The location callbacks keep latitude and
 * longitude up to date, and both stay null until a fix or a last known location arrives.
 */
package net.drabetia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

import net.drabetia.mobile.j91center.R;

/**
 * 차량 위치 백그라운드 서비스: "start" 면 GPS 위치를 받아 BusInfoTimerTask 로 30초마다 서버에 저장,
 * "stop" 이면 종료. 항상 startForegroundService 로 시작되므로 매번 startForeground 를 호출함.
 */
public class Bus_Info_Service extends Service implements LocationListener {

    /**
     * Copied at construction from a freshly built MainActivity's field.
     */
    public String baseUrl = new MainActivity().baseUrl;  // 서버 Base URL
    public String churchId = "";
    public String phoneNumber = "";
    public String gcmRegisterId = "";
    public String appGubun = "";
    public String busId = "";
    public String busInfoServiceStatus = "";

    public Double latitude;  // GPS 로 받은 위도 (없으면 null)
    public Double longitude;  // GPS 로 받은 경도 (없으면 null)

    /**
     * One Timer thread for the service's whole life; only onDestroy cancels it, because a
     * cancelled Timer rejects any further schedule call.
     */
    public Timer timer = new Timer();
    public BusInfoTimerTask timerTask = null;
    public LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Bus_Info_Service", "차량 위치", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, "Bus_Info_Service")
                    .setSmallIcon(R.drawable.ic_stat_gcm)
                    .setContentTitle("교회차량 위치")
                    .setContentText("차량 위치 정보를 확인하고 있습니다.")
                    .build();
            startForeground(5158, notification);
        }

        // With START_NOT_STICKY the system never restarts the service with a null intent, so
        // intent is always the one the caller sent.
        churchId = intent.getStringExtra("church_id");
        phoneNumber = intent.getStringExtra("Phone_Number");
        gcmRegisterId = intent.getStringExtra("GCM_Register_ID");
        appGubun = intent.getStringExtra("app_gubun");
        busId = intent.getStringExtra("bus_id");
        busInfoServiceStatus = intent.getStringExtra("Bus_Info_Service_Status");
        Log.d("Bus_Info_Service", "Bus_Info_Service_Status : " + busInfoServiceStatus + " / app_gubun : " + appGubun + " / bus_id : " + busId);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Any other value, including null, takes the stop branch.
        if ("start".equals(busInfoServiceStatus)) {
            refreshLocation();

            // Cancels only the previous task, so repeated "start" commands don't stack tasks and
            // the shared Timer stays usable.
            if (timerTask != null) timerTask.cancel();
            timerTask = new BusInfoTimerTask(this);
            timer.schedule(timerTask, 5000, 30000); // 목회자용 화면과 같이 5초 후 첫 실행, 30초마다 실행
        } else {
            if (timerTask != null) timerTask.cancel();
            // Unregisters the GPS listener before the service stops, so no callbacks reach it
            // after stopSelf.
            locationManager.removeUpdates(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            stopSelf();
        }

        // A killed service is not recreated; tracking resumes only when a new "start" arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    // GPS 위치 요청을 다시 하고, 마지막으로 알려진 위치가 있으면 바로 적용
    public void refreshLocation() {
        try {
            // Removing first keeps exactly one registration, using the 1000 ms and 1 m thresholds
            // below.
            locationManager.removeUpdates(this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            // Seeds the coordinates right away so they are set before the first fix; the value may
            // be old.
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
        } catch (SecurityException e) {
            // Without location permission the coordinates keep whatever values they had, possibly
            // null.
            Log.e("Bus_Info_Service", "위치 권한 없음 : " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Delivered on the main looper, because updates were requested from onStartCommand without
        // a looper argument.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
