/*
 * Runnable for a background thread that downloads one photo and posts the decoded bitmap to an
 * ImageView through the service's handler. A non-empty photo name selects
 * datafiles/photo/<folderName>/<name>; a null or empty name falls back to a default image directly
 * under datafiles/photo/. Any failure, from building the URL to decoding, is printed and leaves
 * the view unchanged.
 */
package net.drabetia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public final class PhotoLoader implements Runnable {

    public final CallingService service;

    public final String photoName;
    public final String folderName;

    public final ImageView imageView;

    public PhotoLoader(CallingService service, String photoName, String folderName, ImageView imageView) {

        this.service = service;

        this.photoName = photoName;
        this.folderName = folderName;

        this.imageView = imageView;
    }

    @Override
    public final void run() {

        // Tags sockets opened on this thread with 10000 in network usage stats.
        TrafficStats.setThreadStatsTag(10000);

        try {
            URL url = null;
            String photoName2 = "";
            if(!TextUtils.isEmpty(photoName)){
                photoName2 = photoName;
            }
            if(!TextUtils.isEmpty(photoName2)){
                // URLEncoder produces form encoding, so the + it writes for a space becomes %20
                // for a path: a b.jpg turns into a%20b.jpg.
                photoName2 = URLEncoder.encode(new String(photoName2.getBytes("UTF-8"))).replace("+","%20");

                // Here the m_v3.0/ segment is removed entirely, so base/m_v3.0/ becomes base/
                // before datafiles/photo/ is appended.
                url = new URL(service.baseUrl.replace("m_v3.0/","")+"datafiles/photo/"+ folderName + "/" + photoName2);
                Log.d("imageLoad", "---------------------- photo : " + photoName + " / url : " + url);
            }else{
                String photo_name_default = URLEncoder.encode(new String("사진등록.gif".getBytes("UTF-8")));

                url = new URL(service.baseUrl.replace("m_v3.0/","")+"datafiles/photo/"+photo_name_default);
            }
            InputStream inputStream = url.openStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            options.inSampleSize = 1;

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Scaling to the bitmap's own width and height keeps its size. An undecodable stream
            // gives a null bitmap, which throws here and ends in the catch.
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            // The ImageView must be updated on its UI thread, so the bitmap is posted through the
            // service's handler.
            service.handler.post(new Runnable() {
                @Override
                public final void run() {
                    imageView.setImageBitmap(scaledBitmap);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
