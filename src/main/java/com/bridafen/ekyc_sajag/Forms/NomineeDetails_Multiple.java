/*
 * Shows the applicant's nominees as a list of cards and loads them from and saves them to the
 * server. The applicant is identified by GlobalClass.Pan and GlobalClass.ROId, and the card limit
 * comes from the server. onCreateView builds the views and sends a fetch request. The reply
 * arrives through process, which runs processData on the UI thread, and displayData then builds
 * one card per returned row through addNominee. Each card's views are tagged with its nominee id
 * by setTagToViews, and its listeners use that tag to find the matching NomineeDetModel in
 * nomineeDetModelList. Saving validates every card in order and stops at the first failure, and
 * removing a card renumbers the rest and sends a delete request.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.Struct.NomineeDetModel;
import com.bridafen.ekyc_sajag.constants.Formatter;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.dateutil.DateDialog;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.interfaces.OnDialogueDismiss;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.AadharInputValidation;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.DecimalDigitsInputFilter;
import com.bridafen.ekyc_sajag.www.EditextProperties;
import com.bridafen.ekyc_sajag.www.NetProcess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own request callback (ReqSent, NetProcess), click listener for the save and add
 * buttons, and confirmation callback for the remove dialog (OnDialogueDismiss).
 */
public class NomineeDetails_Multiple extends Fragment implements ReqSent, View.OnClickListener, NetProcess, OnDialogueDismiss {

    private View rootView;
    private RadioButton nomineeYesRB, nomineeNoRB;

    private LinearLayout container, nomineeDetailsLayout;
    /**
     * nomineeCount must equal the number of cards in container and in nomineeDetModelList.
     * maxNomineeCount starts at 3 and is replaced by the server value in displayData before any
     * card is built.
     */
    private short nomineeCount = 0, maxNomineeCount = 3;
    private String nomineeCode = "5";

    private CustomProgressDialog progressDialog;

    /**
     * corrAddr and permAddr are overwritten for each row in displayData, so the last row's values
     * remain, and setAddress uses them for every card. A non-empty note keeps the details hidden
     * when Yes is chosen and makes addDataToJSON send no nominees.
     */
    private String corrAddr, permAddr, note = "";
    private String prefixArr[];
    private ArrayAdapter<String> prefixAdapter, yesNoAdapter;
    /**
     * Holds one model per card, in the same order as the cards in container. After removeNominee,
     * each model's id is its position plus one.
     */
    private ArrayList<NomineeDetModel> nomineeDetModelList = new ArrayList<>();
    private String NOMINEE = "Nominee ";
    private int DAJINGTYPE = 5;
    /**
     * totalSharePer is scratch state reused by sharePercAvailable, validateSharePer and
     * sharePerStillAvailable, and each of them resets it before use. total holds the sum from
     * sharePerStillAvailable.
     */
    private double totalSharePer = 0, total = 0;
    /**
     * -1 means no residual choice has been recorded in the current save pass. 0 means a nominee
     * has already taken spinner position 0.
     */
    private int residualSecSelected = -1;
    /**
     * Holds the remove button of the card awaiting confirmation. Its tag is that card's nominee
     * id, which removeNominee matches.
     */
    private View removeBtnView = null;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static NomineeDetails_Multiple newInstance(int sectionNumber) {
        // Stores the section number in the arguments bundle under GlobalClass.ARG_SECTION_NUMBER.
        // Nothing in this class reads it back.
        NomineeDetails_Multiple fragment = new NomineeDetails_Multiple();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public NomineeDetails_Multiple() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_nominee_details, null);
        // a view made again loads its cards again
        nomineeDetModelList.clear();
        nomineeCount = 0;
        // The progress dialog and views must exist before the fetch, because the request takes
        // progressDialog and the reply builds cards with the adapters and container set in
        // initViews.
        try {
            progressDialog = new CustomProgressDialog();
            initViews();
            fetchDataFromServer();
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return rootView;
    }

