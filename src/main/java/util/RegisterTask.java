package util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import net.drabetia.MainActivity;

import instanceid.InstanceIdHelper;
import instanceid.TokenResult;
import tasks.SuccessListener;

/**
 * 푸시 등록 ID 를 받아 저장하고 첫화면(로그인)을 다시 불러옴
 */
public final class RegisterTask extends AsyncTask<Void, Void, String> {
    public final MainActivity activity;

    public RegisterTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        return InstanceIdHelper.getSenderId(FirebaseInstanceId.a().b);
    }

    @Override
    protected void onPostExecute(String senderId) {
        FirebaseInstanceId.a().b(senderId).d(activity, new SuccessListener() {
            @Override
            public void onSuccess(Object result) {
                activity.regId = ((TokenResult) result).getToken();
                MainActivity.storeRegistrationId(activity, activity.regId);
                try {
                    activity.encRegId = AesCipher.encrypt(activity.regId).replace("\n", "");
                } catch (Exception e) {
                    Log.i("RegisterTask", "-------------- error - _regId : " + activity.regId + " - " + e);
                }
                activity.reloadFirstPage();
            }
        });
    }
}
