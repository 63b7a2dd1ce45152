/*
 * Shows the Aadhaar number and date of birth, checks the RD device at once, and forwards every
 * activity result to its BiometricAuthNew helper. When the helper reports a capture,
 * onOKClickListener posts the PID block with the device IMEI, PAN, Aadhaar number and RO id.
 * process then reads the first object of the JSON array reply and either alerts its message or
 * keeps the reply and closes.
 */
package com.bridafen.ekyc_sajag.biometric;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.interfaces.OnDialogueDismiss;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Authenticates the applicant's fingerprint against the Aadhaar number it is started with
 * (extras "aadhardata" and "dob"): capture through the RD service, then code 110. A successful
 * reply is left in GlobalClass.cdslResponse for the caller, and the screen closes with
 * UIDAI_SUBAUA_REQCODE after it is shown.
 */
public class BiometricAuthentication extends AppCompatActivity implements NetProcess, ReqSent, OnDialogueDismiss {

    private BiometricAuthNew biometricAuthNew;
    private CustomProgressDialog progressDialog;
    private String aadharStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biometric_authentication);
        progressDialog = new CustomProgressDialog();
        // The Aadhaar number arrives under the AADHAR_DATA key, the same key that carries the PID
        // block in the request below.
        aadharStr = getIntent().getStringExtra(JSONKeys.AADHAR_DATA);
        ((TextView) findViewById(R.id.bioAadharNumber)).setText("Aadhaar " + aadharStr + "\nDate of birth " + getIntent().getStringExtra(JSONKeys.DOB));
        // The decor view is passed so the helper can find this layout's capture and reset buttons.
        biometricAuthNew = new BiometricAuthNew(this, getWindow().getDecorView(), this);
        biometricAuthNew.getDeviceInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This activity is neither MainActivity nor PanVerfication, so the helper never registers
        // itself and results must be forwarded here.
        biometricAuthNew.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onOKClickListener(int reqCode) {
        FormJsonData formJsonData = new FormJsonData();
        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
        formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
        formJsonData.add(JSONKeys.AADHAR, aadharStr);
        formJsonData.add(JSONKeys.AADHAR_DATA, biometricAuthNew.getPid_data());
        formJsonData.add(JSONKeys.IS_BIOMETRIC, Consts.SUCCESS.value);
        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
        new SendDataToServer(this, this, this, MsgConstants.AADHAR_OTP_BIO_VERIF, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCancelClickListener(int reqCode) {
    }

    @Override
    public void process(String result, int msgCode) {
        progressDialog.closeProgressDialog();
        try {
            JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
            String message = jsonObject.getString(JSONKeys.MESSAGE);
            // A status below SUCCESS is a failure: the message is shown, the screen stays open,
            // and capture can be pressed again.
            if (jsonObject.getInt(JSONKeys.STATUS) < Consts.SUCCESS.value) {
                GlobalClass.showAlertDialog(this, message);
                return;
            }
            GlobalClass.cdslResponse = result;
            // The result is set before the dialog, which cannot be cancelled, so it is already in
            // place when OK calls finish.
            setResult(Consts.UIDAI_SUBAUA_REQCODE.value);
            new AlertDialog.Builder(this)
                    .setMessage(message.isEmpty() ? "Aadhaar authenticated" : message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } catch (Exception ex) {
            // A reply that is not a JSON array, or that lacks a message or status, is only logged,
            // and the user sees nothing.
            GlobalClass.error(ex);
        }
    }

    @Override
    public void reqSent(int msgCode) {
    }
}
