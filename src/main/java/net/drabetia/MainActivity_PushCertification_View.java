/*
 * Shows a push certification message as a modal dialog over the push-alarm layout. onCreate reads
 * the "Title" and "msg" extras, joins them with the platform line separator and shows them in an
 * AlertDialog whose only button finishes the activity; finish first removes all views from the
 * window.
 */
package net.drabetia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ViewGroup;

import base.BaseActivity;

import net.drabetia.mobile.j91center.R;

public class MainActivity_PushCertification_View extends BaseActivity {

	public String Title   = "";
	public String msg     = "";
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the push-alarm view layout as the backdrop behind the dialog.
        setContentView(R.layout.activity_main_activity_pushalarm_view);

		// Lifts every StrictMode thread check for the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

        Log.w("PushCertification_View","---------------------------------------- onCreate");

        Intent intent = getIntent();
        
  	    Log.w("PushCertification_View","---------------------------------------- Title");
  	    Log.w("PushCertification_View","---------------------------------------- msg");
        
  	    Title = intent.getStringExtra("Title");
  	    msg   = intent.getStringExtra("msg");

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// For example, Title "Notice" and msg "Code sent" show as two lines; setCancelable(false)
		// stops Back or an outside tap from dismissing, so the confirm button is the only way to
		// close the screen.
		alertDialog.setMessage(Title+System.getProperty("line.separator")+msg).setCancelable(false)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

		AlertDialog alertDialog2 = alertDialog.create();
		alertDialog2.show();		
    }
        
    @Override
    public final void onResume() {
        super.onResume();
        
        Log.w("^^","---------------------------------------- onResume");
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        
        Log.w("^^","---------------------------------------- onPause");
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        Log.w("^^","---------------------------------------- onDestroy");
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
    public final void finish() {
        // Detaches all window views before the activity finishes.
        final ViewGroup wgroup = (ViewGroup) getWindow().getDecorView();
        wgroup.removeAllViews();
        
    	super.finish();
    }
}
