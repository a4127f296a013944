/*
 * Replaces the WebView's default JavaScript alert with a non-cancellable AlertDialog titled
 * "Alert" that shows the page's message, whose OK button confirms the pending JsResult through
 * PushAlarmJsConfirmListener.
 */
package net.drabetia;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PushAlarmChromeClient extends WebChromeClient {
    /**
     * Must be able to host dialogs; MainActivity_PushAlarm_View passes itself.
     */
    public final Context context;

    public PushAlarmChromeClient(Context context){
        super();
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new PushAlarmJsConfirmListener(result))
                .setCancelable(false)
                .create()
                .show();

        // Returning true marks the alert as handled here, so page script waits until the OK button
        // calls result.confirm().
        return true;
    }
}
