/*
 * Android fragment that loads, checks and saves a client's correspondence address. onCreateView
 * finds the views, wires a pin code watcher and sends a fetch request. Every reply arrives through
 * process, which moves to the UI thread, routes by message code in processData and then closes the
 * shared progress dialog. Typing six digits into the pin field sends a lookup whose reply fills
 * state, city and district. The save button validates the fields, joins them into the
 * pipe-separated strings and sends them, and a successful reply passes the next form number to an
 * alert.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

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

/**
 * Correspondence address form, the twin of PermanentAddress: 113 loads saved data, 201 looks up
 * a pin code, 114 saves the form. Addresses travel as "l1|l2|l3|city|pin|state|country|district",
 * phones as "isd|std|number"; the yes/no and ownership flags use 1 and 2.
 */
public class CorrespondingAddress extends Fragment implements ReqSent, NetProcess, View.OnClickListener {

    /**
     * Inflated layout; initViews looks every field up in it, so it must be set before initViews
     * runs.
     */
    private View rootView;
    private Spinner addrTypeSpinner;
    private EditText addr1;
    private EditText addr2;
    private EditText addr3;
    private EditText pincode;
    private EditText city;
    private EditText state;
    private EditText district;
    private EditText country;
    private EditText resIsdCode;
    private EditText resStdCode;
    private EditText resPhNo;
    private EditText officeIsdCode;
    private EditText officeStdCode;
    private EditText officePhNo;
    private RadioButton ownedRB;
    private RadioButton rentalRB;
    private RadioButton yes;
    private RadioButton no;
    /**
     * Passed to every request this fragment sends and closed in process once a reply is handled.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Stores the section number in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static CorrespondingAddress newInstance(int sectionNumber) {
        CorrespondingAddress fragment = new CorrespondingAddress();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework recreates fragments through this constructor;
     * data goes in through newInstance.
     */
    public CorrespondingAddress() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_corresponding_address, null);
        try {
            progressDialog = new CustomProgressDialog();
            // Views are found and the pin watcher is wired before the fetch is sent, so the reply
            // has fields to fill.
            initViews();
            fetchDataFromServer();
        } catch (Exception e) {
            // A failure here is reported and the partly built view is still returned, so the
            // fragment shows even when the fetch could not be sent.
            GlobalClass.onError("", e);
        }
        return rootView;
    }

    private void fetchDataFromServer() {
        try {
            FormJsonData formJsonData = new FormJsonData();
            // The saved record is keyed by PAN, RO id, the first-holder constant and device IMEI;
            // the save in onClick sends the same keys.
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.HOLDER, Consts.FIRSTHOLDER.value);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

            // The thread pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_ADDR_DETAILS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void initViews() {
        try {
            addrTypeSpinner = rootView.findViewById(R.id.spinner);
            addr1 = rootView.findViewById(R.id.address1);
            addr2 = rootView.findViewById(R.id.address2);
            addr3 = rootView.findViewById(R.id.address3);
            pincode = rootView.findViewById(R.id.pinCode);
            city = rootView.findViewById(R.id.city);
            state = rootView.findViewById(R.id.state);
            district = rootView.findViewById(R.id.district);
            country = rootView.findViewById(R.id.country);
            resIsdCode = rootView.findViewById(R.id.resIsdCode);
            resStdCode = rootView.findViewById(R.id.resStdCode);
            resPhNo = rootView.findViewById(R.id.resPhNo);
            officeIsdCode = rootView.findViewById(R.id.officeIsdCode);
            officeStdCode = rootView.findViewById(R.id.officeStdCode);
            officePhNo = rootView.findViewById(R.id.officePhNo);
            ownedRB = rootView.findViewById(R.id.ownedRB);
            rentalRB = rootView.findViewById(R.id.rentalRB);
            yes = rootView.findViewById(R.id.yes);
            no = rootView.findViewById(R.id.no);
            Button save = rootView.findViewById(R.id.save);
            save.setOnClickListener(this);

            // Spinner positions are 0-based while the server's address type is 1-based;
            // displayData subtracts 1 and onClick adds 1.
            GlobalClass.setSpinnerItems(addrTypeSpinner, getResources().getStringArray(R.array.addr_type), 0);

            initPincodeETProcess();

            GlobalClass.changeTextCase(rootView.findViewById(R.id.corraddrlayoutid));
            EditextProperties.setAllCaps(pincode, 6);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void initPincodeETProcess() {
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // A lookup is sent each time an edit leaves exactly six digits, so "123456" sends
                // one while "12345" or "12345A" sends none; changing one digit of a full pin sends
                // another. isDigitsOnly sees the untrimmed text, so a pin with a space around it
                // is not looked up.
                if (s.toString().trim().length() == 6 && TextUtils.isDigitsOnly(s)) {
                    try {
                        FormJsonData formJsonData = new FormJsonData();
                        formJsonData.add(JSONKeys.PINCODE, s.toString());
                        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

                        // The enclosing fragment is both callback, so the reply reaches process
                        // with the pin lookup code.
                        new SendDataToServer(GlobalClass.mainContext, CorrespondingAddress.this, CorrespondingAddress.this, MsgConstants.GET_DATA_FROM_PINCODE, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        GlobalClass.error(e);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void reqSent(int msgCode) {
    }

    @Override
    public void process(final String result, final int msgCode) {
        ((Activity) (GlobalClass.mainContext)).runOnUiThread(new Runnable() {
            public void run() {
                processData(result, msgCode);
                // Closed after processData, which catches its own errors, so the dialog closes
                // even when a reply cannot be parsed.
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }
        });
    }

    private void processData(String result, int msgCode) {
        try {
            JSONArray jsonarray = new JSONArray(result);
            // The pin lookup is handled first and returns, since its reply may be an empty array;
            // the other codes read element 0 directly, and an empty array there throws and goes to
            // GlobalClass.error.
            if (msgCode == MsgConstants.GET_DATA_FROM_PINCODE) {
                if (jsonarray.length() > 0) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    if (jsonObject.getInt(JSONKeys.STATUS) == Consts.SUCCESS.value) {
                        state.setText(jsonObject.getString(JSONKeys.STATE).trim());
                        city.setText(jsonObject.getString(JSONKeys.CITY).trim());
                        district.setText(jsonObject.getString(JSONKeys.DISTRICT).trim());
                    } else if (jsonObject.getString(JSONKeys.MESSAGE).trim().length() > 0) {
                        GlobalClass.showAlertDialog(GlobalClass.mainContext, jsonObject.getString(JSONKeys.MESSAGE));
                    }
                }
                return;
            }
            JSONObject jsonObject = jsonarray.getJSONObject(0);
            int status = jsonObject.getInt(JSONKeys.STATUS);
            String message = jsonObject.getString(JSONKeys.MESSAGE);
            if (msgCode == MsgConstants.FETCH_ADDR_DETAILS) {
                // The message is shown whatever the status, and the saved data is filled in only
                // on success.
                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
                if (status == Consts.SUCCESS.value) {
                    displayData(jsonObject);
                }
            } else if (msgCode == MsgConstants.SAVE_ADDR_DETAILS) {
                if (status == Consts.SUCCESS.value) {
                    // NEXT_FORM is read only on success, and the alert that carries it appears
                    // only when the message is not blank, so a blank success message shows
                    // nothing.
                    int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
                    if (message.trim().length() > 0) {
                        GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, message, nextForm);
                    }
                } else if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void displayData(JSONObject jsonObject) {
        try {
            // optString gives an empty string for a missing key, which splits to one part and is
            // skipped. The -1 limit keeps trailing empty parts: "A|B|C|D|E|F|G|" gives 8 parts
            // with an empty district, where a plain split would give 7 and skip the whole address.
            String[] addArr = jsonObject.optString(JSONKeys.CORRADDR).split("\\|", -1);
            if (addArr.length == 8) {
                addr1.setText(addArr[0]);
                addr2.setText(addArr[1]);
                addr3.setText(addArr[2]);
                city.setText(addArr[3]);
                // setText fires the pin watcher, so a saved six-digit pin sends a lookup whose
                // reply later overwrites the city, state and district set here.
                pincode.setText(addArr[4]);
                state.setText(addArr[5]);
                country.setText(addArr[6]);
                district.setText(addArr[7]);
            }
            // optInt gives 0 for a missing key, which leaves the spinner as it was; a type of 3
            // selects position 2.
            int addrType = jsonObject.optInt(JSONKeys.ADDRTYPE);
            if (addrType > 0) {
                addrTypeSpinner.setSelection(addrType - 1);
            }
            setPhone(jsonObject.optString(JSONKeys.PHONE_RES), resIsdCode, resStdCode, resPhNo);
            setPhone(jsonObject.optString(JSONKeys.PHONE_OFF), officeIsdCode, officeStdCode, officePhNo);

            // 1 checks owned, 2 checks rental, and anything else, including a missing key, leaves
            // both unchecked; the yes/no flag below follows the same scheme.
            int ownership = jsonObject.optInt(JSONKeys.RES_OWNERSHIP_TYPE);
            ownedRB.setChecked(ownership == 1);
            rentalRB.setChecked(ownership == 2);
            int isPermAddrCorrAddr = jsonObject.optInt(JSONKeys.ISPERMADDR_CORRADDR);
            yes.setChecked(isPermAddrCorrAddr == 1);
            no.setChecked(isPermAddrCorrAddr == 2);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void setPhone(String phone, EditText isd, EditText std, EditText number) {
        // The -1 limit keeps empty parts, so "a||c" gives three parts with an empty STD code; any
        // other part count, including that of an empty string, leaves all three fields untouched.
        String[] parts = phone.split("\\|", -1);
        if (parts.length == 3) {
            isd.setText(parts[0]);
            std.setText(parts[1]);
            number.setText(parts[2]);
        }
    }

    private String phone(EditText isd, EditText std, EditText number) {
        // Empty fields still keep their separators, so three blanks give "||", which setPhone
        // reads back as three empty parts.
        return isd.getText().toString().trim() + "|" + std.getText().toString().trim() + "|" + number.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        if (validateDetails()) {
            // The field order must match the indexes displayData reads: city at 3, pin at 4,
            // district last at 7.
            String corraddr = addr1.getText().toString().trim() + "|" + addr2.getText().toString().trim() + "|" + addr3.getText().toString().trim() + "|" + city.getText().toString().trim()
                    + "|" + pincode.getText().toString().trim() + "|" + state.getText().toString().trim() + "|" + country.getText().toString().trim() + "|" + district.getText().toString().trim();

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.HOLDER, Consts.FIRSTHOLDER.value);
            formJsonData.add(JSONKeys.FORMID, 2);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            formJsonData.add(JSONKeys.CORRADDR, corraddr);
            // Position 0 goes out as 1, matching the subtraction in displayData.
            formJsonData.add(JSONKeys.ADDRTYPE, addrTypeSpinner.getSelectedItemPosition() + 1);
            formJsonData.add(JSONKeys.PHONE_RES, phone(resIsdCode, resStdCode, resPhNo));
            formJsonData.add(JSONKeys.PHONE_OFF, phone(officeIsdCode, officeStdCode, officePhNo));
            // Sends 1 for owned, 2 for rented and 0 when neither is chosen, which passes since
            // ownership is optional.
            formJsonData.add(JSONKeys.RES_OWNERSHIP_TYPE, ownedRB.isChecked() ? 1 : rentalRB.isChecked() ? 2 : 0);
            // validateDetails has already required one of yes and no, so 2 here means no was
            // checked.
            formJsonData.add(JSONKeys.ISPERMADDR_CORRADDR, yes.isChecked() ? 1 : 2);

            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_ADDR_DETAILS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stops at the first failing field, shows one toast and focuses that field. Phones and the
     * ownership are optional.
     */
    private boolean validateDetails() {
        boolean valid = false;
        if (addr1.getText().toString().trim().length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid address");
            addr1.requestFocus();
        } else if (pincode.getText().toString().trim().length() < 6) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Pin Code");
            pincode.requestFocus();
        } else if (city.getText().toString().trim().length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid city name");
            city.requestFocus();
        } else if (district.getText().toString().trim().length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid District name");
            district.requestFocus();
        } else if (state.getText().toString().trim().length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid State");
            state.requestFocus();
        } else if (country.getText().toString().trim().length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid Country name");
            country.requestFocus();
        } else if (!yes.isChecked() && !no.isChecked()) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select whether the permanent address is the same");
        } else {
            valid = true;
        }
        return valid;
    }
}
