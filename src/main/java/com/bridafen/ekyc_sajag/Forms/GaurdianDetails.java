/*
 * Shows and saves guardian details as one expandable card per nominee row inside a fragment.
 * onCreateView resets the cards, builds the shared adapters in initViews and posts a fetch
 * request. The reply comes back through process, which moves to the UI thread; on a success
 * status, displayData builds a card for each JSON row with addNominee and fills it. Each card's
 * widgets live in a NomineeDetModel kept in nomineeDetModelList, and listeners find their card by
 * the nominee id string that setTagToViews puts on the card's views. The save button validates
 * every card, packs the cards with addDataToJSON and posts them, and the save reply may show a
 * dialog that navigates to the form number the server returns.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.Struct.NomineeDetModel;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.dateutil.DateDialog;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.AadharInputValidation;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.EditextProperties;
import com.bridafen.ekyc_sajag.www.NetProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is both the request callback (ReqSent and NetProcess) and the save button's click
 * listener, so it is handed to SendDataToServer twice.
 */
public class GaurdianDetails extends Fragment implements ReqSent, View.OnClickListener, NetProcess {
    private LinearLayout container;
    private String[] prefixArr;
    private ArrayAdapter<String> prefixArrayAdapter, yesNoArrayAdapter;
    private View rootView;
    /**
     * nomineeCount follows the number of cards in container: addNominee adds one and removeNominee
     * takes one off. maxNomineeCount starts at 3 and is replaced by the fetched MAX_NOMINEE_COUNT.
     */
    private short nomineeCount = 0, maxNomineeCount = 3;
    /**
     * corrAddr and permAddr hold only the values of the most recently loaded row. Each card keeps
     * its own copies in its model, and setAddress reads those copies.
     */
    private String note, corrAddr, permAddr,nomineeCode = "5";
    private CustomProgressDialog progressDialog;
    /**
     * Holds one model per visible card, in load order. addDataToJSON saves the cards in this
     * order, and the listeners search this list by nominee id.
     */
    private ArrayList<NomineeDetModel> nomineeDetModelList = new ArrayList<>();
    /**
     * This prefix is used for card titles and alert texts; with id 2 a title reads "Gaurdian of
     * Nominee 2".
     */
    private String GAURDIAN = "Gaurdian of Nominee ";
    /**
     * Sent as the DAJINGTYPE value in both the fetch request and the save request.
     */
    private int DAJINGTYPE = 6;

    /**
     * Factory that stores the section number in the arguments bundle under
     * GlobalClass.ARG_SECTION_NUMBER.
     */
    public static GaurdianDetails newInstance(int sectionNumber) {
        GaurdianDetails fragment = new GaurdianDetails();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_gaurdian_details, null);
        // a view made again loads its cards again
        nomineeDetModelList.clear();
        nomineeCount = 0;
        try {
            // The dialog must exist before fetchDataFromServer, which hands it to
            // SendDataToServer; process closes it once the reply has been handled.
            progressDialog = new CustomProgressDialog();
            // initViews must run first, because addNominee, which the fetch reply reaches, needs
            // container and both adapters.
            initViews();
            fetchDataFromServer();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return rootView;
    }

    /**
     * Posts PAN, RO id, DAJINGTYPE and device IMEI under FETCH_NOMINEE_DET on the thread-pool
     * executor, so the call does not block. The reply arrives in process with that same code.
     */
    private void fetchDataFromServer() {
        try {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.DAJINGTYPE, DAJINGTYPE);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_NOMINEE_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void initViews() {
        try {
            container = rootView.findViewById(R.id.container);
            Button save = rootView.findViewById(R.id.save);
            save.setOnClickListener(this);
            // Both adapters are built once and shared by every card's spinners. setName reads the
            // prefix array again to match the stored prefix.
            prefixArr = getResources().getStringArray(R.array.name_prefix);
            prefixArrayAdapter = new ArrayAdapter<>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, prefixArr);

            yesNoArrayAdapter = new ArrayAdapter<>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.yes_no));
            GlobalClass.changeTextCase(rootView.findViewById(R.id.correspondencelayoutid));
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void reqSent(int msgCode) {

    }

