package com.bridafen.ekyc_sajag.www.imageProcessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bridafen.ekyc_sajag.GlobalClass;

import java.io.InputStream;

/**
 * Reads a photo and scales it down to fit the document size the upload records (489 x 816),
 * keeping its aspect ratio; a smaller photo keeps its size. Null when the photo can't be read.
 */
public class Compressor {

    private static final int MAX_WIDTH = 489;
    private static final int MAX_HEIGHT = 816;
    private Context context;
    private Uri uri;

    public Compressor(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Bitmap compressToBitmap() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            // a camera photo is decoded at a fraction of its size, still above the target
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= MAX_WIDTH
                    && options.outHeight / (options.inSampleSize * 2) >= MAX_HEIGHT) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            float scale = Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (Exception ex) {
            GlobalClass.error(ex);
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
