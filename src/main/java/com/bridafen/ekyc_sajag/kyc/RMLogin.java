/*
 * Logs a relationship officer in through two server requests. Submit sends the credentials with
 * the device IMEI, notification token and app version under RMLOGIN. process handles each reply by
 * msgCode. A successful single-object login reply stores the credentials and city names, then
 * requests FETCH_FORM_SEQUENCE. That reply's form list is saved, AccountOpenForm opens and this
 * screen finishes. One progress dialog is shared by both requests and closed whenever a reply
 * arrives.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.connection.ConnectionProcess;
import com.bridafen.ekyc_sajag.connection.MobileInfo;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RMLogin extends AppCompatActivity implements NetProcess,ReqSent, ConnectionProcess,View.OnClickListener {

    private EditText username;
    private EditText password;
    private Button submit;
    public  int value;
    private TextView forgotpass;
    private TextView changepass;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ro_login);
        try {
            progressDialog = new CustomProgressDialog();
            username = findViewById(R.id.username);
            password = findViewById(R.id.password);
            submit = findViewById(R.id.submit);
            forgotpass = findViewById(R.id.forgotpass);
            changepass = findViewById(R.id.changepass);
            submit.setOnClickListener(this);
            forgotpass.setOnClickListener(this);
            changepass.setOnClickListener(this);
        } catch (Exception ex) {
            GlobalClass.onError("Error in login", ex);
        }
    }
    @Override
    public void process(String result, int msgCode) {
        try {
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }
            JSONArray jsonarray = new JSONArray(result);
            if (msgCode == MsgConstants.FETCH_FORM_SEQUENCE) {
                // finish() removes the login screen, so back from AccountOpenForm does not return
                // here.
                GlobalClass.saveFormInfo(jsonarray);
                startActivity(new Intent(RMLogin.this, AccountOpenForm.class));
                finish();
            } else if (jsonarray.length() == 1) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                String msg = jsonObject.getString(JSONKeys.MESSAGE);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                if (status == Consts.SUCCESS.value) {
                    // The officer id is read again from the field when the reply arrives,
                    // replacing the value set at submit.
                    GlobalClass.ROId = username.getText().toString().trim();
                    ObjectHolder.sharedPref.storeData(JSONKeys.USERNAME, GlobalClass.ROId);
                    ObjectHolder.sharedPref.storeData(JSONKeys.PASSWORD, password.getText().toString().trim());
                    GlobalClass.saveCityNames(jsonObject.getString(JSONKeys.CITY));
                    // the form list, company name and relations come with 101; then AccountOpenForm opens
                    FormJsonData formJsonData = new FormJsonData();
                    formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(RMLogin.this));
                    formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                    // This activity is the callback, so the reply comes back to process with
                    // FETCH_FORM_SEQUENCE and takes the first branch.
                    new SendDataToServer(this, this, RMLogin.this, MsgConstants.FETCH_FORM_SEQUENCE, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    GlobalClass.showAlertDialog(RMLogin.this, msg);
                }
            }

        } catch (Exception ex) {
            GlobalClass.onError("Error in login", ex);
        }
    }
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.submit:
                    String userNameStr = username.getText().toString().trim();
                    String passwordStr = password.getText().toString().trim();
                    // ROId is set before the server answers; a successful reply sets it again.
                    GlobalClass.ROId = userNameStr;
                    FormJsonData formJsonData = new FormJsonData();
                    formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(RMLogin.this));
                    formJsonData.add(JSONKeys.USERNAME, userNameStr);
                    formJsonData.add(JSONKeys.PASSWORD, passwordStr);
                    formJsonData.add(JSONKeys.FCM_TOKEN, Consts.notificaionToken);
                    formJsonData.add(JSONKeys.APP_VERSION, MobileInfo.getAppVersionName(RMLogin.this));
                    // The reply arrives in process with msgCode RMLOGIN.
                    new SendDataToServer(this, this, RMLogin.this, MsgConstants.RMLOGIN, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.forgotpass:
                    startActivity(new Intent(this, ForgotPassword.class));
                    break;
                case R.id.changepass:
                    startActivity(new Intent(this, ChangePassword.class));
                    break;

            }
        } catch (Exception ex) {
            GlobalClass.onError("Error in login", ex);
        }
    }
    @Override
    public void reqSent(int msgCode) {

    }

    @Override
    public void connected() {

    }

    @Override
    public void serverNotAvailable() {

    }
}
