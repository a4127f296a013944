package util;

import android.view.View;

import mapmodel.MarkerHandle;
import maps.InfoWindowAdapter;

import net.drabetia.MainActivity_Bus_Info;

/**
 * 목회자용 현재 기기 위치 마커 정보창: 현재 기기, 시간, 가까운 장소, 주소
 */
public final class PastorInfoWindowAdapter implements InfoWindowAdapter {
    public final MainActivity_Bus_Info activity;
    public final String sysdate;
    public final String nearPlace;
    public final String address;

    public PastorInfoWindowAdapter(MainActivity_Bus_Info activity, String sysdate, String nearPlace, String address) {
        this.activity = activity;
        this.sysdate = sysdate;
        this.nearPlace = nearPlace;
        this.address = address;
    }

    @Override
    public View getInfoWindow(MarkerHandle marker) {
        return MemberInfoWindowAdapter.window(activity, "현재 기기", sysdate, nearPlace, address);
    }
}
