/*
 * Runs the first onboarding screen, where a client's PAN and Aadhaar number are taken and checked,
 * an identity source is chosen, and the combined details are saved. Typing a full PAN starts a
 * server check, and a good answer reveals the Aadhaar field. A valid Aadhaar number starts an
 * existence check, which reveals the submit buttons for the option picked in the spinner: OTP,
 * biometrics, KRA lookup or manual entry. Each request reports back through process, and
 * processData branches on the message code to update fields and views. Fields such as nameOnPAN,
 * nameOnAadhar, addrPrio and aadharBridge carry state from one response to later requests,
 * alongside statics in GlobalClass.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantelio.aadhaarbridge.AadhaarBridge;
import com.lantelio.aadhaarbridge.model.ResSDK;
import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.Struct.KraDataAdapter;
import com.bridafen.ekyc_sajag.Struct.StructNameValueData;
import com.bridafen.ekyc_sajag.aadhar_bridge.AadharBridge;
import com.bridafen.ekyc_sajag.biometric.BiometricAuthNew;
import com.bridafen.ekyc_sajag.biometric.BiometricAuthentication;
import com.bridafen.ekyc_sajag.connection.Config;
import com.bridafen.ekyc_sajag.connection.MobileInfo;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.Msg;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.constants.Servlets;
import com.bridafen.ekyc_sajag.dateutil.DateDialog;
import com.bridafen.ekyc_sajag.enums.AadharOptions;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.http_connection.ReadTaskPost;
import com.bridafen.ekyc_sajag.interfaces.ActivityResult;
import com.bridafen.ekyc_sajag.interfaces.OnDialogueDismiss;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.AadharInputValidation;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.EditextProperties;
import com.bridafen.ekyc_sajag.www.NetProcess;
import com.bridafen.ekyc_sajag.www.imageProcessing.EncodeDecodeImage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback (NetProcess, ReqSent), spinner listener, click listener and
 * dialog-button listener, so every async task and dialog created here reports back into this one
 * instance.
 */
public class PanVerfication extends AppCompatActivity implements NetProcess, ReqSent, AdapterView.OnItemSelectedListener, View.OnClickListener, OnDialogueDismiss {

