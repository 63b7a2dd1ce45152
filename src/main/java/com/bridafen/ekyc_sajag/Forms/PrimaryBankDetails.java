/*
 * Collects, shows and saves the primary bank account details for the record identified by
 * GlobalClass.Pan and GlobalClass.ROId. When the view is created it asks the server for the saved
 * details. When the user types a complete 11-character IFSC, a lookup fills in the bank fields and
 * locks them, and the save button validates the form and posts every field. Each request goes
 * through SendDataToServer with this fragment as the callback. Answers come back through
 * process(), which moves to the UI thread and dispatches on the message code. One shared progress
 * dialog serves all three requests, and the showingSaved flag keeps display() and the IFSC watcher
 * from working against each other.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.EditextProperties;
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NetProcess carries the server answers. ReqSent, OnClickListener and OnItemSelectedListener are
 * implemented with empty bodies, and the form logic lives in the listeners set up in onCreateView.
 */
public class PrimaryBankDetails extends Fragment implements NetProcess, ReqSent, View.OnClickListener, AdapterView.OnItemSelectedListener {


    private EditText ifscET, micrET, bankNameET, bankBranchET,bankAddrcET, cityET,stateET, accNumbercET;
    private RadioGroup accTypeRG, addBankDetRG;
    private RadioButton savingsRB, currentRB, yesRB, noRB;
    private Button back;

    /**
     * The same dialog instance is handed to every SendDataToServer call and is closed in process()
     * once an answer has been handled.
     */
    private CustomProgressDialog progressDialog;
    private View rootView;

    private int requestBankDet = 0;
    private int requestUserDet = requestBankDet + 1;
    private int saveUserDet = requestUserDet + 1;
    private int primaryDetails = 1;
    private int getDetFromIFSC = 0;
    // True while display() writes the saved IFSC, so that the watcher keeps the saved details.
    private boolean showingSaved = false;

    /**
     * Stores the section number in the fragment's arguments under GlobalClass.ARG_SECTION_NUMBER;
     * no code in this class reads it back.
     */
    public static PrimaryBankDetails newInstance(int sectionNumber) {
        PrimaryBankDetails fragment = new PrimaryBankDetails();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without a parent, so the layout root's parameters are not resolved against
        // container; the returned view is attached by the fragment host.
        rootView = inflater.inflate(R.layout.activity_primary_bank_details, null);


        progressDialog = new CustomProgressDialog();

        ifscET = rootView.findViewById(R.id.ifscCode);
        ifscET = rootView.findViewById(R.id.ifscCode);
        micrET = rootView.findViewById(R.id.micrCode);
        bankNameET = rootView.findViewById(R.id.bankName);
        // Each setFilters call replaces any filters the field already had, so typed letters become
        // upper case as they are entered.
        bankNameET.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        bankBranchET = rootView.findViewById(R.id.bankBranch);
        bankBranchET.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        bankAddrcET = rootView.findViewById(R.id.bankAddr);
        bankAddrcET.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        cityET = rootView.findViewById(R.id.city);
        cityET.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        stateET = rootView.findViewById(R.id.state);
        stateET.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        accNumbercET = rootView.findViewById(R.id.accNumber);
        back = rootView.findViewById(R.id.back);
        // Back is hidden here and nothing in this class shows it again.
        back.setVisibility(View.GONE);
        accTypeRG = rootView.findViewById(R.id.accTypeRG);
        // Neither group starts checked, so validInput rejects a save until the user or display()
        // picks an account type and an additional-bank answer.
        accTypeRG.clearCheck();
        savingsRB = rootView.findViewById(R.id.savings);
        currentRB = rootView.findViewById(R.id.current);

        addBankDetRG = rootView.findViewById(R.id.addBankDetRG);
        addBankDetRG.clearCheck();
        yesRB = rootView.findViewById(R.id.yes);
        noRB = rootView.findViewById(R.id.no);


        //Changing text case to Uppercase
        GlobalClass.changeTextCase(rootView.findViewById(R.id.primarybanklayoutid));


        // The lookup runs from onTextChanged, so it fires as soon as the eleventh character lands,
        // not when the field loses focus.
        ifscET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // A complete IFSC code fetches the bank details for it; the saved one that
                    // display() writes is not looked up again.
                    if (!showingSaved && s.toString().trim().length() == 11) {
                        // The length check uses the trimmed text, but the request carries
                        // s.toString() untrimmed.
                        FormJsonData formJsonData = new FormJsonData();
                        formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                        formJsonData.add(JSONKeys.IFSC, s.toString());
                        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                        // Fields from an earlier lookup are cleared before the request goes out,
                        // so a failed lookup leaves them empty instead of showing another branch;
                        // their enabled state is left as it was.
                        resetfields();
                        // The answer arrives in process() as GET_DATA_FROM_IFSC. Any edit that
                        // leaves 11 characters, such as replacing one letter, sends a fresh
                        // lookup.
                        new SendDataToServer(GlobalClass.mainContext, PrimaryBankDetails.this, PrimaryBankDetails.this,
                                MsgConstants.GET_DATA_FROM_IFSC, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                } catch (Exception e) {
                    GlobalClass.onError("", e);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless every check in validInput passes, and the user sees only
                // the first failing check.
                if (validInput())
                    sendData();

            }
        });

