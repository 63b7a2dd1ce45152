/*
 * Screen for changing a password. It prefills the stored user name. On submit it sends the device
 * IMEI, the user name and the three password fields as a JSON body under CHANGE_PASSWORD.
 * SendDataToServer shows the shared progress dialog, posts the body and calls process with the
 * reply. process closes the dialog and lets GlobalClass.finishOnSuccess handle the result.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

/**
 * The RM changes the password (141); the server checks the current one and the confirmation.
 */
public class ChangePassword extends AppCompatActivity implements NetProcess, ReqSent, View.OnClickListener {

    private EditText username, currentPass, newPass, confirmPass;
    /**
     * One instance is handed to each SendDataToServer, which shows it before the post and, on a
     * successful reply, leaves it open for process to close.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        try {
            progressDialog = new CustomProgressDialog();
            username = findViewById(R.id.username);
            currentPass = findViewById(R.id.currentpass);
            newPass = findViewById(R.id.newpass);
            confirmPass = findViewById(R.id.confirmpass);
            // Prefilled from shared preferences under USERNAME; the user can still edit it before
            // submitting.
            username.setText(ObjectHolder.sharedPref.getData(JSONKeys.USERNAME));
            findViewById(R.id.submit).setOnClickListener(this);
        } catch (Exception ex) {
            GlobalClass.onError("Error in change password", ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // A fresh body is built on every click, so each tap sends a separate request with the
            // fields' current, trimmed values.
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            formJsonData.add(JSONKeys.USERNAME, username.getText().toString().trim());
            formJsonData.add(JSONKeys.CURRENTPASSWORD, currentPass.getText().toString().trim());
            formJsonData.add(JSONKeys.NEWPASSWORD, newPass.getText().toString().trim());
            formJsonData.add(JSONKeys.CONFIRMPASSWORD, confirmPass.getText().toString().trim());
            new SendDataToServer(this, this, this, MsgConstants.CHANGE_PASSWORD, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            GlobalClass.onError("Error in change password", ex);
        }
    }

    @Override
    public void process(String result, int msgCode) {
        try {
            progressDialog.closeProgressDialog();
            GlobalClass.finishOnSuccess(this, result);
        } catch (Exception ex) {
            GlobalClass.onError("Error in change password", ex);
        }
    }

    @Override
    public void reqSent(int msgCode) {

    }
}
