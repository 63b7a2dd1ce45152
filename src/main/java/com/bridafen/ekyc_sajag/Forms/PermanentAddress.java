/*
 * Loads the first holder's permanent address and FATCA tax-residency details from the server, lets
 * the user edit them, and posts them back. onCreateView wires the views, fills the address-type
 * spinner, then sends the fetch request. Each server reply comes back through process, which moves
 * to the UI thread and hands it to processData. That method then fills the form, fills the
 * pin-code fields or shows the save result. Typing a six-digit pin code starts a lookup that fills
 * state, city and district. Address and FATCA details travel as pipe-joined strings whose field
 * order displayData and onClick must keep in step.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed to SendDataToServer as both the ReqSent and the NetProcess listener, so every request
 * started here reports back to this fragment.
 */
public class PermanentAddress extends Fragment implements ReqSent, NetProcess, View.OnClickListener {

    private View rootView;
    private TextView title;
    private Spinner addrTypeSpinner;
    private View addrLayout;

    private EditText idType;
    private EditText officeStdCode;
    private EditText officeIsdCode;
    private EditText officePhNo;
    private EditText resStdCode;
    private EditText resIsdCode;
    private EditText resPhNo;
    private EditText tin;
    private LinearLayout fatcaLayout;
    private EditText countryFatca;
    private RadioButton trYesRB;
    private RadioButton trNoRB;
    private CheckBox fatcaTnc;
    private String[] addrTypeArr;
    private EditText addr1;
    private EditText addr2;
    private EditText addr3;
    private EditText city;
    private EditText state;
    private EditText district;
    private EditText pincode;
    private EditText country;
    private EditText birthPlace;
    private EditText birthCountry;

    /**
     * Written by onClick just before saving; displayData uses its own local of the same name, so
     * loading never sets this field.
     */
    private String fatcaDet;
    private String countryofissued;
    /**
     * One dialog is shared by all three request types and closed in process after each reply has
     * been handled.
     */
    private CustomProgressDialog progressDialog;
    private RadioButton ownedRB;
    private RadioButton rentalRB;
    private RadioButton yes;
    private RadioButton no;
    private RadioGroup perAdrrRG;
    private RadioGroup resDetRG;

    /**
     * Puts the section number into the fragment arguments, which Android keeps when it recreates
     * the fragment.
     */
    public static PermanentAddress newInstance(int sectionNumber) {
        PermanentAddress fragment = new PermanentAddress();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public PermanentAddress() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_permanent_addr, null);
        // Order matters here. initViews sets the fields that the spinner setup and the reply
        // handlers use. The fetch goes last so displayData finds the views and the spinner adapter
        // already in place.
        try {
            progressDialog = new CustomProgressDialog();
            initViews();
            initAddrTypeSpinner();
            fetchDataFromServer();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return rootView;
    }

