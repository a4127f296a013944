/*
 * Displays one advertisement post in a WebView. The page URL is built from the Base_URL and
 * board_id extras and the cache is cleared before loading. Back steps through the WebView's
 * history before it closes the screen.
 */
package net.drabetia;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

import net.drabetia.mobile.j91center.R;

/**
 * 광고 푸시알림에서 여는 광고 게시물 화면 (Base_URL, board_id)
 */
public class MainActivity_Advertise_View extends BaseActivity {

	public String url = "";
	public WebView webViewDrabetia;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_pushalarm_view);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();
        // Base_URL must end with "/". A missing extra is joined in as the text "null" rather than
        // failing here.
        url = intent.getStringExtra("Base_URL") + "Advertise/Advertise_View.aspx" + "?board_id=" + intent.getStringExtra("board_id");
        Log.d("url", "-------------- advertise_view_url : " + url);

	  	webViewDrabetia = (WebView) findViewById(R.id.drabetiaWebViewPushAlarmView);
	    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
	    // a browser.
	    webViewDrabetia.setWebViewClient(new WebViewClient());
	    webViewDrabetia.getSettings().setJavaScriptEnabled(true);
	    webViewDrabetia.getSettings().setBuiltInZoomControls(true);
	    webViewDrabetia.getSettings().setSupportZoom(true);
	    webViewDrabetia.getSettings().setLoadWithOverviewMode(true);
	    webViewDrabetia.getSettings().setUseWideViewPort(true);

	    /* 캐시를 강제삭제하는 옵션을 webView 객체에 적용함 */
	    webViewDrabetia.clearCache(true);

	    webViewDrabetia.loadUrl(url);

	    webViewDrabetia.setWebChromeClient(new PushAlarmChromeClient(this));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through page history first; with no history left, the default handling
        // finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewDrabetia.canGoBack()) {
        	webViewDrabetia.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
