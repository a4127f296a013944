/*
 * Sends an error message, a church ID and a screen name to the error-report web service as
 * URL-encoded query parameters and logs whether a JSON array came back. Failures are only logged,
 * never thrown.
 */
package report;

import android.util.Log;

import java.net.URLEncoder;

import net.drabetia.MainActivity;

import org.json.JSONArray;

import util.AppUtil;

/**
 * 앱에서 발생한 에러 내용을 서버에 전송 (WebService_에러리포트)
 */
public final class ErrorReporter {

    public static void report(StringBuilder message, String churchId, String screen) {
        try {
            // A null churchId or screen makes URLEncoder throw, which the catch below logs.
            String url = new MainActivity().baseUrl + "WebService/WebService.asmx/WebService_에러리포트?request_church_id=" + URLEncoder.encode(churchId, "utf-8")
                    + "&screen=" + URLEncoder.encode(screen, "utf-8")
                    + "&message=" + URLEncoder.encode(message.toString(), "utf-8");
            JSONArray jsonArray = AppUtil.fetchJsonArray(url);
            Log.d("ErrorReporter", "에러리포트 전송 " + (jsonArray != null ? "성공" : "실패") + " : " + screen + " / " + message);
        } catch (Exception e) {
            Log.d("ErrorReporter", "에러리포트 전송 에러 : " + e.toString());
        }
    }
}
