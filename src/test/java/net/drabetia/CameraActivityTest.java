/*
 * Tests MainActivity_Camera_Activity against the web service. open builds the screen from church
 * and member extras, and shownPhoto waits for the photo it loads in the background. takePhoto
 * plays the camera app: it writes a sideways JPEG to the path the screen asked for and answers
 * RESULT_OK. photoName asks the service which file name it has for a member, so a test can compare
 * the name before and after an upload. NATIVE graphics mode makes bitmaps encode and decode real
 * pixels, which the size and colour checks depend on. The church and member pairs used pick server
 * records with known photos or known refusals.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import net.drabetia.mobile.j91center.R;
import util.AppUtil;

// Photo update, opened by MainActivity's Photo_Update bridge, against the web service stand-in.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    static MainActivity_Camera_Activity open(String churchId, String believerId) {
        Intent intent = new Intent().putExtra("parameter_church_id", churchId).putExtra("parameter_believer_id", believerId);
        // setup drives the activity through its start-up lifecycle, which is what issues the
        // request for the member's current photo.
        return Robolectric.buildActivity(MainActivity_Camera_Activity.class, intent).setup().get();
    }

    static Bitmap shownPhoto(Activity activity) throws InterruptedException {
        ImageView imageView = activity.findViewById(R.id.imageView);
        // Polls up to 100 times at 50 ms, about 5 seconds. If no drawable has arrived by then, the
        // cast below is applied to null and the test fails with a NullPointerException.
        for (int i = 0; i < 100 && imageView.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    static String photoName(String churchId, String believerId) throws Exception {
        JSONArray answer = AppUtil.fetchJsonArray(new MainActivity().baseUrl + "WebService/WebService.asmx/WebService_교인사진파일명?request_church_id="
                + churchId + "&request_believer_id=" + believerId);
        // The service answers with a JSON array; the name is read from the file-name field of its
        // first object.
        return answer.getJSONObject(0).getString("사진파일명");
    }

    @Test
    public void showsTheMembersPhoto() throws Exception {
        // 김목자's photo, "김목자 1001.jpg" on the stand-in, is 32x24 of #cc6633 tagged turned 90°: shown upright
        Bitmap photo = shownPhoto(open("1", "1001"));
        // A 90° orientation tag swaps the sides, so the 32 by 24 source is shown 24 wide and 32
        // high.
        assertEquals(24, photo.getWidth());
        assertEquals(32, photo.getHeight());
        // (12, 16) is the centre of the 24 by 32 result. The 8-step tolerance absorbs JPEG
        // rounding of the 0xcc and 0x66 channels.
        int colour = photo.getPixel(12, 16);
        assertEquals(0xcc, Color.red(colour), 8);
        assertEquals(0x66, Color.green(colour), 8);
    }

    // taps the button; the camera app writes a 40x20 photo taken sideways and answers OK
    static void takePhoto(MainActivity_Camera_Activity activity) throws Exception {
        activity.findViewById(R.id.btn사진촬영).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen chooses the output file and passes it in EXTRA_OUTPUT; the photo must be
        // written exactly there for the screen to find it.
        String file = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels are never set, so only the 40 by 20 size carries information for the
            // later checks.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file);
        // The tag is added after the JPEG is written, so the screen can only show the photo
        // upright if it reads the EXIF orientation and rotates the image.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void newPhotoIsTurnedUprightSavedAndReturnsOk() throws Exception {
        String before = photoName("2", "2001");
        MainActivity_Camera_Activity activity = open("2", "2001");
        // Waiting for the first photo means the drawable read after takePhoto cannot be the
        // initial photo arriving late.
        shownPhoto(activity);
        takePhoto(activity);

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The 40 by 20 capture tagged ROTATE_90 must be shown as 20 wide and 40 high.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String after = photoName("2", "2001");
        // An upload must give the member a new file name that starts with the member id and an
        // underscore, for example "2001_…".
        assertNotEquals(before, after);
        assertTrue(after.startsWith("2001_"));
        // The stored file sits under datafiles beside the app folder, so "m_v3.0/" is stripped
        // from baseUrl. A stored width of 20 shows that the server received the already rotated
        // image.
        byte[] stored = AppUtil.readUrl(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/photo/2/standard/" + after);
        assertEquals(20, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }

    @Test
    public void photoTheServerDoesNotStoreShowsTheAlert() throws Exception {
        // Church 9 and member 9999 is a pair the server refuses to store a photo for, so the
        // upload must fail visibly and the screen must report RESULT_CANCELED.
        MainActivity_Camera_Activity activity = open("9", "9999");
        shownPhoto(activity);
        takePhoto(activity);

        assertEquals("사진을 저장하지 못했습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void leavingWithoutANewPhotoReturnsCanceled() throws Exception {
        MainActivity_Camera_Activity activity = open("1", "1002");
        shownPhoto(activity);
        activity.findViewById(R.id.btn사진촬영).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera is cancelled, so no new photo exists and leaving with back must still return
        // RESULT_CANCELED.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
