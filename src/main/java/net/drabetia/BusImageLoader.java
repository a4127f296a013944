/*
 * Downloads a bus photo on whatever thread runs it, decodes it, turns it upright from its EXIF
 * orientation and posts it to the activity's handler, where BusImageSetter shows it. The address
 * is the activity's baseUrl without "m_v3.0/", then church_id and the photo path, or a fixed
 * placeholder image when the path is empty. The downloaded bytes stay in memory so they can be
 * read twice, once for the bitmap and once for EXIF. On any exception it only logs, and nothing is
 * posted.
 */
package net.drabetia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import net.drabetia.mobile.j91center.R;
import util.AppUtil;

/**
 * 버스 사진을 내려받아 방향에 맞게 회전한 뒤 이미지뷰에 표시
 *
 */
public final class BusImageLoader implements Runnable {
	public final MainActivity_Bus_Select activity;
	public final String photoPath;

	public BusImageLoader(MainActivity_Bus_Select activity, String photoPath) {
		this.activity = activity;
		this.photoPath = photoPath;
		ImageView imageView = (ImageView) activity.findViewById(R.id.img차량);
	}

	public final void run() {
		try {

			// TextUtils.isEmpty treats null as empty, so a null photoPath takes the placeholder
			// branch below.
			String path = !TextUtils.isEmpty(photoPath) ? photoPath : "";
			URL url;
			if (!TextUtils.isEmpty(path)) {
				// The directory part and the file name are encoded separately, spaces as "%20" and the
				// directory's slashes kept; e.g. "bus 1.jpg" becomes "bus%201.jpg".
				String fileName = URLEncoder.encode(path.substring(0, path.lastIndexOf("/")+1), "UTF-8").replace("+", "%20").replace("%2F", "/") + URLEncoder.encode(path.substring(path.lastIndexOf("/")+1, path.length()), "UTF-8").replace("+", "%20");
				// Dropping "m_v3.0/" from baseUrl points the request at the server root's
				// datafiles folder rather than the mobile API folder.
				url = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/Bus_List/" + activity.church_id + "/standard/" + fileName);
				Log.d("imageLoad", "--------- 사진있음 : " + path + " / " + url);
			}
			else {
				String url_s = new String("사진등록.gif".getBytes("UTF-8"));
				url_s = URLEncoder.encode(url_s);

				// The placeholder sits directly under Bus_List, not in the church_id folder.
				url = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/Bus_List/" + url_s );
				Log.d("imageLoad", "--------- 사진없음 : 사진등록.gif / " + url_s);
			}

			InputStream in = new ByteArrayInputStream(AppUtil.readUrl(url.toString()));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			Bitmap bm = BitmapFactory.decodeStream(in, null, options);
			// No mark was set, so reset rewinds the byte stream to position 0 and ExifInterface
			// reads the same bytes from the start.
			in.reset();
			ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(in) : null;  // N 미만은 스트림의 EXIF 를 읽을 수 없어 회전 없이 표시

			int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotationAngle = 0;
			// EXIF 방향 정보로 회전 각도를 계산함
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
			else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
			// An angle of 0 is passed when the orientation is normal, missing or any other value.
			bm = activity.rotateBitmap(bm, rotationAngle);

			bm = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);

			ImageView imageView = (ImageView) activity.findViewById(R.id.img차량);

			Log.d("imageLoad", "--------- 파일사이즈 : " + bm.getWidth() + " x " + bm.getHeight());
			// The view is set through the handler so it is touched on the handler's thread, not
			// this worker thread.
			activity.handler.post(new BusImageSetter(imageView, bm));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("imageLoad", "--------- imageLoad 에러 : " + e.toString());
		}
	}
}
