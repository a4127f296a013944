/*
 * Checks runtime permissions and reports the outcome through PermissionListener. Builder.check
 * collects the permissions not yet granted and reports success at once if there are none.
 * Otherwise it can show a rationale dialog first, then ask registers the request on a BaseActivity
 * and calls requestPermissions. BaseActivity routes the result back to onResult, which reduces
 * grantResults to a single verdict and can show the denied message before onPermissionDenied.
 */
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.LinkedHashSet;
import java.util.Set;

import base.BaseActivity;

/**
 * 허용되지 않은 권한을 요청하고 (설명 먼저) 결과를 PermissionListener 로 알림
 */
public final class PermissionRequest {
    /**
     * Must match the code that BaseActivity checks before routing a result.
     */
    public static final int REQUEST_CODE = 5377;

    public final Builder builder;

    private PermissionRequest(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        public final Activity activity;
        public PermissionListener permissionListener;
        public String rationaleMessage;
        public String deniedMessage;
        /**
         * Left empty, check() finds nothing to request and reports granted straight away.
         */
        public String[] permissions = new String[0];

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void check() {
            // LinkedHashSet drops duplicates and keeps the requested order.
            final Set<String> needed = new LinkedHashSet<>();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needed.add(permission);
                }
            }
            if (needed.isEmpty()) {
                // permissionListener must be set before check; it is called without a null check.
                permissionListener.onPermissionGranted();
                return;
            }
            final PermissionRequest request = new PermissionRequest(this);
            if (rationaleMessage == null) {
                request.ask(needed);
                return;
            }
            // Not cancellable, so the only way out is the button, and it always goes on to ask.
            new AlertDialog.Builder(activity).setMessage(rationaleMessage).setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.ask(needed);
                        }
                    }).create().show();
        }
    }

    void ask(Set<String> needed) {
        // Only a BaseActivity routes results back; for any other Activity the listener is never
        // called.
        if (builder.activity instanceof BaseActivity) {
            ((BaseActivity) builder.activity).permissionRequest = this;
        }
        builder.activity.requestPermissions(needed.toArray(new String[0]), REQUEST_CODE);
    }

    public void onResult(int[] grantResults) {
        // An empty array, as when the request is interrupted, counts as denied. One refusal fails
        // the whole set: {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            builder.permissionListener.onPermissionGranted();
        } else if (builder.deniedMessage == null) {
            builder.permissionListener.onPermissionDenied();
        } else {
            new AlertDialog.Builder(builder.activity).setMessage(builder.deniedMessage).setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder.permissionListener.onPermissionDenied();
                        }
                    }).create().show();
        }
    }
}
