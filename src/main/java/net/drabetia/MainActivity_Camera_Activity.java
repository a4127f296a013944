/*
 * Shows a member's current photo and replaces it with one taken in the camera app. onCreate
 * presets RESULT_CANCELED, looks up the stored file name and hands it to a CameraImageLoader
 * thread. The button creates a temporary file and launches the camera with it as output.
 * onActivityResult decodes that file, applies its EXIF rotation, re-encodes it as JPEG and POSTs
 * the raw bytes; only an "OK" reply shows the new bitmap and sets RESULT_OK. photoFile is the
 * state that links the click to the result callback.
 */
package net.drabetia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import net.drabetia.mobile.j91center.R;

import org.json.JSONArray;

import util.AppUtil;

/**
 * 교인 사진을 보여주고, 카메라로 찍은 새 사진을 서버에 저장 (저장하면 RESULT_OK)
 */
public class MainActivity_Camera_Activity extends BaseActivity {

    /**
     * Matched in onActivityResult to pick out the camera's result.
     */
    private static final int Take_Photo_Result_Code = 5136;

    public Handler handler = new Handler();

    // 서버 Base URL
    public String baseUrl = new MainActivity().baseUrl;

    public String churchId = "";
    public String believerId = "";

    // 카메라 앱이 찍은 사진을 저장할 파일
    public File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_camera);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();
        churchId = intent.getStringExtra("parameter_church_id");
        believerId = intent.getStringExtra("parameter_believer_id");

        // 새 사진을 저장하기 전에는 RESULT_CANCELED
        setResult(RESULT_CANCELED);

        // 서버에 등록된 교인 사진 파일명 (없으면 사진등록.gif 표시)
        String photoName = "";
        // IDs are appended without URLEncoder; openConnection percent-encodes only spaces, control
        // and non-ASCII bytes and the characters |"<>.
        JSONArray jsonArray = AppUtil.fetchJsonArray(baseUrl + "WebService/WebService.asmx/WebService_교인사진파일명?request_church_id=" + churchId + "&request_believer_id=" + believerId);
        if (jsonArray != null && jsonArray.length() > 0) {
            photoName = jsonArray.optJSONObject(0).optString("사진파일명");
        }
        new Thread(new CameraImageLoader(this, photoName)).start();

        findViewById(R.id.btn사진촬영).setOnClickListener(btn사진촬영_click);
    }

    /** 사진촬영 버튼: 카메라 앱으로 사진을 찍어 photoFile 에 저장 */
    public OnClickListener btn사진촬영_click = new OnClickListener() {
        public void onClick(View v) {
            try {
                // Creates a uniquely named file in the app's own external pictures directory,
                // which needs no storage permission.
                photoFile = File.createTempFile("JPEG_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, Take_Photo_Result_Code);
            } catch (Exception e) {
                Log.d("MainActivity_Camera_Activity", "사진촬영 에러 : " + e.toString());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Other requests and cancelled captures return early, leaving the preset RESULT_CANCELED.
        if (requestCode != Take_Photo_Result_Code || resultCode != RESULT_OK) {
            return;
        }

        try {
            Bitmap bm;
            try (InputStream in = new FileInputStream(photoFile)) {
                // If the file can't be decoded, bm is null and compress below throws, which lands
                // in the catch that shows the alert.
                bm = BitmapFactory.decodeStream(in);
            }

            // EXIF 방향 정보로 회전 각도를 계산함
            int orientation = new ExifInterface(photoFile.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            // Only the three pure rotations are handled; flipped or missing orientations keep
            // angle 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
            bm = rotateBitmap(bm, rotationAngle);

            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The rotated bitmap is re-encoded at quality 90; the server receives these bytes, not
            // the camera's original file.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

            // 서버에 사진 저장 (본문: JPEG)
            String url = baseUrl + "WebService/WebService.asmx/WebService_교인사진저장?request_church_id=" + churchId + "&request_believer_id=" + believerId;
            HttpURLConnection connection = AppUtil.openConnection(url);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "image/jpeg");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jpeg.toByteArray());
            }
            // The reply is a JSON array; a first row with result "OK", for example
            // [{"result":"OK"}], means the save succeeded.
            JSONArray jsonArray = new JSONArray(new String(AppUtil.read(connection), "UTF-8"));

            if (jsonArray.length() > 0 && "OK".equals(jsonArray.getJSONObject(0).getString("result"))) {
                ((ImageView) findViewById(R.id.imageView)).setImageBitmap(bm);
                // The caller can check RESULT_OK to learn that a new photo was stored.
                setResult(RESULT_OK);
            } else {
                AppUtil.showAlert(this, "사진을 저장하지 못했습니다.");
            }
        } catch (Exception e) {
            Log.d("MainActivity_Camera_Activity", "사진저장 에러 : " + e.toString());
            AppUtil.showAlert(this, "사진을 저장하지 못했습니다.");
        }
    }

    // 사진 회전은 차량선택 화면의 rotateBitmap 을 사용
    public Bitmap rotateBitmap(Bitmap source, int angle) {
        return MainActivity_Bus_Select.rotateBitmap(source, angle);
    }
}
