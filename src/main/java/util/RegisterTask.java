/*
 * Gets the Firebase instance ID task in the background, then on the main thread attaches a success
 * listener scoped to the activity. On success the token is stored on the activity and through
 * MainActivity.storeRegistrationId. It is then encrypted into encRegId, and the first page is
 * reloaded. A failure to encrypt is only logged, so the reload still runs with whatever encRegId
 * already held.
 */
package util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import net.drabetia.MainActivity;

/**
 * 푸시 등록 ID 를 받아 저장하고 첫화면(로그인)을 다시 불러옴
 */
public final class RegisterTask extends AsyncTask<Void, Void, Task<InstanceIdResult>> {
    public final MainActivity activity;

    public RegisterTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Task<InstanceIdResult> doInBackground(Void... params) {
        return FirebaseInstanceId.getInstance().getInstanceId();
    }

    @Override
    protected void onPostExecute(Task<InstanceIdResult> task) {
        task.addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                activity.regId = result.getToken();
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
