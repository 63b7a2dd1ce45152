/*
 * Wraps one non-cancelable ProgressDialog so callers show and close it through a single object;
 * failures are logged instead of thrown.
 */
package com.bridafen.ekyc_sajag.www;

import android.app.ProgressDialog;
import android.content.Context;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.constants.Msg;

public class CustomProgressDialog {

    private ProgressDialog progressDialog;

    public void showProgressDialog(Context context) {
        showProgressDialog(context, Msg.PROGRESS_DIALOG_MSG);
    }

    public void showProgressDialog(Context context, String msg) {
        try {
            // Closing first means a second show replaces the old dialog instead of leaving it on
            // screen.
            closeProgressDialog();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {
            GlobalClass.error(ex);
        }
    }

    public void closeProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            GlobalClass.error(ex);
        }
        // Cleared even if dismiss failed, so repeated closes are harmless.
        progressDialog = null;
    }
}