        // Called after the IFSC watcher and save listener are attached; display() keeps the
        // watcher from looking the loaded IFSC up again.
        FetchDataFromServer();

        GlobalClass.changeTextCase(rootView);

        // The lengths 11, 12 and 25 are passed for IFSC, MICR and account number; 11 matches the
        // length the watcher and validInput expect.
        EditextProperties.setAllCaps(ifscET, 11);
        EditextProperties.setAllCaps(micrET, 12);
        EditextProperties.setAllCaps(accNumbercET, 25);
        return rootView;
    }

    /**
     * Clears only the fields an IFSC lookup fills; IFSC, account number, account type and the
     * additional-bank choice are kept.
     */
    private void resetfields() {

        bankBranchET.setText("");
        bankAddrcET.setText("");
        cityET.setText("");
        stateET.setText("");
        micrET.setText("");
        bankNameET.setText("");
    }

    /**
     * Asks for the saved primary bank record of the current PAN and ROID. The answer returns to
     * process() as FETCH_PRIMARY_BANK_DET and is shown by display() only on success.
     */
    private void FetchDataFromServer() {


        FormJsonData formJsonData = new FormJsonData();
        formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
        formJsonData.add(JSONKeys.BANKTYPE, Consts.PRIMARYBANK.value);
        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
        new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_PRIMARY_BANK_DET,
                formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void sendData() {

        try {

            String ifscStr, micrStr, bankNameStr, accNumStr, bankBranchAddr;
            int accTypeInt;

            /**
             * Getting input
             */
            ifscStr = ifscET.getText().toString().trim();

            micrStr = micrET.getText().toString().trim();

            bankNameStr = bankNameET.getText().toString().trim();

            bankBranchAddr = bankBranchET.getText().toString().trim();

            // Joins the four parts with '|' in the order display() splits them, so branch MG ROAD,
            // address 12 MAIN ST, city PUNE and state MAHARASHTRA become MG ROAD|12 MAIN
            // ST|PUNE|MAHARASHTRA. A '|' typed inside a part adds another part.
            bankBranchAddr = bankBranchAddr + "|" +
                    bankAddrcET.getText().toString().trim()
                    + "|" + cityET.getText().toString().trim()
                    + "|" + stateET.getText().toString().trim();

            accNumStr = accNumbercET.getText().toString().trim();

            // validInput has already required one of the two buttons, so an unchecked savings
            // button here means a current account.
            accTypeInt = savingsRB.isChecked() ? Consts.SAVING_ACC.value : Consts.CURRENT_ACC.value;

            // The shared MainActivity flag is set before the request is sent, so it holds the new
            // choice even if the server later rejects the save.
            if (yesRB.isChecked())
                MainActivity.additionalBank_yn = Consts.ADDITIONAL_BANK_YES.value;
            else
                MainActivity.additionalBank_yn = Consts.ADDITIONAL_BANK_NO.value;


            FormJsonData formJsonData = new FormJsonData();

            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.BANKNAME, bankNameStr);
            formJsonData.add(JSONKeys.BANKBRANCHADDR, bankBranchAddr);
            formJsonData.add(JSONKeys.BANKACCNO, accNumStr);
            formJsonData.add(JSONKeys.BANKACTYPE, accTypeInt);
            formJsonData.add(JSONKeys.BANKTYPE, Consts.PRIMARYBANK.value);
            formJsonData.add(JSONKeys.FORMID, 8);
            formJsonData.add(JSONKeys.ADDBANKYN, yesRB.isChecked() ? Consts.ADDITIONAL_BANK_YES.value : Consts.ADDITIONAL_BANK_NO.value);
            formJsonData.add(JSONKeys.IFSC, ifscStr);
            formJsonData.add(JSONKeys.MICR, micrStr);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

            // The server's answer is handled in processData under SAVE_PRIMARY_BANK_DET.
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_PRIMARY_BANK_DET,
                    formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets a toast and, for text
     * fields, focus; valid becomes true only when all pass. MICR, bank name and address are not
     * checked. Length checks use the raw text, so ten letters plus a space pass the IFSC check.
     */
    private boolean validInput() {

        boolean valid = false;

        if (ifscET.length() < 11) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid IFSC Code");
            ifscET.requestFocus();
        } else if (cityET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter the City");
            cityET.requestFocus();
        } else if (stateET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter the state");
            stateET.requestFocus();
        } else if (!savingsRB.isChecked() && !currentRB.isChecked()) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select Account type");

        } else if (accNumbercET.length() == 0) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid Account Number");
            accNumbercET.requestFocus();
        } else if (bankBranchET.getText().toString().trim().equalsIgnoreCase("")) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Branch Name");
            bankBranchET.requestFocus();
        } else if (!yesRB.isChecked() && !noRB.isChecked()) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select Yes or No for Additional bank");
            bankBranchET.requestFocus();
        } else {
            valid = true;
        }

        return valid;

    }

    /**
     * Called by SendDataToServer with the raw answer and the request's message code. The work is
     * posted to the UI thread through GlobalClass.mainContext, which must be an Activity;
     * otherwise the cast fails, onError is called and the dialog stays open.
     */
    @Override
    public void process(final String result, final int msgCode) {
        try {

            ((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Fields are filled before the dialog closes. processData catches its own
                    // exceptions, so a malformed answer still reaches the close.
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
     * Every answer is parsed as a JSON array whose first object holds the status and message. An
     * unparsable answer or a missing key goes to GlobalClass.error and nothing changes on screen.
     * Unknown message codes are ignored.
     */
    private void processData(String result, int msgCode) {
        try {

            JSONObject jsonObject;
            JSONArray jsonarray = new JSONArray(result);

            if (msgCode == MsgConstants.FETCH_PRIMARY_BANK_DET) {

                jsonObject = jsonarray.getJSONObject(0);

                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                // For the fetch and IFSC answers, a non-blank message is shown whatever the
                // status, but fields change only on success.
                if (message.trim().length() > 0) {

                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
                if (status == Consts.SUCCESS.value) {
                    display(jsonObject);
                }

            } else if (msgCode == MsgConstants.GET_DATA_FROM_IFSC) {

                jsonObject = jsonarray.getJSONObject(0);

                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
                if (status == Consts.SUCCESS.value) {

                    displayIFSCData(jsonObject);
                }
            } else if (msgCode == MsgConstants.SAVE_PRIMARY_BANK_DET) {
                jsonObject = jsonarray.getJSONObject(0);

                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);

                if (status == Consts.SUCCESS.value) {
                    final int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
                    // The navigation dialog appears only when the message is non-blank, so a
                    // successful save with a blank message leaves the user on this form.
                    if (message.trim().length() > 0) {
                        GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext,
                                message, nextForm);
                    }
                } else {
                    if (message.trim().length() > 0) {
                        GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                    }
                }

            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Fills the whole form from a saved record. Every value is read before any field changes, so a
     * missing key leaves the form untouched.
     */
    private void display(JSONObject jsonObject) {

        try {
            String ifsc = jsonObject.getString(JSONKeys.IFSC);
            String micr = jsonObject.getString(JSONKeys.MICR);
            String bankbranchaddr = jsonObject.getString(JSONKeys.BANKBRANCHADDR);
            String bankname = jsonObject.getString(JSONKeys.BANKNAME);
            int acctype = jsonObject.getInt(JSONKeys.BANKACTYPE);
            String accountnum = jsonObject.getString(JSONKeys.BANKACCNO);
            int additionalbankdet = jsonObject.getInt(JSONKeys.ADDBANKYN);


            // Branch address is "branch|address|city|state"
            if (!bankbranchaddr.equalsIgnoreCase("")) {
                // The saved value is "branch|address|city|state". Empty parts are kept, so
                // "BR|ADDR||" gives four parts with city and state empty. Any exception here
                // skips the remaining fields via the catch below.
                bankBranchET.setText(bankbranchaddr.split("\\|", -1)[0]);
                bankAddrcET.setText(bankbranchaddr.split("\\|", -1)[1]);
                // With only two parts, as in BR|ADDR, this check leaves city and state as they
                // were.
                if((bankbranchaddr.split("\\|", -1)).length>2) {
                    cityET.setText(bankbranchaddr.split("\\|", -1)[2]);
                    stateET.setText(bankbranchaddr.split("\\|", -1)[3]);
                }
            }
            bankNameET.setText(bankname);
            accNumbercET.setText("" + accountnum);
            // The watcher above leaves the saved fields as they are and sends no lookup.
            showingSaved = true;
            ifscET.setText(ifsc);
            // Reset straight after the call, because setText runs the watcher synchronously; later
            // edits by the user then trigger lookups again.
            showingSaved = false;
            micrET.setText(micr);
            // Any account-type code other than savings checks current, and below, any
            // additional-bank code other than yes checks no.
            if (acctype == Consts.SAVING_ACC.value) {
                savingsRB.setChecked(true);
            } else {
                currentRB.setChecked(true);
            }

            if (additionalbankdet == Consts.ADDITIONAL_BANK_YES.value) {
                yesRB.setChecked(true);
            } else {
                noRB.setChecked(true);
            }


            // A loaded branch name is locked and an empty one stays editable.
            if (!bankBranchET.getText().toString().equalsIgnoreCase("")) {
                bankBranchET.setEnabled(false);
            } else {
                bankBranchET.setEnabled(true);
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Fills the bank fields from an IFSC lookup and then locks them. MICR, name, address, city and
     * state are all disabled first. The checks below re-enable city and state when they are empty
     * and MICR when it reads 0, and they set branch by its own text; the address stays disabled
     * even when empty.
     */
    private void displayIFSCData(JSONObject jsonObject) {


        try{

            String micr;
            String bankbranchaddr;
            String bankname;

           micr = jsonObject.getString(JSONKeys.MICR);
           jsonObject.getString(JSONKeys.BANKBRANCH);
           bankbranchaddr = jsonObject.getString(JSONKeys.BANKBRANCHADDR);
           bankname = jsonObject.getString(JSONKeys.BANKNAME);

               bankNameET.setText(bankname);
               micrET.setText(micr);
              // Unlike display(), this reads parts 2 and 3 without a length check, so the lookup's
              // address needs all four parts, empty ones kept, to fill the fields.
              if(!bankbranchaddr.equalsIgnoreCase("")) {
                  bankBranchET.setText(bankbranchaddr.split("\\|", -1)[0]);
                  bankAddrcET.setText(bankbranchaddr.split("\\|", -1)[1]);
                  cityET.setText(bankbranchaddr.split("\\|", -1)[2]);
                  stateET.setText(bankbranchaddr.split("\\|", -1)[3]);
              }

               micrET.setEnabled(false);
               bankNameET.setEnabled(false);
                bankAddrcET.setEnabled(false);
                cityET.setEnabled(false);
                stateET.setEnabled(false);


                // IFSC stays editable in either case, so another code can be typed to repeat the
                // lookup.
                if (!ifscET.getText().toString().equalsIgnoreCase("")) {
                    ifscET.setEnabled(true);
                } else {
                    ifscET.setEnabled(true);
                }

                if (!bankBranchET.getText().toString().equalsIgnoreCase("")) {
                    bankBranchET.setEnabled(false);
                } else {
                    bankBranchET.setEnabled(true);
                }


                // Only the exact text 0 counts as missing here, so an empty MICR stays locked.
                if (!micrET.getText().toString().equalsIgnoreCase("0")) {
                    micrET.setEnabled(false);
                } else {
                    micrET.setEnabled(true);
                }

                if (!bankBranchET.getText().toString().equalsIgnoreCase("")) {
                    bankBranchET.setEnabled(false);
                } else {
                    bankBranchET.setEnabled(true);
                }


                if (!stateET.getText().toString().equalsIgnoreCase("")) {
                    stateET.setEnabled(false);
                } else {
                    stateET.setEnabled(true);
                }
                if (!cityET.getText().toString().equalsIgnoreCase("")) {
                    cityET.setEnabled(false);
                } else {
                    cityET.setEnabled(true);
                }
        }catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Left empty; nothing happens when a request is sent.
     */
    @Override
    public void reqSent(int msgCode) {
    }


    /**
     * Left empty; the save button uses its own listener set in onCreateView.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Left empty; onCreateView registers no adapter view with this fragment.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