    /**
     * Sends PAN, RO id, the first-holder value and the device IMEI under FETCH_PERM_ADDR_DETAILS.
     * The thread-pool executor lets this task run alongside other AsyncTasks instead of queuing on
     * the serial default.
     */
    private void fetchDataFromServer() {
        try {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.HOLDER, Consts.FIRSTHOLDER.value);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_PERM_ADDR_DETAILS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Looks up every view from rootView, so it must run after inflation. Any lookup failure is
     * reported through GlobalClass.error and the remaining setup is skipped.
     */
    private void initViews() {

        try {
            title = rootView.findViewById(R.id.title);

            addrLayout = rootView.findViewById(R.id.addrLayout);
            addrTypeSpinner = rootView.findViewById(R.id.spinner);
            addr1 = rootView.findViewById(R.id.address1);
            addr2 = rootView.findViewById(R.id.address2);
            addr3 = rootView.findViewById(R.id.address3);
            pincode = rootView.findViewById(R.id.pinCode);
            city = rootView.findViewById(R.id.city);
            state = rootView.findViewById(R.id.state);
            district = rootView.findViewById(R.id.district);
            country = rootView.findViewById(R.id.country);
            birthPlace = rootView.findViewById(R.id.bithPlace);
            birthCountry = rootView.findViewById(R.id.birthCountry);

            fatcaLayout = rootView.findViewById(R.id.fatcaLayout);
            RadioGroup taxResidentRG = rootView.findViewById(R.id.taxResidentRG);
            trYesRB = rootView.findViewById(R.id.trYesRB);
            trNoRB = rootView.findViewById(R.id.trNoRB);

            countryFatca = rootView.findViewById(R.id.countryFatca);
            tin = rootView.findViewById(R.id.tin);
            idType = rootView.findViewById(R.id.idType);
            fatcaTnc = rootView.findViewById(R.id.fatcaTnc);
            Button save = rootView.findViewById(R.id.save);
            save.setOnClickListener(this);

            // It tests trNoRB rather than checkedId. Choosing No hides the FATCA section and
            // blanks its fields, because onClick joins those fields into fatcaDet whatever the
            // answer.
            taxResidentRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    if (trNoRB.isChecked()) {
                        fatcaLayout.setVisibility(View.GONE);
                        countryFatca.setText("");
                        tin.setText("");
                        idType.setText("");
                        fatcaTnc.setChecked(false);
                    } else {
                        fatcaLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The pin-code listeners need the pincode, state, city and district fields, which are
            // set above.
            initPincodeETProcess();

            GlobalClass.changeTextCase(rootView.findViewById(R.id.permanentlayoutid));

            EditextProperties.setAllCaps(pincode, 6);
            EditextProperties.setAllCaps(tin, 25);
            EditextProperties.setAllCaps(idType, 50);
            // The title changes only if the address section reads GONE once this call has run.
            GlobalClass.setViewVisibility(addrLayout, View.GONE);

            if (addrLayout.getVisibility() == View.GONE)
                title.setText("FATCA Details");

        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Adds two listeners to the pin-code field. One warns on losing focus with fewer than six
     * characters. The other starts a server lookup once six digits are present.
     */
    private void initPincodeETProcess() {

        pincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only on losing focus. With "5600" typed and focus moved away, the trimmed length
                // 4 is below 6 and the alert appears.
                if (!hasFocus) {
                    if (pincode.getText().toString().trim().length() < 6) {
                        GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter valid Pin Code");
                    }
                }
            }
        });

        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // The length is checked after trimming but the digit test runs on the raw text.
                // "560001" passes, while " 56000" and "56000A" fail. displayData filling the pin
                // code from saved data also reaches this point, so a reload starts a lookup that
                // overwrites state, city and district.
                if (s.toString().trim().length() == 6 && TextUtils.isDigitsOnly(s)) {

                    try {
                        pincode.setTag(s.toString().trim());
                        FormJsonData formJsonData = new FormJsonData();
                        formJsonData.add(JSONKeys.PINCODE, s.toString());
                        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

                        // The reply arrives as GET_DATA_FROM_PINCODE and goes to setPinCodeData
                        // through processData.
                        new SendDataToServer(GlobalClass.mainContext, PermanentAddress.this, PermanentAddress.this, MsgConstants.GET_DATA_FROM_PINCODE, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Spinner position i stands for server address type i + 1: displayData subtracts 1 and onClick
     * adds 1, so the array order must match the server's codes.
     */
    private void initAddrTypeSpinner() {
        addrTypeArr = getResources().getStringArray(R.array.addr_type);
        ArrayAdapter adapter = new ArrayAdapter(GlobalClass.mainContext, R.layout.customspinner, addrTypeArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addrTypeSpinner.setAdapter(adapter);
    }

    @Override
    public void reqSent(int msgCode) {
    }

    /**
     * May be called off the UI thread, so it posts to the Activity held in
     * GlobalClass.mainContext, which must be an Activity. processData catches its own exceptions,
     * so the dialog still closes on a bad reply.
     */
    @Override
    public void process(final String result, final int msgCode) {
        ((Activity) (GlobalClass.mainContext)).runOnUiThread(new Runnable() {
            public void run() {
                processData(result, msgCode);
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }
        });
    }

    /**
     * Every reply is expected to be a JSON array whose first object holds the status and message.
     * Parsing errors and missing keys end up in GlobalClass.error.
     */
    private void processData(String result, int msgCode) {
        try {
            JSONArray jsonarray = new JSONArray(result);
            // On fetch, a non-empty message is shown whatever the status, but the form is filled
            // only on success.
            if (msgCode == MsgConstants.FETCH_PERM_ADDR_DETAILS) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);

                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }

                if (status == Consts.SUCCESS.value) {
                    displayData(jsonObject);
                }
            } else if (msgCode == MsgConstants.GET_DATA_FROM_PINCODE) {
                // An empty pin-code reply clears state, city and district. A failed one shows its
                // message and leaves those fields as they were.
                if (jsonarray.length() > 0) {
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    int status = jsonObject.getInt(JSONKeys.STATUS);

                    if (status == Consts.SUCCESS.value) {
                        setPinCodeData(jsonObject);
                    } else {
                        String message = jsonObject.getString(JSONKeys.MESSAGE);
                        if (message.trim().length() > 0) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                        }
                    }
                } else {
                    setPinCodeData(null);
                }
            } else if (msgCode == MsgConstants.SAVE_PERM_ADDR_DETAILS) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);

                // A save moves on to nextForm only through the navigation dialog. If the success
                // message is blank, no dialog appears and the user stays on this form.
                if (status == Consts.SUCCESS.value) {
                    int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
                    if (message.trim().length() > 0) {
                        GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, message, nextForm);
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
     * getString and getInt throw on a missing key. If any required key is absent the whole fill is
     * skipped, and the only optional keys are the two birth keys.
     */
    private void displayData(JSONObject jsonObject) {

        try {
            String addrStr = jsonObject.getString(JSONKeys.PERM_ADDR);
            String fatcaDet = jsonObject.getString(JSONKeys.FATCA_DET);
            int isPermAddrCorrAddr = jsonObject.getInt(JSONKeys.ISPERMADDR_CORRADDR);
            int addrType = jsonObject.getInt(JSONKeys.ADDRTYPE);
            int fatcaYN = jsonObject.getInt(JSONKeys.FATCA_YN);
            final String pdfUrl = jsonObject.getString(JSONKeys.PDF_URL);
            int uidaiAddrType = jsonObject.getInt(JSONKeys.UIDAI_ADDR_TYPE);
            String BIRTH_COUNTRY = "", BIRTH_PLACE = "";

            // If BIRTH_COUNTRY is missing, both birth values stay empty. If only BIRTH_PLACE is
            // missing, the country is kept and the place stays empty.
            try {
                BIRTH_COUNTRY = jsonObject.getString(JSONKeys.BIRTH_COUNTRY);
                BIRTH_PLACE = jsonObject.getString(JSONKeys.BIRTH_PLACE);
            } catch (Exception ignored) {
            }
            birthPlace.setText(BIRTH_PLACE);
            birthCountry.setText(BIRTH_COUNTRY);

            // The declaration link opens the PDF URL from this reply, so each successful fetch
            // replaces its target.
            rootView.findViewById(R.id.fatcaDeclaration).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalClass.openPdf(pdfUrl,GlobalClass.mainContext);
                }
            });

            if (addrStr.contains("|")) {
                // Empty pieces are kept, so a blank district ("a|b|c|d|e|f|g|") still gives 8.
                String[] addArr = addrStr.split("\\|", -1);
                // Pieces map in order to addr1, addr2, addr3, city, pincode, state, country and
                // district, the same order onClick joins them in. Any other count leaves the
                // fields untouched. A value holding "|" would give more than 8 pieces on reload.
                if (addArr.length == 8) {
                    addr1.setText(addArr[0]);
                    addr2.setText(addArr[1]);
                    addr3.setText(addArr[2]);
                    city.setText(addArr[3]);
                    pincode.setText(addArr[4]);
                    state.setText(addArr[5]);
                    country.setText(addArr[6]);
                    district.setText(addArr[7]);
                }
            }

            // Address editing is turned off when ISPERMADDR_CORRADDR is 1 or UIDAI_ADDR_TYPE is
            // anything other than 1.
            if (isPermAddrCorrAddr == 1 || uidaiAddrType != 1) {
                GlobalClass.disableViews(addrLayout);
            }
            addrTypeSpinner.setSelection(addrType - 1);


            if (fatcaDet.contains("|")) {
                // Unlike the address split, this one drops trailing empty pieces. "US|123|" gives
                // 2 pieces, so no FATCA field is filled, yet the section is still made visible
                // below.
                String[] fatcaDetArr = fatcaDet.split("\\|");
                if (fatcaDetArr.length == 3) {
                    countryFatca.setText(fatcaDetArr[0]);
                    tin.setText(fatcaDetArr[1]);
                    idType.setText(fatcaDetArr[2]);
                    // The third piece may carry "type#place#country". For "PASSPORT#PARIS#FRANCE"
                    // the three parts replace the ID type and the birth fields set above.
                    String[] idPlaceCountry = fatcaDetArr[2].split("#");
                    if (idPlaceCountry.length > 2) {
                        idType.setText(idPlaceCountry[0]);
                        birthPlace.setText(idPlaceCountry[1]);
                        birthCountry.setText(idPlaceCountry[2]);
                    }
                }
                fatcaLayout.setVisibility(View.VISIBLE);
            }

            // Checking trNoRB here fires the tax-resident listener if the group's choice changes.
            // That hides the section and clears the FATCA fields just filled, so this step must
            // follow the filling above.
            if (fatcaYN == 1) {
                trYesRB.setChecked(true);
                fatcaTnc.setChecked(true);
            } else {
                trNoRB.setChecked(true);
                fatcaTnc.setChecked(false);
            }

        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * A null object, used for an empty lookup reply, clears the three fields. Otherwise it writes
     * the trimmed server values.
     */
    private void setPinCodeData(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                state.setText("");
                city.setText("");
                district.setText("");

            } else {

                String stateStr = jsonObject.getString(JSONKeys.STATE);
                String cityStr = jsonObject. getString(JSONKeys.CITY);
                // This local shadows the field of the same name, hence this.district below.
                String district = jsonObject.getString(JSONKeys.DISTRICT);

                state.setText(stateStr.trim());
                city.setText(cityStr.trim());
                this.district.setText(district.trim());
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Only the save button is registered, so any click here is a save attempt. Nothing is sent
     * unless validateDetails passes.
     */
    @Override
    public void onClick(View view) {
        if (validateDetails()) {

            String permaddr = addr1.getText().toString().trim() + "|" + addr2.getText().toString().trim() + "|" + addr3.getText().toString().trim() + "|" + city.getText().toString().trim()
                    + "|" + pincode.getText().toString().trim() + "|" + state.getText().toString().trim() + "|" + country.getText().toString().trim() + "|" + district.getText().toString().trim();

            // Joined even when tax residency is No. In that case the listener has already blanked
            // the parts, giving "||".
            fatcaDet = countryFatca.getText().toString().trim() + "|" + tin.getText().toString().trim() + "|" + idType.getText().toString().trim();

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.HOLDER, Consts.FIRSTHOLDER.value);
            formJsonData.add(JSONKeys.FORMID, 3);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            formJsonData.add(JSONKeys.PERM_ADDR, permaddr);
            formJsonData.add(JSONKeys.FATCA_DET, fatcaDet);
            // Both flags use 1 for yes and 2 for no, matching the fatcaYN test in displayData.
            formJsonData.add(JSONKeys.FATCA_TNC, (fatcaTnc.isChecked() ? 1 : 2));
            formJsonData.add(JSONKeys.FATCA_YN, (trYesRB.isChecked() ? 1 : 2));
            // Adds 1 to the spinner position, the reverse of setSelection(addrType - 1) in
            // displayData.
            formJsonData.add(JSONKeys.ADDRTYPE, addrTypeSpinner.getSelectedItemPosition() + 1);
            // The birth fields are sent untrimmed and even when tax residency is No, though
            // validation requires them only for Yes.
            formJsonData.add(JSONKeys.BIRTH_PLACE, birthPlace.getText().toString());
            formJsonData.add(JSONKeys.BIRTH_COUNTRY, birthCountry.getText().toString());


            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_PERM_ADDR_DETAILS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Stops at the first failing check, shows a toast and focuses that field. Only the pin code is
     * trimmed before its length check. The other fields count raw length, so a single space
     * passes.
     */
    private boolean validateDetails() {

        boolean valid = false;

        if (addr1.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid address");
            addr1.requestFocus();
        } else if (pincode.getText().toString().trim().length() < 6) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Pin Code");
            pincode.requestFocus();
            pincode.toString().trim();
        } else if (city.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid city name");
            city.requestFocus();
        } else if (district.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid District name");
            district.requestFocus();
        } else if (state.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid State");
            state.requestFocus();
        } else if (country.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid Country name");
            country.requestFocus();
        } else {
            // FATCA fields are checked only when Yes is chosen. The country is compared
            // case-insensitively, so "india" is rejected too. With No chosen, the form is valid
            // once the address checks pass.
            if (trYesRB.isChecked()) {
                if (countryFatca.length() < 1) {
                    GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Country name");
                    countryFatca.requestFocus();
                } else if (countryFatca.getText().toString().trim().equalsIgnoreCase("INDIA")) {
                    GlobalClass.showCustomToast(GlobalClass.mainContext, "INDIA can't be the Country of issued");
                    countryFatca.requestFocus();
                } else if (tin.length() < 1) {
                    GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Tax Identification Number");
                    tin.requestFocus();
                } else if (idType.length() < 1) {
                    GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Identification Type");
                    idType.requestFocus();
                } else if (birthPlace.length() < 1) {
                    GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid Place of Birth");
                    birthPlace.requestFocus();
                } else if (birthCountry.length() < 1) {
                    GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid Country of Birth");
                    birthCountry.requestFocus();
                } else if (!fatcaTnc.isChecked()) {
                    GlobalClass.showCustomToast(GlobalClass.mainContext, "Please accept Terms & Conditions");
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
        }
        return valid;
    }
}
