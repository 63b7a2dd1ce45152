/*
 * Drives the signing step for a client's generated form PDFs: on creation it asks the server for
 * the PDFs, lets the user sign them by Aadhaar OTP, biometrics or a physical-sign request, and
 * then offers them for download. Requests go out through SendDataToServer or ReadTaskPost with
 * this fragment as the callback, and replies come back through process, which moves to the UI
 * thread and hands them to processData to update buttons and fields. Several fields tie the steps
 * together. eSignVendor and eSignResponse decide whether a signing reply holds a finished PDF or
 * something to open in another activity. formCompleted records which segment still needs signing,
 * and pdfUrlHM keys 1 and 2 hold the PDFs offered for download. Results from launched activities
 * come back through onActivityResult, either as a stored response fed into processData or as a
 * signed payload posted back to the server.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.biometric.BiometricAuthNew;
import com.bridafen.ekyc_sajag.connection.Config;
import com.bridafen.ekyc_sajag.connection.MobileInfo;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.Msg;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.http_connection.ReadTaskPost;
import com.bridafen.ekyc_sajag.interfaces.ActivityResult;
import com.bridafen.ekyc_sajag.interfaces.OnDialogueDismiss;
import com.bridafen.ekyc_sajag.kyc.AccountOpenForm;
import com.bridafen.ekyc_sajag.kyc.EsignerNSDLWebView;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.kyc.WebResponseReceiver;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.AadharInputValidation;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.DownLoadManager;
import com.bridafen.ekyc_sajag.www.NetProcess;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own network callback (process, reqSent), click listener, activity-result callback
 * and two-button dialog listener, so every request it sends and every dialog it opens reports back
 * to this one instance.
 */