    /**
     * Static hook that onActivityResult calls for RESULT_OK results not handled by the Aadhaar
     * bridge or the UIDAI_SUBAUA branches, and only when it is not null.
     */
    public static ActivityResult activityResult;
    private EditText pan, dob, aadhar, aadharOTPET;
    private TextView clientName;
    private ImageView logout;
    private View popUpView,aadharNumberlayout, aadharBtnLayout, aadharOTPlayout;
    private CustomProgressDialog progressDialog;
    private DatePickerDialog datePickerDialog;
    private Button bioCapture, bioReset, saveBtn, aadharSubmitBtn, validateOTPBtn;
    private String[] aadharOptions;
    private Spinner aadharSpn;
    /**
     * Created lazily by initBioMetricProcess and then reused, so device info is fetched only once
     * per activity instance.
     */
    private BiometricAuthNew biometricAuthNew;
    /**
     * Address type sent as UIDAI_ADDR_TYPE on save. It stays 0 until an Aadhaar verification
     * response stores its status here, and the address radio group in the Aadhaar popup can then
     * overwrite it with the checked button's tag.
     */
    private int addrPrio = 0;
    /**
     * Request code for the Aadhaar bridge SDK screen, matched in onActivityResult to pick out its
     * result.
     */
    private int AADHAR_BRIDGE_REQ_CODE=10;
    /**
     * Stays null until an AADHAR_BRIDGE_PARAMS response succeeds. Both bridge launch paths and the
     * bridge result handler dereference it, so that response must arrive first.
     */
    private AadharBridge aadharBridge;
    /**
     * consentMsg is posted with the bridge KYC result. The two names are compared in saveData and
     * validateDetails, and that comparison is skipped while either name is empty or the Aadhaar
     * name contains "*".
     */
    private String consentMsg="", nameOnAadhar="", nameOnPAN="";
    /**
     * Sent as KYCMODE on save. onItemSelected sets 1 to 4 for OTP, biometrics, KRA and manual, and
     * the default 1 matches the OTP option.
     */
    private int kycMode =1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pan_verification);
        // One progress dialog is shared by every request in this screen and closed in process when
        // any response arrives.
        progressDialog = new CustomProgressDialog();

        pan = findViewById(R.id.panNumber);

        EditextProperties.setAllCaps(pan,10);
        // setFilters replaces the whole filter array, so only these two filters stay on the PAN
        // field. The length cap of 10 means the text watcher sees at most 10 characters.
        pan.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)
        });

        clientName = findViewById(R.id.clientName);
        dob = findViewById(R.id.dob);
        dob.clearFocus();
        aadhar = findViewById(R.id.aadharNumber);
        aadharNumberlayout= findViewById(R.id.aadharNumberlayout);
        aadharBtnLayout= findViewById(R.id.aadharBtnLayout);
        aadharOTPlayout= findViewById(R.id.aadharOTPlayout);
        aadharOTPET= findViewById(R.id.aadharOTP);

        aadharSpn = findViewById(R.id.spinner);
        // Later toasts in validateDetails and the inflater in showAadharData use this static
        // context, so it must point at this activity.
        GlobalClass.mainContext = this;

        bioCapture = findViewById(R.id.bioCaptureBtn);
        bioReset = findViewById(R.id.bioResetBtn);
        saveBtn = findViewById(R.id.save);
        aadharSubmitBtn = findViewById(R.id.aadharSubmitBtn);
        validateOTPBtn = findViewById(R.id.validateOTP);

        logout = findViewById(R.id.logout);
        ImageView notificationBtn = findViewById(R.id.notificationBtn);

            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLogoutLogic();
                }
            });

            notificationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PanVerfication.this,NotificationActivity.class));
                }
            });

        setTextChangeListeners();



        // The picker is built once and bound to the dob field, and each tap on the field shows the
        // same dialog again.
        datePickerDialog=new DateDialog(PanVerfication.this, dob).initDOBDatePicker();

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // Fills the spinner before the listener is attached. The spinner's selection callback sets
        // the submit button's tag, which performAadharSubmitReq casts to int.
        initAadharOtpionsSpinner();
        aadharSpn.setOnItemSelectedListener(this);

        // In bridge mode the bridge parameters are fetched at start-up so that aadharBridge is
        // ready before the user reaches a bridge launch.
        if(GlobalClass.AUA_SUBAUA.equalsIgnoreCase(Consts.AADHAR_BRIDGE)) {
            requestAadharBridgeParams();
        }

    }

    private void setLogoutLogic(){
        GlobalClass.showAlertDialogWithLogoutButton(PanVerfication.this);
    }
    /**
     * Both watchers fire on every edit, so a request goes out each time the text reaches a
     * qualifying state, not only once.
     */
    private void setTextChangeListeners() {
        try {
            pan.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires whenever the text is exactly 10 characters. Replacing one character of
                    // a full PAN keeps it at 10 and sends the NSDL check again, while a malformed
                    // 10-character value only shows a toast.
                    if(s.toString().length() == 10){
                        if(!GlobalClass.validatePan(s.toString())){
                            GlobalClass.showCustomToast(PanVerfication.this,getResources().getString(R.string.invalid_pan));
                        }else{
                            PanVerificationNsdl();
                        }


                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            aadhar.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence adh, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence adh, int start, int before, int count) {


                    // A number that passes validation triggers the existence check at once. A
                    // 12-character value that fails validation raises an alert, and shorter
                    // partial input is ignored silently.
                    if (AadharInputValidation.validate(adh.toString())) {
                        checkIfAadharExistsInDB();
                    }
                    else if(adh.length()==12){
                        GlobalClass.showAlertDialog(PanVerfication.this, Msg.INVALID_AADHAR_NUMBER);
                    }
                }

                @Override
                public void afterTextChanged(Editable adh) {

                }
            });
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Stores the current PAN and Aadhaar in GlobalClass before sending them. A successful
     * CHECK_AADHAR_EXISTS reply makes aadharBtnLayout visible, and any other status shows the
     * server message.
     */
    private void checkIfAadharExistsInDB(){
        try {

            String panStr = pan.getText().toString().trim();
            GlobalClass.Pan = panStr;
            String aadharNumStr = aadhar.getText().toString().trim();
            GlobalClass.aadharNum = aadharNumStr;

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            formJsonData.add(JSONKeys.PAN, panStr);
            formJsonData.add(JSONKeys.AADHAR, aadharNumStr);
            formJsonData.add(JSONKeys.MOBILE, GlobalClass.MOBILE);
            formJsonData.add(JSONKeys.MOB_RELATION, GlobalClass.mobileRelation);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);

            // Runs on the thread-pool executor. The answer comes back through process with this
            // message code.
            new SendDataToServer(this, this, PanVerfication.this, MsgConstants.CHECK_AADHAR_EXISTS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            GlobalClass.onError("",e);
        }


    }

    /**
     * Asks the server for the bridge SDK settings. processData copies them into a new AadharBridge
     * and keeps the consent text for the later KYC post.
     */
    private void requestAadharBridgeParams(){
        FormJsonData formJsonData = new FormJsonData();
        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
        formJsonData.add(JSONKeys.MOBILE, GlobalClass.MOBILE);
        formJsonData.add(JSONKeys.RELATION, GlobalClass.mobileRelation);
        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);

        new SendDataToServer(this, this, PanVerfication.this, MsgConstants.AADHAR_BRIDGE_PARAMS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the PAN for verification. processData's PAN_NSDL_VERIFY branch then either moves on to
     * MainActivity or fills nameOnPAN and reveals the Aadhaar field.
     */
    private void PanVerificationNsdl() {
        String panStr = pan.getText().toString().trim();
        GlobalClass.Pan = panStr;

        // The text watcher already checks for 10 characters, but the pansubmit click path reaches
        // this method without that check.
        if (panStr.length() == 10) {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            formJsonData.add(JSONKeys.PAN, panStr);
            formJsonData.add(JSONKeys.MOBILE, GlobalClass.MOBILE);
            formJsonData.add(JSONKeys.RELATION, GlobalClass.mobileRelation);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);

            new SendDataToServer(this, this, PanVerfication.this, MsgConstants.PAN_NSDL_VERIFY, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            GlobalClass.showAlertDialog(this, "Enter valid PAN number");
        }
    }

    /**
     * Routes clicks by view id. An exception from any branch is caught here and reported, so a
     * failed handler leaves the screen as it was.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.save:
                    saveData();
                    break;

                case R.id.pansubmit:
                    PanVerificationNsdl();
                    break;

                case R.id.aadharSubmitBtn:
                    performAadharSubmitReq(v);
                    break;

                case R.id.validateOTP:
                    // The typed OTP goes out as the Aadhaar data with the FAILURE value as the
                    // IS_BIOMETRIC flag. The biometric path in onOKClickListener sends the SUCCESS
                    // value instead.
                    sendReqForAadharVerif(Consts.FAILURE.value, aadharOTPET.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in login",e);
        }
    }

    /**
     * Picks the verification path from the tag that onItemSelected put on the submit button. A tag
     * that matches none of the four options does nothing.
     */
    private void performAadharSubmitReq(View v){
        // The tag must be an int, because a missing tag would fail at this unboxing cast.
        int tag = (int) v.getTag();
        if (tag == AadharOptions.WITHOTP.value) { //Using OTP
            sendReqForOTP("OTP");
        } else if (tag == AadharOptions.WITHBIO.value) { //Using Biometrics
            performBiometrics();
        } else if (tag == AadharOptions.KRA.value) { // Using KRA
            KraRequest();
        } else if (tag == AadharOptions.MANUALLY.value) { // Enter data manually

            saveData();
        }
    }

    /**
     * Needs exactly 12 characters. The next step depends on GlobalClass.AUA_SUBAUA: "aua" opens
     * BiometricAuthentication, bridge mode starts the SDK, and any other mode goes through
     * sendReqForOTP with "BIO".
     */
    private void performBiometrics(){

        String aadharNumStr = aadhar.getText().toString().trim();
        GlobalClass.aadharNum = aadharNumStr;
        if (aadharNumStr.length() == 12) {
            if(GlobalClass.AUA_SUBAUA.equalsIgnoreCase("aua")) {
                Intent intent = new Intent(this, BiometricAuthentication.class);
                intent.putExtra(JSONKeys.AADHAR_DATA, aadharNumStr);
                intent.putExtra(JSONKeys.DOB, dob.getText().toString());
                // The result comes back to onActivityResult under the UIDAI_SUBAUA_REQCODE value.
                startActivityForResult(intent, Consts.UIDAI_SUBAUA_REQCODE.value);

            }
            else if(GlobalClass.AUA_SUBAUA.equalsIgnoreCase(Consts.AADHAR_BRIDGE))
            {
                // Passes false to requestSDK here, while the OTP path in sendReqForOTP passes
                // true.
                AadhaarBridge.start(PanVerfication.this, aadharBridge.requestSDK(false), AADHAR_BRIDGE_REQ_CODE);
            }
            else {
                // With a mode that is neither "aua" nor the bridge, sendReqForOTP also takes its
                // last branch. For example, "BIO" is posted as OTPBIO through WebResponseReceiver
                // rather than through SendDataToServer.
                sendReqForOTP("BIO");
            }
        }else {
            GlobalClass.showCustomToast(this, getResources().getString(R.string.invalid_aadhar_num));
            aadhar.requestFocus();
        }
    }

    /**
     * Posts the OTP or the captured biometric data for verification. The reply lands in
     * processData's AADHAR_OTP_BIO_VERIF branch, which stores addrPrio and shows the Aadhaar
     * popup.
     */
    private void sendReqForAadharVerif(int isBiometric, String aadharDataStr) {
        try {
            String aadharStr = aadhar.getText().toString().trim();
            String panStr =pan.getText().toString().trim();
            // The stored number is checked again here because this method is also reached from the
            // OTP button and from the biometric callback.
            if (AadharInputValidation.validate(aadharStr.trim())) {

                FormJsonData formJsonData = new FormJsonData();
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
                formJsonData.add(JSONKeys.PAN, panStr);
                formJsonData.add(JSONKeys.AADHAR, aadharStr);
                formJsonData.add(JSONKeys.AADHAR_DATA, aadharDataStr);
                formJsonData.add(JSONKeys.IS_BIOMETRIC, isBiometric);
                formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);

                new SendDataToServer(this, this, PanVerfication.this, MsgConstants.AADHAR_OTP_BIO_VERIF, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                GlobalClass.showAlertDialog(this, Msg.INVALID_AADHAR_NUMBER);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }
    /**
     * Builds one payload and sends it by one of three routes, chosen by GlobalClass.AUA_SUBAUA.
     * The otpBio argument ("OTP" or "BIO") is included as OTPBIO in every case.
     */
    private void sendReqForOTP(String otpBio) {
        try {
            String aadharStr = aadhar.getText().toString().trim();
            String panStr =pan.getText().toString().trim();
            if (AadharInputValidation.validate(aadharStr.trim())) {

                FormJsonData formJsonData = new FormJsonData();
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
                formJsonData.add(JSONKeys.PAN, panStr);
                formJsonData.add(JSONKeys.AADHAR, aadharStr);
                formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                formJsonData.add(JSONKeys.PKGNAME, getApplicationContext().getPackageName());
                formJsonData.add(JSONKeys.OTPBIO, otpBio);
                // The "aua" route sends through SendDataToServer, and the REQ_AADHAR_OTP branch of
                // processData reveals the OTP field on success.
                if(GlobalClass.AUA_SUBAUA.equalsIgnoreCase("aua")) {
                    new SendDataToServer(this, this, this, MsgConstants.REQ_AADHAR_OTP, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else if(GlobalClass.AUA_SUBAUA.equalsIgnoreCase(Consts.AADHAR_BRIDGE))
                {
                    // The bridge route ignores the payload built above and starts the SDK
                    // directly. Its result is handled in onActivityResult under
                    // AADHAR_BRIDGE_REQ_CODE.
                    AadhaarBridge.start(PanVerfication.this,  aadharBridge.requestSDK(true), AADHAR_BRIDGE_REQ_CODE);
                }
                else{
                    // The fallback route hands WebResponseReceiver the target URL and the
                    // form-encoded payload under "reqdata". onActivityResult later reads the
                    // answer from GlobalClass.cdslResponse.
                    String data= formJsonData.getJsonString();
                    String url = Config.HTTP_URL + Servlets.getOTP_UIDAI_SUBAUA;
                    ArrayList<NameValuePair> list = new ArrayList<>();
                    list.add(new BasicNameValuePair(JSONKeys.DATA, data));
                    String reqData = ReadTaskPost.getReqData(list);
                    Intent intent = new Intent(PanVerfication.this, WebResponseReceiver.class);
                    intent.putExtra(JSONKeys.URL, url);
                    intent.putExtra("reqdata", reqData);
                    startActivityForResult(intent, Consts.UIDAI_SUBAUA_REQCODE.value);
                }

            } else {
                GlobalClass.showAlertDialog(this, Msg.INVALID_AADHAR_NUMBER);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * KRA lookup needs only the PAN and DOB. A successful PERFORM_KRA reply shows the returned
     * fields in a popup and reveals the save button.
     */
    private void KraRequest() {
        try {
            String panStr = pan.getText().toString().trim();
            String dobStr = dob.getText().toString().trim();
            if (isvalid(panStr, dobStr)) {
                FormJsonData formJsonData = new FormJsonData();
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
                formJsonData.add(JSONKeys.PAN, panStr);
                formJsonData.add(JSONKeys.DOB, "" + dobStr);
                new SendDataToServer(this, this, PanVerfication.this, MsgConstants.PERFORM_KRA, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }


    /**
     * Only the PAN length and a non-empty DOB are checked here, not the PAN pattern. The first
     * failing check shows a toast and returns false.
     */
    private boolean isvalid(String panStr, String dobStr) {
        if (panStr.length() < 10) {
            GlobalClass.showCustomToast(this, "Enter valid PAN number");
        } else if (dobStr.length() < 1) {
            GlobalClass.showCustomToast(this, "Enter Date of Birth");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Entry point for saving, reached from the save button, the manual option and the Aadhaar
     * popup's OK. It runs validateDetails first and then asks for confirmation when the names
     * match only partly.
     */
    private void saveData() {
        try {
            if (validateDetails()) {
                // The name comparison runs only when both names are known and the Aadhaar name has
                // no "*". In every other case the data is saved without comparing names.
                if(!nameOnPAN.isEmpty() && !nameOnAadhar.isEmpty() && !nameOnAadhar.contains("*")){
                    if(AadharInputValidation.matchName(nameOnPAN, nameOnAadhar)==2){
                        // A match result of 2 shows an OK/Cancel dialog with request code 4. OK
                        // reaches onOKClickListener, whose non-CAPTURE_DONE branch calls
                        // saveAfterValidation, and Cancel does nothing.
                        GlobalClass.showAlertDialogWithInterface(PanVerfication.this, "Name on PAN partially mataches with name on aadhar card.\nDo you wish to continue?", "OK", "Cancel", PanVerfication.this, 4);
                    }
                    else{
                        saveAfterValidation();
                    }
                }else{
                    saveAfterValidation();
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Posts the final PAN and Aadhaar record as first holder. A successful SAVE_PAN_AADHAR_DET
     * reply opens MainActivity at the form number the server returns.
     */
    private void saveAfterValidation(){
        try {
            FormJsonData formJsonData = new FormJsonData();
            String panStr = pan.getText().toString().trim();
            String dobStr = dob.getText().toString().trim();
            String aadharStr = aadhar.getText().toString().trim();

            formJsonData.add(JSONKeys.PAN, panStr);
            formJsonData.add(JSONKeys.DOB, dobStr);
            formJsonData.add(JSONKeys.AADHAR, aadharStr);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.MOBILE_P, GlobalClass.MOBILE);
            formJsonData.add(JSONKeys.EMAIL_P, GlobalClass.EMAIL);
            formJsonData.add(JSONKeys.RELATION, GlobalClass.mobileRelation);
            formJsonData.add(JSONKeys.HOLDER, Consts.FIRSTHOLDER.value);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            // addrPrio is 0 unless a verification response or the address radio group has set it.
            formJsonData.add(JSONKeys.UIDAI_ADDR_TYPE,addrPrio);
            formJsonData.add(JSONKeys.KYCMODE, kycMode);

            new SendDataToServer(this, this, this, MsgConstants.SAVE_PAN_AADHAR_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            GlobalClass.onError("",e);
        }
    }

    /**
     * Checks run in order, and the first failure shows a message, moves focus and returns false. A
     * name match result of 3 blocks saving outright, while result 2 passes here and is confirmed
     * in saveData.
     */
    private boolean validateDetails() {
        if (!GlobalClass.validatePan(pan.getText().toString())) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Valid Pan Number");
            pan.requestFocus();
        } else if (!aadharSpn.getSelectedItem().toString().trim().toLowerCase().contains("aadhar") && dob.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select Date of Birth");
            dob.performClick();
            dob.requestFocus();
        } else if (!AadharInputValidation.validate(aadhar.getText().toString())) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Valid Aadhaar Number");
            aadhar.requestFocus();
        }
        else if(!nameOnPAN.isEmpty() && !nameOnAadhar.isEmpty() && !nameOnAadhar.contains("*")){
            if(AadharInputValidation.matchName(nameOnPAN,nameOnAadhar)==3){
                GlobalClass.showAlertDialog(this,"Name on PAN doesn't match with name on Aadhar Card");
            }
            else{
                return true;
            }
        }
        else {
            return true;
        }
        return false;
    }



    /**
     * The package name picks which option list the spinner shows: two fixed substrings select the
     * lists without Aadhaar or without KRA, and any other package gets the full list.
     */
    private void initAadharOtpionsSpinner() {
        if (MobileInfo.getPackageName(this).toLowerCase().contains("basan")){
            aadharOptions = getResources().getStringArray(R.array.kyc_options_withoutaadhar);
        }
        else if (MobileInfo.getPackageName(this).toLowerCase().contains("narnolia")){
            aadharOptions = getResources().getStringArray(R.array.kyc_options_withoutkra);
        }
        else{
            aadharOptions = getResources().getStringArray(R.array.kyc_options_withaadhar);
        }
        ArrayAdapter aadharSpin = new ArrayAdapter<String>(this, R.layout.customspinner,
                aadharOptions);
        aadharSpin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aadharSpn.setAdapter(aadharSpin);
        aadharSpn.setSelection(0);
        aadharSpn.setOnItemSelectedListener(this);
    }

    /**
     * Flattens every key and value of each object in the response into name/value rows, skipping
     * status and message. For example, [{"status":1,"message":"","NAME":"X"}] gives one row, NAME
     * = X.
     */
    private void setKraData(JSONArray jsonarray)
    {
        ArrayList<StructNameValueData> kycDataArr=new ArrayList<StructNameValueData>();
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonObject.getString(key);
                    if(!key.equalsIgnoreCase(JSONKeys.STATUS) && !key.equalsIgnoreCase(JSONKeys.MESSAGE)) {
                        kycDataArr.add(new StructNameValueData(key,value));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PopOut(kycDataArr);
    }


    /**
     * Builds the dialog on the UI thread with one row per KRA field. The OK button has no action
     * of its own and simply closes the dialog.
     */
    private void PopOut(final ArrayList<StructNameValueData> kycDataArr)
    {
        PanVerfication.this.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    View promptsView = LayoutInflater.from(PanVerfication.this).inflate(R.layout.krapopoutlayout, null);
                    ListView listView=promptsView.findViewById(R.id.kradatalist);
                    listView.setAdapter(new KraDataAdapter(PanVerfication.this,R.layout.krapopoutrow,kycDataArr));
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PanVerfication.this);
                    alertDialogBuilder.setView(promptsView);
                    alertDialogBuilder.setTitle("KRA Data");
                    alertDialogBuilder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    alertDialogBuilder.create().show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Called by the network tasks, possibly off the UI thread. The parsing is posted to the UI
     * thread, and the progress dialog is then closed from the calling thread.
     */
    @Override
    public void process(final String result, final int msgCode) {
        try {
            PanVerfication.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processData(result, msgCode);
                }
            });
            if (progressDialog != null)
                progressDialog.closeProgressDialog();
        } catch (Exception e) {

            GlobalClass.onError("Error in LeadActivity",e);

        }
    }

    /**
     * No action is taken when a request is sent, because progress is shown through progressDialog.
     */
    @Override
    public void reqSent(int msgCode) {
    }

    /**
     * Every reply is expected to be a JSON array whose first object carries status and message. A
     * missing key or malformed text throws and is only reported by GlobalClass.error, leaving the
     * views unchanged.
     */
    private void processData(String result, int msgCode){
        try{
            JSONArray jsonarray = new JSONArray(result);
            if (msgCode == MsgConstants.PAN_NSDL_VERIFY) {     //PAN verification
                GlobalClass.Pan = pan.getText().toString().trim();

                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                // All these keys are read before the status check, so a reply missing any one of
                // them shows nothing, not even the server message.
                int panExists = jsonObject.getInt(JSONKeys.PAN_IN_BD);
                int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
                int addBankYN = jsonObject.getInt(JSONKeys.ADDBANKYN);
                int isGuardianReq = jsonObject.getInt(JSONKeys.GAURDIAN_REQUIRED);
                int formComplete = jsonObject.getInt(JSONKeys.FORMCOMPLETE);
                // A non-blank server message is shown on every outcome, in addition to the dialogs
                // below.
                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(this, message);
                }
                if(status==Consts.SUCCESS.value) {
                    // An existing PAN with a form still to finish resumes in MainActivity and
                    // closes this screen. panExists 1 with nextForm 0 falls through to the last
                    // branch and is treated as a new PAN.
                    if (panExists == 1 && nextForm > 0) {
                        Intent intent = new Intent(PanVerfication.this, MainActivity.class);
                        intent.putExtra(JSONKeys.NEXT_FORM, nextForm);
                        intent.putExtra(JSONKeys.ADDBANKYN, addBankYN);
                        intent.putExtra(JSONKeys.GAURDIAN_REQUIRED, isGuardianReq);
                        intent.putExtra(JSONKeys.FORMCOMPLETE, formComplete);
                        startActivity(intent);
                        finish();
                    } else if (panExists == 2) {
                        GlobalClass.showAlertDialog(this, "PAN already registered");
                    } else if (panExists == 3) {
                        GlobalClass.showAlertDialog(this, "PAN already exists in Backoffice");
                    } else {
                        // A new PAN: the returned name is kept for the later Aadhaar name match,
                        // and the Aadhaar input is revealed.
                        nameOnPAN= jsonObject.getString(JSONKeys.NAME_ON_PAN);
                        clientName.setText(nameOnPAN);
                        aadharNumberlayout.setVisibility(View.VISIBLE);
                        aadhar.requestFocus();
                    }
                }
            }
            else  if (msgCode == MsgConstants.PERFORM_KRA) {     //Kra Data Fetch
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                if(status==Consts.SUCCESS.value) {
                    setKraData(jsonarray);
                    // The save button is revealed because the KRA path has no popup OK that calls
                    // saveData.
                    saveBtn.setVisibility(View.VISIBLE);
                }
                else{
                    String message = jsonObject.getString(JSONKeys.MESSAGE);
                    GlobalClass.showAlertDialog(this,message);
                }

            }
            else if (msgCode == MsgConstants.REQ_AADHAR_OTP) { //Send OTP
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                if(status==Consts.SUCCESS.value){
                    aadharOTPlayout.setVisibility(View.VISIBLE);
                    aadharOTPET.requestFocus();
                }
                // The server message is shown whether or not the OTP was sent.
                GlobalClass.showAlertDialog(this, message);

            }else if (msgCode == MsgConstants.CHECK_AADHAR_EXISTS) { //Check Aadhar Exists or not
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                if(status==Consts.SUCCESS.value){
                    aadharBtnLayout.setVisibility(View.VISIBLE);
                }
                else {
                    GlobalClass.showAlertDialog(this, message);
                }

            }else if ((msgCode == MsgConstants.AADHAR_OTP_BIO_VERIF)||(msgCode == HttpURLConnection.HTTP_OK)) { //Aadhar validate
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                // Any status at or above the SUCCESS value counts as verified. That same number
                // becomes addrPrio and is sent as the address type unless the popup's radio group
                // changes it.
                if(status>=Consts.SUCCESS.value){
                    addrPrio=status;
                    saveBtn.setVisibility(View.VISIBLE);
                    showAadharData(jsonObject);
                }else {
                    GlobalClass.showAlertDialog(this, message);
                }

            }
            else if (msgCode == MsgConstants.SAVE_PAN_AADHAR_DET) { //Save Data
                 JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                if(status==Consts.SUCCESS.value) {
                    int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
                    Intent intent = new Intent(PanVerfication.this, MainActivity.class);
                    intent.putExtra(JSONKeys.NEXT_FORM, nextForm);
                    // This screen stays open after a successful save, unlike the resume path in
                    // the PAN branch. A failed status shows nothing.
                    startActivity(intent);
                }
            }
            else if (msgCode == MsgConstants.AADHAR_BRIDGE_PARAMS) { //Aadhaar bridge parameters
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                if(status==Consts.SUCCESS.value) {

                    // Every setting is read with getString, so a missing key throws before
                    // consentMsg is set, and aadharBridge is left partly filled.
                    aadharBridge = new AadharBridge();
                    aadharBridge.setSaCode(jsonObject.getString(JSONKeys.SA_CODE));
                    aadharBridge.setSalt(jsonObject.getString(JSONKeys.SALT));
                    aadharBridge.setCertId(jsonObject.getString(JSONKeys.CERT_ID));
                    aadharBridge.setClient_name(jsonObject.getString(JSONKeys.CLIENT_NAME));
                    aadharBridge.setLogo_path(jsonObject.getString(JSONKeys.CLIENT_LOGO));
                    aadharBridge.setEnv(jsonObject.getString(JSONKeys.ENV));
                    aadharBridge.setKycURL(jsonObject.getString(JSONKeys.KYC_URL));

                    consentMsg = jsonObject.getString(JSONKeys.CONSENT);

                }
            }

        }catch(Exception e){
            GlobalClass.error(e);
        }

    }

    /**
     * Shows the verified Aadhaar details in a dialog, and its OK button leads to saveData. Each
     * required key is read with getString, so a missing one jumps to the outer catch and no dialog
     * appears.
     */
    private void showAadharData(JSONObject jsonObject) {
        try {
            // A reply without the data object shows no popup. Only the save button revealed by the
            // caller remains.
            if(jsonObject.has(JSONKeys.AADHAR_DATA)){
                JSONObject aadharData = jsonObject.getJSONObject(JSONKeys.AADHAR_DATA);

                nameOnAadhar= aadharData.getString("name");


                String genderStr = aadharData.getString("gender");
                String dobStr = aadharData.getString("dob");
                String aadharStr = aadharData.getString("aadhar");

                String phone = aadharData.getString("phone");
                String house = aadharData.getString("house");
                // read but not shown; a missing key still aborts the popup
                aadharData.getString("state");
                aadharData.getString("loc");
                String street = aadharData.getString("street");
                String postOffice = aadharData.getString("po");
                String VTC = aadharData.getString("vtc");
                String Dist = aadharData.getString("dist");
                String encodedImage="";
                // The photo is optional: a missing key leaves encodedImage empty, and the image
                // view is then not filled.
                try{
                    encodedImage = aadharData.getString("photo");
                }catch (JSONException e1){
                    GlobalClass.error(e1);

                }


                View promptsView = LayoutInflater.from(GlobalClass.mainContext).inflate(R.layout.aadharpopuplayout, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                final TextView aadharname = promptsView.findViewById(R.id.aadharname);
                final TextView aadhardob = promptsView.findViewById(R.id.aadhardob);
                final TextView aadharmobile = promptsView.findViewById(R.id.aadharmobile);
                final TextView aadhargender = promptsView.findViewById(R.id.aadhargender);
                final TextView aadharaddress  = promptsView.findViewById(R.id.aadharaddress);
                final TextView aadharnumber  = promptsView.findViewById(R.id.aadharnumber);
                final ImageView aadharimage = promptsView.findViewById(R.id.aadharimage);

                RadioGroup addrRG=promptsView.findViewById(R.id.addrRG);
                addrRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                     @Override
                     public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                         // Each radio button's tag must hold an integer string, which becomes
                         // addrPrio for the save request.
                         addrPrio=Integer.parseInt(group.findViewById(checkedId).getTag().toString());
                     }
                 });

                if(!encodedImage.equals("")){
                    aadharimage.setImageBitmap(new EncodeDecodeImage(encodedImage).getBitMapFromBase64String());
                }

                aadharname.setText(nameOnAadhar);
                aadhardob.setText(dobStr);
                aadhargender.setText(genderStr);
                aadharmobile.setText(phone + "");
                // The parts are joined in the order house, street, post office, VTC, district. The
                // empty string literals add no characters between them.
                aadharaddress.setText(house + "" + "" + street + "" + postOffice + "" + VTC + "" + Dist);
                aadharnumber.setText(aadharStr);

                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Confirming the popup goes straight into saveData, which runs the
                                // name match against nameOnPAN now that nameOnAadhar is set.
                                saveData();
                            }
                        });

                alertDialogBuilder.create().show();
            }


        } catch (JSONException e1) {
            GlobalClass.error(e1);
        }
    }



    /**
     * Resets the dob and biometric buttons to hidden first, then shows the ones the chosen option
     * needs. The item is matched by its text against each AadharOptions name, so a text matching
     * none keeps the previous tag and kycMode.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        aadhar.setVisibility(View.VISIBLE);
        dob.setVisibility(View.GONE);
        bioCapture.setVisibility(View.GONE);
        bioReset.setVisibility(View.GONE);

        String selectedItem = parent.getSelectedItem().toString();
        if (selectedItem.equalsIgnoreCase(AadharOptions.WITHOTP.name)) { // Using OTP
            kycMode =1;
            aadharSubmitBtn.setTag(AadharOptions.WITHOTP.value);
        } else if (selectedItem.equalsIgnoreCase(AadharOptions.WITHBIO.name)) {   // Using Biometrics
            kycMode=2;
            aadharSubmitBtn.setTag(AadharOptions.WITHBIO.value);
            // Biometric capture controls are set up only in "aua" mode. The other modes capture in
            // a separate screen or in the SDK.
            if(GlobalClass.AUA_SUBAUA.equalsIgnoreCase("aua")) {
                initBioMetricProcess();
            }
        } else if (selectedItem.equalsIgnoreCase(AadharOptions.KRA.name)) {          // Using KRA
            kycMode=3;
            aadharSubmitBtn.setTag(AadharOptions.KRA.value);
            dob.setVisibility(View.VISIBLE);
            // KRA needs a DOB, so the picker opens as soon as the option is chosen.
            dob.performClick();
        } else if (selectedItem.equalsIgnoreCase(AadharOptions.MANUALLY.name)) {          // Enter data manually
            kycMode=4;
            aadharSubmitBtn.setTag(AadharOptions.MANUALLY.value);
            dob.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The capture and reset buttons are shown each time biometrics is chosen, but the capture
     * helper is built only on the first call.
     */
    private void initBioMetricProcess() {
        try {
            bioCapture.setVisibility(View.VISIBLE);
            bioReset.setVisibility(View.VISIBLE);
            if(biometricAuthNew==null) {
                biometricAuthNew = new BiometricAuthNew(this, aadharNumberlayout, this);
                biometricAuthNew.getDeviceInfo();
            }


        } catch (Exception e) {
            GlobalClass.error(e);
        }

    }

    /**
     * Handles three kinds of returns: the bridge SDK result, the UIDAI_SUBAUA screens that leave
     * their reply in GlobalClass.cdslResponse, and other RESULT_OK results, which are passed to
     * activityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && requestCode == AADHAR_BRIDGE_REQ_CODE && data != null) {
            // The SDK returns its response as a Parcelable under this fixed extra key, and a null
            // response ends the bridge branch.
            ResSDK resSDK = data.getParcelableExtra("com.khosla.sdk.extraResponse");
            if (resSDK != null) {
                // A non-null uuid marks a response that reached the server side. Without it, only
                // a non-empty error message is shown.
                if (resSDK.getUuid() != null) {
                    String aadharStr = aadhar.getText().toString().trim();
                    String panStr =pan.getText().toString().trim();

                    String mode;
                    // The mode label comes from the submit button's current tag: the OTP option
                    // gives the OTP label, and every other tag is reported as biometrics.
                    if ((int) aadharSubmitBtn.getTag() == AadharOptions.WITHOTP.value) { //Using OTP
                        mode ="eKYC with OTP";
                    } else{
                        mode ="eKYC with Biometrics";
                    }

                    boolean success= resSDK.getSuccess();
                    String aadharId= resSDK.getAadhaarId();
                    String errorCode= resSDK.getErrorCode()==null?"":resSDK.getErrorCode();
                    String errorMsg= resSDK.getErrorMsg();
                    String respHash= resSDK.getHash();
                    String reqId= resSDK.getRequestID();
                    String uuid= resSDK.getUuid();

                    // The SDK's Aadhaar id must equal the typed number, ignoring case. Otherwise
                    // nothing is posted and a mismatch alert is shown.
                    if(aadharId.equalsIgnoreCase(aadharStr))
                    {
                        FormJsonData formJsonData = new FormJsonData();
                        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
                        formJsonData.add(JSONKeys.PAN, panStr);
                        formJsonData.add(JSONKeys.AADHAR, aadharStr);
                        formJsonData.add(JSONKeys.AADHAR_MODE,mode);
                        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);

                        formJsonData.add(JSONKeys.REQ_ID, reqId);
                        formJsonData.add(JSONKeys.SA_CODE, aadharBridge.getSaCode());
                        formJsonData.add(JSONKeys.STATUS, success?1:0);
                        formJsonData.add(JSONKeys.ERR_CODE, errorCode);
                        formJsonData.add(JSONKeys.MESSAGE, errorMsg);
                        formJsonData.add(JSONKeys.REQ_HASH, aadharBridge.getHash());
                        formJsonData.add(JSONKeys.RESP_HASH, respHash);
                        formJsonData.add(JSONKeys.UUID, uuid);
                        formJsonData.add(JSONKeys.SALT, aadharBridge.getSalt());
                        formJsonData.add(JSONKeys.KYC_URL, aadharBridge.getKycURL());

                        formJsonData.add(JSONKeys.CONSENT, consentMsg);
                        ArrayList<NameValuePair> list = new ArrayList<>();
                        list.add(new BasicNameValuePair(JSONKeys.DATA, formJsonData.getJsonString()));
                        // The result is posted to the same endpoint whether or not it succeeded.
                        // Only the last ReadTaskPost argument differs, and a failure also shows
                        // the SDK's error first.
                        if (!success) {
                            GlobalClass.showAlertDialog(this, resSDK.getErrorMsg());
                            new ReadTaskPost(this, this, list, false).execute(new String[]{Config.WEBAPI_HTTP_URL + Servlets.AadharBridgeReqKYC});

                        } else {
                            new ReadTaskPost(this, this, list, true).execute(new String[]{Config.WEBAPI_HTTP_URL + Servlets.AadharBridgeReqKYC});
                        }
                    }else{
                        GlobalClass.showAlertDialog(this,"Aadhar number doesn't match");
                    }


                } else if (!resSDK.getErrorMsg().isEmpty()) {
                    GlobalClass.showAlertDialog(this,"Error " + resSDK.getErrorMsg());
                }
            }

    }

        // This check compares resultCode, not requestCode, with the UIDAI_SUBAUA_REQCODE value. A
        // non-empty stored reply is run through processData as an Aadhaar verification.
        if(resultCode== Consts.UIDAI_SUBAUA_REQCODE.value) {
            if (!GlobalClass.cdslResponse.isEmpty())
                processData(GlobalClass.cdslResponse, MsgConstants.AADHAR_OTP_BIO_VERIF);
            // Cleared every time so that a later return in this branch cannot process the same
            // reply twice.
            GlobalClass.cdslResponse = "";

        }else if(resultCode==RESULT_OK && activityResult !=null){
            activityResult.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Shared OK handler for dialogs that report back through OnDialogueDismiss. A finished
     * biometric capture sends its data for verification, and every other code, including 4 from
     * the partial name match, saves directly.
     */
    @Override
    public void onOKClickListener(int reqCode) {
        if(reqCode==BiometricAuthNew.CAPTURE_DONE) {
            sendReqForAadharVerif(Consts.SUCCESS.value, biometricAuthNew.getPid_data());
        }
        else {
            saveAfterValidation();
        }
    }

    /**
     * Cancel leaves everything as it was, so the user stays on this screen with the entered data.
     */
    @Override
    public void onCancelClickListener(int reqCode) {

    }
}
