/*
 * Stand-in for the other apps the document upload starts: the camera (ACTION_IMAGE_CAPTURE), the
 * gallery (ACTION_PICK) and the crop app ("com.android.camera.action.CROP"). result() computes
 * what the app would do for the request Intent (the picture it writes, the result Intent it
 * returns); a run hands that back with shadowOf(activity).receiveResult(request, RESULT_OK, result).
 */
package stub.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageApps {

    /** The colour of the camera's photos. */
    public static final int CAMERA_COLOR = 0xFFC82828;

    public static Intent result(Context context, Intent request) throws Exception {
        String action = request.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            // the photo goes where the request's EXTRA_OUTPUT says
            write(context, request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture(720, 960, CAMERA_COLOR));
            return new Intent();
        }
        if (Intent.ACTION_PICK.equals(action)) {
            File file = new File(context.getCacheDir(), "gallery" + System.currentTimeMillis() + ".jpg");
            write(context, Uri.fromFile(file), picture(480, 640, 0xFF2860C8));
            return new Intent().setData(Uri.fromFile(file));
        }
        if ("com.android.camera.action.CROP".equals(action)) {
            // the middle of the picture in the asked aspect, scaled to the asked size
            InputStream in = context.getContentResolver().openInputStream(request.getData());
            Bitmap picture = BitmapFactory.decodeStream(in);
            in.close();
            int aspectX = request.getIntExtra("aspectX", 1);
            int aspectY = request.getIntExtra("aspectY", 1);
            int width = Math.min(picture.getWidth(), picture.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            cropped = Bitmap.createScaledBitmap(cropped, request.getIntExtra("outputX", width), request.getIntExtra("outputY", height), true);
            write(context, request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropped);
            return new Intent();
        }
        throw new IllegalArgumentException("no image app for " + action);
    }

    private static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void write(Context context, Uri uri, Bitmap bitmap) throws Exception {
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
