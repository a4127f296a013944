/*
 * Handles JavaScript dialogs for the video WebView: alerts become a non-cancellable AlertDialog
 * titled "Alert" whose OK button confirms the result through VideoJsConfirmListener, while
 * beforeunload and confirm prompts fall through to the default WebChromeClient behaviour.
 */
package net.drabetia;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class VideoChromeClient extends WebChromeClient {
    public final Context context;

    public VideoChromeClient(Context context){
        super();
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new VideoJsConfirmListener(result))
                .setCancelable(false)
                .create()
                .show();

        // Returning true tells the WebView the alert is handled, leaving page script paused until
        // OK confirms it.
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result){
    	// Defers to the default handling.
    	return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}
}
