/*
 * Static helpers shared by the app's screens and services. Web-service calls go through
 * fetchJsonArray, then readUrl, then openConnection and read, and any failure on that path becomes
 * null. The helpers built on it (badge count, sender setting, server value) treat null or an empty
 * array as nothing to apply. The rest cover network state, alert dialogs, image download, version
 * comparison and distance.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import net.drabetia.MainActivity;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 네트워크 확인, 알림창, 웹서비스(JSON) 호출 등 공용 기능
 */
public final class AppUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no network, which counts as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static void showAlert(Activity activity, String message) {
        // A null listener means the button only dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("확인", null).create().show();
    }

    // 웹서비스 호출 결과(JSON 배열), 실패하면 null
    public static JSONArray fetchJsonArray(String url) {
        try {
            // Any failure, including an HTTP error status, a timeout or a body that isn't a JSON
            // array, gives null, so callers can't tell which one happened.
            return new JSONArray(new String(readUrl(url), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d("fetchJsonArray", "---------- 에러 : " + url + " / " + e);
            return null;
        }
    }

    public static byte[] readUrl(String url) throws Exception {
        return read(openConnection(url));
    }

    // URL 안의 한글, 공백 등은 UTF-8 로 인코딩하여 연결
    public static HttpURLConnection openConnection(String url) throws Exception {
        StringBuilder encoded = new StringBuilder();
        // Works per UTF-8 byte. Bytes up to 0x20, 0x7F and above, and | " < > become %XX;
        // everything else, including ? & = / and %, is kept. So "a b" becomes "a%20b", "가" becomes
        // "%EA%B0%80", and text already encoded by URLEncoder is not encoded a second time.
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "|\"<>".indexOf(c) >= 0) {
                encoded.append(String.format("%%%02X", c));
            } else {
                encoded.append((char) c);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(encoded.toString()).openConnection();
        // Connecting and reading each wait at most 10 seconds before an exception.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    // 응답 본문
    public static byte[] read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reading stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // 서버의 읽지 않은 푸시알림 건수를 앱 아이콘 배지에 표시
    public static void updateIconBadgeCount(Context context, String baseUrl) {
        try {
            PrefManager prefManager = PrefManager.getInstance(context);
            String phone = prefManager.getString("phone_number");
            String token = prefManager.getString("registration_id");
            JSONArray jsonArray = fetchJsonArray(baseUrl + "WebService/WebService.asmx/WebService_PUSH읽지않은건수?request_Phone_Number="
                    + URLEncoder.encode(phone.isEmpty() ? "" : AesCipher.encrypt(phone).replace("\n", ""), "utf-8")
                    + "&request_GCM_Register_ID=" + URLEncoder.encode(token.isEmpty() ? "" : AesCipher.encrypt(token).replace("\n", ""), "utf-8"));
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            // A missing or non-numeric unread_count throws, and the catch below only logs it.
            int count = Integer.parseInt(jsonArray.getJSONObject(0).getString("unread_count"));
            // A plain broadcast, so launchers that don't listen for this action ignore it.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", MainActivity.class.getName());
            context.sendBroadcast(intent);
            Log.v("updateIconBadgeCount", "------- badge_count : " + count);
        } catch (Exception e) {
            Log.d("updateIconBadgeCount", "---------- 에러 : " + e);
        }
    }

    // 서버의 발신자정보표시 설정값(on/off) 적용
    public static void checkSenderNumber(MainActivity activity, String baseUrl, String phoneNumber) {
        try {
            JSONArray jsonArray = fetchJsonArray(baseUrl + "WebService/WebService.asmx/WebService_발신자정보표시설정?request_Phone_Number=" + URLEncoder.encode(phoneNumber, "utf-8"));
            if (jsonArray != null && jsonArray.length() > 0) {
                // The stored setting is left unchanged when the call fails or returns no rows.
                MainActivity.receiverInfoSetting = jsonArray.getJSONObject(0).getString("발신자정보표시");
            }
        } catch (Exception e) {
            Log.d("checkSenderNumber", "---------- 에러 : " + e);
        }
    }

    public static Bitmap getBitmapFromURL(String folder, String baseUrl, String fileName) {
        try {
            // URLEncoder writes spaces as "+", which a path does not read as a space, so they
            // become "%20": "my photo.jpg" turns into "my%20photo.jpg". An empty folder adds no
            // slash.
            String path = (folder.isEmpty() ? "" : folder + "/") + URLEncoder.encode(fileName, "utf-8").replace("+", "%20");
            byte[] bytes = readUrl(baseUrl + path);
            // decodeByteArray returns null when the bytes are not an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.d("getBitmapFromURL", "---------- 에러 : " + e);
            return null;
        }
    }

    // 버전 비교 (점으로 나눈 자리마다 숫자로), a 가 높으면 양수
    public static int compareVersions(String a, String b) {
        // Compares numerically part by part; a missing part counts as 0 and non-digits are
        // dropped. "1.10" vs "1.9" compares 10 with 9 and returns 1; "1.0" equals "1"; "2b" reads
        // as 2.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "", q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            int d = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (d != 0) return d;
        }
        return 0;
    }

    // 서버 설정값 (없으면 "")
    public static String getServerValue(String baseUrl, String name) {
        try {
            JSONArray jsonArray = fetchJsonArray(baseUrl + "WebService/WebService.asmx/WebService_서버값가져오기?name=" + URLEncoder.encode(name, "utf-8"));
            // A first row without "value" throws, which the catch turns into "".
            return jsonArray == null || jsonArray.length() == 0 ? "" : jsonArray.getJSONObject(0).getString("value");
        } catch (Exception e) {
            return "";
        }
    }

    // 두 좌표 사이의 거리 (미터)
    public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        // results[0] is the distance in meters along the WGS84 ellipsoid.
        return results[0];
    }
}
