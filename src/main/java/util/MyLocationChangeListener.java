/*
 * Copies each my-location update the Google map reports into the activity's public latitude and
 * longitude fields, replacing the previous pair; nothing else is kept or checked.
 */
package util;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;

import net.drabetia.MainActivity_Bus_Info;

/**
 * 구글맵의 내 위치 변경 시 화면의 위도/경도 값 갱신
 */
public final class MyLocationChangeListener implements GoogleMap.OnMyLocationChangeListener {
    public final MainActivity_Bus_Info activity;

    public MyLocationChangeListener(MainActivity_Bus_Info activity) {
        this.activity = activity;
    }

    @Override
    public void onMyLocationChange(Location location) {
        activity.latitude = location.getLatitude();
        activity.longitude = location.getLongitude();
    }
}
