/*
 * Screen that asks the server for a new password. It prefills the stored user name and, on submit,
 * posts the IMEI and the trimmed user name as JSON under message code 144. The reply reaches
 * process, which closes the progress dialog that SendDataToServer left open and lets
 * GlobalClass.finishOnSuccess handle the result.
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
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

/**
 * The RM asks for a new password (144); the server sends it to the RM's registered e-mail.
 */
public class ForgotPassword extends AppCompatActivity implements NetProcess, ReqSent, View.OnClickListener {

    private EditText username;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        try {
            progressDialog = new CustomProgressDialog();
            username = findViewById(R.id.username);
            // Prefilled from shared preferences under USERNAME; the field stays editable.
            username.setText(ObjectHolder.sharedPref.getData(JSONKeys.USERNAME));
            findViewById(R.id.submit).setOnClickListener(this);
        } catch (Exception ex) {
            GlobalClass.onError("Error in forgot password", ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            formJsonData.add(JSONKeys.USERNAME, username.getText().toString().trim());
            // Run on the thread-pool executor so the request does not queue behind other
            // AsyncTasks on the default serial executor.
            new SendDataToServer(this, this, this, 144, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            GlobalClass.onError("Error in forgot password", ex);
        }
    }

    @Override
    public void process(String result, int msgCode) {
        try {
            progressDialog.closeProgressDialog();
            GlobalClass.finishOnSuccess(this, result);
        } catch (Exception ex) {
            GlobalClass.onError("Error in forgot password", ex);
        }
    }

    /**
     * Nothing to do when the request ends; the result arrives through process.
     */
    @Override
    public void reqSent(int msgCode) {

    }
}
