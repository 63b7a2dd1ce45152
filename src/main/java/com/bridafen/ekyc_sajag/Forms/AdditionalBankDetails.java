/*
 * Runs the additional bank details form as a fragment: it loads the saved additional-bank record,
 * looks up branch data from an IFSC code, and saves the form. Each server call goes through
 * SendDataToServer with a message code and this fragment as callback. process() moves each reply
 * onto the UI thread, and processData() sends it by message code to display(), displayIFSCData()
 * or the save-result dialog. Typing an 11-character IFSC clears the dependent fields and sends a
 * lookup; the showingSaved flag, shared with display(), stops that lookup when the saved code is
 * written back. Saving runs only after validInput() passes.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AdditionalBankDetails extends Fragment implements NetProcess, ReqSent, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText accNumbercET, bankNameET, bankBranchET, bankAddrcET, micrET, ifscET, cityET, stateET;
    private RadioButton yesRB, noRB, savingsRB, currentRB;
    private RadioGroup addBankDetRG, accTypeRG;
    private int requestBankDet = 0, requestUserDet = 1, saveUserDet = 2, additionalDetails = 2, getDetFromIFSC = 0;

    private Button back;
    private View rootView;
    /**
     * One dialog instance is passed to every request this fragment sends, and process() closes it
     * after each reply is handled.
     */
    private CustomProgressDialog progressDialog;
    // True while display() writes the saved IFSC, so that the watcher keeps the saved details.
    private boolean showingSaved = false;

    /**
     * Stores the section number in the arguments bundle under GlobalClass.ARG_SECTION_NUMBER
     * before the fragment is attached.
     */
    public static AdditionalBankDetails newInstance(int sectionNumber) {
        AdditionalBankDetails fragment = new AdditionalBankDetails();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the view, wires the IFSC watcher and save button, then requests the saved record; the
     * views must exist before GetSavedData() because its reply writes into them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_primary_bank_details, null);
        progressDialog = new CustomProgressDialog();
        // The layout is shared with the primary bank form, so its yes/no group is hidden and the
        // title is replaced here.
        rootView.findViewById(R.id.addBankDetRGLayout).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.title)).setText("Additional Bank Details");
        ifscET = rootView.findViewById(R.id.ifscCode);
        micrET = rootView.findViewById(R.id.micrCode);

        back = rootView.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to form 8 through GlobalClass; saves from this form send FORMID 9.
                GlobalClass.displayForm(8, GlobalClass.mainContext);
            }
        });

        bankNameET = rootView.findViewById(R.id.bankName);
        // setFilters replaces any filters already on the field, so each of these five fields ends
        // up with only the upper-case filter at this point.
        bankNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        bankBranchET = rootView.findViewById(R.id.bankBranch);
        bankBranchET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        bankAddrcET = rootView.findViewById(R.id.bankAddr);
        bankAddrcET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityET = rootView.findViewById(R.id.city);
        cityET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateET = rootView.findViewById(R.id.state);
        stateET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        accNumbercET = rootView.findViewById(R.id.accNumber);
        accTypeRG = rootView.findViewById(R.id.accTypeRG);
        savingsRB = rootView.findViewById(R.id.savings);
        currentRB = rootView.findViewById(R.id.current);

        GlobalClass.changeTextCase(rootView.findViewById(R.id.primarybanklayoutid));

        // Look up bank details once a full 11-character IFSC code is entered
        ifscET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // This also fires when display() writes the saved IFSC into the field; the
                    // saved details are kept then, and no lookup is sent.
                    if (!showingSaved && s.toString().trim().length() == 11) {
                        // The lookup carries PAN, ROID, the typed code and the device IMEI; the
                        // reply comes back under GET_DATA_FROM_IFSC.
                        FormJsonData formJsonData = new FormJsonData();
                        formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                        formJsonData.add(JSONKeys.IFSC, s.toString());
                        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                        // The fields are cleared before the request, so details from an earlier
                        // code never stay next to a new one; if the lookup fails, they stay empty
                        // for the user to fill.
                        resetfields();
                        new SendDataToServer(GlobalClass.mainContext, AdditionalBankDetails.this,
                                AdditionalBankDetails.this, MsgConstants.GET_DATA_FROM_IFSC, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    GlobalClass.onError("", e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A tap on save sends nothing unless every check in validInput() passes.
        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (validInput())
                    sendData();

            }
        });

        GlobalClass.changeTextCase(rootView);
        // The length passed for IFSC is 11, the same length the watcher and validInput() test for.
        EditextProperties.setAllCaps(ifscET, 11);
        EditextProperties.setAllCaps(micrET, 12);
        EditextProperties.setAllCaps(accNumbercET, 25);

        // Called after the listeners are attached; display() keeps the watcher above from
        // looking the saved IFSC up again.
        GetSavedData();
        return rootView;
    }

    /**
     * Clears only the six fields an IFSC lookup fills; IFSC, account number and account type keep
     * their values.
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
     * Asks the server for the record stored under the ADDITIONALBANK type; processData() handles
     * the reply as FETCH_ADDITIONAL_BANK_DET and, on success, passes it to display().
     */
    private void GetSavedData() {
        FormJsonData formJsonData = new FormJsonData();
        formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
        formJsonData.add(JSONKeys.BANKTYPE, Consts.ADDITIONALBANK.value);
        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
        new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_ADDITIONAL_BANK_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void sendData() {

        try {
            // Every value is trimmed before sending, so surrounding spaces never reach the server.
            String bankifsc_code = ifscET.getText().toString().trim(), bankmicr_code = micrET.getText().toString().trim(), user_bankname = bankNameET.getText().toString().trim();

            // Branch, address, city and state are sent as one pipe-separated value
            String user_bankbranchaddr = bankBranchET.getText().toString().trim() + "|" + bankAddrcET.getText().toString().trim() + "|" + cityET.getText().toString().trim()
                    + "|" + stateET.getText().toString().trim();

            String bankaccount_number = accNumbercET.getText().toString().trim();
            // validInput() has already made sure one of the two buttons is checked, so an
            // unchecked savings button here means current.
            int bankaccounttype = savingsRB.isChecked() ? Consts.SAVING_ACC.value : Consts.CURRENT_ACC.value;
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.BANKNAME, user_bankname);
            formJsonData.add(JSONKeys.BANKBRANCHADDR, user_bankbranchaddr);
            formJsonData.add(JSONKeys.BANKACCNO, bankaccount_number);
            formJsonData.add(JSONKeys.BANKACTYPE, bankaccounttype);
            formJsonData.add(JSONKeys.BANKTYPE, Consts.ADDITIONALBANK.value);
            // FORMID and ADDBANKYN are fixed numbers that every save from this form sends
            // unchanged.
            formJsonData.add(JSONKeys.FORMID, 9);
            formJsonData.add(JSONKeys.ADDBANKYN, -1);
            formJsonData.add(JSONKeys.IFSC, bankifsc_code);
            formJsonData.add(JSONKeys.MICR, bankmicr_code);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_ADDITIONAL_BANK_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }

    }

    @Override
    public void reqSent(int msgCode) {

    }

    /**
     * Fills bank name, MICR and the four address fields from a lookup reply, then locks each field
     * that came back filled and leaves the empty ones editable.
     */
    private void displayIFSCData(JSONObject jsonObject) {
        try {
            String micr_code = jsonObject.getString(JSONKeys.MICR), bankBranch = jsonObject.getString(JSONKeys.BANKBRANCH), bankbranchaddr = jsonObject.getString(JSONKeys.BANKBRANCHADDR), bankname = jsonObject.getString(JSONKeys.BANKNAME);

            bankNameET.setText(bankname);
            micrET.setText(micr_code);
            // An empty address string skips the split, so branch, address, city and state keep the
            // blanks left by resetfields().
            if (!bankbranchaddr.equalsIgnoreCase("")) {
                // The pattern is escaped because a bare "|" is regex alternation. Four parts are
                // required: "MAIN|12 ROAD|PUNE|MH" fills all four fields. With fewer parts, the
                // exception jumps to the catch and none of the enabling below runs. Empty parts
                // are kept, so "MAIN|12 ROAD||" leaves city and state empty and editable.
                bankBranchET.setText(bankbranchaddr.split("\\|", -1)[0]);
                bankAddrcET.setText(bankbranchaddr.split("\\|", -1)[1]);
                cityET.setText(bankbranchaddr.split("\\|", -1)[2]);
                stateET.setText(bankbranchaddr.split("\\|", -1)[3]);
            }
            // Everything is locked first; the checks below reopen fields one by one based on their
            // final text.
            micrET.setEnabled(false);
            bankNameET.setEnabled(false);
            bankAddrcET.setEnabled(false);
            cityET.setEnabled(false);
            stateET.setEnabled(false);

            // Both branches leave IFSC enabled, so the user can always type another code.
            if (!ifscET.getText().toString().equalsIgnoreCase("")) {
                ifscET.setEnabled(true);
            } else {
                ifscET.setEnabled(true);
            }
            // MICR reopens only when its text is exactly "0"; any other value, an empty one
            // included, leaves it locked.
            if (!micrET.getText().toString().equalsIgnoreCase("0")) {
                micrET.setEnabled(false);
            } else {
                micrET.setEnabled(true);
            }
            // Branch, state and city reopen when empty, because validInput() requires all three
            // before saving. Bank name and address stay locked even when empty.
            if (!bankBranchET.getText().toString().equalsIgnoreCase(""))
                bankBranchET.setEnabled(false);
            else
                bankBranchET.setEnabled(true);


            if (!stateET.getText().toString().equalsIgnoreCase(""))
                stateET.setEnabled(false);
            else
                stateET.setEnabled(true);

            if (!cityET.getText().toString().equalsIgnoreCase(""))
                cityET.setEnabled(false);
            else
                cityET.setEnabled(true);
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Tests the fields in a fixed order and stops at the first failure with a toast and, except
     * for account type, focus on that field. A 10-character code such as "ABCD012345" fails the
     * first test, whatever else is filled. Bank name, MICR and address are not checked.
     */
    private boolean validInput() {
        // length() counts untrimmed text, so trailing spaces count toward the 11.
        if (ifscET.length() < 11) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid IFSC Code");
            ifscET.requestFocus();
        } else if (cityET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter the City");
            cityET.requestFocus();
        } else if (stateET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter the state");
            stateET.requestFocus();
        } else if (((!savingsRB.isChecked()) && (!currentRB.isChecked()))) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select account type");
        } else if (accNumbercET.length() == 0) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid Account Number");
            accNumbercET.requestFocus();
        } else if (bankBranchET.getText().toString().trim().equalsIgnoreCase("")) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Branch Name");
            bankBranchET.requestFocus();
        } else
            return true;

        return false;
    }

    /**
     * Receives a server reply along with the message code of the request that produced it.
     */
    @Override
    public void process(final String result, final int msgCode) {

        // The reply is handled on the UI thread of the activity held in GlobalClass.mainContext; a
        // failed cast to Activity lands in the catch.
        try {
            ((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processData(result, msgCode);
                // The dialog closes even when parsing fails, because processData() catches its own
                // exceptions.
                if(progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }
                }

            });
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Reads the first object of the reply array for each of the three message codes and acts on
     * its STATUS and MESSAGE; any other code is ignored.
     */
    private void processData(String result, int msgCode) {
        try {
            JSONArray jsonarray = new JSONArray(result);
            if (msgCode == MsgConstants.FETCH_ADDITIONAL_BANK_DET) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                // A non-blank message is shown whatever the status, so a failed load or lookup
                // still tells the user why.
                if (message.trim().length() > 0)
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                if (status == Consts.SUCCESS.value) {
                    display(jsonObject);
                }
            } else if (msgCode == MsgConstants.GET_DATA_FROM_IFSC) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                if (message.trim().length() > 0)
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                if (status == Consts.SUCCESS.value) {
                    displayIFSCData(jsonObject);
                }
            } else if (msgCode == MsgConstants.SAVE_ADDITIONAL_BANK_DET) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);

                // On success the next form number is passed to the dialog only when the message is
                // non-blank; a blank success message shows nothing.
                if (status == Consts.SUCCESS.value) {
                    int nextform = jsonObject.getInt(JSONKeys.NEXT_FORM);
                    if (message.trim().length() > 0)
                        GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, message, nextform);
                } else {
                    if (message.trim().length() > 0)
                        GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
            }
        } catch (Exception e) {
            // Parse and key errors here go to GlobalClass.error rather than onError.
            GlobalClass.error(e);
        }
    }

    /**
     * Writes a saved record into the form. Branch is locked when it holds text; every other field
     * is left in whatever enabled state it already has.
     */
    private void display(JSONObject jsonObject) {
        try {
            // Every key is read before any field is set, so a reply missing one of them leaves the
            // form untouched.
            String ifsc_code = jsonObject.getString(JSONKeys.IFSC), micr_code = jsonObject.getString(JSONKeys.MICR), bankbranchaddr = jsonObject.getString(JSONKeys.BANKBRANCHADDR), bankname = jsonObject.getString(JSONKeys.BANKNAME);

            int acctype = jsonObject.getInt(JSONKeys.BANKACTYPE);
            String accountnum = jsonObject.getString(JSONKeys.BANKACCNO);
            int addbankstatus = jsonObject.getInt(JSONKeys.ADDBANKYN);
            if (!bankbranchaddr.equalsIgnoreCase("")) {
                bankBranchET.setText(bankbranchaddr.split("\\|", -1)[0]);
                bankAddrcET.setText(bankbranchaddr.split("\\|", -1)[1]);
                // A two-part address sets only branch and address. Once there are more than two
                // parts, both city and state are read; empty parts are kept, so "BR|ADDR|CITY|"
                // has four.
                if (bankbranchaddr.split("\\|", -1).length > 2) {
                    cityET.setText(bankbranchaddr.split("\\|", -1)[2]);
                    stateET.setText(bankbranchaddr.split("\\|", -1)[3]);
                }
            }
            bankNameET.setText(bankname);
            accNumbercET.setText(accountnum + "");
            micrET.setText(micr_code);
            // The flag is cleared right after setText because the TextWatcher runs synchronously
            // inside that call.
            showingSaved = true;
            ifscET.setText(ifsc_code);
            showingSaved = false;
            // Any account type other than SAVING_ACC, an unknown value included, checks the
            // current-account button.
            if (acctype == Consts.SAVING_ACC.value)
                savingsRB.setChecked(true);
            else
                currentRB.setChecked(true);

            // With saved branch "MAIN" the field locks; with an empty saved branch it stays
            // editable so validInput() can be satisfied.
            if (!bankBranchET.getText().toString().equalsIgnoreCase(""))
                bankBranchET.setEnabled(false);
            else
                bankBranchET.setEnabled(true);
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

    }
}
