/*
 * Opens a full-screen web view for the single URL passed in the parameter_url intent extra, as a
 * secondary window that pages can close. onCreate configures the view, registers WindowCloseBridge
 * so page script can call window_close, and loads the URL only on a fresh start with an http or
 * https address; after a restore, the saved web view state is used instead. WindowErrorClient
 * routes navigations: dialer links, a fixed set of host prefixes and .mp3 files go to other apps,
 * and other web links stay in the view. Main-frame load errors show a dialog whose button closes
 * the activity; the back key closes it too.
 */
package net.drabetia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.drabetia.mobile.j91center.R;

public class MainActivity_Window_Open extends BaseActivity {

    /**
     * Created on the main thread when the activity is built, so anything posted to it runs on the
     * UI thread; WindowCloseBridge relies on this.
     */
    public Handler handler = new Handler();
    /**
     * Starting address read from the intent. It is null if the extra is absent, which isWebUrl
     * rejects.
     */
    public String url = "";

    public WebView webView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_window_open);

        // A permit-all policy on this thread lets network or disk work on the main thread run
        // without StrictMode penalties.
        StrictMode.ThreadPolicy  policy = new StrictMode.ThreadPolicy .Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        url = intent.getStringExtra("parameter_url");
        Log.d("url", "-------------- window_open_url : " + url);

        webView = (WebView) findViewById(R.id.drabetiaWebViewWindowOpen);

        // Set before loadUrl so errors from the very first load already reach WindowErrorClient.
        webView.setWebViewClient(new WindowErrorClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Page script reaches WindowCloseBridge as window.android, and only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new WindowCloseBridge(), "android");

        // Lets an https page load http sub-resources instead of blocking them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Passing true also clears cached files on disk, so the window fetches its page fresh.
        webView.clearCache(true);

        // On a restore the page comes back through onRestoreInstanceState, and loading here would
        // replace it. A null or non-web value, for example tel:123 or a relative path, leaves the
        // view blank.
        if (savedInstanceState == null && isWebUrl(url)) {
            webView.loadUrl(url);
            Log.v("window_open_url","window_open_url 1 : " + url);
        }

        // Routes page alerts to MainActivityChromeClient, with this activity as the context for
        // its dialogs.
        webView.setWebChromeClient(new MainActivityChromeClient(this));

        // NoOpTouchListener returns false, so touches still reach the web view for scrolling and
        // taps.
        webView.setOnTouchListener(new NoOpTouchListener());
    }

    private static boolean isWebUrl(String value) {
        if (value == null) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Exposed to page script under the name android. Its methods are called on a web view
     * background thread, not the UI thread.
     */
    public final class WindowCloseBridge {
        @JavascriptInterface
        public void window_close() {
            Log.d("AndroidHandler", "-------------- MainActivity_Window_Open - window_close");
            // finish works on the window and its views, so it is posted to the main-thread handler
            // rather than run on the script thread.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public final void finish() {
        // Every close path (script bridge, back key, error dialog) comes through here. Removing
        // all views from the decor view takes the web view out of the window before the activity
        // finishes.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity_window_open, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getStringExtra("msg");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; any other item goes to the base class.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the web view's history in the same bundle, so a recreated activity can restore
        // the page instead of reloading it.
        webView.saveState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onResume(){
        super.onResume();

        // resumeTimers and pauseTimers act on every web view in the process, not just this one, so
        // they stay paired across onResume and onPause.
        webView.resumeTimers();
    }

    @Override
    public final void onPause(){
        super.onPause();

        webView.pauseTimers();

        if(webView != null){
            try {
                // WebView.onPause()를 리플렉션으로 호출한다
                String package_name = "android.webkit.WebView";
                Class<?> WebviewClass = Class.forName(package_name);
                // A null parameter list selects the no-argument onPause. If the class or method is
                // not found, or the call fails, only a stack trace is printed and the activity
                // still pauses.
                Method onPause = WebviewClass.getMethod("onPause", null);

                onPause.invoke(webView, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key other than back keeps its default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
        {
            return super.onKeyDown(keyCode, event);
        }

        // Back closes the window with RESULT_OK rather than stepping back through the web view's
        // history.
        setResult(RESULT_OK);
        finish();

        return true;
    }

    /**
     * Decides where each navigation goes and turns load errors into a dialog that closes the
     * window.
     */
    public final class WindowErrorClient extends WebViewClient {
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("url", "-------------- url : " + url);

            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http://player.vimeo.com/") || url.startsWith("https://player.vimeo.com/") || url.startsWith("http://vimeo.com/") || url.startsWith("https://vimeo.com/") || url.endsWith(".mp3") || url.startsWith("http://www.홈페이지제작.example/") || url.startsWith("http://www.homepage-maker.example/") || url.startsWith("http://homepage-maker.example/")) {
                Log.d("url", "-------------- url 1 : " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                Log.d("url", "-------------- url 2 : " + url);
                view.loadUrl(url);
                Log.v("window_open_url","window_open_url 2 : " + MainActivity_Window_Open.this.url);
            } else {
                // Any other scheme, such as mailto:, is cancelled without opening anything.
                return true;
            }

            // Every branch returns true, so the web view never navigates on its own; each page
            // load comes from an explicit loadUrl call.
            return true;
        }

        /**
         * Older error callback. On newer platforms it is reached only through the base overload,
         * which the override below replaces without calling super.
         */
        @Override
        public final void onReceivedError(WebView view, int error, String description, String failingUrl) {
            super.onReceivedError(view, error, description, failingUrl);

            Log.i("onReceivedError()", "err.getErrorCode() : " + error);
            // A code missing from this list logs only and shows no dialog.
            switch (error) {
                case WebViewClient.ERROR_AUTHENTICATION: // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL: // 잘못된 URL
                case WebViewClient.ERROR_CONNECT: // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE: // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND: // 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP: // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO: // 서버에서 읽기 또는 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP: // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT: // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN: // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // URI 가 지원되지 않는 방식
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity_Window_Open.this);
                    // The button finishes the activity, so a failed load closes the window instead
                    // of leaving an error page.
                    builder1.setPositiveButton("확인",new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder1.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    // The builder is cancelable by default, so back dismisses this dialog and
                    // leaves the failed page open.
                    builder1.show();
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err) {
            // Only a failed main page brings up the closing dialog, not a failed image.
            if (!request.isForMainFrame()) return;
            Log.i("onReceivedError()", "err.getErrorCode() : " + err.getErrorCode());
            // Same code list and dialog as the older overload, keyed on err.getErrorCode().
            switch (err.getErrorCode()) {
                case WebViewClient.ERROR_AUTHENTICATION: // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL: // 잘못된 URL
                case WebViewClient.ERROR_CONNECT: // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE: // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND: // 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP: // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO: // 서버에서 읽기 또는 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP: // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT: // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN: // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity_Window_Open.this);
                    builder1.setPositiveButton("확인",new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder1.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    builder1.show();
                    break;
            }
        }
    }
}
