/*
 * Watches phone-state broadcasts. On RINGING with a known number, and only when
 * MainActivity.receiverInfoSetting is "on", it starts CallingService with the number; on IDLE it
 * stops that service, whose onDestroy removes the caller window.
 */
package net.drabetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * 전화 수신 시 발신자정보표시 설정이 on 이면 CallingService 로 발신자 정보를 표시하고, 통화가 끝나면 닫음
 */
public class CallingReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Recent Android versions can send the broadcast twice, once without the number; the
        // isEmpty check below skips that copy.
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Intent serviceIntent = new Intent(context, CallingService.class);

        Log.v("CallingReceiver", "------- " + state + " / " + phoneNumber + " / 발신자정보표시 : " + MainActivity.receiverInfoSetting);

        // OFFHOOK matches neither branch, so the window stays up during an answered call until
        // IDLE.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && !TextUtils.isEmpty(phoneNumber) && MainActivity.receiverInfoSetting.equals("on")) {
            serviceIntent.putExtra("phone_number", phoneNumber);
            ContextCompat.startForegroundService(context, serviceIntent);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(serviceIntent);
        }
    }
}
