/*
 * Shows script alerts from a web view as native dialogs built on the given Context, which the user
 * cannot cancel. Confirm and before-unload prompts get the default handling.
 */
package net.drabetia;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class MainActivityChromeClient extends WebChromeClient {

    public final Context context;

    public MainActivityChromeClient(Context context) {
        super();
        this.context = context;

    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        new AlertDialog.Builder(context)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new JsConfirmClickListener(result))
                .setCancelable(false).create().show();
        // Returning true tells the web view the alert is handled here. The script stays blocked
        // until JsConfirmClickListener confirms the result, and setCancelable(false) stops back
        // from closing the dialog without that confirm.
        return true;
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }
}
