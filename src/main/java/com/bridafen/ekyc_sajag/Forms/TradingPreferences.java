/*
 * Fetches the applicant's trading preferences when the view is built and fills one checkbox per
 * offered exchange, plus the KYC-copy, contract-note and demat radio choices; on save it sends
 * them back. onCreateView starts the fetch. The reply comes back through process, which moves onto
 * the UI thread and hands it to processData, which routes by message code and fills the widgets in
 * displayData. onClick runs validateDetails, then packs the checked exchanges, their deduplicated
 * segments and the radio choices into a save request whose reply takes the same process path.
 * exchCheckBoxes ties the built checkboxes to both validation and saving, so it must be rebuilt
 * together with exchLayout.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.enums.TradePrefExchs;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Trading preferences: the exchanges and segments traded, the KYC copy, the contract note medium
 * and the demat choice. 117 loads them, 118 saves them. Exchange selections are comma lists of
 * TradePrefExchs values; a segment is the value divided by ten.
 */
public class TradingPreferences extends Fragment implements ReqSent, NetProcess, View.OnClickListener {

    private View rootView;
    private LinearLayout exchLayout;
    private RadioButton physicalKycRB;
    private RadioButton electronicKycRB;
    private RadioButton electronicCnRB;
    private RadioButton physicalCnRB;
    private TextView physicalContNoteTxt;
    private View dematLayout;
    private RadioGroup dematRG;
    /**
     * Mirrors, in the same order, the checkboxes displayData adds to exchLayout. validateDetails
     * and onClick read only this list, so until a fetch succeeds the list is empty and every save
     * is refused with the "select at least one exchange" toast.
     */
    private List<CheckBox> exchCheckBoxes = new ArrayList<>();
    /**
     * One dialog is shared by the fetch and save requests, and process closes it after each reply
     * is handled.
     */
    private CustomProgressDialog progressDialog;

