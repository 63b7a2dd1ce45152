package com.bridafen.ekyc_sajag.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.bridafen.ekyc_sajag.GlobalClass;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Replaces the system typeface named defaultFontName ("SERIF", "MONOSPACE", ...) with the
     * font asset at assetPath, for every view whose theme asks for that typeface.
     */
    public static void overrideFont(Context context, String defaultFontName, String assetPath) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field defaultFontField = Typeface.class.getDeclaredField(defaultFontName);
            defaultFontField.setAccessible(true);
            defaultFontField.set(null, customFont);
        } catch (Exception ex) {
            GlobalClass.onError("Can not set custom font " + assetPath + " instead of " + defaultFontName, ex);
        }
    }
}
