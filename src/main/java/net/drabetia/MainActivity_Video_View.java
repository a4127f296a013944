package net.drabetia;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

import java.lang.reflect.InvocationTargetException;

import net.drabetia.mobile.j91center.R;

@SuppressLint({ "JavascriptInterface", "NewApi" })
public class MainActivity_Video_View extends BaseActivity {

	public String url = "";
	
	public WebView webViewDrabetia;
	public Handler handler = new Handler();

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_video_view);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		url = intent.getStringExtra("parameter_url");
		Log.d("url","-------------- video_open_url : " + url);
        
	  	webViewDrabetia = (WebView) findViewById(R.id.drabetiaWebViewVideoView);
	    webViewDrabetia.setWebViewClient(new VideoWebClient());
	    webViewDrabetia.getSettings().setJavaScriptEnabled(true);
	    webViewDrabetia.getSettings().setDomStorageEnabled(true);
	    webViewDrabetia.getSettings().setAppCacheEnabled(true);
	    webViewDrabetia.getSettings().setBuiltInZoomControls(true);
	    webViewDrabetia.getSettings().setSupportZoom(true);
	    webViewDrabetia.getSettings().setLoadWithOverviewMode(true);
	    webViewDrabetia.getSettings().setUseWideViewPort(true);
	    webViewDrabetia.getSettings().setDefaultTextEncodingName("UTF-8");
        
	    webViewDrabetia.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);     // 스크롤바 관련 설정
	    webViewDrabetia.setVerticalScrollBarEnabled(true);                     // 스크롤바 관련 설정
        
	    webViewDrabetia.addJavascriptInterface(new VideoJsBridge(), "android");
	    
	    /* http와 https 혼합 콘텐츠를 항상 허용함 */
	    webViewDrabetia.getSettings().setMixedContentMode(0);
	    
	    /* 캐시를 강제삭제하는 옵션을 webView 객체에 적용함 */
	    webViewDrabetia.clearCache(true);
	    
	    if (savedInstanceState == null) {
	    	webViewDrabetia.loadUrl(url);
			Log.d("url","-------------- video_open_loadUrl : " + url);
	    }

	    webViewDrabetia.setWebChromeClient(new VideoChromeClient(this));

	    webViewDrabetia.setOnTouchListener(new VideoTouchListener());
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        webViewDrabetia.resumeTimers();
    }
    
    @SuppressLint("NewApi")
    @Override
    public final void onPause() {
        super.onPause();
        webViewDrabetia.pauseTimers();

        if (webViewDrabetia != null) {
       	try {
    		Class.forName("android.webkit.WebView")
    			.getMethod("onPause", (Class[]) null)
    			.invoke(webViewDrabetia, (Object[]) null);
    	} catch(ClassNotFoundException cnfe) {
    	   	cnfe.printStackTrace();
    	} catch(NoSuchMethodException nsme) {
    	   	nsme.printStackTrace();
    	} catch (InvocationTargetException ite) {
    		ite.printStackTrace();
    	} catch (IllegalAccessException iae) {
    		iae.printStackTrace();
    	}
        }
    }
       
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webViewDrabetia.saveState(outState);
    }
    
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webViewDrabetia.restoreState(savedInstanceState);
    }
    
    @Override
    public final void onNewIntent(Intent intent){
    	super.onNewIntent(intent);

	  	String msg = intent.getStringExtra("msg");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity_window_open, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: 
				finish();
                return true;
		}
		
		return super.onKeyDown(keyCode, event);
    }

	@Override
	public final void finish() {
		final ViewGroup wgroup = (ViewGroup) getWindow().getDecorView();

		wgroup.removeAllViews();

		super.finish();
	}

    public final class VideoJsBridge {
		@JavascriptInterface
		public void window_close() {
			handler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
    }
    
    public final class VideoWebClient extends WebViewClient {  	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon){
    		super.onPageStarted(view, url, favicon);
    	}

    	@Override
    	public void onPageFinished(WebView view, String url){
    		super.onPageFinished(view, url);
    	}
    	
		/* android6.0(Marshmallow) 이상에서만 처리하기 위한 메소드 */
    	@TargetApi(Build.VERSION_CODES.M)
    	@Override
     	public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
    		if (!req.isForMainFrame()) return;

    		Log.i("onReceivedError()", "err.getErrorCode() : " + err.getErrorCode());

    		//ERROR_AUTHENTICATION;        // server or proxy hash an authentication issue(서버 인증 실패)
    		//ERROR_BAD_URL        		   // malfored URL(잘못된 URL)
    		//ERROR_CONNECT             // failed to connect to the server(서버 연결 실패)
    		//ERROR_FAILED_SSL_HANDSHAKE // failed to perform SSL hanshake(SSL handshake 수행 실패)
    		//ERROR_FILE                // generic file error(일반 파일 오류)
    		//ERROR_FILE_NOT_FOUND      // resource was not found(파일을 찾을 수 없습니다)
    		//ERROR_HOST_LOOKUP         // server or proxy host name lookup failed(호스트를 찾을 수 없습니다)
    		//ERROR_IO                  // failed to read or write to the server(서버에서 읽거나 쓸수 없음)
    		//ERROR_PROXY_AUTHENTICATION       // user authentication failed on proxy(프록시 사용자 인증 실패)
    		//ERROR_REDIRECT_LOOP       // too many redirects(리디렉션이 너무 많음)
    		//ERROR_TIMEOUT             // connection timed out(연결 시간 초과)
    		//ERROR_TOO_MANY_REQUESTS   // too many request during this load(너무 많은 요청 시도)
    		//ERROR_UNKNOWN             // generic error(기타 오류)
    		//ERROR_UNSUPPORTED_AUTH_SCHEME // unsupported authentication scheme( 지원되지 않는 인증체계)
    		//ERROR_UNSUPPORTED_SCHEME  // Other authentication scheme(다른 인증체계)

    		switch (err.getErrorCode()) {
    		case WebViewClient.ERROR_AUTHENTICATION : case WebViewClient.ERROR_BAD_URL : case WebViewClient.ERROR_CONNECT :
    		case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE :	case WebViewClient.ERROR_FILE :	case WebViewClient.ERROR_FILE_NOT_FOUND :
    		case WebViewClient.ERROR_HOST_LOOKUP : case WebViewClient.ERROR_IO : case WebViewClient.ERROR_PROXY_AUTHENTICATION :
    		case WebViewClient.ERROR_REDIRECT_LOOP :    case WebViewClient.ERROR_TIMEOUT :
    		case WebViewClient.ERROR_TOO_MANY_REQUESTS :   case WebViewClient.ERROR_UNKNOWN :
    		case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME :    case WebViewClient.ERROR_UNSUPPORTED_SCHEME :

    			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_Video_View.this);
    			builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			});
    			builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
    			builder.show();
    			break;
    		}
    	}
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);

    		Log.i("onReceivedError()", "errorCode : " + errorCode);

    		//ERROR_AUTHENTICATION;        // server or proxy hash an authentication issue(서버 인증 실패)
    		//ERROR_BAD_URL        		   // malfored URL(잘못된 URL)
    		//ERROR_CONNECT             // failed to connect to the server(서버 연결 실패)
    		//ERROR_FAILED_SSL_HANDSHAKE // failed to perform SSL hanshake(SSL handshake 수행 실패)
    		//ERROR_FILE                // generic file error(일반 파일 오류)
    		//ERROR_FILE_NOT_FOUND      // resource was not found(파일을 찾을 수 없습니다)
    		//ERROR_HOST_LOOKUP         // server or proxy host name lookup failed(호스트를 찾을 수 없습니다)
    		//ERROR_IO                  // failed to read or write to the server(서버에서 읽거나 쓸수 없음)
    		//ERROR_PROXY_AUTHENTICATION       // user authentication failed on proxy(프록시 사용자 인증 실패)
    		//ERROR_REDIRECT_LOOP       // too many redirects(리디렉션이 너무 많음)
    		//ERROR_TIMEOUT             // connection timed out(연결 시간 초과)
    		//ERROR_TOO_MANY_REQUESTS   // too many request during this load(너무 많은 요청 시도)
    		//ERROR_UNKNOWN             // generic error(기타 오류)
    		//ERROR_UNSUPPORTED_AUTH_SCHEME // unsupported authentication scheme( 지원되지 않는 인증체계)
    		//ERROR_UNSUPPORTED_SCHEME  // Other authentication scheme(다른 인증체계)

    		switch (errorCode) {
    			case WebViewClient.ERROR_AUTHENTICATION:
    			case WebViewClient.ERROR_BAD_URL:
    			case WebViewClient.ERROR_CONNECT:
    			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
    			case WebViewClient.ERROR_FILE:
    			case WebViewClient.ERROR_FILE_NOT_FOUND:
    			case WebViewClient.ERROR_HOST_LOOKUP:
    			case WebViewClient.ERROR_IO:
    			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
    			case WebViewClient.ERROR_REDIRECT_LOOP:
    			case WebViewClient.ERROR_TIMEOUT:
    			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
    			case WebViewClient.ERROR_UNKNOWN:
    			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
    			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:

    				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_Video_View.this);
    				builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,int which) {
    				  		finish();
    					}
    				});
    				builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
    				builder.show();
    				break;
    		}
    	}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			if(request == null || request.getUrl() == null){
				return false;
			}
			
			String url = request.getUrl().toString();

			if(url.startsWith("tel:")){
	    		Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse(url));
	    		startActivity(intent);
			
				return true;            				
			}			   
			else if (url.startsWith("http:") || url.startsWith("https:")) {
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
