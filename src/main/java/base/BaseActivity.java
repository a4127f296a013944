/*
 * Relays runtime permission results to the pending PermissionRequest, which PermissionRequest.ask
 * stores in permissionRequest just before asking the system.
 */
package base;

import android.app.Activity;

import permission.PermissionRequest;

/**
 * 앱 화면의 기본 Activity: 권한 요청 결과를 대기 중인 PermissionRequest 로 넘김
 */
public class BaseActivity extends Activity {
    public PermissionRequest permissionRequest;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = permissionRequest;
        if (request != null && requestCode == PermissionRequest.REQUEST_CODE) {
            // Cleared before onResult, so a listener that starts another request can register it
            // without this line wiping it out.
            permissionRequest = null;
            request.onResult(grantResults);
        }
    }
}
