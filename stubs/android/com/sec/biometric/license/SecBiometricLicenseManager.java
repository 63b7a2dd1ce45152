/*
 * Stand-in for the device maker's iris licence manager (a proprietary library of the phone, not
 * served by any registry). Like a licence server that knows no key for this app, it always
 * refuses: no licence is ever active, and every activation is answered with a failure broadcast.
 */
package com.sec.biometric.license;

import android.content.Context;
import android.content.Intent;

public class SecBiometricLicenseManager {

    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
    public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
    public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
    /** The answer to every key: the licence is not valid for this package. */
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private SecBiometricLicenseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SecBiometricLicenseManager getInstance(Context context) {
        return new SecBiometricLicenseManager(context);
    }

    public boolean isLicenseActivated() {
        return false;
    }

    /** Refuses the key, whatever it is, by the status broadcast the caller listens for. */
    public void activateLicense(String licenseKey, String packageName) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.putExtra(EXTRA_LICENSE_STATUS, "fail");
        status.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(status);
    }
}
