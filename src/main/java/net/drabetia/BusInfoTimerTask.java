/*
 * Each timer tick moves its work onto the main thread, then branches on the service's app mode.
 * While that mode equals the literal checked below, it sends the service's current latitude and
 * longitude to a web service endpoint; otherwise it cancels the service's timer. Every input comes
 * from the Bus_Info_Service passed in: base URL, church, bus, phone and registration ids,
 * coordinates and status. When either coordinate is null it shows a toast and asks the service to
 * refresh its location instead of sending.
 */
package net.drabetia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import util.AppUtil;

/**
 * 차량 위치 정보를 서버에 저장하는 TimerTask.
 */
public final class BusInfoTimerTask extends TimerTask {

    /**
     * Number of times run has fired. It is incremented on the timer thread and read by the posted
     * Runnable only for its log line.
     */
    public int count = 0;

    public final Bus_Info_Service service;

    public BusInfoTimerTask(Bus_Info_Service service) {
        this.service = service;
    }

    @Override
    public final void run() {
        count++;
        // A delay of 0 still defers the work to the main looper, so the network call, the toast
        // and the timer cancel all run on the main thread, not the timer thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public final void run() {
                String TAG = "Bus_Info_Timer";
                Log.d(TAG, "-------------- Bus_Info_Timer " + count + " - app_gubun : " + service.appGubun + " - Bus_Info_Service_Status : " + service.busInfoServiceStatus);

                if(service.appGubun != null && service.appGubun.equals("목회자용")){

                    if (service.latitude != null && service.longitude != null) {
                        try {
                            // The base URL has its m_v3.0/ segment replaced with m/ before the
                            // endpoint path is appended. Only the registration id is URL-encoded,
                            // and a null gcmRegisterId makes encode throw, which lands in the
                            // catch below.
                            JSONArray rankArray = AppUtil.fetchJsonArray(service.baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + service.churchId + "&request_bus_id=" + service.busId + "&request_Phone_Number=" + service.phoneNumber + "&request_GCM_Register_ID=" + URLEncoder.encode(service.gcmRegisterId, "utf-8") + "&request_bus_latitude=" + service.latitude + "&request_bus_longitude=" + service.longitude);
                            // A null array is logged as a failed save; any non-null array, even an
                            // empty one, is logged as success.
                            if(rankArray != null){
                                for(int i=0; i<rankArray.length(); i++){

                                    JSONObject item = rankArray.getJSONObject(i);
                                }
                                Log.d("Bus_Info_Service", "-------------- 백그라운드 - (bus_id : " + service.busId + ") 차량위치 저장 성공!!! (" + service.latitude + " / " + service.longitude + ") " + service.busInfoServiceStatus);
                            }else{
                                Log.d("Bus_Info_Service", "-------------- 백그라운드 - " + "차량위치 저장 실패!!! " + service.baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + service.churchId + "&request_bus_id=" + service.busId + "&request_Phone_Number=" + service.phoneNumber + "&request_bus_latitude=" + service.latitude + "&request_bus_longitude=" + service.longitude);
                            }

                        } catch (Exception e) {
                            Log.d("Bus_Info_Service", "-------------- 백그라운드 - 에러 : " + e.toString());
                            Log.d("Bus_Info_Service", "-------------- 백그라운드 - 에러 - Base_URL : " + service.baseUrl);
                        }
                    } else {
                        Toast.makeText(service.getApplicationContext(), " GPS 정보가 정확하지 않아 저장하지 않습니다.", Toast.LENGTH_LONG).show();
                        Log.d("Bus_Info_Update", " GPS 정보가 정확하지 않아 저장하지 않습니다. (" + service.latitude + " / " + service.longitude + ")");

                        // Skipping the save and refreshing lets a later tick send fresher
                        // coordinates.
                        service.refreshLocation();
                    }
                }else{
                    // Any other or null app mode stops the service's timer, so no further ticks
                    // are scheduled.
                    service.timer.cancel();
                }
            }
        }, 0);
    }
}
