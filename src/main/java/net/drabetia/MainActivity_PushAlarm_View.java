/*
 * Shows push-alarm web pages inside a WebView. onCreate reads the intent extras and builds the
 * page address: view mode adds a row number, and list mode adds an AES-encrypted, URI-encoded
 * phone number and a registration id. The WebView gets a client that sends tel: links to the
 * dialer and keeps http(s) links in the same view, a JavaScript bridge named "android" that lets
 * the page refresh the icon badge or close the screen, and a chrome client for alerts. The
 * lifecycle methods pause and resume WebView timers and save and restore its history, and Back
 * walks that history before leaving.
 */
package net.drabetia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;
import util.AesCipher;
import util.AppUtil;

import net.drabetia.mobile.j91center.R;

public class MainActivity_PushAlarm_View extends BaseActivity {

	/**
	 * Page address built in onCreate; it stays empty when the mode extra matches neither branch.
	 */
	public String url = "";
	public WebView webViewDrabetia;

	/**
	 * Created with the activity on the main thread, so bridge callbacks posted through it run on
	 * the UI thread rather than on the WebView's JavaScript thread.
	 */
	public Handler handler = new Handler();
	public String rowNum = "";

	public String GCM_Register_ID = "";
	
	/**
	 * Prefix that page paths are appended to by plain concatenation, so it needs its own trailing
	 * slash for the paths to join correctly.
	 */
	public String BASE_URL = "";
	public String phoneNumber = "";
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_pushalarm_view);

		// Lifts every StrictMode thread check for the main thread, so disk or network work started
		// from it is neither flagged nor penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();

        rowNum = intent.getStringExtra("pushalarm_rownum");
        BASE_URL = intent.getStringExtra("Base_URL");
        phoneNumber = intent.getStringExtra("phoneNumber");
        String church_id   = intent.getStringExtra("church_id");
        
        // The mode extra picks the page; for example row number "15" gives BASE_URL +
        // "PushAlarm/PushAlarm_View.aspx?pushalarm_rownum=15", with the row number inserted as is.
        if(intent.getStringExtra("pushalarm_mode").equals("PushAlarm_View")) { 
	  	    url = BASE_URL + "PushAlarm/PushAlarm_View.aspx" + "?pushalarm_rownum=" + rowNum;
                    
        } else if(intent.getStringExtra("pushalarm_mode").equals("PushAlarm_List")) {
        	GCM_Register_ID = intent.getStringExtra("pushalarm_GCM_Register_ID");

		    try {
		        // Any newlines are stripped from the cipher text before it goes into the query
		        // string; if encryption throws, the unencrypted number is kept and still sent.
		        phoneNumber = AesCipher.encrypt(phoneNumber).replace("\n", "");

		        Log.i("AlarmHATT", "-------------- 암호화된 phoneNumber : " + phoneNumber);
		    }
	        catch (Exception e) {
	        	Log.i("AlarmHATT", "-------------- 암호화 error - phoneNumber : " + phoneNumber);
		    }
        	  
        	// Uri.encode escapes characters such as '+', '/' and '=' so the encrypted values
        	// arrive intact as query parameters.
        	url = BASE_URL + "PushAlarm/PushAlarm_List.aspx" 
                   + "?enc_pushalarm_phoneNumber=" + Uri.encode(phoneNumber)
	               + "&enc_pushalarm_GCM_Register_ID=" + Uri.encode(GCM_Register_ID);
        }

	  	webViewDrabetia = (WebView) findViewById(R.id.drabetiaWebViewPushAlarmView);
	    webViewDrabetia.setWebViewClient(new PushAlarmWebClient());
	    webViewDrabetia.getSettings().setJavaScriptEnabled(true);
	    webViewDrabetia.getSettings().setBuiltInZoomControls(true);
	    webViewDrabetia.getSettings().setSupportZoom(true);
	    webViewDrabetia.getSettings().setLoadWithOverviewMode(true);
	    webViewDrabetia.getSettings().setUseWideViewPort(true);
	    // Exposes PushAlarmJsBridge to page scripts as window.android; only its
	    // @JavascriptInterface methods are callable.
	    webViewDrabetia.addJavascriptInterface(new PushAlarmJsBridge(), "android");

	    /* 캐시를 강제삭제하는 옵션을 webView 객체에 적용함 */
	    webViewDrabetia.clearCache(true);
	    
	    // Loads only on a fresh start; after recreation the page history comes back through
	    // restoreState in onRestoreInstanceState instead.
	    if (savedInstanceState == null) {
	    	webViewDrabetia.loadUrl(url);
	    }

	    webViewDrabetia.setWebChromeClient(new PushAlarmChromeClient(this));

	    webViewDrabetia.setOnTouchListener(new PushAlarmTouchListener());
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
        webViewDrabetia.resumeTimers();

        Log.w("^^","---------------------------------------- onResume");
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        
        webViewDrabetia.pauseTimers();

        Log.w("^^","---------------------------------------- onPause");
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        Log.w("^^","---------------------------------------- onDestroy");
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Writes the WebView's back/forward list into the bundle that onRestoreInstanceState hands
        // back.
        webViewDrabetia.saveState(outState);
    }
    
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        webViewDrabetia.restoreState(savedInstanceState);
    }
    
    @Override
    public final void onStart() {
        super.onStart();

        Log.w("^^","---------------------------------------- onStart");
    }
    
    @Override
    public final void onRestart() {
        super.onRestart();

        Log.w("^^","---------------------------------------- onRestart");
    }
    
    @Override
    public final void onStop() {
        super.onStop();

        Log.w("^^","---------------------------------------- onStop");
    }
    
    @Override
    public final void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	
	  	String msg = intent.getStringExtra("msg");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity_pushalarm_view, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history, and only an empty history lets the key
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewDrabetia.canGoBack()) {
        	webViewDrabetia.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public final void finish() {
        // Detaches every view, the WebView included, from the window before finishing and reports
        // RESULT_OK to the caller.
        final ViewGroup wgroup = (ViewGroup) getWindow().getDecorView();
        wgroup.removeAllViews();

        setResult(RESULT_OK);
        super.finish();
    }
    
    public final class PushAlarmJsBridge {
    	@JavascriptInterface
        public void PushAlarm_UnRead_Count() {
            handler.post(new Runnable() {
                public void run() {
                    AppUtil.updateIconBadgeCount(getApplicationContext(), BASE_URL);

                    Log.v("updateIconBadgeCount", "call updateIconBadgeCount by javascript !!!");
                }
            });
        }

		@JavascriptInterface
		public void window_close() {
			// finish is posted to the main thread because it tears down the window's views.
			handler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
    }
    
    public final class PushAlarmWebClient extends WebViewClient {
    	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Returning false lets the WebView load the request itself.
			if(request == null || request.getUrl() == null){
				return false;
			}
			
			String url = request.getUrl().toString();

			// ACTION_DIAL opens the dialer with the number filled in but places no call.
			if(url.startsWith("tel:")){
	    		Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse(url));
	    		startActivity(intent);
			
				return true;            				
			}			   
			else if (url.startsWith("http:") || url.startsWith("https:")) {
	    		Log.i("PushAlarm2","-------------- view.loadUrl(url) : " + url);

				// http(s) links load in this same view and report the navigation as handled; any
				// other scheme returns false and is left to the WebView.
				view.loadUrl(url);
				return true;
			}
			
			return false;
		}    
    	
    	@SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            if (urlNewString.startsWith("tel:")) {		            	
        		Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse(urlNewString));
        		startActivity(intent);
            } else if (urlNewString.startsWith("http:") || urlNewString.startsWith("https:")) {
                view.loadUrl(urlNewString);
            }
            return true;
        }
    }
}
