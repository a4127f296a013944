package net.drabetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import util.AesCipher;

/**
 * Starts the app as Android would, in Robolectric (its host here), against the web-service
 * stand-in, and prints what the screen shows. The user's answers (allow drawing over other apps,
 * allow the permissions) are given as a user would give them. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private Application app;

    @Test
    public void start() throws Exception {
        // this phone's number, as its SIM gives it
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        app = activity.getApplication();
        show("started", activity);

        click("확인");    // 'draw over other apps' explanation
        show("overlay settings asked", activity);
        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(5376, 0, null);    // back from the overlay settings
        click("확인");    // the permissions' rationale
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + String.join(", ", asked));
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        show("permissions granted", activity);
        System.out.println("phone number (decrypted): " + AesCipher.decrypt(activity.encPhoneNumber));
        System.out.println("push token: " + activity.regId);
    }

    private void click(String button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("tap [" + button + "]");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void show(String step, MainActivity activity) {
        System.out.println("== " + step);
        WebView webView = activity.webView;
        if (webView != null) {
            System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message == null ? "" : message.getText()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service started: " + service.getComponent().getShortClassName() + " " + service.getExtras());
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("screen opened: " + started);
        }
    }
}
