/*
 * An Android fragment that loads the first holder's personal details from a server, shows them in
 * name, contact, gender, marital status, nationality and residency widgets, and sends the edited
 * values back. onCreateView looks up the widgets, fills the spinners and then starts the fetch
 * request. Replies come back through process, which moves to the UI thread and routes on the
 * message code to displayData or to the save-result alerts. The save button runs validEntries and
 * then saveData, which joins each name as prefix~first~middle~last. Shared context, PAN and ROId
 * come from static fields on GlobalClass.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.enums.Gender;
import com.bridafen.ekyc_sajag.enums.MaritalStatus;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.EditextProperties;
import com.bridafen.ekyc_sajag.www.NetProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the NetProcess callback for server replies, as the ReqSent callback (which does nothing
 * here) and as the click listener for the save button.
 */
public class PersonalDetails extends Fragment implements NetProcess, ReqSent, View.OnClickListener {
    private View rootView;
    private Spinner prefixSpn;
    private EditText firstNameET, middleNameET, lastNameET;
    private EditText maidenFirstNameET, maidenMiddleNameET, maidenLastNameET;
    private EditText fatherFirstNameET, fatherMiddleNameET, fatherLastNameET;
    private EditText motherFirstNameET, motherMiddleNameET, motherLastNameET;
    private EditText emailET, emailHolderET, mobileET, mobileHolderET, country;
    private RadioGroup genderRG, maritalStatusRG, nationalityRG;
    private RadioButton maleRB, femaleRB, singleRB, marriedRB, indianRB, otherRB;
    private Button saveBtn, edit;
    private Spinner resident, prefixSpnFather, prefixSpnMother;
    private TextView residStatus;
    /**
     * Loaded from resources in initSpinners. Positions 1, 2 and 3 drive the prefix listener and
     * displayData: 1 checks male, 2 checks female and married, 3 checks female and single.
     */
    private String prefixArr[];
    /**
     * Index 0 is an empty entry, so position 0 means no prefix chosen, and validEntries rejects
     * it. displayData preselects index 1 before applying the fetched name.
     */
    private String prefixArrFathr[] = { "", "Mr", "Mrs" };
    private String prefixArrmother[] = { "", "Mrs", "Ms" };
    /**
     * Spinner positions 0 to 2 match server residential codes 1 to 3. displayData subtracts 1 and
     * saveData adds 1.
     */
    private String ResidentStatus[] = { "Resident Individual", "Non Resident", "Foreign Nation" };
    private CustomProgressDialog progressDialog;
    private DatePickerDialog datePickerDialog;
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");
    private TextView titleTxtView;
    String titleStr = "personal details";
    String nameStr = "";
    String emailStr = "", secondEmailStr = "";
    String mobileStr = "", secondMobileStr = "";
    String fatherStr = "", motherStr = "";
    String maidenNameStr = "|||", combinedEmailStr = "";
    private int residStatusInt = 1, holderType = 0;
    String genderInt, maritalStatusInt, nationalityInt;
    private ArrayList<String> belongsToArr = new ArrayList<>();
    private String pan;

