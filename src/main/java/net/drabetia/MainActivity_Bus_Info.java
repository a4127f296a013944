/*
 * Shows a Google map for a vehicle and, depending on the mode stored in preferences and the
 * app-type extra, either polls the server for the vehicle's position and draws it, or uploads this
 * device's GPS position to the server and draws that. onCreate checks the stored mode, reads the
 * intent extras, registers the map-ready callback and starts a repeating TimerTask through
 * scheduleLocationTask. The timer thread posts each run to the main looper, where the server
 * requests, geocoding, Places lookup and marker drawing take place. The fields latitude,
 * longitude, googleMap and busMarker are shared between the location callbacks, the map callback
 * and those runs. In "Bus_Info" mode, opening or resuming the screen sends Bus_Info_Service a
 * "stop" status and pausing sends "start"; the back key and the retry limit clear the stored mode
 * before finishing, so the pause that follows sends nothing.
 */
package net.drabetia;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ClientCallbacks;
import com.google.android.gms.common.api.internal.GoogleApiClientImpl;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.InfoWindowAdapterWrapper;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapFragmentDelegateHelper;
import com.google.android.gms.maps.MapFragmentLifecycleDelegate;
import com.google.android.gms.maps.MapReadyCallbackWrapper;
import com.google.android.gms.maps.MyLocationChangeListenerWrapper;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.signin.SignIn;
import com.google.android.gms.signin.SignInOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import net.drabetia.mobile.j91center.R;

import org.json.JSONArray;
import org.json.JSONObject;

import util.AppUtil;
import util.MemberInfoWindowAdapter;
import util.MyLocationChangeListener;
import util.PastorInfoWindowAdapter;
import util.PrefManager;

/**
 * The activity registers itself for LocationManager updates in showMyLocation and removes that
 * registration in onDestroy.
 */
public class MainActivity_Bus_Info extends BaseActivity implements LocationListener {

    public String activeMode = ""; // 현재 액티비티 상태값
    public MainActivity mainActivity = new MainActivity(); // WebService 기본 URL 주소 적용을 위한 객체
    public String serverUrl = "";  // 서버 URL  주소
    public String churchId = "";  // 교회아이디 값
    public String appGubun = "";  // 앱 구분 값
    public String busId = "";  // 차량아이디 값
    public String busName = ""; // 차량명
    public String busNumber = ""; // 차량번호
    public String phoneNumber = "";  // 휴대폰번호 값
    public String gcmRegisterId = "";  // GCM 등록 ID 값
    /**
     * Set only in "Address_Info" mode, from the parameter_address extra.
     */
    public String addressParameter = "";  // 차량운행화면 구글맵 주소목록타입 Parameter 용

    public GoogleMap googleMap = null;   // 구글맵 객체
    public Marker busMarker;   // 차량 위치 마커 객체
    public ProgressDialog progressDialog; // 프로그래스 다이얼로그 변수

    /**
     * Boxed Doubles stay null until the first GPS fix or a showMyLocation result; the "목회자용" timer
     * branch checks for null before uploading, while each "교인용" run overwrites both with 0 and
     * then with server coordinates.
     */
    public Double latitude;  // LocationManager에 의해 기기 감지한 위치 위도
    public Double longitude;  // LocationManager에 의해 기기 감지한 위치 경도

    /**
     * Built by hand at the end of onCreate and used by onStart and onStop; it stays null only when
     * onCreate finishes early.
     */
    public GoogleApiClientImpl apiClient;

