/*
 * Downloads a photo on the thread that runs it, decodes it, rotates it by its EXIF orientation and
 * posts it to the activity's handler for CameraImageSetter to show. The address is baseUrl without
 * "m_v3.0/", then datafiles/photo, churchId and the encoded path, or a fixed placeholder when the
 * path is empty. The whole response is kept as a byte array so the bitmap decoder and the EXIF
 * reader can each read it from the start. Any exception is logged and nothing is posted.
 */
package net.drabetia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import net.drabetia.mobile.j91center.R;
import util.AppUtil;

/**
 * 사진을 내려받아 방향에 맞게 회전한 뒤 이미지뷰에 표시
 *
 */
public final class CameraImageLoader implements Runnable {
	public final MainActivity_Camera_Activity activity;
	public CameraImageLoader(MainActivity_Camera_Activity activity, String photoPath) {
		this.activity = activity;
		this.photoPath = photoPath;
		ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
	}
	public final String photoPath;
	public final void run() {
		try {

			// A null photoPath becomes "" here and so falls through to the placeholder branch.
			String path = !TextUtils.isEmpty(photoPath) ? photoPath : "";
			URL myFileUrl;
			if (!TextUtils.isEmpty(path)) {
				// The whole path is encoded in one call, with spaces as "%20" and slashes kept; e.g. "a b.jpg" becomes "a%20b.jpg".
				String url_s = new String(path.getBytes("UTF-8"));
				url_s = URLEncoder.encode(url_s).replace("+", "%20").replace("%2F", "/");
				// The photo lives under the churchId folder's standard subfolder, while the
				// placeholder below sits directly under datafiles/photo.
				myFileUrl = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/photo/" + activity.churchId + "/standard/" + url_s);
				Log.d("imageLoad", "------------ 사진있음 : " + path);
			}
			else {
				String url_s = new String("사진등록.gif".getBytes("UTF-8"));
				url_s = URLEncoder.encode(url_s);

				myFileUrl = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/photo/" + url_s );
				Log.d("imageLoad", "------------ 사진없음 : 사진등록.gif");
			}

			// readUrl's bytes are wrapped in a ByteArrayInputStream so the stream can be rewound
			// after decoding.
			InputStream in = new ByteArrayInputStream(AppUtil.readUrl(myFileUrl.toString()));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			Bitmap bm = BitmapFactory.decodeStream(in, null, options);
			// With no mark set, reset returns to the first byte, giving ExifInterface the full
			// image data.
			in.reset();

			ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(in) : null;  // N 미만은 스트림의 EXIF 를 읽을 수 없어 회전 없이 표시
			int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotationAngle = 0;
			// EXIF 방향 정보로 회전 각도를 계산함
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
			// Only orientations 90, 180 and 270 rotate; any other value passes 0.
			bm = activity.rotateBitmap(bm, rotationAngle);

			bm = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);

			ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);

			activity.handler.post(new CameraImageSetter(imageView, bm));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("imageLoad", "------------ 에러 : " + e.toString());
		}
	}
}
