/*
 * Shows who is calling on top of the call screen. Each start looks up the number from
 * CallingReceiver through the web service. An empty or failed lookup stops the service; otherwise
 * it inflates a window with the name, passes the photo ImageView to a PhotoLoader thread and adds
 * the window as a non-focusable overlay at the top. callerView keeps the added view so onDestroy
 * can remove it when the receiver stops the service at call end.
 */
package net.drabetia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


import net.drabetia.mobile.j91center.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

import util.AppUtil;

/**
 * 전화 수신 중 발신자가 교인이면 이름과 사진을 다른 앱 위에 작은 창으로 표시
 */
public class CallingService extends Service {
    public String baseUrl = "";
    public Handler handler = new Handler();

    public WindowManager windowManager;
    public View callerView;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Lets the fetchJsonArray call in onStartCommand, which runs on the main thread, reach the
        // network without StrictMode stopping it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        baseUrl = new MainActivity().baseUrl;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs first because the service was launched with startForegroundService, and the
            // lookup below can block for up to its connection and read timeouts.
            AlarmHATT.foreground(this, 6010, "새빛공동체 교회관리 발신자정보표시");
        }

        String phoneNumber = intent.getStringExtra("phone_number");

        try {
            JSONArray jsonArray = AppUtil.fetchJsonArray(baseUrl + "WebService/WebService.asmx/WebService_발신자정보가져오기?request_Phone_Number=" + URLEncoder.encode(phoneNumber, "utf-8"));
            if (jsonArray == null || jsonArray.length() == 0) {    // 교인 번호가 아니면 표시하지 않음
                Log.v("CallingService", "------- 발신자정보 없음 : " + phoneNumber);
                // Nothing to show, so the service and its foreground notification end here.
                stopSelf();
                return Service.START_NOT_STICKY;
            }

            // Only the first matching row is displayed.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            View view = LayoutInflater.from(this).inflate(R.layout.calling_service_window, null);
            ((TextView) view.findViewById(R.id.callerName)).setText(jsonObject.getString("believer_name"));
            // The photo is fetched off the main thread from the church's "standard" folder, so the
            // name shows without waiting for the image.
            new Thread(new PhotoLoader(this, jsonObject.getString("사진파일명"), jsonObject.getString("church_id") + "/standard",
                    (ImageView) view.findViewById(R.id.callerPhoto))).start();

            // An overlay needs TYPE_APPLICATION_OVERLAY from O on; if draw-over-apps permission is
            // missing, addView throws and the catch only logs. FLAG_NOT_FOCUSABLE with
            // FLAG_NOT_TOUCH_MODAL lets keys and outside touches reach the call screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            windowManager.addView(view, params);
            // Stored only after addView succeeds, so onDestroy removes only a view that was
            // actually added.
            callerView = view;

            Log.v("CallingService", "------- 발신자정보 표시 : " + phoneNumber + " / " + jsonObject.getString("believer_name"));
        } catch (Exception e) {
            Log.i("CallingService", "------- 발신자정보 에러 : " + phoneNumber + " - " + e.toString());
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (callerView != null) {
            windowManager.removeView(callerView);
            callerView = null;
        }
    }
}