    /**
     * One Timer serves the whole activity: scheduleLocationTask swaps TimerTasks on it and
     * onDestroy cancels it, after which it accepts no new tasks.
     */
    public Timer timer = new Timer();  // 실행 시간을 지정할 타이머 객체 생성
    public TimerTask timerTask = null;  // 실행할 테스크 객체 생성
    /**
     * Last known fix from the provider chosen in showMyLocation; null when that provider has none
     * yet.
     */
    public Location lastLocation = null;
    /**
     * Counts "교인용" runs whose server reply held no rows; the fifth such reply closes the screen.
     */
    public int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_bus_info);

        // permitAll lifts the main-thread network check, which the timer runs rely on because they
        // call the server and the Places API from the main looper; without it those calls would
        // throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        PrefManager prefManager = null;

        // serverUrl is the prefix of every server request in the timer runs and of the Places key
        // lookup.
        serverUrl = mainActivity.baseUrl;

        prefManager = PrefManager.getInstance(getApplicationContext());
        activeMode = prefManager.getActiveMode();

        Log.d("onCreate()", "onCreate() - Active_ACTIVITY_Mode : " + activeMode);

        // Any other stored mode, such as the empty value onKeyDown writes, ends the screen at
        // once; finish() from onCreate makes Android go straight to onDestroy, so onStart and
        // onStop never see the null apiClient.
        if (!activeMode.equals("Bus_Info") && !activeMode.equals("Address_Info")) {

            Log.d("onCreate()", "onCreate() - Active_ACTIVITY_Mode 값 Bus_Info, address_Info 가 아닌 상태로 실행되어 액티비티 종료 - Active_ACTIVITY_Mode : " + activeMode);

            // 실행중이던 태스크 종료
            if (timerTask != null) timerTask.cancel();
            finish();

            return;
        }

        /**
         * Fragment 생성
         *  googleMap이 사용가능해지면 콜백 메소드가 실행됨.
         */
        OnMapReadyCallback callback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Runs once the map exists; setupMap stores it in googleMap for the timer runs and
                // dismisses the loading dialog if one was shown.
                setupMap(MainActivity_Bus_Info.this, googleMap);
            }
        };

        // "Address_Info" only shows the map: no service intent and no timer here, and the
        // scheduleLocationTask call in onResume schedules nothing because appGubun stays empty in
        // this mode.
        if (activeMode.equals("Address_Info")) {

            Intent intent = getIntent();
            addressParameter = intent.getStringExtra("parameter_address");

            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("지도를 불러오고 있습니다.");
            progressDialog.setMessage("잠시만 기다려주세요.");
            progressDialog.setCancelable(true);
            progressDialog.show();

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // 맵이 준비되었으면 바로 콜백 등록, 아니면 대기 목록에 추가
            Preconditions.checkMainThread("getMapAsync must be called on the main thread.");
            MapFragmentDelegateHelper delegateHelper = mapFragment.delegateHelper;
            MapFragmentLifecycleDelegate lifecycleDelegate = delegateHelper.lifecycleDelegate;
            // With a live fragment delegate the callback is handed over directly; otherwise it is
            // queued in pendingCallbacks on the fragment's helper.
            if (lifecycleDelegate != null) {
                try {
                    lifecycleDelegate.mapFragmentDelegate.getMapAsync(new MapReadyCallbackWrapper(callback));
                } catch (RemoteException e) {
                    // Each RemoteException from a map delegate call in this class is rethrown
                    // unchecked as RuntimeRemoteException rather than swallowed.
                    throw new RuntimeRemoteException(e);
                }
            } else {
                delegateHelper.pendingCallbacks.add(callback);
            }

        } else {
            // 전달된 값에 대해서 설정
            Intent intent = getIntent();
            // These five extras are copied into fields and forwarded with each service intent;
            // appGubun also picks the branch and period used by scheduleLocationTask.
            churchId = intent.getStringExtra("parameter_church_id");  // 교회 ID 저장
            busId = intent.getStringExtra("parameter_bus_id");  // 차량 ID 저장
            appGubun = intent.getStringExtra("parameter_app_gubun");  // 앱 구분 저장
            phoneNumber = intent.getStringExtra("parameter_Phone_Number");  // 휴대폰 번호 저장
            gcmRegisterId = intent.getStringExtra("parameter_GCM_Register_ID");  // GCM 등록키 저장

            Intent serviceIntent = new Intent(this, Bus_Info_Service.class);

            serviceIntent.putExtra("church_id", churchId);
            serviceIntent.putExtra("Phone_Number", phoneNumber);
            serviceIntent.putExtra("GCM_Register_ID", gcmRegisterId);
            serviceIntent.putExtra("app_gubun", appGubun);
            serviceIntent.putExtra("bus_id", busId);
            // "stop" is sent as soon as the screen opens and again in onResume; onPause sends
            // "start" when the screen is left.
            serviceIntent.putExtra("Bus_Info_Service_Status", "stop");

            // The caller receives this service intent as the result unless a later setResult
            // replaces it, as onKeyDown and the retry limit do.
            setResult(RESULT_OK, serviceIntent);

            // From Android O a service started while the app may be in the background has to go
            // through startForegroundService; older versions use startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }

            Log.d("onCreate()", "onCreate() - 차량 운행 화면 실행 시 차량 위치 백그라운드 서비스 중지!!!!");

            // Only "교인용" shows a loading dialog, which setupMap dismisses; "목회자용" opens the map
            // without one, leaving progressDialog null.
            if (appGubun.equals("교인용")) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("지도를 불러오고 있습니다.");
                progressDialog.setMessage("잠시만 기다려주세요.");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (appGubun.equals("목회자용")) {

            }

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // 맵이 준비되었으면 바로 콜백 등록, 아니면 대기 목록에 추가
            Preconditions.checkMainThread("getMapAsync must be called on the main thread.");
            MapFragmentDelegateHelper delegateHelper = mapFragment.delegateHelper;
            MapFragmentLifecycleDelegate lifecycleDelegate = delegateHelper.lifecycleDelegate;
            if (lifecycleDelegate != null) {
                try {
                    lifecycleDelegate.mapFragmentDelegate.getMapAsync(new MapReadyCallbackWrapper(callback));
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                delegateHelper.pendingCallbacks.add(callback);
            }

            // onResume runs right after onCreate and replaces this TimerTask with a fresh one,
            // cancelling this one first.
            scheduleLocationTask();


        }

        // 앱 인덱싱 API 클라이언트 생성
        Set requiredScopes = new HashSet();
        // The App Indexing client is assembled here from parts: one API (AppIndex.API with null
        // options), empty scope sets, and SignInOptions.DEFAULT, which stays because SignIn.API is
        // never added to apis.
        Set allRequestedScopes = new HashSet();
        ArrayMap optionalApiSettings = new ArrayMap();
        ArrayMap apis = new ArrayMap();
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Api.AbstractClientBuilder signInClientBuilder = SignIn.CLIENT_BUILDER;
        ArrayList connectionCallbacks = new ArrayList();
        ArrayList failedListeners = new ArrayList();
        Looper mainLooper = getMainLooper();
        String packageName = getPackageName();
        String canonicalName = getClass().getName();

        Api appIndexApi = AppIndex.API;
        Preconditions.checkNotNull(appIndexApi, "Api must not be null");
        apis.put(appIndexApi, null);

        Preconditions.checkNotNull(appIndexApi.clientBuilder, "Base client builder must not be null");
        List emptyList = Collections.emptyList();
        allRequestedScopes.addAll(emptyList);
        requiredScopes.addAll(emptyList);
        // Passes because AppIndex.API was put into apis just above.
        Preconditions.checkArgument(!apis.isEmpty(), "must call addApi() to add at least one API");
        SignInOptions signInOptions = SignInOptions.DEFAULT;
        if (apis.containsKey(SignIn.API)) {
            signInOptions = (SignInOptions) apis.get(SignIn.API);
        }
        ClientSettings clientSettings = new ClientSettings(null, requiredScopes, optionalApiSettings, packageName, canonicalName, signInOptions);
        Map apiSettings = clientSettings.apiSettings;
        ArrayMap apiFlags = new ArrayMap();
        ArrayMap clients = new ArrayMap();
        ArrayList clientCallbacks = new ArrayList();
        Iterator iterator = apis.keySet().iterator();
        while (iterator.hasNext()) {
            Api api = (Api) iterator.next();
            Object apiOptions = apis.get(api);
            // An API counts as optional only when the client settings hold an entry for it;
            // optionalApiSettings is empty, so AppIndex.API is flagged false, that is, required.
            boolean isOptional = apiSettings.get(api) != null;
            apiFlags.put(api, isOptional);
            ClientCallbacks callbacks = new ClientCallbacks(api, isOptional);

            clientCallbacks.add(callbacks);
            Api.AbstractClientBuilder builder = api.clientBuilder;
            Preconditions.checkNotNull(builder);
            // The same ClientCallbacks object is passed as both the connection and the failure
            // listener, and the built client is stored under the API's client key for
            // GoogleApiClientImpl.
            Api.Client client = builder.buildClient(this, mainLooper, clientSettings, apiOptions, callbacks, callbacks);
            clients.put(api.clientKey, client);
            client.requiresSignIn();
        }

        // computeSignInMode derives the sign-in mode from the built clients; the lock, looper,
        // settings, flags and clients all go into the one client object.
        GoogleApiClientImpl apiClientImpl = new GoogleApiClientImpl(this, new ReentrantLock(), mainLooper, clientSettings, apiAvailability, signInClientBuilder, apiFlags, connectionCallbacks, failedListeners, clients, -1, GoogleApiClientImpl.computeSignInMode(clients.values(), true), clientCallbacks);
        Set<GoogleApiClient> allClients = GoogleApiClient.allClients;
        // allClients is a shared static set, so it is locked while the new client joins it.
        synchronized (allClients) {
            allClients.add(apiClientImpl);
        }
        apiClient = apiClientImpl;

    }

    @Override
    public void onResume() {

        // The mode is read fresh from preferences rather than from activeMode, so a value cleared
        // by onKeyDown or the retry limit is seen here.
        String activeModeStr = PrefManager.getInstance(getApplicationContext()).getActiveMode();
        Log.d("onResume", "onResume() - 차량 운행 화면 복귀 시 차량 위치 백그라운드 서비스 중지!!!! - Active_ACTIVITY_Mode : " + activeModeStr);

        if (activeModeStr.equals("Bus_Info")) {
            Intent serviceIntent = new Intent(this, Bus_Info_Service.class);

            serviceIntent.putExtra("church_id", churchId);
            serviceIntent.putExtra("Phone_Number", phoneNumber);
            serviceIntent.putExtra("GCM_Register_ID", gcmRegisterId);
            serviceIntent.putExtra("app_gubun", appGubun);
            serviceIntent.putExtra("bus_id", busId);
            serviceIntent.putExtra("Bus_Info_Service_Status", "stop");

            setResult(RESULT_OK, serviceIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }

        }

        // Cancelling before rescheduling keeps one run chain on the timer; scheduleLocationTask
        // performs the same cancel itself.
        if (timerTask != null) timerTask.cancel();
        scheduleLocationTask();

        super.onResume();
    }

    /*
       onStart() 메소드 재정의
          1) API 클라이언트 연결
      */
    @Override
    public void onStart() {
        super.onStart();

        // connect() returns before the connection is made; the start call below is made on the
        // client while it is still connecting.
        apiClient.connect(); // 연결 시도

        // onStop builds an identical Action to pass to end(), pairing the two calls.
        Action viewAction = Action.create(Uri.parse("http://host/path"),
                Uri.parse("android-app://busapp.example/http/host/path")
        );

        AppIndex.AppIndexApi.start(apiClient, viewAction);

    }

    /*
      onStop() 메소드 재정의
          1) API 클라이언트 연결 해제 및 타이머 태스크 중지
      */
    @Override
    public void onStop() {

        super.onStop();

        Action viewAction = Action.create(Uri.parse("http://host/path"),
                Uri.parse("android-app://busapp.example/http/host/path")
        );

        // end() is called before disconnect() so it is issued while the client is still connected.
        AppIndex.AppIndexApi.end(apiClient, viewAction);

        apiClient.disconnect(); // 연결 끊기

        // onResume runs before onStop in the normal lifecycle and leaves a TimerTask assigned,
        // even in modes where scheduleLocationTask schedules nothing; the next onResume schedules
        // a new one.
        timerTask.cancel();

    }

    /*
    onPause() 메소드 재정의
        1) 차량 위치 정보를 백그라운드로 처리할 서비스 시작
     */
    @Override
    public void onPause() {

        String activeModeStr = PrefManager.getInstance(getApplicationContext()).getActiveMode();
        Log.d("onPause", "onPause() ---- 화면 전환 시 차량 위치 백그라운드 서비스 시작 - Active_ACTIVITY_Mode : " + activeModeStr);

        // Only in "Bus_Info" mode does leaving the screen send "start"; because onKeyDown clears
        // the stored mode before finish(), closing with the back key reaches this check with an
        // empty mode and sends nothing.
        if (activeModeStr.equals("Bus_Info")) {
            Intent serviceIntent = new Intent(this, Bus_Info_Service.class);
            serviceIntent.putExtra("church_id", churchId);
            serviceIntent.putExtra("Phone_Number", phoneNumber);
            serviceIntent.putExtra("GCM_Register_ID", gcmRegisterId);
            serviceIntent.putExtra("app_gubun", appGubun);
            serviceIntent.putExtra("bus_id", busId);
            serviceIntent.putExtra("Bus_Info_Service_Status", "start");

            setResult(RESULT_OK, serviceIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }

        }

        super.onPause();
    }

    // 위치 수신과 타이머 해제
    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        // Together with removeUpdates above, cancelling the Timer drops its scheduled TimerTask
        // and ends its thread, so no further runs are scheduled once the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Prepares a newly ready map: stores it on the activity, dismisses the dialog, installs a
     * MyLocationChangeListener bound to the activity, applies the delegate defaults, enables the
     * UI controls, and turns on the my-location layer and button only when fine or coarse location
     * permission is granted; without either permission the method ends after enabling the
     * controls.
     */
    public static void setupMap(MainActivity_Bus_Info info, GoogleMap googleMap)
    {
        info.googleMap = googleMap;
        // progressDialog is null in "목회자용" mode, which never creates one.
        if (info.progressDialog != null) info.progressDialog.dismiss();  // 지도 준비 완료

        // 내 위치 변경 리스너 등록
        MyLocationChangeListener myLocationChangeListener = new MyLocationChangeListener(info);
        try {
            googleMap.delegate.setOnMyLocationChangeListener(new MyLocationChangeListenerWrapper(myLocationChangeListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        try {
            googleMap.delegate.applyDefaults();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // 기능설정
        UiSettings settings;
        try {
            // UiSettings is wrapped once and cached on the map, so later calls reuse the same
            // wrapper.
            if (googleMap.uiSettings == null) {
                googleMap.uiSettings = new UiSettings(googleMap.delegate.getUiSettings());
            }
            settings = googleMap.uiSettings;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            settings.delegate.enableControls();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // 위치 권한이 있으면 현재 위치 표시 기능 활성화
        if ((ContextCompat.checkSelfPermission(info, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(info, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            try {
                googleMap.delegate.enableMyLocation();  //0) 사용자 위치파악기능 활성화
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            try {
                googleMap.delegate.enableMyLocationButton();  //1) 현재 위치에 대한 설정
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

    }

    /**
     * Picks the best enabled provider, registers this activity for its updates and, when it has a
     * last known fix, centres the map there zoomed in one step and copies the fix into latitude
     * and longitude so the next "목회자용" run can upload it; it returns early when no provider is
     * enabled or the location permission is missing.
     */
    public void showMyLocation() {

        // Set-up location manager
        LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Find provider with criteria
        String provName = null;
        String bestProv = null;
        // getBestProvider with enabledOnly true returns an enabled provider or null; an empty
        // Criteria sets no requirements.
        provName = ((LocationManager) getSystemService(LOCATION_SERVICE)).getBestProvider(new Criteria(), true);
        if (provName != null && ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(provName)) {
            bestProv = provName;
        } else {
            Log.i("MYTAG", "No location provider enabled!");
            bestProv = null;
        }
        if (bestProv == null) return;
        try {
            // Updates are requested at most every 1000 ms and after at least 1 m of movement; they
            // arrive in onLocationChanged, which keeps only GPS fixes.
            locManager.requestLocationUpdates(bestProv, 1000, 1, this);
            lastLocation = locManager.getLastKnownLocation(bestProv);
        } catch (SecurityException e) {
            Log.e("MYTAG", "Show My Location Error:" + e.getMessage());
            e.printStackTrace();
            return;
        }

        if (lastLocation != null) {
            LatLng currentPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            // 현재 위치로 카메라 이동
            IObjectWrapper positionUpdate;
            try {
                ICameraUpdateFactoryDelegate factoryDelegate = CameraUpdateFactory.factoryDelegate;
                Preconditions.checkNotNull(factoryDelegate, "CameraUpdateFactory is not initialized");
                // newLatLng only recentres; the zoomIn update applied next raises the zoom by one
                // level from whatever it was.
                positionUpdate = factoryDelegate.newLatLng(currentPosition);
                Preconditions.checkNotNull(positionUpdate);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            try {
                googleMap.delegate.moveCamera(positionUpdate);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            IObjectWrapper zoomUpdate;
            try {
                ICameraUpdateFactoryDelegate factoryDelegate = CameraUpdateFactory.factoryDelegate;
                Preconditions.checkNotNull(factoryDelegate, "CameraUpdateFactory is not initialized");
                zoomUpdate = factoryDelegate.zoomIn();
                Preconditions.checkNotNull(zoomUpdate);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            try {
                googleMap.delegate.moveCamera(zoomUpdate);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            // Stored so the next "목회자용" run, which skips uploading while these are null, has a
            // position to send.
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();

        } else {
            // 위치를 가져올 수 없는 경우!
            Toast.makeText(this, "위치를 찾지 못했습니다!", Toast.LENGTH_LONG).show();
            Log.i("MYTAG", "위치를 찾지 못했습니다!");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Request code 100 needs at least two results with the first two granted before
                // the map is centred; a partial grant or any other request code does nothing.
                if (grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        showMyLocation();
                    }
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Fixes from any other provider are ignored, so only GPS updates refresh the shared
        // coordinates.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // Only "목회자용" makes the camera follow this device; "교인용" moves the camera from server
            // data in the timer runs.
            if (appGubun.equals("목회자용")) {

                LatLng latLng = new LatLng(latitude, longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                // 감지된 위치 정보로 구글맵 줌 레벨 재설정
                CameraPosition cp = new CameraPosition(latLng, 15, 0, 0);
                // This second move supersedes the first: CameraPosition(latLng, 15, 0, 0) sets the
                // target, zoom 15, tilt 0 and bearing 0 in one step.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

            }

        }

    } // onLocationChanged

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // LatLng 좌표를 문자열로 받아오는 메소드
    public String reverseGeocode(LatLng coordinate) {
        String strAddress = "";
        // Returns the first address line for the coordinate in the Korean locale, or "" when the
        // geocoder finds nothing or throws IOException.
        Geocoder geocoder = new Geocoder(this, Locale.KOREA);

        try {
            // maxResults 1 asks for a single match, the first in the geocoder's list.
            List<Address> addressList = geocoder.getFromLocation(coordinate.latitude, coordinate.longitude, 1);
            if (addressList != null && addressList.size() > 0){
                strAddress = addressList.get(0).getAddressLine(0).toString();
            }
        } catch (IOException e) {e.printStackTrace();}

        Log.d("showLocationTOAddress", "------------- Address : " + strAddress);

        return strAddress;
    }

    /**
     * 물리버튼 클릭을 처리함. (차량 운행 종료)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Log.d("onKeyDown", "차량 운행 화면에서 뒤로가기 버튼 클릭!!!");

            PrefManager prefManager = PrefManager.getInstance(getApplicationContext());
            // Clearing the stored mode before finish() means the onPause that follows reads "" and
            // sends no "start" intent.
            prefManager.setActiveMode("");


            Log.d("onKeyDown", "onKeyDown - Active_Activity_Mode : " + PrefManager.getInstance(getApplicationContext()).getActiveMode());

            Intent serviceIntent = new Intent(this, Bus_Info_Service.class);

            serviceIntent.putExtra("church_id", churchId);
            serviceIntent.putExtra("Phone_Number", phoneNumber);
            serviceIntent.putExtra("GCM_Register_ID", gcmRegisterId);
            serviceIntent.putExtra("app_gubun", appGubun);
            serviceIntent.putExtra("bus_id", busId);
            serviceIntent.putExtra("Bus_Info_Service_Status", "stop");

            setResult(RESULT_OK, serviceIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }

            // This second setResult replaces the service intent set just above, so the caller
            // receives RESULT_PARAM "뒤로가기버튼으로닫음".
            Intent intent = new Intent();
            intent.putExtra("RESULT_PARAM", "뒤로가기버튼으로닫음");
            setResult(RESULT_OK, intent);  // RESULT_OK 리턴

            timerTask.cancel();
            finish();

            // Returning true consumes the back key, so the default back handling does not run as
            // well.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Replaces the current TimerTask with one whose every tick posts work to the main looper:
     * "교인용" reads the vehicle's position from the server and draws it, and "목회자용" uploads this
     * device's position and redraws the map. Any other appGubun, including the empty value of
     * "Address_Info" mode, still builds and assigns the TimerTask but schedules nothing.
     */
    public void scheduleLocationTask() {

        if (timerTask != null) timerTask.cancel();

        timerTask = new TimerTask() {
            @Override
            public void run() {

                // 실제 구동 코드
                Handler h = new Handler(Looper.getMainLooper());
                // The timer thread only posts the work with zero delay; running it on the main
                // looper keeps the map, marker and Toast calls on the UI thread.
                h.postDelayed(new Runnable() {
                    public void run() {


                        // While the keyguard is up, "교인용" runs return before any request, so a
                        // locked phone does not poll; "목회자용" runs continue to upload.
                        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        // 잠금 화면 상태에서는 교인용 위치 조회를 하지 않음
                        if (myKM.inKeyguardRestrictedInputMode() && appGubun.equals("교인용")) {
                            return;
                        }

                        if (appGubun.equals("교인용"))
                        {

                            // Reset before each poll, so a failed or empty reply leaves 0,0 rather
                            // than the previous vehicle position.
                            latitude = 0.;
                            longitude = 0.;

                            String sysdate = "";
                            String Address_Info_Result = "";
                            try
                            {
                                JSONArray json = null;

                                String getAddressResponse = serverUrl + "WebService/WebService.asmx/WebService_차량위치정보가져오기?request_bus_id=" + busId;
                                json = AppUtil.fetchJsonArray(getAddressResponse);
                                if (json != null) {

                                    MarkerOptions options = new MarkerOptions();  // 차량 현재 위치 정보 담을 객체 생성

                                    // Each row overwrites churchId, sysdate, busName, busNumber
                                    // and the coordinates, so with several rows the last one
                                    // decides the drawn position while the log string keeps them
                                    // all.
                                    for (int i = 0; i < json.length(); i++) {

                                        JSONObject jObj = json.getJSONObject(i);

                                        Address_Info_Result += "church_id : " + jObj.getString("church_id")
                                                + ", bus_id : " + jObj.getString("bus_id")
                                                + ", 차량명 : " + jObj.getString("차량명")
                                                + ", 차량번호 : " + jObj.getString("차량번호")
                                                + ", latitude : " + jObj.getString("latitude")
                                                + ", longitude : " + jObj.getString("longitude")
                                                + ", sysdate : " + jObj.getString("sysdate")
                                                + "\n";

                                        churchId = jObj.getString("church_id");
                                        sysdate = jObj.getString("sysdate");
                                        busName = jObj.getString("차량명");
                                        busNumber = jObj.getString("차량번호");
                                        latitude = Double.parseDouble(jObj.getString("latitude"));
                                        longitude = Double.parseDouble(jObj.getString("longitude"));

                                    } // for
                                    Log.e("Bus_Info_교인용", "-------- result : " + Address_Info_Result);

                                    // A non-empty log string means at least one row arrived; an
                                    // empty array leaves it "" and counts as a retry.
                                    if (Address_Info_Result != null && !Address_Info_Result.equals("")) {

                                        // 현재위치 경도/위도 값 변수에 담기
                                        LatLng current_latLng = new LatLng(latitude, longitude);
                                        options.position(current_latLng);
                                        // This dot marker is not kept in a field, so the busMarker
                                        // removal further down leaves earlier dots on the map.
                                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bullet_red_5x5));   // 차량모양 아이콘 설정
                                        googleMap.addMarker(options); // 차량현재 위치 마커 구글맵에 적용

                                        // 차량 현재 위치로 이동
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(current_latLng));
                                        // Zoom 15 with tilt 0 and bearing 0, the same framing
                                        // onLocationChanged uses for "목회자용".
                                        CameraPosition cp = new CameraPosition(current_latLng, 15, 0, 0);
                                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
                                    } else {
                                        // 5회까지 운행 중인 것인지 체크
                                        if (++retryCount >= 5) {
                                            // 운행 중 플래그 삭제
                                            PrefManager prefManager = PrefManager.getInstance(getApplicationContext());
                                            // retryCount starts at 0; empty replies raise it to 1,
                                            // 2, 3 and 4, each shown in the toast, and the fifth
                                            // makes it 5, which clears the stored mode (so onPause
                                            // sends no "start"), returns RESULT_PARAM "차량운행중아님"
                                            // and finishes.
                                            prefManager.setActiveMode("");

                                            Intent intent = new Intent();
                                            intent.putExtra("RESULT_PARAM", "차량운행중아님");
                                            setResult(RESULT_OK, intent);  // RESULT_OK 리턴
                                            timerTask.cancel();
                                            finish();
                                        } else {
                                           Toast toast = Toast.makeText(getApplicationContext(), "운행 중이 아닌 것 같습니다." + System.getProperty("line.separator")
                                                    + "5회 다시 정보를 불러온 후 자동으로 화면을 닫습니다."
                                                    + " (다시 불러오기 " + retryCount + "회)", Toast.LENGTH_LONG);
                                            toast.show();
                                        }

                                    } // else

                                } else {

                                    // A null array is reported as a load failure and does not
                                    // count toward retryCount.
                                    Toast toast = Toast.makeText(getApplicationContext(), " 불러오기 실패 ", Toast.LENGTH_LONG);
                                    toast.show();

                                } // else

                            } // try
                            catch (Exception e) {
                                // Any exception, such as a missing JSON field or a coordinate
                                // Double.parseDouble rejects, becomes a toast, and the run
                                // continues below with whatever coordinates were set.
                                Toast toast = Toast.makeText(getApplicationContext(), " 에러 : " + e.toString(), Toast.LENGTH_LONG);
                                toast.show();
                            } // catch

                            // 이전 위치에서 변경된 위치에 대해서 새로운 위치 마커 생성
                            if (busMarker != null) {
                                // The previous bus marker is removed on each "교인용" run, even when
                                // the check on sysdate below places no new one.
                                try {
                                    busMarker.delegate.remove();
                                } catch (RemoteException e) {
                                    throw new RuntimeRemoteException(e);
                                }
                            }

                            LatLng current_latLng = new LatLng(latitude, longitude);
                            String strAddress = reverseGeocode(current_latLng);

                            // 가장 가까운 장소 이름 추출
                            String nearPlace = findNearestPlaceName(current_latLng);

                            // 차량 현재 위치 정보 담을 객체 생성
                            MarkerOptions options = new MarkerOptions();
                            options.position(current_latLng);
                            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_stop_icon_32x60));

                            // sysdate stays "" unless a row arrived, so no bus icon or info window
                            // is drawn after an empty or failed reply.
                            if (!sysdate.equals("")) {

                                // 마커 정보창 어댑터 설정
                                try {
                                    // The adapter gets this run's time, nearest place and address
                                    // as fixed values, so it is replaced on each run before the
                                    // marker is added and its window shown.
                                    googleMap.delegate.setInfoWindowAdapter(new InfoWindowAdapterWrapper(new MemberInfoWindowAdapter(MainActivity_Bus_Info.this, sysdate, nearPlace, strAddress)));
                                } catch (RemoteException e) {
                                    throw new RuntimeRemoteException(e);
                                }

                                busMarker =  googleMap.addMarker(options);
                                try {
                                    busMarker.delegate.showInfoWindow();
                                } catch (RemoteException e) {
                                    throw new RuntimeRemoteException(e);
                                }

                            } // if

                        }
                        else if (appGubun.equals("목회자용"))
                        {

                            // latitude and longitude stay null until a GPS fix or showMyLocation
                            // stores one; until then nothing is uploaded.
                            if (latitude != null && longitude != null)
                            {
                                try {

                                    String String_Response = "";
                                    JSONArray json = null;

                                    // The base URL is rewritten so a "m_v3.0/" segment becomes
                                    // "m/", for example a base ending in /m_v3.0/ ends in /m/;
                                    // only the GCM id is URL-encoded as UTF-8, and the coordinates
                                    // are appended in Double's string form.
                                    String getResponse = serverUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + churchId
                                            + "&request_bus_id=" + busId
                                            + "&request_Phone_Number=" + phoneNumber
                                            + "&request_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8")
                                            + "&request_bus_latitude=" + latitude
                                            + "&request_bus_longitude=" + longitude;

                                    json = AppUtil.fetchJsonArray(getResponse);
                                    // Success is judged by receiving a non-null array.
                                    if (json != null) {
                                        for (int i = 0; i < json.length(); i++) {
                                            JSONObject jObj = json.getJSONObject(i);
                                        } // for
                                        String_Response = " 차량위치 저장 성공!!! (" + latitude + " / " + longitude + ")";
                                    } // if
                                    else {
                                        String_Response = " 차량위치 저장 실패!!! ";
                                        Toast toast = Toast.makeText(getApplicationContext(), String_Response, Toast.LENGTH_LONG);
                                        toast.show();

                                        // The full request URL is appended to the logged message
                                        // only; the toast was shown before the append.
                                        String_Response += serverUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + churchId
                                                + "&request_bus_id=" + busId
                                                + "&request_Phone_Number=" + phoneNumber
                                                + "&request_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8")
                                                + "&request_bus_latitude=" + latitude
                                                + "&request_bus_longitude=" + longitude;
                                    } // else
                                    Log.d("Bus_Info_Update_목회자용", String_Response);

                                } // try
                                catch (Exception e) {
                                    Toast toast = Toast.makeText(getApplicationContext(), " 에러 : " + e.toString(), Toast.LENGTH_LONG);
                                    toast.show();

                                    try {

                                        Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 에러!!! " + serverUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + churchId
                                                + "&request_bus_id=" + busId
                                                + "&request_Phone_Number=" + phoneNumber
                                                + "&request_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8")
                                                + "&request_bus_latitude=" + latitude
                                                + "&request_bus_longitude=" + longitude);

                                    } catch (UnsupportedEncodingException e1) {
                                        e1.printStackTrace();
                                    }

                                    Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 에러!!! " + e.toString());
                                } // catch


                                // 지도 초기화
                                try {
                                    // clear() removes all markers before the single new position
                                    // marker is added, so only the latest upload is shown.
                                    googleMap.delegate.clear();
                                } catch (RemoteException e) {
                                    throw new RuntimeRemoteException(e);
                                }
                                // The info-window time is this device's current date and time in
                                // the default locale's format, whereas "교인용" shows the server's
                                // sysdate.
                                String sysdate = DateFormat.getDateTimeInstance().format(new Date());

                                try {
                                    // 차량 현재 위치 상세주소 설정
                                    LatLng current_latLng = new LatLng(latitude, longitude);
                                    String strAddress = reverseGeocode(current_latLng);

                                    // 가장 가까운 장소 이름 추출
                                    String nearPlace = findNearestPlaceName(current_latLng);

                                    // 차량 현재 위치 정보 담을 객체 생성
                                    MarkerOptions options = new MarkerOptions();
                                    options.position(current_latLng);
                                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_stop_icon_32x60));

                                    // 마커 정보창 어댑터 설정
                                    try {
                                        googleMap.delegate.setInfoWindowAdapter(new InfoWindowAdapterWrapper(new PastorInfoWindowAdapter(MainActivity_Bus_Info.this, sysdate, nearPlace, strAddress)));
                                    } catch (RemoteException e) {
                                        throw new RuntimeRemoteException(e);
                                    }

                                    Marker marker = googleMap.addMarker(options);
                                    try {
                                        marker.delegate.showInfoWindow();
                                    } catch (RemoteException e) {
                                        throw new RuntimeRemoteException(e);
                                    }

                                } // try
                                catch (Exception e) {

                                    Log.e("Display_Bus_Info_목회자용", "Display_Bus_Info_목회자용 Error : " + e.getMessage());
                                    e.printStackTrace();
                                } // catch


                            }
                            else
                            {
                                Toast toast = Toast.makeText(getApplicationContext(), " GPS 정보가 정확하지 않습니다.!!!", Toast.LENGTH_LONG);
                                toast.show();

                                // Instead of uploading, the run calls showMyLocation to pick a
                                // provider and start location updates; the next run retries with
                                // any fix they store.
                                Log.d("Bus_Info_Update_목회자용", " GPS 정보가 정확하지 않아 저장하지 않습니다!!! (" + latitude + " / " + longitude + ")");

                                // 현재 나의 위치 조회로 GPS 값을 다시 가져옴
                                showMyLocation();

                            }

                        } // 목회자용

                    }
                }, 0);
            } // TimerTask


        };


        // Timer.schedule with a period is fixed-delay, so "교인용" runs fall about 3 s, 13 s and 23 s
        // after scheduling, and "목회자용" runs about 5 s, 35 s and 65 s, each slipping if a run
        // starts late.
        if (appGubun.equals("교인용")) {
            timer.schedule(timerTask, 3000, 10000); // timeTask 를 3초 후에 첫실행을 시작으로 10초 마다 계속 실행
        } else if (appGubun.equals("목회자용")) {
            timer.schedule(timerTask, 5000, 30000); // timeTask 를 5초 후에 첫실행을 시작으로 30초 마다 계속 실행
        }

    } // scheduleLocationTask()

    /**
     * Queries Places Nearby Search within 100 m of the coordinate for the listed types, in Korean,
     * and returns the name of the result closest to the activity's latitude and longitude, with
     * one leading comma removed; it returns "" when nothing is found, and on any error shows a
     * toast and returns the closest name found before the error.
     */
    public String findNearestPlaceName(LatLng current_latLng)
    {
        String nearPlace = "";

        // Sentinel bar: a result becomes the candidate only if its distance is below this, and the
        // bar then drops to that distance.
        Double distance = 100000.;

        try
        {
            getResources();
            getApplicationContext();

            // The Places key is looked up through AppUtil.getServerValue by name on each call.
            String key = AppUtil.getServerValue(serverUrl, "Google_Place_API_Key");
            // radius=100 limits results to 100 m around the point; the types are pipe-separated,
            // and the coordinates are written in Double's string form.
            String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="+current_latLng.latitude+","+current_latLng.longitude+"&language=ko&radius=100&types=bank|bus_station|church|city_hall|department_store|hospital|library|movie_theater|museum|park|pharmacy|police|post_office|school|subway_station|train_station|university|zoo&key=" + key;

            StringBuilder mResponseBuilder = new StringBuilder();
            URL googleMapUrl = new URL(url);
            // try-with-resources closes the reader and the URL stream even when reading fails.
            try (BufferedReader streamReader = new BufferedReader(
                    new InputStreamReader(googleMapUrl.openStream()))) {

                String responseString = "";
                while ((responseString = streamReader.readLine()) != null)
                {
                    mResponseBuilder.append(responseString);
                }
            }

            // Create a JSON object hierarchy from the results
            Log.e("NearPlace", "-------- mResponseBuilder.toString() : " + mResponseBuilder.toString());
            JSONObject jsonObj = new JSONObject(mResponseBuilder.toString());
            JSONArray resultsArr = jsonObj.getJSONArray("results");
            Log.d("LOG", Integer.toString(resultsArr.length()));
            for (int i = 0; i < resultsArr.length(); i++) {
                JSONObject jsonobject = resultsArr.getJSONObject(i);
                JSONObject objects = jsonobject.getJSONObject("geometry").getJSONObject("location");
                String lat = objects.getString("lat");
                String lon = objects.getString("lng");
                // The reference point is the latitude and longitude fields; both callers build
                // current_latLng from those same fields, so it matches the coordinate passed in.
                Double Distance = Math.abs(AppUtil.distanceBetween(Double.parseDouble(lat), Double.parseDouble(lon), latitude, longitude));
                String NearAddr = jsonobject.getString("name");
                String rating = "";
                if (jsonobject.has("rating")) {
                    rating = jsonobject.getString("rating");
                }
                Log.e("NearPlace", "-------- name : " + NearAddr + " / distance : " + Distance);
                // Strict < keeps the earlier result on ties: distances 40, 25 and 25 pick the
                // second place.
                if (Distance < distance) {
                    nearPlace = NearAddr;
                    distance = Distance;
                }
            }

            // One leading comma is stripped only when the name has more than one character:
            // ",Park" becomes "Park", while a lone "," is kept.
            if (nearPlace.length() > 1) {
                if (nearPlace.substring(0, 1).equals(",")) {
                    nearPlace = nearPlace.substring(1, nearPlace.length());
                }
            }

            Log.e("NearPlace", "-------- NearPlace : " + nearPlace);

        } catch (Exception e) {
            // Callers run on the main looper, so the toast can be shown directly here.
            Toast toast = Toast.makeText(getApplicationContext(), " 에러 : " + e.toString(), Toast.LENGTH_LONG);
            toast.show();

            Log.e("NearPlace", "-------- 에러 : " + e.toString());
        } // catch

        return nearPlace;
    }


} // MainActivity_Bus_Info
