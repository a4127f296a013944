/*
 * Builds the info window for a vehicle marker on a Google map. getInfoWindow joins the activity's
 * bus name and number into a title of the form "name (number)". It passes that title to the static
 * window method together with the time, nearby place and address fixed at construction. window
 * returns a padded, black-on-white TextView of four lines. The marker argument is not read, so
 * every marker sharing one adapter shows the same text.
 */
package util;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.drabetia.MainActivity_Bus_Info;

/**
 * 교인용 차량 위치 마커 정보창: 차량명(차량번호), 시간, 가까운 장소, 주소
 */
public class MemberInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    public final MainActivity_Bus_Info activity;
    public final String sysdate;
    public final String nearPlace;
    public final String address;

    public MemberInfoWindowAdapter(MainActivity_Bus_Info activity, String sysdate, String nearPlace, String address) {
        this.activity = activity;
        this.sysdate = sysdate;
        this.nearPlace = nearPlace;
        this.address = address;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return window(activity, activity.busName + " (" + activity.busNumber + ")", sysdate, nearPlace, address);
    }

    // 정보창: 제목, 시간, 근처, 주소
    public static View window(MainActivity_Bus_Info activity, String title, String sysdate, String nearPlace, String address) {
        TextView textView = new TextView(activity);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(20, 20, 20, 20);
        textView.setText(title + System.getProperty("line.separator")
                + "시간 : " + sysdate + System.getProperty("line.separator")
                + "근처 : " + nearPlace + System.getProperty("line.separator")
                + "주소 : " + address);
        return textView;
    }
}
