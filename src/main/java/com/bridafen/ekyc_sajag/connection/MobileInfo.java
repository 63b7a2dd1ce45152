/*
 * Reads the app's package name and version name from the Context; a failed lookup is logged and
 * gives an empty version name.
 */
package com.bridafen.ekyc_sajag.connection;

import android.content.Context;

import com.bridafen.ekyc_sajag.GlobalClass;

public class MobileInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            GlobalClass.error(ex);
        }
        return "";
    }
}
