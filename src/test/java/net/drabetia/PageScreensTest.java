/*
 * Opens MainActivity_Video_View and MainActivity_Window_Open under Robolectric with a
 * "parameter_url" extra, then checks what each screen's WebView loads and how the screen reacts to
 * its JavaScript bridge, the back key, link clicks and failed loads. open builds the screen,
 * webView picks the field holding that screen's WebView, and failLoad reports an error to that
 * WebView's client, so open has to come first. The assertions read what the shadows recorded: the
 * last URL the WebView loaded, the intents the activity started and the dialogs shown.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

// The video screen and the window screen, opened as MainActivity opens them.
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {
    /**
     * Creating MainActivity with new runs only its constructor and field initializers, no
     * lifecycle, and gives every URL here the same prefix the app uses.
     */
    static final String BASE = new MainActivity().baseUrl;

    static <T extends Activity> T open(Class<T> screen, String url) {
        Intent intent = new Intent().putExtra("parameter_url", url);
        // setup() takes the screen through create, start and resume, so its first page has been
        // requested before any assertion reads it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        // Only these two screens are handled; any other activity fails the cast with a
        // ClassCastException.
        return activity instanceof MainActivity_Video_View ? ((MainActivity_Video_View) activity).webViewDrabetia
                : ((MainActivity_Window_Open) activity).webView;
    }

    // As WebView reports a failed load on API 23+.
    static void failLoad(Activity activity, boolean mainFrame) {
        // The request is a dynamic proxy: getUrl answers with BASE + "a.aspx", and every other
        // method, among them isForMainFrame, answers with mainFrame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(BASE + "a.aspx") : mainFrame);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        WebView view = webView(activity);
        // Calling the client directly reaches the same onReceivedError that WebView calls on a
        // failed load, with no network involved.
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
    }

    @Test
    public void videoScreenLoadsThePageAndWindowCloseClosesIt() {
        String url = BASE + "설교영상/설교영상_보기.aspx?url=abc";
        MainActivity_Video_View activity = open(MainActivity_Video_View.class, url);
        ShadowWebView web = shadowOf(activity.webViewDrabetia);
        assertEquals(url, web.getLastLoadedUrl());

        ((MainActivity_Video_View.VideoJsBridge) web.getJavascriptInterface("android")).window_close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowScreenLoadsThePageAndBackClosesIt() {
        String url = BASE + "교회소식/소식.aspx?id=7";
        MainActivity_Window_Open activity = open(MainActivity_Window_Open.class, url);
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());

        // true means the screen handled the back key, and it finishes without any further looper
        // work.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowScreenLoadsNoPageWithoutAWebUrl() {
        // A javascript: URL is not a web page, so nothing is loaded and the last loaded URL stays
        // null.
        MainActivity_Window_Open activity = open(MainActivity_Window_Open.class, "javascript:alert(1)");
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void windowScreenLinkRules() {
        MainActivity_Window_Open activity = open(MainActivity_Window_Open.class, BASE + "a.aspx");
        WebView view = activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A tel: link goes to the dialer with ACTION_DIAL and keeps its number as the intent data.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0212345678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0212345678"), dial.getData());

        // A video host and an .mp3 file on the app's own host are both handed to another app with
        // ACTION_VIEW, so the view keeps BASE + "a.aspx" as its last page.
        for (String outside : new String[] {"https://vimeo.com/123", "http://www.app-host.example/설교.mp3"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, outside));
            Intent viewIntent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
            assertEquals(outside, viewIntent.getDataString());
        }
        assertEquals(BASE + "a.aspx", shadowOf(view).getLastLoadedUrl());

        // A page on some other site loads inside the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://news.example/b"));
        assertEquals("https://news.example/b", shadowOf(view).getLastLoadedUrl());

        // A market: link is consumed: no intent is started and the page does not change.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://news.example/b", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void networkErrorDialogOkClosesEitherScreen() {
        for (Class<? extends Activity> screen : new Class[] {MainActivity_Video_View.class, MainActivity_Window_Open.class}) {
            Activity activity = open(screen, BASE + "a.aspx");
            // Shown dialogs build up across passes of the loop, so the count is taken before each
            // failure and must rise by exactly one.
            int shown = ShadowDialog.getShownDialogs().size();
            failLoad(activity, true);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", shadowOf(dialog).getMessage().toString());
            // The screen stays open until OK is pressed on the dialog.
            assertFalse(activity.isFinishing());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void failedImageShowsNoDialog() {
        MainActivity_Window_Open activity = open(MainActivity_Window_Open.class, BASE + "a.aspx");
        // mainFrame false is a subresource such as an image, which must not interrupt the page
        // with a dialog.
        failLoad(activity, false);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