    private void fetchDataFromServer() {

        try {
            // Sends PAN, ROID, DAJINGTYPE and the device IMEI. The reply comes back through
            // process with FETCH_NOMINEE_DET.
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.DAJINGTYPE, DAJINGTYPE);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
            // AsyncTasks instead of queueing behind them on the default serial executor.
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_NOMINEE_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void initViews() {

        try {
            RadioGroup nomineeRG = rootView.findViewById(R.id.nomineeRG);
            nomineeYesRB = rootView.findViewById(R.id.nomineeYes);
            nomineeNoRB = rootView.findViewById(R.id.nomineeNo);
            nomineeDetailsLayout = rootView.findViewById(R.id.gaurdianDetails);
            Button addNomineeBtn = rootView.findViewById(R.id.addNomineeBtn);
            addNomineeBtn.setOnClickListener(this);
            container = rootView.findViewById(R.id.container);
            // This listener also fires when displayData checks Yes or No in code, so loading can
            // show the note dialog or toggle the details layout.
            nomineeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                    if (checkedId == nomineeYesRB.getId()) {
                        // note is assigned in displayData, from the load response; empty until then.
                        if (!note.isEmpty()) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, note);
                        } else {
                            nomineeDetailsLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        nomineeDetailsLayout.setVisibility(View.GONE);
                    }
                }
            });

            Button save = rootView.findViewById(R.id.save);
            save.setOnClickListener(this);
            // prefixArr comes from the same name_prefix array that setName passes to
            // GlobalClass.setNameWithPrefix, so spinner positions and prefix matching agree.
            prefixArr = getResources().getStringArray(R.array.name_prefix);
            prefixAdapter = new ArrayAdapter<>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, prefixArr);
            yesNoAdapter = new ArrayAdapter<>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.yes_no));
            GlobalClass.changeTextCase(rootView.findViewById(R.id.correspondencelayoutid));
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void reqSent(int msgCode) {
    }

    @Override
    public void process(final String result, final int msgCode) {
        ((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processData(result, msgCode);
                // The progress dialog closes only after the reply has been handled.
                if (progressDialog != null)
                    progressDialog.closeProgressDialog();
            }
        });
    }

    private void processData(String result, int msgCode) {

        try {
            // Every reply is a JSON array whose first object carries status and message. A
            // DELETE_NOMINEE_DET reply matches neither branch, so it is only parsed.
            JSONArray jsonarray = new JSONArray(result);
            if (msgCode == MsgConstants.FETCH_NOMINEE_DET) {
                JSONObject jobj = jsonarray.getJSONObject(0);
                int status = jobj.getInt(JSONKeys.STATUS);
                String message = jobj.getString(JSONKeys.MESSAGE);
                // For a fetch, the message is shown whether or not the status is a success. The
                // cards are built only on success.
                if (message.trim().length() > 0)
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                if (status == Consts.SUCCESS.value) {
                    displayData(jsonarray);
                }
            } else if (msgCode == MsgConstants.SAVE_NOMINEE_DET) {
                JSONObject jobj = jsonarray.getJSONObject(0);
                int status = jobj.getInt(JSONKeys.STATUS);
                String message = jobj.getString(JSONKeys.MESSAGE);
                if (status == Consts.SUCCESS.value) {
                    int nextForm = jobj.getInt(JSONKeys.NEXT_FORM);
                    // A next form of 6 sets MainActivity.guardianReq to 1, and any other value
                    // sets it to 0, before the navigation dialog is shown.
                    if (nextForm == 6) {
                        MainActivity.guardianReq = 1;
                    } else MainActivity.guardianReq = 0;
                    // The navigation dialog that carries nextForm is shown only when the message
                    // is non-empty.
                    if (message.trim().length() > 0)
                        GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, message, nextForm);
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
     * Each array element is one nominee row, and element 0 also carries the page flags
     * add-nominee, mandatory, note and maximum count.
     */
    private void displayData(JSONArray jsonArray) {
        try {
            JSONObject jobj = jsonArray.getJSONObject(0);
            int addNominee = jobj.getInt(JSONKeys.ADD_NOMINEE_YN);
            int nomineeMandatory;
            // When "mandatory" is absent it defaults to 2, and only the value 1 forces Yes.
            if (jobj.has("mandatory")) {
                nomineeMandatory = jobj.getInt("mandatory");
            } else nomineeMandatory = 2;
            note = jobj.getString(JSONKeys.NOTE);
            // The limit is read before the loop so that addNominee already enforces it. If there
            // are more rows than the limit, addNominee returns null, the next setter throws, and
            // the catch logs it and stops the loop.
            maxNomineeCount = (short) jobj.getInt(JSONKeys.MAX_NOMINEE_COUNT);

            if (!note.isEmpty()) {
                nomineeDetailsLayout.setVisibility(View.GONE);
            } else {
                nomineeDetailsLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject indivNomineeObj = jsonArray.getJSONObject(i);

                String nomineeId = indivNomineeObj.getString(JSONKeys.NOMINEE_ID);
                corrAddr = indivNomineeObj.getString(JSONKeys.CORRADDR);
                permAddr = indivNomineeObj.getString(JSONKeys.PERM_ADDR);
                String otherAddr = indivNomineeObj.getString("otheraddr");

                String name = indivNomineeObj.getString(JSONKeys.NAME);
                String relation = indivNomineeObj.getString(JSONKeys.RELATION);
                String dob = indivNomineeObj.getString(JSONKeys.DOB);
                String pan = indivNomineeObj.getString(JSONKeys.PAN);
                String aadhar = indivNomineeObj.getString(JSONKeys.AADHAR);
                String mobile = indivNomineeObj.getString(JSONKeys.MOBILE);
                String email = indivNomineeObj.getString(JSONKeys.EMAIL);
                String sharePer = indivNomineeObj.getString("shareper");
                String resSec = indivNomineeObj.getString("ressec");
                int addrType = indivNomineeObj.getInt(JSONKeys.ADDRTYPE);

                // Blank shares stay blank, and any other value is parsed as a double and
                // reformatted by Formatter.getTwoDigitFormatter.
                if (!sharePer.isEmpty())
                    sharePer = Formatter.getTwoDigitFormatter(Double.parseDouble(sharePer));

                // Each row gets a fresh card, which addNominee numbers by position. The server's
                // id then replaces the model's id, but the view tags keep the position-based id.
                NomineeDetModel ndm = addNominee();
                ndm.setNomineeId(nomineeId);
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
                ndm.getSharePer().setText(sharePer);
                // The server's residual value is 1-based and the spinner is 0-based. For example,
                // "2" selects position 1, and addDataToJSON adds 1 back when saving. A blank value
                // makes parseInt throw.
                ndm.getResidualSecSpn().setSelection(Integer.parseInt(resSec) - 1);
                ndm.getNomineeTitle().setText(NOMINEE + nomineeId);

                // Types 1 and 2 select the correspondence and permanent radios, and any other
                // value selects other. getAddrType writes 1, 2 or 3 back. Checking a radio fires
                // the card's listener, which fills the address through setAddress.
                if (addrType == 1) {
                    ndm.getCorrAddrRB().setChecked(true);
                } else if (addrType == 2) {
                    ndm.getPermAddrRB().setChecked(true);
                } else {
                    ndm.getOtherAddrRB().setChecked(true);
                }
            }
            // Checking a radio here fires the nomineeRG listener, which applies the note or shows
            // the details.
            if (addNominee == Consts.NOMINEE_YES.value) {
                nomineeYesRB.setChecked(true);
            } else
                nomineeNoRB.setChecked(true);

            // When the server marks nominees as mandatory, Yes is forced on and No can no longer
            // be chosen.
            if (nomineeMandatory == 1) {
                nomineeYesRB.setChecked(true);
                nomineeNoRB.setEnabled(false);
            }

        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void setName(NomineeDetModel ndm, String name) {
        try {
            // Only Resources.NotFoundException is caught here, and any other exception goes up to
            // displayData's catch.
            GlobalClass.setNameWithPrefix(name, ndm.getFirstName(), ndm.getMiddleName(), ndm.getLastName(), getResources().getStringArray(R.array.name_prefix), ndm.getNamePrefix());
        } catch (Resources.NotFoundException e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save:
                saveData();
                break;

            case R.id.addNomineeBtn:
                // A new card is added only while the entered shares total less than 100 or the
                // card limit is already reached. At the limit, addNominee shows the maximum-count
                // message instead.
                if (sharePercAvailable())
                    addNominee();
                break;
        }
    }

    private boolean sharePercAvailable() {
        // At the limit the share check is skipped and true is returned, so that addNominee reports
        // the limit.
        if (nomineeCount < maxNomineeCount) {
            totalSharePer = 0;
            for (NomineeDetModel ndm : nomineeDetModelList) {
                String sharePerc = ndm.getSharePer().getText().toString().trim();
                // Blank shares count as zero. For example, 60, 40 and blank total 100, which
                // blocks another nominee.
                if (!sharePerc.isEmpty())
                    totalSharePer += Double.parseDouble(sharePerc);
            }
            if (totalSharePer >= 100) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, "Share % not available for further nominees");
                return false;
            }
        }
        return true;
    }

    /**
     * Inflates and wires one nominee card, adds it to the list and to container, and returns its
     * model. It returns null at the card limit or when a resource is missing.
     */
    private NomineeDetModel addNominee() {

        NomineeDetModel model = null;
        try {
            if (nomineeCount < maxNomineeCount) {
                View ndlView = LayoutInflater.from(GlobalClass.mainContext).inflate(R.layout.nominee_details_layout, null);
                View otherDetLayout = ndlView.findViewById(R.id.otherDetLayout);
                model = new NomineeDetModel();
                model.setOtherDetLayout(otherDetLayout);
                model.setParentView(ndlView);
                model.setNomineeInfoView(ndlView.findViewById(R.id.nomineeInfo));
                // The new card's id is its 1-based position. For example, with two cards present
                // it becomes "3".
                model.setNomineeId("" + (nomineeCount + 1));
                model.setRemoveBtn(ndlView.findViewById(R.id.remove));
                model.setNomineeTitle(ndlView.findViewById(R.id.nomineeTitle));
                ndlView.findViewById(R.id.addrTypeView).setVisibility(View.GONE);
                // Both spinners use the id spinner. The residual spinner is looked up inside the
                // residualSec view, and the name prefix spinner is looked up from the card root.
                model.setResidualSecSpn(ndlView.findViewById(R.id.residualSec).findViewById(R.id.spinner));
                model.getResidualSecSpn().setAdapter(yesNoAdapter);
                model.setNamePrefix(ndlView.findViewById(R.id.spinner));
                model.getNamePrefix().setAdapter(prefixAdapter);
                model.setFirstName(ndlView.findViewById(R.id.firstName));
                model.setMiddleName(ndlView.findViewById(R.id.middleName));
                model.setLastName(ndlView.findViewById(R.id.lastName));
                model.setRelationship(ndlView.findViewById(R.id.relationship));
                model.setDob(ndlView.findViewById(R.id.dob));
                model.setAadhar(ndlView.findViewById(R.id.aadharNumber));
                model.setPanNo(ndlView.findViewById(R.id.panNumber));
                model.setContactNo(ndlView.findViewById(R.id.contactNumber));
                model.setEmailId(ndlView.findViewById(R.id.emailId));
                model.setSharePer(ndlView.findViewById(R.id.sharePer));
                model.setAddrLine1(ndlView.findViewById(R.id.address1));
                model.setAddrLine2(ndlView.findViewById(R.id.address2));
                model.setAddrLine3(ndlView.findViewById(R.id.address3));
                model.setPinCode(ndlView.findViewById(R.id.pinCode));
                model.setCity(ndlView.findViewById(R.id.city));
                model.setState(ndlView.findViewById(R.id.state));
                model.setDistrict(ndlView.findViewById(R.id.district));
                model.setCountry(ndlView.findViewById(R.id.country));
                model.setAddrType(ndlView.findViewById(R.id.addrRG));
                model.setCorrAddrRB(ndlView.findViewById(R.id.corrAddrRB));
                model.setPermAddrRB(ndlView.findViewById(R.id.permAddrRB));
                model.setOtherAddrRB(ndlView.findViewById(R.id.otherAddrRB));
                model.getDob().clearFocus();
                DateDialog dateDialog = new DateDialog(GlobalClass.mainContext, model.getDob());
                final DatePickerDialog datePickerDialog = dateDialog.initDOB_Nominee_DatePicker();
                model.getDob().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog datePickerDialog = (DatePickerDialog) v.getTag();
                        datePickerDialog.show();
                    }
                });

                // Every leaf view and RadioGroup in the card gets the nominee id as its tag. The
                // title, address and remove listeners use that tag to find their model.
                setTagToViews((ViewGroup) ndlView, model.getNomineeId());
                // the DOB field carries its picker as tag instead of the nominee id
                model.getDob().setTag(datePickerDialog);
                model.getNomineeTitle().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandCollapseView(v);
                    }
                });
                model.getAddrType().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                        // Finds the card by comparing each model's id with the RadioGroup's tag,
                        // then fills that card's address from the chosen source.
                        for (NomineeDetModel ndm : nomineeDetModelList) {
                            if (ndm.getNomineeId().equals(group.getTag())) {
                                setAddress(ndm, checkedId);
                                break;
                            }
                        }
                    }
                });

                model.getRemoveBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is kept so that onOKClickListener can remove its card once
                        // the user confirms.
                        removeBtnView = v;
                        GlobalClass.showAlertDialogWithInterface(GlobalClass.mainContext, "Nominee and its Gaurdian(if any) will be permanently deleted.", "Ok", "Cancel", NomineeDetails_Multiple.this, 1);
                    }
                });

                model.getNomineeTitle().setText(NOMINEE + model.getNomineeId());
                ndlView.findViewById(R.id.addrTypeView).setVisibility(View.GONE);
                // These three steps keep the list, the container and nomineeCount in step.
                // removeNominee undoes all three.
                nomineeDetModelList.add(model);
                container.addView(ndlView);
                nomineeCount++;
                GlobalClass.changeTextCase(ndlView);
                EditextProperties.setAllCaps(model.getContactNo(), 10);
                EditextProperties.setAllCaps(model.getAadhar(), 12);
                EditextProperties.setAllCaps(model.getPanNo(), 10);
                EditextProperties.setAllCaps(model.getSharePer(), 4);
                EditextProperties.setAllCaps(model.getEmailId(), 100);
                // setFilters replaces the whole filter array, so after this line the share field
                // keeps only the decimal filter.
                model.getSharePer().setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});

                // GlobalClass.setViewVisibility decides whether the extra details start hidden.
                // validDetails checks Aadhaar, share, residual and address only while this layout
                // is visible.
                GlobalClass.setViewVisibility(otherDetLayout, View.GONE);
            } else {
                // Shown when the card limit is reached. The message ends with the current
                // maxNomineeCount.
                GlobalClass.showAlertDialog(GlobalClass.mainContext, getResources().getString(R.string.max_nominee_msg) + " " + maxNomineeCount);
            }
        } catch (Resources.NotFoundException e) {
            GlobalClass.error(e);
            model = null;
        }
        return model;
    }

    /**
     * Toggles the info section of the card whose id equals the clicked title's tag.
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

    private void removeNominee(View v) {

        try {
            // If no card matches the tag, "0" is sent in the delete request.
            String nomineeId = "0";
            for (NomineeDetModel ndm : nomineeDetModelList) {
                if (ndm.getNomineeId().equals(v.getTag())) {
                    // The id is captured before renumbering, so the server is told the removed
                    // card's old number.
                    nomineeId = ndm.getNomineeId();
                    container.removeView(ndm.getParentView());
                    // Removing from the list inside the for-each is safe only because break
                    // follows at once, so the iterator never advances after the change.
                    nomineeDetModelList.remove(ndm);
                    nomineeCount--;
                    break;
                }
            }
            // renumber the remaining nominees
            for (int i = 0; i < nomineeDetModelList.size(); i++) {
                NomineeDetModel ndm = nomineeDetModelList.get(i);
                ndm.setNomineeId("" + (i + 1));
                // the DOB field keeps its picker as tag
                Object datePicker = ndm.getDob().getTag();
                setTagToViews((ViewGroup) ndm.getParentView(), ndm.getNomineeId());
                ndm.getDob().setTag(datePicker);
            }
            sendDeleteReq(nomineeId);
        } catch (Exception e) {
            GlobalClass.error(e);
        }

    }

    /**
     * Sends PAN, ROID, IMEI and the nominee id. Unlike fetch and save, it sends no DAJINGTYPE.
     */
    private void sendDeleteReq(String nomineeId) {
        try {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            formJsonData.add(JSONKeys.NOMINEE_ID, nomineeId);
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.DELETE_NOMINEE_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Fills the address fields from a pipe-joined string in the order written by getAddress. A
     * value without "|" clears all fields. One with "|" that does not split into exactly 8 parts
     * leaves the fields unchanged. Empty parts are kept, so "a|b|c|d|e|f|g|" has a blank district.
     */
    private void setAddress(NomineeDetModel ndm, int checkedId) {
        try {

            // If no address radio matches checkedId, the address stays "" and every field is
            // cleared.
            String address = "";
            if (checkedId == ndm.getCorrAddrRB().getId()) {
                address = corrAddr;
            } else if (checkedId == ndm.getPermAddrRB().getId()) {
                address = permAddr;
            } else if (checkedId == ndm.getOtherAddrRB().getId()) {
                address = ndm.getOtherAddr();
            }

            // A null corrAddr or permAddr, as when no fetch reply has arrived yet, throws here and
            // is logged.
            if (address.contains("|")) {
                String addArr[] = address.split("\\|", -1);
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

    private void saveData() {

        try {

            // Choosing No clears the guardian requirement before anything is sent.
            if (nomineeNoRB.isChecked()) {
                MainActivity.guardianReq = 0;
            }

            FormJsonData formJsonData = new FormJsonData();
            // null means a card failed validation and has already shown its message, so nothing is
            // sent. An empty array, returned when No is checked or a note is set, is still sent.
            JSONArray jsonData = addDataToJSON();

            if (jsonData != null) {
                formJsonData.add(JSONKeys.DATA, jsonData);
                formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                formJsonData.add(JSONKeys.DAJINGTYPE, DAJINGTYPE);
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                // 1 stands for Yes and 2 for No, the same codes displayData reads back through
                // Consts.NOMINEE_YES.
                formJsonData.add(JSONKeys.ADD_NOMINEE_YN, nomineeYesRB.isChecked() ? 1 : 2);
                formJsonData.add(JSONKeys.FORMID, 5);
                new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_NOMINEE_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Builds one JSON object per card, in list order. It returns null at the first card that fails
     * validDetails, and on an exception it returns the objects built so far.
     */
    private JSONArray addDataToJSON() {
        JSONArray jsonArray = new JSONArray();
        try {
            if (note.trim().isEmpty()) {
                if (nomineeYesRB.isChecked()) {
                    // validateResidualSec compares the nominees of this pass.
                    residualSecSelected = -1;
                    for (int i = 0; i < nomineeDetModelList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        NomineeDetModel ndm = nomineeDetModelList.get(i);
                        // The name is saved as prefix|first|middle|last, with the middle part
                        // possibly blank. For example, a missing middle name gives "Mr|A||B".
                        String nameStr = ndm.getNamePrefix().getSelectedItem().toString() + "|" + ndm.getFirstName().getText().toString().trim() + "|" + ndm.getMiddleName().getText().toString().trim() + "|" + ndm.getLastName().getText().toString().trim();
                        // A blank share is sent as "0". When the extra details are visible,
                        // validDetails rejects a blank share first.
                        String sharePer = "0";
                        if (!ndm.getSharePer().getText().toString().trim().isEmpty())
                            sharePer = ndm.getSharePer().getText().toString().trim();
                        // This total is reset before each nominee. So the >100 check in
                        // validateSharePer sees only this nominee's share. The sum across nominees
                        // is checked by sharePerStillAvailable.
                        totalSharePer = 0;
                        if (validDetails(i, ndm)) {
                            jsonObject.put(JSONKeys.NOMINEE_ID, ndm.getNomineeId());
                            jsonObject.put(JSONKeys.NAME, nameStr);
                            jsonObject.put(JSONKeys.AADHAR, ndm.getAadhar().getText().toString());
                            jsonObject.put(JSONKeys.RELATION, ndm.getRelationship().getText().toString());
                            jsonObject.put(JSONKeys.DOB, ndm.getDob().getText().toString());
                            jsonObject.put(JSONKeys.PAN, ndm.getPanNo().getText().toString());
                            jsonObject.put("shareper", sharePer);
                            // The spinner position is saved 1-based, so position 0 is sent as 1,
                            // the inverse of displayData.
                            jsonObject.put("ressec", ndm.getResidualSecSpn().getSelectedItemPosition() + 1);
                            jsonObject.put(JSONKeys.MOBILE, ndm.getContactNo().getText().toString());
                            jsonObject.put(JSONKeys.EMAIL, ndm.getEmailId().getText().toString());
                            jsonObject.put(JSONKeys.ADDRTYPE, getAddrType(ndm));
                            jsonObject.put(JSONKeys.COMM_ADDR, getAddress(ndm, JSONKeys.COMM_ADDR));
                            jsonArray.put(jsonObject);
                        } else {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return jsonArray;
    }

    /**
     * nomineeNumber is the 1-based position used in messages. A failed relationship or DOB check
     * falls through to return false. Aadhaar and PAN are optional but are validated when entered.
     */
    private boolean validDetails(int i, NomineeDetModel ndm) {

        // Checks run in a fixed order: name, relationship, DOB and PAN, then the extra details if
        // visible. The first failure shows one message and stops the chain.
        int nomineeNumber = i + 1;
        try {
            if (validateName(i, ndm)) {
                if (ndm.getRelationship().getText().toString().trim().isEmpty()) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter relationship with Applicant " + nomineeNumber);
                    ndm.getRelationship().requestFocus();
                } else if (ndm.getDob().getText().toString().trim().isEmpty()) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter DOB of nominee " + nomineeNumber);
                } else if (validatePAN(nomineeNumber, ndm)) {
                    if (ndm.getOtherDetLayout().getVisibility() == View.VISIBLE) {
                        // A blank Aadhaar passes, and a non-blank one must pass
                        // AadharInputValidation.validate.
                        if (!ndm.getAadhar().getText().toString().trim().isEmpty() && !AadharInputValidation.validate(ndm.getAadhar().getText().toString().trim())) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter valid aadhar number of nominee " + nomineeNumber);
                            ndm.getAadhar().requestFocus();
                            return false;
                        } else if (!validateSharePer(nomineeNumber, ndm)) {
                            return false;
                        } else if (!validateResidualSec(nomineeNumber, ndm)) {
                            return false;
                        } else if (ndm.getAddrLine1().getText().toString().trim().isEmpty()) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter address of nominee " + nomineeNumber);
                            return false;
                        } else if (ndm.getPinCode().getText().toString().trim().isEmpty()) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter pincode of nominee " + nomineeNumber);
                            return false;
                        } else if (ndm.getSharePer().getText().toString().trim().isEmpty()) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter Share of nominee " + nomineeNumber);
                            return false;
                        } else if (!sharePerStillAvailable()) {
                            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Share assigned is not 100% to nominee/nominee's " + nomineeNumber);
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return false;
    }

    /**
     * Sums every entered share, whatever the nominee count. Returns true only at exactly 100.
     */
    private boolean sharePerStillAvailable() {

        // totalSharePer ends up holding only the last non-blank share, while total holds the sum.
        // For example, 50 and 50 give a total of 100, which returns true.
        totalSharePer = 0;
        total = 0;
        for (NomineeDetModel ndm : nomineeDetModelList) {
            String sharePerc = ndm.getSharePer().getText().toString().trim();
            if (!sharePerc.isEmpty()) {
                totalSharePer = Double.parseDouble(sharePerc);
                total += totalSharePer;
            }
        }
        return total == 100;
    }

    private boolean validatePAN(int nomineeNumber, NomineeDetModel ndm) {
        // A blank PAN passes the format check. A non-blank one must pass GlobalClass.validatePan.
        if (!ndm.getPanNo().getText().toString().trim().isEmpty() && !GlobalClass.validatePan(ndm.getPanNo().getText().toString().trim())) {
            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please enter valid PAN of nominee " + nomineeNumber);
            ndm.getPanNo().requestFocus();
        } else if (GlobalClass.Pan.equalsIgnoreCase(ndm.getPanNo().getText().toString().trim())) {
            GlobalClass.showAlertDialog(GlobalClass.mainContext, "Nominee's PAN cannot be same as 1st holder's PAN");
            ndm.getPanNo().setText("");
            ndm.getPanNo().requestFocus();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Rejects position 0 (Yes) when an earlier call in the same pass recorded it. Otherwise it
     * records this nominee's position, keeping a recorded Yes. An exception is logged and still
     * returns true.
     */
    private boolean validateResidualSec(int nomineeNumber, NomineeDetModel ndm) {

        try {
            // Fails when the selected entry's text is blank. For example, choosing Yes for
            // nominees 1 and 3 with No for nominee 2 records 0, keeps 0 and then rejects nominee
            // 3.
            if (ndm.getResidualSecSpn().getSelectedItem().toString().trim().isEmpty()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please select Residual security of nominee " + nomineeNumber);
                return false;
            } else if (residualSecSelected == 0 && ndm.getResidualSecSpn().getSelectedItemPosition() == 0) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, "Only one nominee can have Residual securities");
                // The recorded state is reset on rejection, so the next save pass starts fresh as
                // well.
                residualSecSelected = -1;
                return false;
            } else if (residualSecSelected != 0) {
                residualSecSelected = ndm.getResidualSecSpn().getSelectedItemPosition();
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return true;
    }

    private boolean validateSharePer(int nomineeNumber, NomineeDetModel ndm) {
        String sharePer = ndm.getSharePer().getText().toString().trim();
        if (!sharePer.trim().isEmpty()) {
            // Since addDataToJSON resets the total before each card, a single share above 100 is
            // rejected here. For example, "120" fails and resets the total to 0.
            totalSharePer += Double.parseDouble(sharePer);
            if (totalSharePer > 100) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, "Total Share % cannot be greater than 100");
                ndm.getSharePer().requestFocus();
                totalSharePer = 0;
                return false;
            }
        }
        return true;
    }

    /**
     * Requires a non-blank prefix, first name and last name, and the middle name is optional. Any
     * exception, such as no selected prefix, is logged and returns false.
     */
    private boolean validateName(int i, NomineeDetModel ndm) {

        try {
            String firstName = ndm.getFirstName().getText().toString().trim();
            if (ndm.getNamePrefix().getSelectedItem().toString().trim().isEmpty()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, getResources().getString(R.string.select_prefix) + " of Nominee " + (i + 1));
            } else if (firstName.isEmpty()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, getResources().getString(R.string.select_firstname) + " of Nominee " + (i + 1));
            } else if (ndm.getLastName().getText().toString().trim().isEmpty()) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, getResources().getString(R.string.select_lastname) + " of Nominee " + (i + 1));
            } else {
                return true;
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return false;
    }

    private String getAddress(NomineeDetModel ndm, String type) {
        String address = "";
        try {
            // Each field is trimmed and joined with "|", giving exactly 8 parts even when fields
            // are blank, so setAddress can split the result back.
            address = "" + ndm.getAddrLine1().getText().toString().trim() + "|" + ndm.getAddrLine2().getText().toString().trim() + "|" + ndm.getAddrLine3().getText().toString().trim() + "|" + ndm.getCity().getText().toString().trim() + "|" + ndm.getPinCode().getText().toString().trim() + "|" + ndm.getState().getText().toString().trim() + "|" + ndm.getCountry().getText().toString().trim() + "|" + ndm.getDistrict().getText().toString().trim();
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        return address;
    }

    private int getAddrType(NomineeDetModel ndm) {

        // Returns 0 when no address radio is checked, and 1, 2 or 3 otherwise. displayData treats
        // any value other than 1 or 2 as other.
        int addrType = 0;
        try {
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
        } catch (Exception e) {
            GlobalClass.error(e);
        }

        return addrType;
    }

    /**
     * Walks the tree from the last child to the first. Leaf views and RadioGroups get the tag, and
     * plain layouts only pass it down to their children.
     */
    public void setTagToViews(ViewGroup parent, String tag) {
        try {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                final View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    if (child instanceof RadioGroup)
                        child.setTag(tag);

                    setTagToViews((ViewGroup) child, tag);
                } else {
                    if (child != null)
                        child.setTag(tag);
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void onOKClickListener(int reqCode) {

        if (removeBtnView != null) {
            removeNominee(removeBtnView);
            removeBtnView = null;
        }

    }

    @Override
    public void onCancelClickListener(int reqCode) {
    }
}
