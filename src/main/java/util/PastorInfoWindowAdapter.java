package util;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

import net.drabetia.MainActivity_Bus_Info;

/**
 * 목회자용 현재 기기 위치 마커 정보창: 현재 기기, 시간, 가까운 장소, 주소
 */
public final class PastorInfoWindowAdapter extends MemberInfoWindowAdapter {

    public PastorInfoWindowAdapter(MainActivity_Bus_Info activity, String sysdate, String nearPlace, String address) {
        super(activity, sysdate, nearPlace, address);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return window(activity, "현재 기기", sysdate, nearPlace, address);
    }
}
