package com.bridafen.ekyc_sajag.www.imageProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns an image into base64 text and back.
 */
public class EncodeDecodeImage {

    private String base64;
    private Bitmap bitmap;

    public EncodeDecodeImage(String base64) {
        this.base64 = base64;
    }

    public EncodeDecodeImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitMapFromBase64String() {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The bitmap as a JPEG, in base64.
     */
    public String getBase64StringofImage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The base64 text on one line (no line breaks), as a request carries it.
     */
    public String encodeBase64String() {
        return Base64.encodeToString(Base64.decode(base64, Base64.DEFAULT), Base64.NO_WRAP);
    }
}