    /**
     * Receives the server's reply and posts the work to the activity's UI thread, because
     * processData changes views and shows dialogs. The progress dialog is closed after processData
     * returns, including when processData caught an error.
     */
    @Override
    public void process(final String result, final int msgCode) {
        ((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processData(result, msgCode);
                if (progressDialog != null) progressDialog.closeProgressDialog();
            }
        });
    }

    /**
     * The reply is a JSON array whose first object carries STATUS and MESSAGE, and msgCode picks
     * the branch; any other code is ignored. A parse failure goes to GlobalClass.error and nothing
     * is shown.
     */
    private void processData(String result, int msgCode) {
        try {
            JSONArray jsonarray = new JSONArray(result);
            if (msgCode == MsgConstants.FETCH_NOMINEE_DET) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                // On a fetch, a non-empty message is shown whatever the status, but cards are
                // built only on success.
                if (message.trim().length() > 0)
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                if (status == Consts.SUCCESS.value) {
                    displayData(jsonarray);
                }
            } else if (msgCode == MsgConstants.SAVE_NOMINEE_DET) {
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                int status = jsonObject.getInt(JSONKeys.STATUS);
                String message = jsonObject.getString(JSONKeys.MESSAGE);
                // On save success, the dialog that navigates to NEXT_FORM appears only when the
                // message is non-empty; with an empty message the user stays on this form. A
                // failure shows the message alone.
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

    /**
     * Element 0 holds the header fields and is also the first nominee row, which is why the loop
     * starts at 0. Each row builds its card through addNominee and then fills that card.
     */
    private void displayData(JSONArray jsonArray) {
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // The value is not kept, but a missing key throws here and ends displayData before any
            // card is built.
            jsonObject.getInt(JSONKeys.ADD_NOMINEE_YN);
            note = jsonObject.getString(JSONKeys.NOTE);
            maxNomineeCount = (short) jsonObject.getInt(JSONKeys.MAX_NOMINEE_COUNT);

            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject indivNomineeObj = jsonArray.getJSONObject(index);
                String nomineeId = indivNomineeObj.getString(JSONKeys.NOMINEE_ID);
                String nomPAN = indivNomineeObj.getString(JSONKeys.NOMINEE_PAN);
                corrAddr = indivNomineeObj.getString(JSONKeys.CORRADDR);//Address coming with pipe to show in the form
                permAddr = indivNomineeObj.getString(JSONKeys.PERM_ADDR);//Address coming with pipe to show in the form
                String otherAddr = indivNomineeObj.getString("otheraddr");//Address coming with pipe to show in the form
                String name = indivNomineeObj.getString(JSONKeys.NAME);
                String relation = indivNomineeObj.getString(JSONKeys.RELATION);
                String dob = indivNomineeObj.getString(JSONKeys.DOB);
                String pan = indivNomineeObj.getString(JSONKeys.PAN);
                String aadhar = indivNomineeObj.getString(JSONKeys.AADHAR);
                String mobile = indivNomineeObj.getString(JSONKeys.MOBILE);
                String email = indivNomineeObj.getString(JSONKeys.EMAIL);

                // ADDRTYPE may be absent or blank, and both cases fall back to "0", which selects
                // the other-address button below.
                String addrType = "0";
                if (indivNomineeObj.has(JSONKeys.ADDRTYPE)) {
                    addrType = indivNomineeObj.getString(JSONKeys.ADDRTYPE);
                }
                if (addrType.isEmpty()) {
                    addrType = "0";
                }

                // addNominee adds the model to nomineeDetModelList before returning, so the radio
                // listener can find this card when a button is checked below.
                NomineeDetModel ndm = addNominee(Integer.parseInt(nomineeId));

                ndm.setNomineeId(nomineeId);
                ndm.setNomPAN(nomPAN);
                // The three addresses are stored in the model before a radio button is checked,
                // because checking a button runs setAddress, which reads them from here.
                ndm.setCorrAddr(corrAddr);
                ndm.setPermAddr(permAddr);
                ndm.setOtherAddr(otherAddr);
                setName(ndm, name);
                ndm.getRelationship().setText(relation);
                ndm.getDob().setText(dob);
                ndm.getPanNo().setText(pan);
                ndm.getAadhar().setText(aadhar);
                ndm.getContactNo().setText(mobile);
                ndm.getEmailId().setText(email);
                ndm.getNomineeTitle().setText(GAURDIAN + nomineeId);
                // "1" selects correspondence and "2" selects permanent, matching getAddrType.
                // Anything else checks the other button, including the 3 that getAddrType sends
                // for "other". Checking a button fires the group's listener, which fills the
                // address fields.
                if (addrType.equalsIgnoreCase("1")) {
                    ndm.getCorrAddrRB().setChecked(true);
                } else if (addrType.equalsIgnoreCase("2")) {
                    ndm.getPermAddrRB().setChecked(true);
                } else {
                    ndm.getOtherAddrRB().setChecked(true);
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Passes the full name string, the four name widgets and the prefix list to
     * GlobalClass.setNameWithPrefix, so the helper can pick the spinner entry. Only a missing
     * resource is caught here.
     */
    private void setName(NomineeDetModel ndm, String name) {
        try {
            GlobalClass.setNameWithPrefix(name, ndm.getFirstName(), ndm.getMiddleName(), ndm.getLastName(), getResources().getStringArray(R.array.name_prefix), ndm.getNamePrefix());
        } catch (Resources.NotFoundException e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the save button is handled; clicks on any other view id do nothing.
        switch (view.getId()) {
            case R.id.save:
                saveData();
                break;
        }
    }

    /**
     * Inflates one card, wires each widget into a new NomineeDetModel, attaches the listeners, and
     * adds the card to container and to the list. The id is kept as the decimal string of the int,
     * and the card's views are tagged with that same string.
     */
    private NomineeDetModel addNominee(int nomineeId) {
        View ndlView = LayoutInflater.from(GlobalClass.mainContext).inflate(R.layout.nominee_details_layout, null);
        View otherDetLayout = ndlView.findViewById(R.id.otherDetLayout);

        NomineeDetModel ndm = new NomineeDetModel();
        ndm.setOtherDetLayout(otherDetLayout);
        ndm.setParentView(ndlView);
        ndm.setNomineeInfoView(ndlView.findViewById(R.id.nomineeInfo));
        ndm.setNomineeId("" + nomineeId);
        ndm.setRemoveBtn(ndlView.findViewById(R.id.remove));
        ndm.setNomineeTitle(ndlView.findViewById(R.id.nomineeTitle));

        ndlView.findViewById(R.id.addrTypeView).setVisibility(View.GONE);

        View residualSecView = ndlView.findViewById(R.id.residualSec);
        ndm.setResidualSecSpn(residualSecView.findViewById(R.id.spinner));
        ndm.getResidualSecSpn().setAdapter(yesNoArrayAdapter);

        ndm.setNamePrefix(ndlView.findViewById(R.id.spinner));
        ndm.getNamePrefix().setAdapter(prefixArrayAdapter);
        ndm.setFirstName(ndlView.findViewById(R.id.firstName));
        ndm.setMiddleName(ndlView.findViewById(R.id.middleName));
        ndm.setLastName(ndlView.findViewById(R.id.lastName));
        ndm.setRelationship(ndlView.findViewById(R.id.relationship));
        ndm.setDob(ndlView.findViewById(R.id.dob));
        ndm.setAadhar(ndlView.findViewById(R.id.aadharNumber));
        ndm.setPanNo(ndlView.findViewById(R.id.panNumber));
        ndm.setContactNo(ndlView.findViewById(R.id.contactNumber));
        ndm.setEmailId(ndlView.findViewById(R.id.emailId));
        ndm.setSharePer(ndlView.findViewById(R.id.sharePer));

        //address
        ndm.setAddrLine1(ndlView.findViewById(R.id.address1));
        ndm.setAddrLine2(ndlView.findViewById(R.id.address2));
        ndm.setAddrLine3(ndlView.findViewById(R.id.address3));
        ndm.setPinCode(ndlView.findViewById(R.id.pinCode));
        ndm.setCity(ndlView.findViewById(R.id.city));
        ndm.setState(ndlView.findViewById(R.id.state));
        ndm.setDistrict(ndlView.findViewById(R.id.district));
        ndm.setCountry(ndlView.findViewById(R.id.country));
        ndm.setAddrType(ndlView.findViewById(R.id.addrRG));
        ndm.setCorrAddrRB(ndlView.findViewById(R.id.corrAddrRB));
        ndm.setPermAddrRB(ndlView.findViewById(R.id.permAddrRB));
        ndm.setOtherAddrRB(ndlView.findViewById(R.id.otherAddrRB));

        // One date picker dialog is made per card and carried in the DOB field's tag; the click
        // listener reads it back from there.
        ndm.getDob().clearFocus();
        DateDialog dateDialog = new DateDialog(GlobalClass.mainContext, ndm.getDob());
        final DatePickerDialog datePickerDialog = dateDialog.initDOBDatePicker();
        ndm.getDob().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = (DatePickerDialog) v.getTag();
                datePickerDialog.show();
            }
        });

        // Share percent and the residual section are hidden on guardian cards, and addDataToJSON
        // sends 0 for both.
        ndm.getSharePer().setVisibility(View.GONE);
        residualSecView.setVisibility(View.GONE);

        ndm.getRemoveBtn().setVisibility(View.GONE);
        // The title, remove-button and address RadioGroup listeners identify their card by
        // comparing this tag with getNomineeId.
        setTagToViews((ViewGroup) ndlView, ndm.getNomineeId());
        // This must come after setTagToViews. Otherwise that call would replace the dialog with
        // the id string, and the cast in the DOB click listener would fail.
        ndm.getDob().setTag(datePickerDialog);
        ndm.getNomineeTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseView(v);
            }
        });

        // Checking a different address button copies that stored address into the card's fields
        // through setAddress; the card is found by the group's tag.
        ndm.getAddrType().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                for (NomineeDetModel ndm : nomineeDetModelList) {
                    if (ndm.getNomineeId().equals(group.getTag())) {
                        setAddress(ndm, checkedId);
                        break;
                    }
                }
            }
        });
        ndm.getRemoveBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNominee(v);
            }
        });
        ndm.getNomineeTitle().setText(GAURDIAN + ndm.getNomineeId());

        ndlView.findViewById(R.id.addrTypeView).setVisibility(View.GONE);
        // The model is added before the caller fills the card, so listeners that fire while it is
        // being filled already find it.
        nomineeDetModelList.add(ndm);
        container.addView(ndlView);
        nomineeCount++;
        GlobalClass.changeTextCase(ndlView);
        EditextProperties.setAllCaps(ndm.getContactNo(), 10);
        EditextProperties.setAllCaps(ndm.getAadhar(), 12);
        EditextProperties.setAllCaps(ndm.getPanNo(), 10);
        EditextProperties.setAllCaps(ndm.getSharePer(), 4);
        EditextProperties.setAllCaps(ndm.getEmailId(), 100);
        // GlobalClass.setViewVisibility decides whether this starts hidden, which also turns off
        // the extra checks in validDetails.
        GlobalClass.setViewVisibility(otherDetLayout, View.GONE);

        return ndm;
    }

    /**
     * Shows or hides the info section of the card whose id equals the clicked view's tag; a tag
     * with no matching card does nothing.
     */
    private void expandCollapseView(View v) {
        for (NomineeDetModel ndm : nomineeDetModelList) {
            if (ndm.getNomineeId().equals(v.getTag())) {
                if (ndm.getNomineeInfoView().getVisibility() == View.VISIBLE) {
                    ndm.getNomineeInfoView().setVisibility(View.GONE);
                } else {
                    ndm.getNomineeInfoView().setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Removes the matching card's view, its model and one from the count. The break is needed
     * because continuing a for-each over a list that was just changed would throw
     * ConcurrentModificationException.
     */
    private void removeNominee(View v) {
        for (NomineeDetModel ndm : nomineeDetModelList) {
            if (ndm.getNomineeId().equals(v.getTag())) {
                container.removeView(ndm.getParentView());
                nomineeDetModelList.remove(ndm);
                nomineeCount--;
                break;
            }
        }
    }

    private void setAddress(NomineeDetModel ndm, int checkedId) {
        try {
            String address = "";
            // Each address comes from the card's own model, as its row was loaded.
            if (checkedId == ndm.getCorrAddrRB().getId()) {
                address = ndm.getCorrAddr();
            } else if (checkedId == ndm.getPermAddrRB().getId()) {
                address = ndm.getPermAddr();
            } else if (checkedId == ndm.getOtherAddrRB().getId()) {
                address = ndm.getOtherAddr();
            }
            // An address with no pipe, such as an empty string, clears all eight fields. An
            // address with pipes but a field count other than eight leaves the fields with their
            // current text.
            if (address.contains("|")) {
                String[] addArr = address.split("\\|", -1);
                // Only an address with exactly eight pipe fields fills the form, in the order
                // line1|line2|line3|city|pin|state|country|district, matching getAddress. For
                // example "A|B|C|City|400001|St|Ctry|Dist" splits into 8. Empty fields are kept,
                // so "A|B|C|City|400001|St|Ctry|" gives 8 with a blank district.
                if (addArr.length == 8) {
                    ndm.getAddrLine1().setText(addArr[0]);
                    ndm.getAddrLine2().setText(addArr[1]);
                    ndm.getAddrLine3().setText(addArr[2]);
                    ndm.getCity().setText(addArr[3]);
                    ndm.getPinCode().setText(addArr[4]);
                    ndm.getState().setText(addArr[5]);
                    ndm.getCountry().setText(addArr[6]);
                    ndm.getDistrict().setText(addArr[7]);
                }
            } else {
                ndm.getAddrLine1().setText("");
                ndm.getAddrLine2().setText("");
                ndm.getAddrLine3().setText("");
                ndm.getCity().setText("");
                ndm.getPinCode().setText("");
                ndm.getState().setText("");
                ndm.getCountry().setText("");
                ndm.getDistrict().setText("");
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Sends nothing when addDataToJSON returns null, which happens after a card fails validation
     * and its alert has been shown. With no cards, an empty DATA array is still sent, with FORMID
     * fixed at 6 and ADD_NOMINEE_YN at 0.
     */
    private void saveData() {
        try {
            FormJsonData formJsonData = new FormJsonData();
            JSONArray jsonData = addDataToJSON();
            if (jsonData != null) {
                formJsonData.add(JSONKeys.DATA, jsonData);
                formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                formJsonData.add(JSONKeys.DAJINGTYPE, DAJINGTYPE);
                formJsonData.add(JSONKeys.ADD_NOMINEE_YN, 0);
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                formJsonData.add(JSONKeys.FORMID, 6);
                new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_NOMINEE_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Validates the cards in list order and returns null at the first invalid one, so no part of
     * the list is sent. Each valid card becomes one object, with the name sent as
     * prefix|first|middle|last; prefix "Mr", first "A", a blank middle and last "B" give
     * "Mr|A||B".
     */
    private JSONArray addDataToJSON() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < nomineeDetModelList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                NomineeDetModel ndm = nomineeDetModelList.get(i);
                String nameStr = ndm.getNamePrefix().getSelectedItem().toString() + "|" + ndm.getFirstName().getText().toString().trim() + "|" + ndm.getMiddleName().getText().toString().trim() + "|" + ndm.getLastName().getText().toString().trim();
                if (validDetails(i, ndm)) {
                    jsonObject.put(JSONKeys.NOMINEE_ID, ndm.getNomineeId());
                    jsonObject.put(JSONKeys.NAME, nameStr);
                    jsonObject.put(JSONKeys.AADHAR, ndm.getAadhar().getText().toString());
                    jsonObject.put(JSONKeys.RELATION, ndm.getRelationship().getText().toString());
                    jsonObject.put(JSONKeys.DOB, ndm.getDob().getText().toString());
                    jsonObject.put(JSONKeys.PAN, ndm.getPanNo().getText().toString());
                    jsonObject.put("shareper", 0);
                    jsonObject.put("ressec", 0);
                    jsonObject.put(JSONKeys.MOBILE, ndm.getContactNo().getText().toString());
                    jsonObject.put(JSONKeys.EMAIL, ndm.getEmailId().getText().toString());
                    jsonObject.put(JSONKeys.ADDRTYPE, getAddrType(ndm));
                    jsonObject.put(JSONKeys.COMM_ADDR, getAddress(ndm, JSONKeys.COMM_ADDR));
                    jsonArray.put(jsonObject);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return jsonArray;
    }

    /**
     * Checks run in the order name, relationship, DOB and PAN, then the extra fields, and stop at
     * the first failure. That failure shows one alert naming the guardian number and returns
     * false. Aadhar and email may be blank, but if filled they must pass their checks.
     */
    private boolean validDetails(int index, NomineeDetModel ndm) {
        boolean isValid = false;
        try {
            // The number in the messages comes from the nominee id; a non-numeric id throws, is
            // logged, and the card counts as invalid.
            int nomineeNumber = Integer.parseInt(ndm.getNomineeId());
            if (validateName(nomineeNumber, ndm)) {
                if (ndm.getRelationship().getText().toString().trim().isEmpty()) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter relationship with nominee " + nomineeNumber);
                } else if (ndm.getDob().getText().toString().trim().isEmpty()) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter DOB of " + GAURDIAN + nomineeNumber);
                } else if (GlobalClass.validatePAN(ndm)) {
                    // Aadhar, email, address and pincode are checked only while the extra-details
                    // layout is visible. Where addNominee's setViewVisibility hides it, only name,
                    // relation, DOB and PAN are required.
                    if (ndm.getOtherDetLayout().getVisibility() == View.VISIBLE) {
                        if (!ndm.getAadhar().getText().toString().trim().isEmpty() && !AadharInputValidation.validate(ndm.getAadhar().getText().toString().trim())) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter valid aadhar number of " + GAURDIAN + nomineeNumber);
                        } else if (!ndm.getEmailId().getText().toString().trim().isEmpty() && !GlobalClass.isEmailValid(ndm.getEmailId().getText().toString().trim())) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter valid Email Id of " + GAURDIAN + nomineeNumber);
                        } else if (ndm.getAddrLine1().getText().toString().trim().isEmpty()) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter address of " + GAURDIAN + nomineeNumber);
                        } else if (ndm.getPinCode().getText().toString().trim().isEmpty()) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter pincode of " + GAURDIAN + nomineeNumber);
                        } else {
                            isValid = true;
                        }
                    } else {
                        isValid = true;
                    }
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return isValid;
    }

    /**
     * Prefix, first name and last name are required, while the middle name may be blank. Each
     * message is the resource string followed by the title text, for example "Gaurdian of Nominee
     * 2".
     */
    private boolean validateName(int nomineeNumber, NomineeDetModel ndm) {
        boolean isValid = false;
        try {
            String firstName = ndm.getFirstName().getText().toString().trim();

            if (ndm.getNamePrefix().getSelectedItem().toString().trim().isEmpty()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, getResources().getString(R.string.select_prefix) + GAURDIAN + nomineeNumber);
            } else if (firstName.isEmpty()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, getResources().getString(R.string.select_firstname) + GAURDIAN + nomineeNumber);
            } else if (ndm.getLastName().getText().toString().trim().isEmpty()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, getResources().getString(R.string.select_lastname) + GAURDIAN + nomineeNumber);
            } else {
                isValid = true;
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return isValid;
    }

    /**
     * Joins the eight fields with pipes in the same order setAddress splits them, so a saved
     * address reloads into the same fields. Blank fields keep their place, so the result always
     * has seven pipes; all blank gives "|||||||". If reading a field throws, an empty string is
     * returned.
     */
    private String getAddress(NomineeDetModel ndm, String type) {
        String address = "";
        try {
            address = ndm.getAddrLine1().getText().toString().trim() + "|" + ndm.getAddrLine2().getText().toString().trim() + "|" + ndm.getAddrLine3().getText().toString().trim() + "|" + ndm.getCity().getText().toString().trim() + "|" + ndm.getPinCode().getText().toString().trim() + "|" + ndm.getState().getText().toString().trim() + "|" + ndm.getCountry().getText().toString().trim() + "|" + ndm.getDistrict().getText().toString().trim();
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return address;
    }

    /**
     * Maps the checked button to 1 for correspondence, 2 for permanent or 3 for other, and gives 0
     * when no button is checked.
     */
    private int getAddrType(NomineeDetModel ndm) {
        int addrType = 0;
        try {
            if (ndm.getCorrAddrRB().isChecked()) {
                addrType = 1;
            } else if (ndm.getPermAddrRB().isChecked()) {
                addrType = 2;
            } else if (ndm.getOtherAddrRB().isChecked()) {
                addrType = 3;
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return addrType;
    }

    /**
     * Walks the view tree recursively. It tags each leaf view and each RadioGroup with the id,
     * while other containers are entered but not tagged. A null child is skipped.
     */
    public void setTagToViews(ViewGroup parent, String tag) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (child instanceof RadioGroup) {
                    child.setTag(tag);
                }
                setTagToViews((ViewGroup) child, tag);
            } else {
                if (child != null) child.setTag(tag);
            }
        }
    }
}
