/*
 * Posted by BusImageLoader to the activity's handler, it shows the finished bitmap in the given
 * ImageView and logs success.
 */
package net.drabetia;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public final class BusImageSetter implements Runnable {

	public final ImageView imageView;
	public final Bitmap bitmap;

	public BusImageSetter(ImageView imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	public final void run() {
		imageView.setImageBitmap(bitmap);
		Log.d("imageLoad", "--------- 사진 로딩 성공!!!");
	}
}