public class Esigner extends Fragment implements NetProcess, ReqSent, View.OnClickListener,
        ActivityResult, OnDialogueDismiss {
    private View rootView;
    private BiometricAuthNew biometricAuthNew;
    /**
     * Server responses use these as status or request-type codes, and eSignVendor carries one of
     * the vendor codes below.
     */
    private int dpAccType = 1, dpTypeInt = 1;
    private int dpAccExists = 1, openAccWith = 1;
    /**
     * Vendor codes; the chosen one is sent to the server as ESIGN_VENDOR and decides which branch
     * sendReqForEsign takes.
     */
    private int CDSL = 1, EMUDRA = 2, NSDL = 3;
    /**
     * Starts as EMUDRA (2) and is only changed in onCreateView, where the Aadhaar-bridge setup
     * switches it to NSDL (3).
     */
    private int eSignVendor = 2;
    /**
     * True means a signing reply carries a signed PDF URL to record; false means an ESIGN_PDF
     * reply carries a request URL to open in WebResponseReceiver instead.
     */
    private boolean eSignResponse = true;

    private EditText nameET, mobileET, aadharNumberET, otpET;
    private View aadharLayout, aadharOTPLayout;
    private CheckBox consentCB;
    private Button getOTP, biometric, biometricResetBtn, physicallySignBtn, eSignBtn, bioeSignBtn,
            download, newform;
    /**
     * rawPdfURL holds the comma-split URLs before signing; pdfUrl holds the URLs known to be
     * final, copied from rawPdfURL after a physical sign or read directly when the form is already
     * complete.
     */
    private String[] rawPdfURL, pdfUrl;
    private CustomProgressDialog progressDialog;
    /**
     * The section number goes into the arguments Bundle, so it survives the framework recreating
     * the fragment through the empty public constructor.
     */
    public static Esigner newInstance(int sectionNumber) {
        Esigner fragment = new Esigner();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Esigner() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params from the container are not applied to
        // the root view.
        rootView = inflater.inflate(R.layout.esigner_fragment_layout, null);
        progressDialog = new CustomProgressDialog();
        // Stores this fragment in MainActivity's static activityResult field as the ActivityResult
        // callback.
        MainActivity.activityResult = this;
        initViews();
        // The vendor is chosen once per view creation from the global AUA/sub-AUA setting, and
        // only the NSDL path relabels the eSign button for OTP signing.
        if ((GlobalClass.AUA_SUBAUA.equalsIgnoreCase(Consts.AADHAR_BRIDGE))) {
            eSignVendor = NSDL;
            eSignBtn.setText("Sign PDF using OTP");
        } else {
            eSignVendor = EMUDRA;
        }
        // Runs after initViews because the reply fills in consentCB, the name, mobile and Aadhaar
        // fields, and the button states.
        generatePDF();
        return rootView;
    }

    private void initViews() {
        try {
            nameET = rootView.findViewById(R.id.name);
            mobileET = rootView.findViewById(R.id.mobile);
            aadharNumberET = rootView.findViewById(R.id.aadharNumber);
            otpET = rootView.findViewById(R.id.otpET);
            aadharLayout = rootView.findViewById(R.id.aadharLayout);
            aadharOTPLayout = rootView.findViewById(R.id.aadharOTPLayout);
            // The result is not kept; only the lookup happens.
            rootView.findViewById(R.id.otpBtnLayout);
            consentCB = rootView.findViewById(R.id.consentCB);
            getOTP = rootView.findViewById(R.id.getOTP);
            biometric = rootView.findViewById(R.id.bioCaptureBtn);
            biometricResetBtn = rootView.findViewById(R.id.bioResetBtn);
            physicallySignBtn = rootView.findViewById(R.id.physicallySignBtn);
            eSignBtn = rootView.findViewById(R.id.eSignBtn);
            bioeSignBtn = rootView.findViewById(R.id.bioeSignBtn);
            download = rootView.findViewById(R.id.download);
            newform = rootView.findViewById(R.id.newClient);
            getOTP.setOnClickListener(this);
            biometric.setOnClickListener(this);
            eSignBtn.setOnClickListener(this);
            bioeSignBtn.setOnClickListener(this);
            download.setOnClickListener(this);
            newform.setOnClickListener(this);
            physicallySignBtn.setOnClickListener(this);
            // Typing the twelfth digit triggers a server check of the Aadhaar number. It fires
            // each time the length becomes exactly 12, for example after deleting and retyping a
            // digit. It also fires when displayData fills the field with a 12-digit value.
            aadharNumberET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().length() == 12) {
                        verfiyAadharNumber();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void verfiyAadharNumber() {
        try {
            // Validation is local first, so only numbers that pass AadharInputValidation reach the
            // server; the VERIFY_AADHAR reply only shows its message.
            String aadharStr = aadharNumberET.getText().toString().trim();
            if (AadharInputValidation.validate(aadharStr)) {
                FormJsonData formJsonData = new FormJsonData();
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                formJsonData.add(JSONKeys.AADHAR, aadharStr);
                formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.VERIFY_AADHAR, formJsonData.getByteArr(), progressDialog).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, Msg.INVALID_AADHAR_NUMBER);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void generatePDF() {
        try {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            // IS_DOWNLOAD 0 asks for the form data and PDF URLs; the reply is handled in the
            // GENERATE_PDF branch of processData.
            formJsonData.add(JSONKeys.IS_DOWNLOAD, 0);
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.GENERATE_PDF, formJsonData.getByteArr(), progressDialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void process(final String result, final int msgCode) {
        try {
            ((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processData(result, msgCode);
                    if (progressDialog != null) {
                        progressDialog.closeProgressDialog();
                    }
                }
            });


        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Action of the implicit intent used to launch the external eSign app in
     * redirectToNSDLEsignApp.
     */
    private static final String ACTION_ESIGNRESPONSE = "com.nsdl.egov.esign.rdservice.fp.CAPTURE";

    public void processData(String result, int msgCode) {
        try {
            // A reply arriving with msgCode equal to HTTP_OK (200) is parsed as a single JSON
            // object. Any other msgCode is a request code, and that reply is parsed as a JSON
            // array whose first element carries the status and message.
            if (msgCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                int reqType;
                // Without reqType the object is treated as type 2, a signing result.
                if (jsonObject.has("reqType")) {
                    reqType = jsonObject.getInt("reqType");
                } else {
                    reqType = 2;
                }
                if (reqType == 1) {
                    // The value is discarded, but org.json's getString throws JSONException when
                    // the key is absent. That would end in the catch block before any redirect.
                    jsonObject.getString("error");
                    String esignXML = jsonObject.getString("pdfString");
                    redirectToNSDLEsignApp(esignXML);
                } else {
                    String msg = jsonObject.getString(JSONKeys.MESSAGE);
                    // Only success while eSignResponse is true records a PDF; any other status
                    // just shows the message below.
                    if (status == Consts.SUCCESS.value && eSignResponse) {
                        physicallySignBtn.setVisibility(View.GONE);
                        String pdfurl = jsonObject.getString(JSONKeys.PDF_URL);
                        String segment;
                        if (jsonObject.has(JSONKeys.SEGMENT)) {
                            segment = jsonObject.getString(JSONKeys.SEGMENT);
                        } else {
                            segment = "";
                        }
                        if (msg.trim().isEmpty()) {
                            msg = segment + " Document signed successfully";
                        }
                        // A segment containing SEGMENT_COMM means the commodity form was just
                        // signed. Its PDF goes to key 2, formCompleted becomes 2 and the buttons
                        // are relabelled for the non-commodity form. Any other segment, including
                        // an empty one, ends signing and shows download and new-client buttons
                        // instead.
                        if (segment.contains(Consts.SEGMENT_COMM)) {
                            pdfUrlHM.put(2, pdfurl);
                            formCompleted = 2;
                            setBtnName(NON_COMMODITY);
                        } else {
                            eSignBtn.setVisibility(View.GONE);
                            bioeSignBtn.setVisibility(View.GONE);
                            physicallySignBtn.setVisibility(View.GONE);
                            download.setVisibility(View.VISIBLE);
                            newform.setVisibility(View.VISIBLE);
                            pdfUrlHM.put(1, pdfurl);
                            formCompleted = 1;
                        }

                    }
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, msg);
                }
            } else {
                JSONArray jsonarray = new JSONArray(result);
                // GENERATE_PDF is the first reply the screen gets. It sets the consent text the
                // user must accept and the NSDL eSign-app switch, and shows a non-blank message.
                // On success it passes the object to displayData.
                if (msgCode == MsgConstants.GENERATE_PDF) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    int status = jsonObject.getInt(JSONKeys.STATUS);
                    String message = jsonObject.getString(JSONKeys.MESSAGE);
                    String consent = jsonObject.getString(JSONKeys.CONSENT);
                    consentCB.setText(consent);
                    // The server also says whether biometric NSDL signing goes to the NSDL eSign app.
                    GlobalClass.USE_NSDL_ESIGN_APP = jsonObject.optInt(JSONKeys.USE_NSDL_ESIGN_APP);
                    if (message.trim().length() > 0) {
                        GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                    }
                    if (status == Consts.SUCCESS.value) {
                        displayData(jsonObject);
                    }
                } else if (msgCode == MsgConstants.VERIFY_AADHAR) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    int status = jsonObject.getInt(JSONKeys.STATUS);
                    String message = jsonObject.getString(JSONKeys.MESSAGE);
                    // Success changes nothing here; both outcomes only show the server's message.
                    if (status == Consts.SUCCESS.value) {

                    }
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                } else if (msgCode == MsgConstants.REQ_AADHAR_OTP) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    int status = jsonObject.getInt(JSONKeys.STATUS);
                    String message = jsonObject.getString(JSONKeys.MESSAGE);
                    if (status == Consts.SUCCESS.value) {
                        // The OTP entry row stays hidden until the server confirms an OTP was
                        // sent.
                        aadharOTPLayout.setVisibility(View.VISIBLE);
                        otpET.requestFocus();
                    }
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                } else if (msgCode == MsgConstants.ESIGN_PDF) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    int status = jsonObject.getInt(JSONKeys.STATUS);
                    String message = jsonObject.getString(JSONKeys.MESSAGE);
                    if (status == Consts.SUCCESS.value) {
                        if (eSignResponse) {
                            String pdfurl = jsonObject.getString(JSONKeys.PDF_URL);
                            String segment;
                            if (jsonObject.has(JSONKeys.SEGMENT)) {
                                segment = jsonObject.getString(JSONKeys.SEGMENT);
                            } else {
                                segment = "";
                            }
                            // Only a blank server message is replaced. A commodity segment code is
                            // swapped for the readable "Commodity" label, so for example the text
                            // becomes "Commodity Document signed successfully".
                            if (message.trim().isEmpty()) {
                                if (segment.contains(Consts.SEGMENT_COMM)) {
                                    segment = COMMODITY;
                                }
                                message = segment + " Document signed successfully";
                            }
                            if (segment.contains(Consts.SEGMENT_COMM)) {
                                pdfUrlHM.put(2, pdfurl);
                                setBtnName(NON_COMMODITY);
                                formCompleted = 2;
                            } else {
                                eSignBtn.setVisibility(View.GONE);
                                bioeSignBtn.setVisibility(View.GONE);
                                physicallySignBtn.setVisibility(View.GONE);
                                download.setVisibility(View.VISIBLE);
                                newform.setVisibility(View.VISIBLE);
                                pdfUrlHM.put(1, pdfurl);
                                formCompleted = 1;
                            }
                        } else {
                            // With eSignResponse false the success reply carries the URL of a
                            // signing page. It is opened for a result under UIDAI_SUBAUA_REQCODE,
                            // and onActivityResult later sets eSignResponse back to true before
                            // feeding the stored response into this method.
                            String eSignReqUrl = jsonObject.getString(JSONKeys.ESIGN_REQ_URL);
                            Intent intent = new Intent(GlobalClass.mainContext, WebResponseReceiver.class);
                            intent.putExtra(JSONKeys.URL, eSignReqUrl);
                            startActivityForResult(intent, Consts.UIDAI_SUBAUA_REQCODE.value);
                        }
                    }

                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                } else if (msgCode == MsgConstants.PHYSICAL_SIGN) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    int status = jsonObject.getInt(JSONKeys.STATUS);
                    String message = jsonObject.getString(JSONKeys.MESSAGE);

                    if (status == Consts.SUCCESS.value) {
                        // A physical sign accepts the unsigned URLs as final. They are put into
                        // pdfUrlHM from key 1 so the download button can offer them.
                        pdfUrl = rawPdfURL;
                        insertPdfStringIntoHM(pdfUrl);
                        if (message.trim().isEmpty()) {
                            message = "Document signed successfully";
                        }
                        eSignBtn.setVisibility(View.GONE);
                        bioeSignBtn.setVisibility(View.GONE);
                        physicallySignBtn.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        newform.setVisibility(View.VISIBLE);
                    }

                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);

                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Used both as button labels and as the segment argument to sendReqForEsign. There,
     * NON_COMMODITY maps to the equity segment code and anything else to the commodity code.
     */
    private String COMMODITY = "Commodity", NON_COMMODITY = "Non Commodity";

    private void redirectToNSDLEsignApp(String esignXML) {
        // The eSign XML, a fixed environment value and this app's package name as the return
        // target go as extras. The reply arrives in onActivityResult under REQUEST_CODE.
        Intent appStartIntent = new Intent();
        appStartIntent.setAction(ACTION_ESIGNRESPONSE);
        appStartIntent.putExtra("msg", esignXML);
        appStartIntent.putExtra("env", "PROD");
        appStartIntent.putExtra("returnUrl", MobileInfo.getPackageName(GlobalClass.mainContext));
        startActivityForResult(appStartIntent, REQUEST_CODE);
    }

    /**
     * formCompleted 0 means the commodity form is pending and 2 means the non-commodity form is
     * pending. Any other value makes the eSign dialog's choices send nothing. ESIGN_REQ_CODE and
     * VIEWPDF_REQ_CODE tell the dialog callbacks which dialog was answered.
     */
    private int formCompleted = 0, ESIGN_REQ_CODE = 100, VIEWPDF_REQ_CODE = 101;
    /**
     * Keys start at 1. Key 1 is offered as the EQ_FORM choice and key 2 as COMM_FORM in the
     * download dialog.
     */
    private HashMap<Integer, String> pdfUrlHM = new HashMap<>();

    private void displayData(JSONObject jsonObject) {
        try {
            // The form state from the server decides which of the three layouts follows.
            formCompleted = jsonObject.getInt(JSONKeys.FORMCOMPLETE);
            if (jsonObject.has(JSONKeys.PHYSICAL_SIGN)) {
                jsonObject.getInt(JSONKeys.PHYSICAL_SIGN);
            }
            // A completed form gets no signing. The comma-separated URLs go into pdfUrlHM, so
            // "a.pdf,b.pdf" gives {1: a.pdf, 2: b.pdf}, and download becomes available.
            if (formCompleted == Consts.SUCCESS.value) {
                eSignBtn.setEnabled(false);
                eSignBtn.setClickable(false);
                pdfUrl = jsonObject.getString(JSONKeys.PDF_URL).split(",");
                insertPdfStringIntoHM(pdfUrl);
                download.setVisibility(View.VISIBLE);
                newform.setVisibility(View.VISIBLE);
                physicallySignBtn.setVisibility(View.GONE);
            } else if (formCompleted == 2) {//Non commodity
                String name = jsonObject.getString(JSONKeys.NAME);
                String mobile = jsonObject.getString(JSONKeys.MOBILE);
                String aadhar;
                if (jsonObject.has(JSONKeys.AADHAR)) {
                    aadhar = jsonObject.getString(JSONKeys.AADHAR);
                } else {
                    aadhar = "";
                }
                rawPdfURL = jsonObject.getString(JSONKeys.PDF_URL).split(",");
                insertPdfStringIntoHM(rawPdfURL);
                physicallySignBtn.setVisibility(View.VISIBLE);

                nameET.setText(name);
                mobileET.setText(mobile);
                // Setting a 12-digit value here fires the TextWatcher, so a prefilled number is
                // also sent for verification. The field is then locked so the server-supplied
                // number cannot be edited.
                aadharNumberET.setText(aadhar);
                if (!aadhar.trim().isEmpty()) {
                    aadharNumberET.setEnabled(false);
                }
                if (rawPdfURL.length == 2) {
                    setBtnName(NON_COMMODITY);
                }
            } else {
                String name = jsonObject.getString(JSONKeys.NAME);
                String mobile = jsonObject.getString(JSONKeys.MOBILE);
                String aadhar;
                if (jsonObject.has(JSONKeys.AADHAR)) {
                    aadhar = jsonObject.getString(JSONKeys.AADHAR);
                } else {
                    aadhar = "";
                }
                // In this branch the URLs are kept only in rawPdfURL and are not put into pdfUrlHM
                // until a signing or physical-sign reply arrives.
                rawPdfURL = jsonObject.getString(JSONKeys.PDF_URL).split(",");
                physicallySignBtn.setVisibility(View.VISIBLE);

                nameET.setText(name);
                mobileET.setText(mobile);
                aadharNumberET.setText(aadhar);
                if (!aadhar.trim().isEmpty()) {
                    aadharNumberET.setEnabled(false);
                }
                if (rawPdfURL.length == 2) {
                    setBtnName(COMMODITY);
                }
            }
        } catch (JSONException e) {
            GlobalClass.onError("", e);
        }
    }

    private void insertPdfStringIntoHM(String[] strArr) {
        // Writes element i under key i + 1 without clearing the map first. A shorter array
        // therefore overwrites only the low keys and leaves any higher key in place.
        for (int i = 0; i < strArr.length; i++) {
            pdfUrlHM.put(i + 1, strArr[i]);
        }
    }

    private void setBtnName(String segment) {
        // Both eSign buttons get the same label, for example "Sign Non Commodity PDF".
        eSignBtn.setText("Sign " + segment + " PDF");
        bioeSignBtn.setText("Sign " + segment + " PDF");
    }

    @Override
    public void reqSent(int msgCode) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getOTP.getId()) {
            sendReqForOTP();
        } else if (v.getId() == eSignBtn.getId()) {
            // The dialog's OK button stands for OTP signing and its cancel for biometric signing.
            // The answer comes back through onOKClickListener or onCancelClickListener with
            // ESIGN_REQ_CODE.
            GlobalClass.showAlertDialogWithInterface(GlobalClass.mainContext, "eSign using", Consts.OTP_SIGN, Consts.BIO_SIGN, this, ESIGN_REQ_CODE);
        } else if (v.getId() == bioeSignBtn.getId()) {
            // This button signs by biometrics the segment that formCompleted says is pending,
            // as the dialog's cancel does.
            sendReqForEsign(2, formCompleted == 0 ? COMMODITY : NON_COMMODITY);
        } else if (v.getId() == biometric.getId()) {
            performESignUsingBios();
        } else if (v.getId() == download.getId()) {
            // One stored PDF downloads at once. With two, a dialog lets the user pick key 1 (OK)
            // or key 2 (cancel), and an empty map does nothing.
            if (pdfUrlHM.size() > 0) {
                if (pdfUrlHM.size() == 1) {
                    DownLoadManager downLoadManager = new DownLoadManager(GlobalClass.mainContext, pdfUrlHM.get(1), false);
                    downLoadManager.startDownload();
                } else if (pdfUrlHM.size() == 2) {
                    GlobalClass.showAlertDialogWithInterface(GlobalClass.mainContext, Consts.VIEW_STR, Consts.EQ_FORM, Consts.COMM_FORM, this, VIEWPDF_REQ_CODE);
                }

            }


        } else if (v.getId() == newform.getId()) {
            // The hosting activity is finished after starting a fresh form, so back navigation
            // does not return to this screen.
            Intent intent = new Intent(getActivity(), AccountOpenForm.class);
            startActivity(intent);
            getActivity().finish();
        } else if (v.getId() == physicallySignBtn.getId()) {
            sendPhysicalSignRequest();
        }
    }

    private void sendPhysicalSignRequest() {
        try {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.PHYSICAL_SIGN, formJsonData.getByteArr(), progressDialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void performESignUsingBios() {
        // The reset button is shown before validation, so it appears even when the checks below
        // fail.
        biometricResetBtn.setVisibility(View.VISIBLE);
        String aadharNumStr = aadharNumberET.getText().toString().trim();
        if (!AadharInputValidation.validate(aadharNumStr)) {
            GlobalClass.showAlertDialog(GlobalClass.mainContext, Msg.INVALID_AADHAR_NUMBER);
        } else if (!consentCB.isChecked()) {
            GlobalClass.showAlertDialog(GlobalClass.mainContext, Msg.CONSENT_NOT_SELECTED);
        } else {
            initBioMetricProcess();
        }
    }

    private void sendReqForOTP() {
        try {
            // Hides the biometric reset button before validation, so it is hidden even when the
            // checks below fail.
            biometricResetBtn.setVisibility(View.GONE);
            String aadharStr = aadharNumberET.getText().toString().trim();
            // Both OTP and signing requests require a valid Aadhaar number and the consent box
            // checked, checked in that order, with an alert for the first that fails.
            if (!AadharInputValidation.validate(aadharStr)) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, Msg.INVALID_AADHAR_NUMBER);
            } else if (!consentCB.isChecked()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, Msg.CONSENT_NOT_SELECTED);
            } else {
                FormJsonData formJsonData = new FormJsonData();
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                formJsonData.add(JSONKeys.AADHAR, aadharStr);
                formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.REQ_AADHAR_OTP, formJsonData.getByteArr(), progressDialog).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * isOtp is 1 for OTP and 2 for biometric signing, as passed by the dialog callbacks and the
     * biometric button.
     */
    private void sendReqForEsign(int isOtp, String segment) {
        try {
            String aadharStr = aadharNumberET.getText().toString().trim();
            String aadharDataStr = otpET.getText().toString().trim();
            if (!AadharInputValidation.validate(aadharStr)) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, Msg.INVALID_AADHAR_NUMBER);
            } else if (!consentCB.isChecked()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, Msg.CONSENT_NOT_SELECTED);
            } else {
                // EMUDRA replies carry a request URL rather than a signed PDF, so eSignResponse is
                // cleared before sending.
                if (eSignVendor == EMUDRA) {
                    eSignResponse = false;
                }
                if (eSignVendor == NSDL) {
                    // Biometric NSDL signing goes through the external eSign app when the server
                    // has enabled it. OTP signing, or the app switch being 0, opens
                    // EsignerNSDLWebView with the form-encoded request instead.
                    if (GlobalClass.USE_NSDL_ESIGN_APP != 0 && isOtp != 1) {
                        sendRequestForEsign(isOtp, segment);
                    } else {
                        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair(JSONKeys.AADHAR, aadharStr));
                        list.add(new BasicNameValuePair(JSONKeys.CONSENT, consentCB.getText().toString()));
                        list.add(new BasicNameValuePair(JSONKeys.CONSENTYN, "1"));
                        list.add(new BasicNameValuePair(JSONKeys.PAN, GlobalClass.Pan));
                        list.add(new BasicNameValuePair(JSONKeys.IS_OTP, "" + isOtp));
                        list.add(new BasicNameValuePair(JSONKeys.SEGMENT, segment.equalsIgnoreCase(NON_COMMODITY) ? Consts.SEGMENT_EQUITY : Consts.SEGMENT_COMM));
                        list.add(new BasicNameValuePair("reqfrom", "tab"));
                        String reqData = ReadTaskPost.getReqData(list);

                        Intent intent = new Intent(GlobalClass.mainContext, EsignerNSDLWebView.class);
                        intent.putExtra("reqdata", reqData);
                        startActivityForResult(intent, Consts.UIDAI_SUBAUA_REQCODE.value);
                    }

                } else {
                    FormJsonData formJsonData = new FormJsonData();

                    formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                    formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                    formJsonData.add(JSONKeys.AADHAR, aadharStr);
                    // The OTP field's text goes as the Aadhaar data, and IS_BIOMETRIC is sent as
                    // the FAILURE value.
                    formJsonData.add(JSONKeys.AADHAR_DATA, aadharDataStr);
                    formJsonData.add(JSONKeys.IS_BIOMETRIC, Consts.FAILURE.value);
                    formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                    formJsonData.add(JSONKeys.ESIGN_VENDOR, eSignVendor);
                    new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.ESIGN_PDF, formJsonData.getByteArr(), progressDialog).
                            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A non-empty global PDF URL means a PDF has already been produced, so on every return
            // to the screen the signing buttons stop taking clicks and download is offered. This
            // runs after onCreateView, so the views exist.
            if (!GlobalClass.pdfUrl.isEmpty()) {
                download.setVisibility(View.VISIBLE);
                newform.setVisibility(View.VISIBLE);
                eSignBtn.setClickable(false);
                bioeSignBtn.setClickable(false);
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    @Override
    public void onOKClickListener(int reqCode) {
        if (reqCode == ESIGN_REQ_CODE) {
            // OK in the eSign dialog means OTP (isOtp 1) for whichever segment formCompleted marks
            // as pending.
            if (formCompleted == 0) {//Commodity
                sendReqForEsign(1, COMMODITY);
            } else if (formCompleted == 2) {//Non Commodity
                sendReqForEsign(1, NON_COMMODITY);
            }
        } else if (reqCode == VIEWPDF_REQ_CODE) {
            // OK in the download dialog is the EQ_FORM choice, stored at key 1.
            DownLoadManager downLoadManager = new DownLoadManager(GlobalClass.mainContext, pdfUrlHM.get(1), false);
            downLoadManager.startDownload();
        }

    }

    @Override
    public void onCancelClickListener(int reqCode) {
        // Cancel in the eSign dialog means biometric signing (isOtp 2) for the pending segment.
        if (reqCode == ESIGN_REQ_CODE) {
            if (formCompleted == 0) {//Commodity
                sendReqForEsign(2, COMMODITY);
            } else if (formCompleted == 2) {
                sendReqForEsign(2, NON_COMMODITY);//Non Commodity
            }
        } else if (reqCode == VIEWPDF_REQ_CODE) {
            // Cancel in the download dialog is the COMM_FORM choice, stored at key 2.
            DownLoadManager downLoadManager = new DownLoadManager(GlobalClass.mainContext, pdfUrlHM.get(2), false);
            downLoadManager.startDownload();
        }
    }

    private void initBioMetricProcess() {
        try {
            // The biometric helper is created and asked for device info only on the first call.
            // Later calls do nothing while the instance is kept.
            if (biometricAuthNew == null) {
                biometricAuthNew = new BiometricAuthNew(GlobalClass.mainContext, rootView, this);
                biometricAuthNew.getDeviceInfo();
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Request code for launching the external eSign app in redirectToNSDLEsignApp.
     */
    private int REQUEST_CODE = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A stored response takes priority over resultCode and is processed, once, as a 137
            // reply. eSignResponse is set first so the success branch records the PDF instead of
            // opening another URL.
            if (!GlobalClass.cdslResponse.isEmpty()) {
                this.eSignResponse = true;
                processData(GlobalClass.cdslResponse, MsgConstants.ESIGN_PDF);
                GlobalClass.cdslResponse = "";
            } else if (resultCode == Activity.RESULT_OK) {
                // The signed payload is posted to the EsignSDKResponse endpoint with the stored
                // Aadhaar number, PAN and trimmed RO id. The server's reply returns through
                // process like any other request.
                String eSignResponse = data.getStringExtra("signedResponse");
                ArrayList<NameValuePair> list = new ArrayList<>(3);
                list.add(new BasicNameValuePair("msg", eSignResponse));
                list.add(new BasicNameValuePair("obj", GlobalClass.aadharNum));
                list.add(new BasicNameValuePair("pan", "" + GlobalClass.Pan));
                list.add(new BasicNameValuePair("roId", GlobalClass.ROId.trim()));
                new ReadTaskPost(GlobalClass.mainContext, this, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        Config.WEBAPI_HTTP_URL + "EsignSDKResponse");
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Builds the NSDL eSign-app request: NON_COMMODITY becomes segment "E" and anything else "C",
     * and the app switch value is passed along. The ESignerWeb reply is expected in the reqType 1
     * form that processData turns into an app launch.
     */
    private void sendRequestForEsign(int isOTP, String segment) {
        try {
            String aadharNumStr = aadharNumberET.getText().toString().trim();
            if (AadharInputValidation.validate(aadharNumStr)) {
                ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(3);
                list.add(new BasicNameValuePair(JSONKeys.AADHAR, aadharNumStr));
                list.add(new BasicNameValuePair(JSONKeys.CONSENT, consentCB.getText().toString()));
                list.add(new BasicNameValuePair(JSONKeys.CONSENTYN, "1"));
                list.add(new BasicNameValuePair(JSONKeys.PAN, GlobalClass.Pan));
                list.add(new BasicNameValuePair(JSONKeys.IS_OTP, "" + isOTP));
                list.add(new BasicNameValuePair("reqfrom", "tab"));
                list.add(new BasicNameValuePair(JSONKeys.SEGMENT, segment.equalsIgnoreCase(NON_COMMODITY) ? "E" : "C"));
                list.add(new BasicNameValuePair(JSONKeys.USE_NSDL_ESIGN_APP, "" + GlobalClass.USE_NSDL_ESIGN_APP));
                new ReadTaskPost(GlobalClass.mainContext, this, list, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        Config.WEBAPI_HTTP_URL + "ESignerWeb");
            } else {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter valid aadhaar number");
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }
}