    /**
     * The section number is stored in the arguments under ARG_SECTION_NUMBER; the save below sends
     * a fixed form id of 4.
     */
    public static TradingPreferences newInstance(int sectionNumber) {
        TradingPreferences fragment = new TradingPreferences();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public TradingPreferences() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_trading_preferences, null);
        try {
            // The dialog is created before the fetch so SendDataToServer can be given it and
            // process can later close it.
            progressDialog = new CustomProgressDialog();
            exchLayout = rootView.findViewById(R.id.exchLayout);
            physicalKycRB = rootView.findViewById(R.id.physicalKycRB);
            electronicKycRB = rootView.findViewById(R.id.electronicKycRB);
            electronicCnRB = rootView.findViewById(R.id.electronicCnRB);
            physicalCnRB = rootView.findViewById(R.id.physicalCnRB);
            physicalContNoteTxt = rootView.findViewById(R.id.physicalContNoteTxt);
            dematLayout = rootView.findViewById(R.id.dematLayout);
            dematRG = rootView.findViewById(R.id.dematRG);
            Button save = rootView.findViewById(R.id.save);
            save.setOnClickListener(this);

            // The note on physical contract notes shows only while that medium is chosen.
            physicalCnRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The note shows only while physical is checked and the server sent some text.
                    // displayData sets the text before it checks physicalCnRB, so this listener
                    // already sees the new note; an empty note stays hidden even when physical is
                    // picked.
                    physicalContNoteTxt.setVisibility(isChecked && physicalContNoteTxt.length() > 0 ? View.VISIBLE : View.GONE);
                }
            });

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            // The fetch carries only PAN, RO id and device id. Its reply returns through process
            // with msgCode FETCH_TRADINGPREFERENCES.
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_TRADINGPREFERENCES, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return rootView;
    }

    @Override
    public void reqSent(int msgCode) {
    }

    @Override
    public void process(final String result, final int msgCode) {
        ((Activity) (GlobalClass.mainContext)).runOnUiThread(new Runnable() {
            public void run() {
                processData(result, msgCode);
                // The dialog is closed even when parsing fails, because processData catches and
                // logs its own exceptions.
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }
        });
    }

    private void processData(String result, int msgCode) {
        try {
            // The reply is a JSON array whose first object holds status, message and the form's
            // fields. A missing status or message throws, and the error is only logged, so nothing
            // changes on screen.
            JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
            int status = jsonObject.getInt(JSONKeys.STATUS);
            String message = jsonObject.getString(JSONKeys.MESSAGE);
            if (msgCode == MsgConstants.FETCH_TRADINGPREFERENCES) {
                // On fetch the message is shown whatever the status, but the fields are filled
                // only on success.
                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
                if (status == Consts.SUCCESS.value) {
                    displayData(jsonObject);
                }
            } else if (msgCode == MsgConstants.SAVE_TRADINGPREFERENCES) {
                if (status == Consts.SUCCESS.value) {
                    // A successful save must carry NEXT_FORM. The dialog's OK opens that form, so
                    // an empty message shows no dialog and opens nothing.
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
            // Saved selections take priority. When none were saved, the server's defaults are
            // used, and a missing key gives "" and thus an empty list. Entries are compared as
            // trimmed text against the EXCHNAMES entries below.
            List<String> selections = GlobalClass.commaList(jsonObject.optString(JSONKeys.SELECTIONS));
            if (selections.isEmpty()) {
                selections = GlobalClass.commaList(jsonObject.optString(JSONKeys.DEFEXCHSELECTIONS));
            }
            // Exchanges listed here are always checked and cannot be unchecked.
            List<String> mandatory = GlobalClass.commaList(jsonObject.optString(JSONKeys.MANDATORY_EXCHS));

            // Both the layout and the list are cleared so that a repeated fetch does not duplicate
            // boxes.
            exchLayout.removeAllViews();
            exchCheckBoxes.clear();
            for (String tag : GlobalClass.commaList(jsonObject.getString(JSONKeys.EXCHNAMES))) {
                // A non-numeric entry throws NumberFormatException, which skips all later widgets
                // in displayData. A number with no matching TradePrefExchs is skipped quietly.
                TradePrefExchs exch = exchange(Integer.parseInt(tag));
                if (exch == null) {
                    continue;
                }
                CheckBox checkBox = new CheckBox(GlobalClass.mainContext);
                checkBox.setText(exch.name);
                checkBox.setTag(exch);
                // Example: with EXCHNAMES "11,12", selections "11" and mandatory "12", and both
                // numbers matching an exchange, both boxes are checked and only the "12" box is
                // disabled.
                checkBox.setChecked(selections.contains(tag) || mandatory.contains(tag));
                // Disabled boxes are still read by onClick, so mandatory exchanges are always
                // included in the save.
                checkBox.setEnabled(!mandatory.contains(tag));
                exchLayout.addView(checkBox);
                exchCheckBoxes.add(checkBox);
            }

            // Here 1 is physical and 2 is electronic. A missing key gives 0, which leaves both
            // unchecked, so validateDetails makes the user pick one.
            int kycCopyType = jsonObject.optInt(JSONKeys.KYC_COPY_TYPE);
            physicalKycRB.setChecked(kycCopyType == 1);
            electronicKycRB.setChecked(kycCopyType == 2);

            physicalContNoteTxt.setText(jsonObject.optString(JSONKeys.PHYSICAL_CONT_NOTE_TXT));
            // The order is reversed from the KYC copy: 1 is electronic and 2 is physical, matching
            // what onClick sends.
            int contractNotesMedium = jsonObject.optInt(JSONKeys.CONTRACTNOTESMEDIUM);
            electronicCnRB.setChecked(contractNotesMedium == 1);
            physicalCnRB.setChecked(contractNotesMedium == 2);

            // The demat choice is offered only when the server lists options; the saved choice is
            // their 0-based position, -1 for none.
            dematRG.removeAllViews();
            List<String> dematOptions = GlobalClass.commaList(jsonObject.optString(JSONKeys.DEMAT_OPTIONS));
            // A missing key gives -1. Any value outside 0 to size-1 checks nothing, so the user
            // must choose.
            int selectedDemat = jsonObject.optInt(JSONKeys.SELECTED_DEMAT, -1);
            for (int i = 0; i < dematOptions.size(); i++) {
                RadioButton radioButton = new RadioButton(GlobalClass.mainContext);
                // A generated id is needed because RadioGroup.check and getCheckedRadioButtonId
                // work by view id, and dynamically created buttons have none.
                radioButton.setId(View.generateViewId());
                radioButton.setText(dematOptions.get(i));
                // The boxed 0-based position is read back in onClick as the value to save.
                radioButton.setTag(i);
                dematRG.addView(radioButton);
                if (i == selectedDemat) {
                    dematRG.check(radioButton.getId());
                }
            }
            // Hiding the block also turns off the demat check in validateDetails, which tests this
            // visibility.
            dematLayout.setVisibility(dematOptions.isEmpty() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Scans the enum linearly for an exact value match and returns null when none matches, which
     * displayData treats as "skip this entry".
     */
    private static TradePrefExchs exchange(int value) {
        for (TradePrefExchs exch : TradePrefExchs.values()) {
            if (exch.value == value) {
                return exch;
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (validateDetails()) {
            StringBuilder selections = new StringBuilder();
            StringBuilder names = new StringBuilder();
            List<String> segments = new ArrayList<>();
            for (CheckBox checkBox : exchCheckBoxes) {
                if (checkBox.isChecked()) {
                    TradePrefExchs exch = (TradePrefExchs) checkBox.getTag();
                    // Each comma list is built without a leading comma by checking the builder's
                    // length. For example, checked values 11, 12 and 21 give "11,12,21".
                    selections.append(selections.length() > 0 ? "," : "").append(exch.value);
                    names.append(names.length() > 0 ? "," : "").append(exch.name);
                    // The segment is the value divided by ten with integer division, deduplicated
                    // in first-seen order. Values 11, 12 and 21 give segments "1,2", since 11/10
                    // and 12/10 are both 1.
                    if (!segments.contains("" + exch.value / 10)) {
                        segments.add("" + exch.value / 10);
                    }
                }
            }
            // With nothing checked the id is -1 (View.NO_ID). findViewById returns null for it,
            // and the request then sends -1.
            View demat = dematRG.findViewById(dematRG.getCheckedRadioButtonId());

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            // The form id is fixed at 4 and is not taken from the section number.
            formJsonData.add(JSONKeys.FORMID, 4);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            formJsonData.add(JSONKeys.SELECTIONS, selections.toString());
            formJsonData.add(JSONKeys.SEGMENT_NAMES, names.toString());
            formJsonData.add(JSONKeys.SELECTION_TAGS, TextUtils.join(",", segments));
            // Validation has already made sure one radio of each pair is checked, so "not
            // physical" here means electronic, and "not electronic" means physical below.
            formJsonData.add(JSONKeys.KYC_COPY_TYPE, physicalKycRB.isChecked() ? 1 : 2);
            formJsonData.add(JSONKeys.CONTRACTNOTESMEDIUM, electronicCnRB.isChecked() ? 1 : 2);
            // The tag is the Integer position that displayData set, so it unboxes straight to the
            // saved index.
            formJsonData.add(JSONKeys.SELECTED_DEMAT, demat == null ? -1 : (int) demat.getTag());

            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_TRADINGPREFERENCES, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The checks run in order, and only the first failing one shows a toast. It returns true only
     * when every check passes.
     */
    private boolean validateDetails() {
        boolean anyExch = false;
        for (CheckBox checkBox : exchCheckBoxes) {
            anyExch = anyExch || checkBox.isChecked();
        }
        if (!anyExch) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select at least one exchange");
        } else if (!physicalKycRB.isChecked() && !electronicKycRB.isChecked()) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select KYC copy type");
        } else if (!electronicCnRB.isChecked() && !physicalCnRB.isChecked()) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select contract note medium");
        } else if (dematLayout.getVisibility() == View.VISIBLE && dematRG.getCheckedRadioButtonId() == -1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select demat option");
        } else {
            return true;
        }
        return false;
    }
}
