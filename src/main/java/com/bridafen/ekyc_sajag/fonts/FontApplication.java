/*
 * At process start, stores the application context statically, then replaces the SERIF typeface
 * with Fonts.Font_Verdana through TypefaceUtil, which reads that context back via getContext.
 */
package com.bridafen.ekyc_sajag.fonts;

import android.app.Application;
import android.content.Context;

public class FontApplication extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        TypefaceUtil.overrideFont(getContext(), "SERIF", Fonts.Font_Verdana);
    }
    public static Context getContext()
    {
        return mContext;
    }
}
