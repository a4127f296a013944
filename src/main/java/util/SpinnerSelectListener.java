package util;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import net.drabetia.BusImageLoader;
import net.drabetia.MainActivity_Bus_Select;
import net.drabetia.mobile.j91center.R;

/**
 * 차량 선택 Spinner: 선택한 차량의 bus_id 설정, 차량 정보 표시, 차량 사진 불러오기 (0번 "-- 선택 --" 은 빈 값과 기본 사진)
 */
public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity_Bus_Select activity;

    public SpinnerSelectListener(MainActivity_Bus_Select activity, Spinner spinner) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.bus_id = activity.bus_id_Arrary.get(position);
        Log.d("SpinnerSelectListener", "차량 선택 : " + position + " / bus_id : " + activity.bus_id);

        TextView busInfo = (TextView) activity.findViewById(R.id.txt교회차량위치_설명);
        busInfo.setText(activity.bus_info_Arrary.get(position));

        // 사진은 네트워크로 받아오므로 별도 쓰레드에서 처리
        new Thread(new BusImageLoader(activity, activity.sajin_id_Arrary.get(position))).start();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