    /**
     * Stores the section number in the fragment arguments under GlobalClass.ARG_SECTION_NUMBER, so
     * it survives fragment re-creation.
     */
    public static PersonalDetails newInstance(int sectionNumber) {
        PersonalDetails fragment = new PersonalDetails();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_personal_details, null);
        titleTxtView = rootView.findViewById(R.id.title);
        // The order matters: initViews assigns the spinner fields that initSpinners sets adapters
        // on. The fetch goes last so that displayData finds both the widgets and prefixArr ready.
        try {
            progressDialog = new CustomProgressDialog();
            initViews();
            initSpinners();
            fetchDataFromServer();
        } catch (Exception e) {
            GlobalClass.onError("",e);
        }
        // The fetch runs asynchronously, so this records the client prefix position before any
        // server data has been applied.
        GlobalClass.prefixspn = prefixSpn.getSelectedItemPosition();
        return rootView;
    }
    private void initSpinners() {
        try {
            prefixArr = this.getResources().getStringArray(R.array.name_prefix); // prefix for clients name

            ArrayAdapter<String> prefixArrayAdapter = new ArrayAdapter<String>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, prefixArr);
            prefixArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            prefixSpn.setAdapter(prefixArrayAdapter);

            // The father and mother spinners use the fixed arrays above, not a resource, so their
            // indexes line up with the saved prefix strings.
            ArrayAdapter<String> prefixArrayAdapterfather = new ArrayAdapter<>(GlobalClass.mainContext, android.R.layout.simple_spinner_dropdown_item, prefixArrFathr);
            prefixArrayAdapterfather.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            prefixSpnFather.setAdapter(prefixArrayAdapterfather);

            ArrayAdapter<String> prefixArrayAdaptermother = new ArrayAdapter<>(GlobalClass.mainContext, android.R.layout.simple_spinner_dropdown_item, prefixArrmother);
            prefixArrayAdaptermother.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            prefixSpnMother.setAdapter(prefixArrayAdaptermother);

            ArrayAdapter<String> RS = new ArrayAdapter<>(GlobalClass.mainContext, android.R.layout.simple_spinner_dropdown_item, ResidentStatus);
            RS.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            resident.setAdapter(RS);

        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Each name block is the same included layout, with ids spinner, firstName, middleName and
     * lastName. Lookups are therefore scoped to each block's container, because searching rootView
     * directly would return the first block's widgets every time.
     */
    private void initViews() {
        try {

            //Client name fields
            View clientName = rootView.findViewById(R.id.clientName);
            prefixSpn = clientName.findViewById(R.id.spinner);
            firstNameET = clientName.findViewById(R.id.firstName);
            // setFilters replaces the field's whole filter list, so this uppercase filter is the
            // only filter left on the field at this point.
            firstNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            middleNameET = clientName.findViewById(R.id.middleName);
            middleNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            lastNameET = clientName.findViewById(R.id.lastName);
            lastNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            prefixSpn.setVisibility(View.VISIBLE);

            //Client maiden name fields
            View maidenName = rootView.findViewById(R.id.clientMaidenName);
            maidenFirstNameET = maidenName.findViewById(R.id.firstName);
            maidenFirstNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            maidenMiddleNameET = maidenName.findViewById(R.id.middleName);
            maidenMiddleNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            maidenLastNameET = maidenName.findViewById(R.id.lastName);
            maidenLastNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            // The floating label is set on the TextInputLayout and the EditText's own hint is
            // cleared, so the label does not appear twice.
            TextInputLayout hint = maidenName.findViewById(R.id.firstNameHint);
            hint.setHint("Maiden First Name *");
            maidenFirstNameET.setHint("");

            //Father name fields
            View fatherNameView = rootView.findViewById(R.id.fatherName);
            fatherFirstNameET = fatherNameView.findViewById(R.id.firstName);
            fatherFirstNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            prefixSpnFather = fatherNameView.findViewById(R.id.spinner);
            prefixSpnFather.setVisibility(View.VISIBLE);
            fatherMiddleNameET = fatherNameView.findViewById(R.id.middleName);
            fatherMiddleNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            fatherLastNameET = fatherNameView.findViewById(R.id.lastName);
            fatherLastNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            TextInputLayout hint1 = fatherNameView.findViewById(R.id.firstNameHint);
            hint1.setHint("Father's/Spouse First Name *");
            fatherFirstNameET.setHint("");

            //Mother name fields
            View motherNameView = rootView.findViewById(R.id.motherName);
            motherFirstNameET = motherNameView.findViewById(R.id.firstName);
            // This hint is cleared again further down once the floating label is set, so it has no
            // lasting effect.
            motherFirstNameET.setHint("Mother's First Name *");
            motherFirstNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            prefixSpnMother = motherNameView.findViewById(R.id.spinner);
            prefixSpnMother.setVisibility(View.VISIBLE);
            motherMiddleNameET = motherNameView.findViewById(R.id.middleName);
            motherMiddleNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            motherLastNameET = motherNameView.findViewById(R.id.lastName);
            motherLastNameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            TextInputLayout hint2 = motherNameView.findViewById(R.id.firstNameHint);
            hint2.setHint("Mother's First Name *");
            motherFirstNameET.setHint("");


            emailET = rootView.findViewById(R.id.email); //First Email
            emailHolderET = rootView.findViewById(R.id.emailHolder); //Holder of the above mentioned email
            mobileET = rootView.findViewById(R.id.mobile); //First Mobile
            mobileHolderET = rootView.findViewById(R.id.mobileHolder); //Holder of the above mentioned mobile
            country = rootView.findViewById(R.id.nationalityEditTxt);
            country.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            genderRG = rootView.findViewById(R.id.genderRG);
            maleRB = rootView.findViewById(R.id.maleRB);
            femaleRB = rootView.findViewById(R.id.femaleRB);
            // Neither gender starts checked. A prefix choice or server data sets one, and
            // validEntries refuses to save while both are unchecked.
            genderRG.clearCheck();

            nationalityRG = rootView.findViewById(R.id.nationalityRG);
            indianRB = rootView.findViewById(R.id.indian);
            otherRB = rootView.findViewById(R.id.other);


            maritalStatusRG = rootView.findViewById(R.id.maritalStatusRG);
            singleRB = rootView.findViewById(R.id.single);
            marriedRB = rootView.findViewById(R.id.married);
            maritalStatusRG.clearCheck();


            saveBtn = rootView.findViewById(R.id.save);
            saveBtn.setOnClickListener(this);
            edit = rootView.findViewById(R.id.edit);

            View residstatus = rootView.findViewById(R.id.resStatSpn);
            resident = residstatus.findViewById(R.id.spinner);

            // Programmatic setSelection calls from displayData also fire this listener, so
            // choosing a prefix there also checks the matching radio buttons. Position 0 leaves
            // the radios unchanged.
            prefixSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 1)
                        maleRB.setChecked(true);
                    else if (position == 2) {
                        femaleRB.setChecked(true);
                        marriedRB.setChecked(true);
                    } else if (position == 3) {
                        femaleRB.setChecked(true);
                        singleRB.setChecked(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The country field is shown only for a non-Indian nationality. validEntries requires
            // country text only when the other option is checked.
            nationalityRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if(indianRB.isChecked())
                        country.setVisibility(View.GONE);
                    else
                        country.setVisibility(View.VISIBLE);
                }
            });

            GlobalClass.changeTextCase(rootView.findViewById(R.id.personaldetailsid));
            EditextProperties.setAllLowerCase(emailET);
            EditextProperties.setAllCaps(mobileET, 10);


        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * The request is keyed by PAN, ROId, the first-holder constant and the device IMEI. The
     * FETCH_PERSONAL_DETAILS code lets processData tell this reply apart from a save reply.
     * executeOnExecutor on the thread pool runs the task in parallel rather than on AsyncTask's
     * default serial queue.
     */
    private void fetchDataFromServer() {
        try {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.HOLDER, Consts.FIRSTHOLDER.value);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_PERSONAL_DETAILS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Each getString throws JSONException if its key is missing, which stops the method and leaves
     * only the earlier fields filled. A non-numeric residential status throws
     * NumberFormatException, which is not caught here but is caught by processData's catch-all.
     */
    private void displayData(JSONObject json) {
        try {
            String name = json.getString(JSONKeys.NAME_P).trim();
            String email = json.getString(JSONKeys.EMAIL_P).trim().toLowerCase();
            String mobile = json.getString(JSONKeys.MOBILE_P).trim();
            String emailHolder = json.getString(JSONKeys.EMAIL_HOLDER).trim();
            String mobileHolder = json.getString(JSONKeys.MOBILE_HOLDER).trim();
            String father = json.getString(JSONKeys.FATHER).trim();
            String gender = json.getString(JSONKeys.GENDER).trim();
            String marStat = json.getString(JSONKeys.MARITALSTATUS).trim();
            int resStat = Integer.parseInt(json.getString(JSONKeys.RESIDENTIALSTATUS).trim());
            String motherName = json.getString(JSONKeys.MOTHERNAME).trim();
            String nationality = json.getString(JSONKeys.NATIONALITY).trim();
            String countryStr = json.getString(JSONKeys.COUNTRY).trim();
            int isManual  = json.getInt(JSONKeys.ISMANUAL);
            // Falls back to 1 when the reply has no DEFRES_STATUS key, which gives the normal
            // nationality handling below.
            int defResStatus = 1;
            if(json.has(JSONKeys.DEFRES_STATUS))
                  defResStatus = json.getInt(JSONKeys.DEFRES_STATUS);

            emailET.setText(email);
            mobileET.setText(mobile);
            emailHolderET.setText(emailHolder);
            mobileHolderET.setText(mobileHolder);

            // Prefilled email and mobile values are locked. An empty value stays editable so the
            // user can enter one.
            if(!email.isEmpty())
                emailET.setEnabled(false);
            if(!mobile.isEmpty())
                mobileET.setEnabled(false);
            // The parent prefixes default to index 1 (Mr or Mrs) before the fetched names and
            // their prefix arrays are passed to setNameWithPrefix.
            prefixSpnFather.setSelection(1);
            prefixSpnMother.setSelection(1);
            GlobalClass.setNameWithPrefix(name,firstNameET,middleNameET,lastNameET,prefixArr,prefixSpn);
            GlobalClass.setNameWithPrefix(father,fatherFirstNameET,fatherMiddleNameET,fatherLastNameET,prefixArrFathr,prefixSpnFather);
            GlobalClass.setNameWithPrefix(motherName,motherFirstNameET,motherMiddleNameET,motherLastNameET,prefixArrmother,prefixSpnMother);

            // Drop the two-digit country code from a 12-digit mobile number
            if(mobile.length() == 12) {
                mobile = mobile.substring(2);
                mobileET.setText(mobile);
            }
            if (gender.equalsIgnoreCase(Gender.FEMALE.value)) {
                femaleRB.setChecked(true);
            } else if (gender.equalsIgnoreCase(Gender.MALE.value)) {
                maleRB.setChecked(true);
                // Selecting prefix 1 also makes the prefix listener re-check male.
                prefixSpn.setSelection(1);
            }

            if (marStat.equalsIgnoreCase(MaritalStatus.MARRIED.value)) {
                marriedRB.setChecked(true);
            } else if (marStat.equalsIgnoreCase(MaritalStatus.SINGLE.value)) {
                singleRB.setChecked(true);
            }
            // A female prefix can only be chosen once the marital status is known: married gives
            // position 2 and single gives position 3. Any other status leaves the prefix as it
            // was.
            if (gender.equalsIgnoreCase(Gender.FEMALE.value)) {
                if (marStat.equalsIgnoreCase(MaritalStatus.MARRIED.value)) {
                    prefixSpn.setSelection(2);
                } else if (marStat.equalsIgnoreCase(MaritalStatus.SINGLE.value)) {
                    prefixSpn.setSelection(3);
                }
            }
            // For example, a server code of 2 selects position 1, "Non Resident". A code outside 1
            // to 3 gives a position outside the adapter's range.
            resident.setSelection(resStat - 1);

            // A default residential status of 2 forces Indian nationality and locks both the other
            // option and the residency spinner. Otherwise, nationality "1" means Indian, which
            // matches the "1" or "2" that saveData sends.
            if(defResStatus == 2) {
                indianRB.setChecked(true);
                country.setVisibility(View.GONE);
                country.setText("");
                otherRB.setEnabled(false);
                resident.setEnabled(false);
            } else if(nationality.equalsIgnoreCase("1")) {
                indianRB.setChecked(true);
                country.setVisibility(View.GONE);
                country.setText("");
            } else {
                otherRB.setChecked(true);
                country.setVisibility(View.VISIBLE);
                country.setText(countryStr);
            }
            // Runs last, so its emptiness checks see the text just filled in from the server.
            enableDisableFields(isManual);
        } catch (JSONException e) {
            GlobalClass.error(e);
        }
    }

    /**
     * With isManual equal to 1, the client prefix and the client and father name fields are locked
     * only if they already hold text, so empty ones can still be filled. Both gender buttons are
     * locked whether or not one is checked. Mother names stay editable. Any other value changes
     * nothing and re-enables nothing.
     */
    private void enableDisableFields(int isManual) {
        if(isManual == 1) {
            if(!prefixSpn.getSelectedItem().toString().trim().isEmpty())
                prefixSpn.setEnabled(false);
            if(!firstNameET.getText().toString().trim().isEmpty())
                firstNameET.setEnabled(false);
            if(!middleNameET.getText().toString().trim().isEmpty())
                middleNameET.setEnabled(false);
            if(!lastNameET.getText().toString().trim().isEmpty())
                lastNameET.setEnabled(false);
            if(!fatherFirstNameET.getText().toString().trim().isEmpty())
                fatherFirstNameET.setEnabled(false);
            if(!fatherMiddleNameET.getText().toString().trim().isEmpty())
                fatherMiddleNameET.setEnabled(false);
            if(!fatherLastNameET.getText().toString().trim().isEmpty())
                fatherLastNameET.setEnabled(false);
            maleRB.setEnabled(false);
            femaleRB.setEnabled(false);
        }
    }

    @Override
    public void process(final String result, final int msgCode) {
        ((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable() {
            public void run() {
                processData(result, msgCode);
                if (progressDialog != null)
                    progressDialog.closeProgressDialog();

            }
        });
    }

    /**
     * The reply is parsed as a JSON array and only element 0 is read. A message code that matches
     * neither branch is parsed and then ignored.
     */
    private void processData(String result, int msgCode) {
        try {
            JSONArray jsonarray = new JSONArray(result);
            if (msgCode == MsgConstants.FETCH_PERSONAL_DETAILS) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);

                // On fetch, any non-empty message is shown whatever the status, and the form is
                // filled only on success.
                if (message.trim().length() > 0)
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);

                if (status == Consts.SUCCESS.value)
                    displayData(jsonObject);

            } else if (msgCode == MsgConstants.SAVE_PERSONAL_DETAILS) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                // On a successful save, NEXT_FORM is read, but the navigation alert appears only
                // when the message is non-empty. An empty message shows nothing.
                if (status == Consts.SUCCESS.value) {
                    int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
                    if (message.trim().length() > 0)
                        GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, message, nextForm);
                } else {
                    if (message.trim().length() > 0)
                        GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void reqSent(int reqCode) {

    }

    @Override
    public void onClick(View view) {
        // The save button is the only view registered with this listener. Nothing is sent unless
        // every check in validEntries passes.
        if (view.getId() == saveBtn.getId()) {
            if (validEntries()) {
                saveData();
            }
        }
    }

    /**
     * Builds the save request from the current widget state, using the same PAN, ROId, holder and
     * IMEI keys as the fetch, plus form id "1".
     */
    private void saveData() {
        try {
            //Concatenating firstHolder Name
            String clientName = getFormattedName(R.id.clientName);
            //Concatenating parents Name
            String fatherName = getFormattedName(R.id.fatherName);
            String motherName = getFormattedName(R.id.motherName);

            emailStr = emailET.getText().toString().trim();
            mobileStr = mobileET.getText().toString().trim();
            String mobileHolder = mobileHolderET.getText().toString().trim();
            String emailHolder = emailHolderET.getText().toString().trim();
            String countryStr = country.getText().toString().trim();
            String gender, maritalStatus, nationality;
            // validEntries has already made sure one gender button is checked, so this else means
            // female. The same holds for marital status below.
            if (maleRB.isChecked())
                gender = Gender.MALE.value;
            else
                gender = Gender.FEMALE.value;
            if (marriedRB.isChecked())
                maritalStatus = MaritalStatus.MARRIED.value;
            else
                maritalStatus = MaritalStatus.SINGLE.value;

            // "1" and "2" match displayData's check, where "1" is treated as Indian.
            if (indianRB.isChecked())
                nationality = "1";//Indian
            else
                nationality = "2";//other
            // Adds 1 to the spinner position to get the server code. For example, position 2,
            // "Foreign Nation", is sent as "3".
            String resStat = String.valueOf(resident.getSelectedItemPosition() + 1);

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.FORMID, "1");
            formJsonData.add(JSONKeys.HOLDER, Consts.FIRSTHOLDER.value);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            formJsonData.add(JSONKeys.NAME_P, clientName);
            formJsonData.add(JSONKeys.FATHER, fatherName);
            formJsonData.add(JSONKeys.MOTHERNAME, motherName);
            formJsonData.add(JSONKeys.EMAIL_P, emailStr);
            formJsonData.add(JSONKeys.MOBILE_P, mobileStr);
            formJsonData.add(JSONKeys.GENDER, gender);
            formJsonData.add(JSONKeys.MARITALSTATUS, maritalStatus);
            formJsonData.add(JSONKeys.NATIONALITY, nationality);
            formJsonData.add(JSONKeys.RESIDENTIALSTATUS, resStat);
            // The country text is sent whatever the nationality. displayData clears it when Indian
            // is chosen from server data.
            formJsonData.add(JSONKeys.COUNTRY, countryStr);
            formJsonData.add(JSONKeys.MOBILE_HOLDER, mobileHolder);
            formJsonData.add(JSONKeys.EMAIL_HOLDER, emailHolder);
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_PERSONAL_DETAILS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Resolves the widgets inside the given included block, so one method serves the client,
     * father and mother layouts. For example, prefix "Mr" with first name "A", an empty middle
     * name and last name "B" gives "Mr~A~~B". An empty middle name leaves two tildes side by side.
     */
    private String getFormattedName(int nameLayoutId) {
        View nameLayout = rootView.findViewById(nameLayoutId);
        Spinner prefixSpn = nameLayout.findViewById(R.id.spinner);
        EditText firstNameET = nameLayout.findViewById(R.id.firstName);
        EditText middleNameET = nameLayout.findViewById(R.id.middleName);
        EditText lastNameET = nameLayout.findViewById(R.id.lastName);
        return prefixSpn.getSelectedItem().toString() + "~" + firstNameET.getText().toString().trim() + "~" + middleNameET.getText().toString().trim() + "~" + lastNameET.getText().toString().trim();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and usually
     * focuses the offending field. The result is true only when every check passes. Middle names
     * are never required.
     */
    private boolean validEntries() {
        boolean flag = false;
        if (prefixSpn.getSelectedItemPosition() == 0)
            GlobalClass.showCustomToast(GlobalClass.mainContext, getResources().getString(R.string.select_prefix));
        else if (firstNameET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, getResources().getString(R.string.select_firstname));
            firstNameET.requestFocus();
        } else if (lastNameET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, getResources().getString(R.string.select_lastname));
            lastNameET.requestFocus();
            lastNameET.performClick();
        }
        else if (prefixSpnFather.getSelectedItemPosition()==0)
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select prefix for Father's/Spouse name");
        else if (fatherFirstNameET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Father's/Spouse first name");
            fatherFirstNameET.requestFocus();
        } else if (fatherLastNameET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Father's/Spouse last name");
            fatherLastNameET.requestFocus();
        }
        else if (prefixSpnMother.getSelectedItemPosition()==0)
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select prefix for Mother's name");

        else if (motherFirstNameET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Mother's first name");
            motherFirstNameET.requestFocus();
        } else if (motherLastNameET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter Mother's last name");
            motherLastNameET.requestFocus();
        }else if (!GlobalClass.isEmailValid(emailET.getText().toString())) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter valid Email ID");
            emailET.requestFocus();
        } else if(emailHolderET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter the name of the user registered for the mentioned email id");
            emailHolderET.requestFocus();
        } else if (mobileET.length() < 10) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter mobile number");
            mobileET.requestFocus();
        }else if(mobileHolderET.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter the name of the user registered for the mentioned mobile number");
            mobileHolderET.requestFocus();
        }
        else if((!singleRB.isChecked())&&(!marriedRB.isChecked()))
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Select marital status");
        else if (!(maleRB.isChecked()||femaleRB.isChecked()))
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Select Gender ");
        else if (otherRB.isChecked() && (country.length() < 1))
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter the country");
        else
            flag = true;
        return flag;
    }
}
