/*
 * Collects a prospective client's mobile number, email, name, city and relation choices, verifies
 * the mobile number with the server, and requests and checks an OTP before submitting the account
 * opening details. Each server call goes through SendDataToServer with a message code (GET_OTP,
 * MOBILE_REL_VERIFY or ACCOUNT_OPEN), and its JSON array reply comes back through process, which
 * branches on that code. Mobile verification can jump straight to PAN verification or, for an
 * application already under way, to MainActivity with progress flags. Entered values and server
 * results are written to static GlobalClass fields that later screens read.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.EditextProperties;
import com.bridafen.ekyc_sajag.www.NetProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NetProcess supplies the process callback for server replies and ReqSent the reqSent callback,
 * while the click listener handles the save, generate-OTP and reports buttons, routed by view id.
 */
public class AccountOpenForm extends AppCompatActivity implements NetProcess, ReqSent, View.OnClickListener {
    private EditText mobile, email, name;
    private Button generateOTP, save, reports;
    /**
     * OTP returned by the server for GET_OTP, empty until then; while it is empty, save sends
     * nothing and validateDetails skips the OTP comparison.
     */
    private String otp = "";
    private int buttCounter = 0;
    private AutoCompleteTextView city;
    private CheckBox acceptTCCB;
    private LinearLayout otpLayout;
    private EditText otpTxt;
    private CustomProgressDialog progressDialog;
    private Spinner emailSpinner, mobileSpinner;
    /**
     * Every relation label from resources; a relation id is the index of a label in this array,
     * which can differ from the spinner position once the list is filtered.
     */
    private String[] actualrelList;
    private ImageView logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_open_layout);
        // Any exception during setup is reported through GlobalClass.onError instead of ending the
        // activity, leaving the views after the failing step without listeners.
        try {
            progressDialog = new CustomProgressDialog();
            mobile = findViewById(R.id.mobile);
            email = findViewById(R.id.email);
            name = findViewById(R.id.name);
            city = findViewById(R.id.city);
            otpTxt = findViewById(R.id.otpTxt);
            save = findViewById(R.id.save);
            generateOTP = findViewById(R.id.generateOTP);
            acceptTCCB = findViewById(R.id.checkedterms);
            otpLayout = findViewById(R.id.otpLayout);
            logout = findViewById(R.id.logout);

            final ImageView notificationBtn = findViewById(R.id.notificationBtn);

            reports = findViewById(R.id.reports);

            final TextView termsandconditions = findViewById(R.id.tremsandconditions);

            notificationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AccountOpenForm.this, NotificationActivity.class));
                }
            });


            // initSpinners assigns mobileSpinner, which the watcher added next resets on each edit
            // of the mobile number.
            initSpinners();

            initTextWatcher_mobile();
            save.setOnClickListener(this);
            generateOTP.setOnClickListener(this);
            reports.setOnClickListener(this);
            // The city field suggests entries from GlobalClass.cityNames as the user types.
            city.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, GlobalClass.cityNames));


            // The OTP section is visible only while the terms box is checked, so OTP entry follows
            // acceptance of the terms.
            acceptTCCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        otpLayout.setVisibility(View.VISIBLE);
                    } else
                        otpLayout.setVisibility(View.GONE);
                }
            });

            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLogoutLogic();
                }
            });


            termsandconditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String acc_open_tnc = AccountOpenForm.this.getResources().getString(R.string.acc_open_tnc);
                    // The placeholder text "CompanyName" in the terms string is replaced only when
                    // GlobalClass.companyName is non-blank; otherwise the text is shown unchanged.
                    if (!GlobalClass.companyName.trim().isEmpty())
                        acc_open_tnc = acc_open_tnc.replace("CompanyName", GlobalClass.companyName);

                    GlobalClass.showAlertDialog(AccountOpenForm.this, acc_open_tnc);
                }
            });

            EditextProperties.setAllCaps(name);
            // The mobile field uses the overload taking 10, matching the ten-digit checks in
            // verifyMobile and onClick.
            EditextProperties.setAllCaps(mobile, 10);
        } catch (Exception e) {
            GlobalClass.onError("Error in login", e);
        }
    }

    private void setLogoutLogic() {

        GlobalClass.showAlertDialogWithLogoutButton(this);

    }

    /**
     * Every edit to the mobile number moves the mobile relation spinner back to its first entry,
     * so the relation must be picked again, and that new pick re-runs verifyMobile through the
     * spinner listener.
     */
    private void initTextWatcher_mobile() {
        mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                mobileSpinner.setSelection(0);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    /**
     * Both spinners share the inner id R.id.spinner, so each is looked up inside its own included
     * container view.
     */
    private void initSpinners() {
        mobileSpinner = findViewById(R.id.mobileRelation).findViewById(R.id.spinner);

        emailSpinner = findViewById(R.id.emailRelation).findViewById(R.id.spinner);


        actualrelList = getResources().getStringArray(R.array.relation);
        ArrayList<String> relList = new ArrayList<>();
        // Keeps label i when the GlobalClass.relationList text contains the digits of i, or keeps
        // every label when that text is empty; for example, with relationList "1,3", labels 1 and
        // 3 are kept, at spinner positions 0 and 1.
        for (int i = 0; i < actualrelList.length; i++) {
            if (GlobalClass.relationList.contains("" + i) || GlobalClass.relationList.isEmpty()) {
                if (i == 0 && GlobalClass.relationList.contains(",")) {
                    relList.add(actualrelList[0]);
                } else {
                    relList.add(actualrelList[i]);
                }
            }
        }

        // Both spinners get separate adapters over the same filtered list.
        ArrayAdapter<String> mobRelAdap = new ArrayAdapter<String>(this, R.layout.customspinner, relList);
        mobRelAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mobileSpinner.setAdapter(mobRelAdap);

        ArrayAdapter<String> emailRelAdap = new ArrayAdapter<String>(this, R.layout.customspinner, relList);
        emailRelAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        emailSpinner.setAdapter(emailRelAdap);

        mobileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                                       int position, final long id) {
                // Position 0 is skipped, including the selection Android reports when the adapter
                // is first set, so verification starts only when a later entry is picked.
                if (position > 0) {
                    verifyMobile();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With a single relation choice there is nothing to select, so verify once 10 digits are typed
        if (relList.size() == 1) {
            mobile.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    if (s.toString().length() == 10) {
                        verifyMobile();
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
        }
    }

    /**
     * Requires exactly ten characters after trimming. Stores the number and its relation id in
     * GlobalClass before sending, then sends the number, relation, GlobalClass.ROId and device
     * IMEI as MOBILE_REL_VERIFY; the progress dialog shown here is closed in process.
     */
    private void verifyMobile() {
        String mobileStr = mobile.getText().toString().trim();
        if (mobileStr.length() == 10) {
            GlobalClass.MOBILE = mobileStr;
            GlobalClass.mobileRelation = getRelationIdFromSpinner(mobileSpinner);
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.MOBILE, mobileStr);
            formJsonData.add(JSONKeys.RELATION, GlobalClass.mobileRelation);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            progressDialog.showProgressDialog(this);
            new SendDataToServer(AccountOpenForm.this, this, this, MsgConstants.MOBILE_REL_VERIFY, formJsonData.getByteArr(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            GlobalClass.showAlertDialog(AccountOpenForm.this, "Invalid mobile number");
        }
    }

    @Override
    public void process(String result, int msgCode) {
        try {
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
                System.out.println("Closed ProgressDialog");
            }
            JSONArray jsonarray = new JSONArray(result);
            String msg;
            if (msgCode == MsgConstants.GET_OTP) {
                if (jsonarray.length() == 1) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    otp = jsonObject.getString(JSONKeys.OTP);
                    // Disabling the button after a successful reply allows one OTP request per
                    // visit to this screen.
                    generateOTP.setEnabled(false);
                    generateOTP.setTextColor(getResources().getColor(R.color.ekyc_yellow));
                    msg = jsonObject.getString(JSONKeys.MESSAGE);
                    GlobalClass.showCustomToast(this, msg);
                }

            } else if (msgCode == MsgConstants.MOBILE_REL_VERIFY) {
                if (jsonarray.length() == 1) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);

                    // A reply without a status key counts as success, and one without a message
                    // key shows an empty toast on failure.
                    int status = Consts.SUCCESS.value;
                    if (jsonObject.has(JSONKeys.STATUS)) {
                        status = jsonObject.getInt(JSONKeys.STATUS);
                    }
                    msg = "";
                    if (jsonObject.has(JSONKeys.MESSAGE)) {
                        msg = jsonObject.getString(JSONKeys.MESSAGE);
                    }


                    if (status == Consts.SUCCESS.value) {
                        // Next-form 0 sends the user to PAN verification with the server's email;
                        // a positive value opens MainActivity with the form number and the bank,
                        // guardian and completion flags; a negative value does nothing. For
                        // example, a missing status with next-form 0 finishes this screen and
                        // opens PanVerfication.
                        int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);

                        // getString throws when the key is missing, so a reply without AUA_SUBAUA
                        // falls back to "aua" instead of failing the whole reply.
                        try {
                            GlobalClass.AUA_SUBAUA = jsonObject.getString(JSONKeys.AUA_SUBAUA);
                        } catch (Exception e) {
                            GlobalClass.AUA_SUBAUA = "aua";
                        }

                        if (nextForm == 0) {
                            GlobalClass.EMAIL = jsonObject.getString(JSONKeys.EMAIL);
                            startActivity(new Intent(this, PanVerfication.class));
                            finish();
                        } else if (nextForm > 0) {

                            int addBankYN = jsonObject.getInt(JSONKeys.ADDBANKYN);
                            int isGuardianReq = jsonObject.getInt(JSONKeys.GAURDIAN_REQUIRED);
                            int formComplete = jsonObject.getInt(JSONKeys.FORMCOMPLETE);
                            GlobalClass.Pan = jsonObject.getString(JSONKeys.PAN);
                            GlobalClass.aadharNum = jsonObject.getString(JSONKeys.AADHAR);
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra(JSONKeys.NEXT_FORM, nextForm);
                            intent.putExtra(JSONKeys.ADDBANKYN, addBankYN);
                            intent.putExtra(JSONKeys.GAURDIAN_REQUIRED, isGuardianReq);
                            intent.putExtra(JSONKeys.FORMCOMPLETE, formComplete);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        GlobalClass.showCustomToast(this, msg);
                    }
                }
            } else if (msgCode == MsgConstants.ACCOUNT_OPEN) {
                // Unlike the verify branch, status and message are required here; a missing key
                // throws and is only reported through GlobalClass.onError.
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                msg = jsonObject.getString(JSONKeys.MESSAGE);
                if (status == Consts.SUCCESS.value) {
                    startActivity(new Intent(this, PanVerfication.class));
                    finish();
                } else {
                    GlobalClass.showAlertDialog(this, msg);
                }
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in login", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.reports:
                    startActivity(new Intent(this, Reports.class));
                    break;
                case R.id.generateOTP:

                    // mobile.length() counts the field's raw characters, so this test is not
                    // trimmed, unlike verifyMobile.
                    if (mobile.length() == 10) {
                        sendOtpReqToServer();
                    } else {
                        GlobalClass.showAlertDialog(this, "Please enter valid mobile number");
                    }
                    break;

                case R.id.save:
                    // Save needs both a passing validateDetails and a received OTP; by then
                    // validateDetails has already confirmed that the typed OTP matches. Before any
                    // OTP arrives, tapping save does nothing visible.
                    if (validateDetails()) {
                        if (!otp.isEmpty()) {
                            sendData();
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in login", e);
        }
    }

    /**
     * Reads the trimmed fields, refreshes GlobalClass MOBILE, EMAIL and mobileRelation, and sends
     * ACCOUNT_OPEN. Here MOB_RELATION carries the mobile relation and RELATION the email relation,
     * whereas verifyMobile sends the mobile relation under RELATION.
     */
    private void sendData() {
        String mobileStr = mobile.getText().toString().trim();
        String emailStr = email.getText().toString().trim();
        String nameStr = name.getText().toString().trim();
        String cityStr = city.getText().toString().trim();
        String otpStr = otpTxt.getText().toString().trim();
        GlobalClass.mobileRelation = getRelationIdFromSpinner(mobileSpinner);
        GlobalClass.MOBILE = mobileStr;
        GlobalClass.EMAIL = emailStr;
        FormJsonData formJsonData = new FormJsonData();
        formJsonData.add(JSONKeys.MOBILE, mobileStr);
        formJsonData.add(JSONKeys.EMAIL, emailStr);
        formJsonData.add(JSONKeys.NAME, nameStr);
        formJsonData.add(JSONKeys.CITY, cityStr);
        formJsonData.add(JSONKeys.OTP, otpStr);
        formJsonData.add(JSONKeys.MOB_RELATION, GlobalClass.mobileRelation);
        formJsonData.add(JSONKeys.RELATION, getRelationIdFromSpinner(emailSpinner));
        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
        progressDialog.showProgressDialog(this);
        new SendDataToServer(AccountOpenForm.this, this, this, MsgConstants.ACCOUNT_OPEN, formJsonData.getByteArr(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Matches the selected label, trimmed and ignoring case, against actualrelList and returns its
     * index; for example, a spinner showing label 3 at position 1 returns 3. Returns 1 when no
     * label matches, or after logging the error when a null selection or list throws.
     */
    private int getRelationIdFromSpinner(Spinner relSpinner) {
        try {
            for (int i = 0; i < actualrelList.length; i++) {
                if (relSpinner.getSelectedItem().toString().trim().equalsIgnoreCase(actualrelList[i])) {
                    return i;
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return 1;
    }

    /**
     * Reads the fields before validation but sends mobile, email and IMEI as GET_OTP only when
     * validateDetails passes; at that point otp is still empty, so the OTP check is skipped.
     */
    private void sendOtpReqToServer() {
        String mobileNo = mobile.getText().toString().trim();
        String emailId = email.getText().toString().trim();

        if (validateDetails()) {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.MOBILE, mobileNo);
            formJsonData.add(JSONKeys.EMAIL, emailId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            progressDialog.showProgressDialog(this);
            new SendDataToServer(AccountOpenForm.this, this, this, MsgConstants.GET_OTP, formJsonData.getByteArr(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing a toast and returning false;
     * only the mobile, email, name and city failures move focus. Relation id 0 is treated as no
     * relation chosen, and the city needs at least two characters.
     */
    private boolean validateDetails() {
        if (mobile.length() < 10) {
            GlobalClass.showCustomToast(this, "Please enter valid Mobile Number");
            mobile.requestFocus();
        } else if (getRelationIdFromSpinner(mobileSpinner) == 0) {
            GlobalClass.showCustomToast(this, "Please select relationList against mobile");
        } else if (!GlobalClass.isValidEmail(email.getText())) {
            GlobalClass.showCustomToast(this, "Please enter valid  email Id");
            email.requestFocus();
        } else if (getRelationIdFromSpinner(emailSpinner) == 0) {
            GlobalClass.showCustomToast(this, "Please select relationList against email Id");
        } else if (name.length() < 1) {
            GlobalClass.showCustomToast(this, "Please enter name");
            name.requestFocus();
        } else if (city.length() < 2) {
            GlobalClass.showCustomToast(this, "Please enter City");
            city.requestFocus();
        } else if (!acceptTCCB.isChecked()) {
            GlobalClass.showCustomToast(this, "Please accept ");
        } else if ((!otp.isEmpty()) && (!otpTxt.getText().toString().equalsIgnoreCase(otp))) {
            GlobalClass.showCustomToast(this, "Incorrect OTP");
            generateOTP.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * No action is taken when a request goes out; each caller shows the progress dialog itself
     * before starting the request.
     */
    @Override
    public void reqSent(int msgCode) {

    }
}
