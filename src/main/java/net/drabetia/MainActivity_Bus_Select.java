/*
 * Shows a screen where the user picks a church vehicle from a list fetched synchronously from a
 * web service, then opens the vehicle-info screen for it. onCreate reads church and device
 * identifiers from the launching intent, builds the service URL from MainActivity's baseUrl and
 * fills four parallel lists whose first entry is a placeholder. The spinner shows those labels
 * through BusSpinnerAdapter and reports selections to SpinnerSelectListener. The confirm button
 * acts on whatever the bus_id field holds, and the back key sends a stop request to
 * Bus_Info_Service before finishing.
 */
package net.drabetia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import base.BaseActivity;

import report.ErrorReporter;

import util.AppUtil;
import util.PrefManager;
import util.SpinnerSelectListener;

import java.util.ArrayList;

import net.drabetia.mobile.j91center.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity_Bus_Select extends BaseActivity {

    // 제일 먼저 핸들러부터 생성 
    public Handler handler = new Handler();
    
    // MainActivity 생성
    public MainActivity mainActivity = new MainActivity();
    
    // 서버 Base URL
    public String baseUrl = "";
    
    public String church_id = "";
    public String app_gubun = "";
    /**
     * Empty means no vehicle chosen; the confirm handler then shows an alert instead of opening
     * the info screen.
     */
    public String bus_id = "";
    public String Phone_Number = "";
    public String GCM_Register_ID = "";
    
    /**
     * The four lists stay index-aligned, so entry i of each describes the same vehicle and matches
     * spinner position i; index 0 is the placeholder row.
     */
    public ArrayList<String> listBus;
    public ArrayList<String> bus_id_Arrary;
    public ArrayList<String> sajin_id_Arrary;
    public ArrayList<String> bus_info_Arrary;

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity_bus_select);

		// 아래의 오류 발생시 해당코드 추가
	    // android.os.NetworkOnMainThreadException
	    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
	        // Allowing everything on the main thread lets the blocking fetch below run on the UI
	        // thread without the strict-mode network check stopping it.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }            
		
        // 잠김/비밀번호 잠금시 화면 표시 및 화면 켜짐
        getWindow().addFlags(
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);	
		

        Log.d("MainActivity_Bus_Select", "MainActivity_Bus_Select 시작!!!");
        
        TextView 교회차량위치_설명 = (TextView)findViewById(R.id.txt교회차량위치_설명);
    		교회차량위치_설명.setText("교회차량위치는?" + System.getProperty("line.separator")
    		+	System.getProperty("line.separator")
        +	"교회에 갈 때 교회차량을 이용하는 경우, 교회차량이 어디쯤 오고 있는지 실시간으로 확인할 수 있는 기능입니다." + System.getProperty("line.separator")
		+	"교회차량이 여러 대인 경우 위에서 교회차량을 선택하면 차량 정보, 운행 코스, 운전자 등의 정보를 확인할 수 있습니다." + System.getProperty("line.separator")
    		+ System.getProperty("line.separator")
    		
           +	"교회에서 차량정보를 등록하지 않았거나, 선택한 차량이 최근 10분 이내에 운행 기록이 없으면 현재 위치를 확인할 수 없습니다.");
        
        
        // The launching intent must supply all four extras; a missing one leaves its field null,
        // and later toString calls on these fields expect non-null values.
        Intent intent = getIntent();
        church_id = intent.getStringExtra("parameter_church_id");
        app_gubun = intent.getStringExtra("parameter_app_gubun");
        Phone_Number = intent.getStringExtra("parameter_Phone_Number");
        GCM_Register_ID = intent.getStringExtra("parameter_GCM_Register_ID");
        
        try{
        	baseUrl = mainActivity.baseUrl;

	        listBus = new ArrayList<String>();
	        bus_id_Arrary = new ArrayList<String>();
	        sajin_id_Arrary = new ArrayList<String>();
	        bus_info_Arrary = new ArrayList<String>();

        	// 입력변수 초기화 
        	String url = "";
        	url = baseUrl;
        	
        	String operNm = "WebService_차량목록가져오기";
        	// A base ending in "m_v3.0/" becomes one ending in
        	// "m/WebService/WebService.asmx/WebService_차량목록가져오기?request_church_id=", and church_id
        	// is then appended as is, without URL encoding.
        	url = url.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/" + operNm + "?request_church_id=";
        	url += church_id;

        	// 결과 데이터 배열화
			JSONArray jsonArray = AppUtil.fetchJsonArray(url);
	        
        	// A null array means the fetch failed, so no adapter is set and the spinner stays
        	// empty; a record missing any expected key makes getString throw, which lands in the
        	// catch below.
        	if( jsonArray != null ){
        		
        		// Loop 돌면서 결과 처리 
                listBus.add("-- 선택 --");
                // Empty id, photo and info for the placeholder keep all four lists the same length
                // as listBus.
                bus_id_Arrary.add("");
                sajin_id_Arrary.add("");
                bus_info_Arrary.add("");
        		for (int i = 0; i < jsonArray.length(); i++) {
        			JSONObject dataJsonObject = jsonArray.getJSONObject(i);
        			
        	        // The label is name followed by number in parentheses, e.g. name "A" and
        	        // number "12" give "A(12)".
        	        listBus.add(dataJsonObject.getString("차량명") + "(" +dataJsonObject.getString("차량번호") + ")");
        	        bus_id_Arrary.add(dataJsonObject.getString("bus_id"));
        	        sajin_id_Arrary.add(dataJsonObject.getString("사진파일명"));
        	        // Three lines separated by the system line separator: vehicle, route, and
        	        // driver with phone.
        	        bus_info_Arrary.add("차량명 : " + dataJsonObject.getString("차량명") + " (" + dataJsonObject.getString("차량번호") + ")" + System.getProperty("line.separator") + "운행코스 : " + dataJsonObject.getString("운행코스") + System.getProperty("line.separator") + "운전자 : " + dataJsonObject.getString("believer_name") + " (" + dataJsonObject.getString("handphone") + ")");

        			Log.d("MainActivity_Bus_Select",  "차량목록가져오기 : " + dataJsonObject.getString("bus_id") + " / " + dataJsonObject.getString("차량명") + "(" +dataJsonObject.getString("차량번호") + ")" );	
        		}

        		
                TextView Bus_Select_Spinner_Title = (TextView)findViewById(R.id.Bus_Select_Spinner_Title);
            		Bus_Select_Spinner_Title.setText(R.string.Bus_Select_Spinner_Title);
                        
        		 // The adapter gets an array copy, so later changes to listBus would not show in
        		 // the spinner.
        		 String[] busdata = listBus.toArray(new String[listBus.size()]);
        		 Spinner spinnerBus = (Spinner)findViewById(R.id.spinner);
                 BusSpinnerAdapter busSpinnerAdapter = new BusSpinnerAdapter(this, busdata);
                 spinnerBus.setAdapter(busSpinnerAdapter);
                 // The listener is given both the activity and the spinner so it can act on this
                 // screen when an item is picked.
                 spinnerBus.setOnItemSelectedListener(new SpinnerSelectListener(MainActivity_Bus_Select.this, spinnerBus));
                
        	}else{
        		// 성공하지 못했을 경우
        		Toast.makeText(getApplicationContext(), "차량목록가져오기 불러오기 실패 ", 1).show(); 
        			
        		Log.d("MainActivity_Bus_Select",  "차량목록가져오기 불러오기 실패 : " + baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/" + operNm + "?request_church_id=" + church_id);
        	}
        	
        }catch(Exception e){
    		// A duration of 1 is Toast.LENGTH_LONG.
    		Toast.makeText(getApplicationContext(), "차량목록가져오기 에러 : " + e.toString(), 1).show(); 

    		Log.d("MainActivity_Bus_Select",  "차량목록가져오기 에러 : " + e.toString());	
	        
    		// The reported URL stops before the church id, which is passed to the reporter as a
    		// separate argument.
    		String errMsg = "차량목록가져오기 에러 : " + baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량목록가져오기?request_church_id=";
    		ErrorReporter.report(new StringBuilder(errMsg), church_id, "MainActivity_Bus_Select");
    		
        }

        Button btn확인 = (Button)findViewById(R.id.btn확인);
        // 클릭이벤트 걸어준다. 
        btn확인.setOnClickListener(btn확인_click);
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes the back key, so the default back handling never runs; finish()
		// closes the screen instead.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			// 돌아가기 버튼 클릭!!!  
	        Log.d("onKeyDown", "차량 선택 화면에서 뒤로가기 버튼 클릭!!!");

	        // 차량 정보 서비스 중지 요청
	        Intent i = new Intent(this, Bus_Info_Service.class);
		    i.putExtra("church_id",church_id);
		    i.putExtra("Phone_Number", Phone_Number.toString());
    		i.putExtra("GCM_Register_ID", GCM_Register_ID.toString());
		    i.putExtra("app_gubun",app_gubun);
		    i.putExtra("bus_id",bus_id);
		    // The service is reached through a start command whose "stop" status asks it to end
		    // vehicle tracking.
		    i.putExtra("Bus_Info_Service_Status","stop");
	        
		    // From Android O, background starts are restricted, so the request goes through
		    // startForegroundService.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    	 ContextCompat.startForegroundService(getApplicationContext(), i);
	            } else {
	            	startService(i);
	        }
             
		    finish();

		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
        super.onStart();
	}
	
	@Override
	public void onStop() {
        super.onStop();
	}
	
	/** 확인버튼 */
    public OnClickListener btn확인_click = new OnClickListener(){ 
        public void onClick(View v){
           switch(v.getId()){
           case R.id.btn확인:
        	   // 차량선택 -> 차량정보서비스 설정 

        	   // Preference 에 저장
        	   PrefManager.getInstance(getApplicationContext()).putString("bus_id", bus_id);

              	if( !bus_id.equals("")){
                 	// Intent 생성하고, intent 로 데이터 넘기면 됨. !!!

                 	String Active_Activity_Mode = "Bus_Info";
    						// Records "Bus_Info" as the active mode in preferences before the info
    						// screen opens.
    						PrefManager.getInstance(getApplicationContext()).setActiveMode(Active_Activity_Mode);
    						Log.d("Bus_Info_Open", "Bus_Info_Open - Active_Activity_Mode : " + Active_Activity_Mode);	

    		        Intent MainActivity_Bus_Select_Intent = new Intent(MainActivity_Bus_Select.this, MainActivity_Bus_Info.class) ;
    		        
    		        //Intent 객체에 데이터 저장 
    		        MainActivity_Bus_Select_Intent.putExtra("parameter_church_id", church_id.toString()); 
    		        MainActivity_Bus_Select_Intent.putExtra("parameter_app_gubun", app_gubun.toString());
    		        MainActivity_Bus_Select_Intent.putExtra("parameter_bus_id", bus_id.toString());
    		        MainActivity_Bus_Select_Intent.putExtra("parameter_Phone_Number", Phone_Number.toString());
    		        MainActivity_Bus_Select_Intent.putExtra("parameter_GCM_Register_ID", GCM_Register_ID.toString());
    		        
    		        // 차량 정보 화면 열기
    		        startActivityForResult(MainActivity_Bus_Select_Intent, 5158) ;
    				
    				
              	}else{
                    AppUtil.showAlert(MainActivity_Bus_Select.this, "차량을 먼저 선택해주세요.");
              	}
           default:
              break;
           }
        } 
     }; 

  	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
  		super.onActivityResult(requestCode, resultCode, intent);
  		 
  		// Only results from the vehicle-info screen opened with 5158 are handled.
  		if (requestCode == 5158) {                   
  			// 결과 요청시 사용한 요청 코드         
  			if (resultCode == RESULT_OK) 
		    { 
		      String resultParam = intent.getStringExtra("RESULT_PARAM");
		      // This value means the chosen vehicle is not running, and the user is told the
		      // screen was closed to save battery.
		      if( resultParam.equals("차량운행중아님") ){			    	  
		    	  AppUtil.showAlert(MainActivity_Bus_Select.this, "선택한 차량는 운행 중이 아닙니다."+System.getProperty("line.separator")+"배터리 절약을 위해 화면을 닫습니다.");
		      }
		    }
  		}
  	}    

    /**
     * Rotates about the bitmap centre and returns a new bitmap; an angle of 0 or a null source
     * returns the source unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle){
        if(angle == 0 || source == null)
            return source;

        Matrix matrix = new Matrix();
        // Rotating a 200x100 bitmap by 90 degrees about its centre gives a 100x200 result, because
        // createBitmap fits the output to the transformed bounds.
        matrix.setRotate(angle, (float) source.getWidth() / 2, (float) source.getHeight() / 2);

        Bitmap bitmap = source;
        try{
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // On success the source is recycled, so callers must use only the returned bitmap
            // afterwards.
            if(source != bitmap)
                source.recycle();
        }catch(OutOfMemoryError err){
            Log.d("Bitmap rotate", "Bitmap rotate - 메모리 부족 : " + err.toString());
        }

        return bitmap;
    }
  	
    // 버스 선택 Spinner에서 사용하는 Adapter 
    public class BusSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * The same array is handed to the superclass, so the count it reports matches the
         * positions indexed here.
         */
        public String[] items;
        public Context context;
        public BusSpinnerAdapter(Context context, String[] items) {
            super(context, android.R.layout.simple_spinner_item, items);
            this.items = items;
            this.context = context;
        }

        /**
         * Text size is in scaled pixels and height in raw pixels; only dropdown rows get the fixed
         * height.
         */
        private void applyTextView(TextView text) {
            text.setTextSize(22);
            // 높이조절할때 아래의 행 이용
        	text.setHeight(50);
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, so every property set below must be reset on each call.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(items[position]);
            // Position 0 is the placeholder row and is centred; other rows get left alignment back
            // because a reused view may still be centred.
            if(position == 0){
                textView.setGravity(Gravity.CENTER);
            } else {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);   // 재사용된 뷰의 가운데 정렬 해제
            }
            applyTextView(textView);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner view gets the same centring rule and text size as the dropdown,
            // but no fixed height.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(items[position]);
            if(position == 0){
                textView.setGravity(Gravity.CENTER);
            } else {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);   // 재사용된 뷰의 가운데 정렬 해제
            }
            textView.setTextSize(22);

            return view;
        }

    }
}
