/*
 * Posted by CameraImageLoader to the activity's handler, it shows the rotated bitmap in the given
 * ImageView on that thread.
 */
package net.drabetia;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class CameraImageSetter implements Runnable {

	public final ImageView imageView;
	public final Bitmap bitmap;

	public CameraImageSetter(ImageView imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	public final void run() {
		imageView.setImageBitmap(bitmap);
	}
}
