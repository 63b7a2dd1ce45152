/*
 * Fragment that fetches the introducer list when created, shows it in a spinner with the saved
 * choice selected, and on save sends the chosen position. Both replies come through process, which
 * moves to the UI thread, dispatches by message code in processData and then closes the progress
 * dialog.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Who introduced the client: 133 loads the introducer list (a comma list whose position 0 is a
 * placeholder) with the saved position, 134 saves the chosen position.
 */
public class Introducer extends Fragment implements ReqSent, NetProcess, View.OnClickListener {

    /**
     * Filled only when the fetch reply arrives; until then it holds no items.
     */
    private Spinner introducerSpinner;
    private CustomProgressDialog progressDialog;

    public static Introducer newInstance(int sectionNumber) {
        Introducer fragment = new Introducer();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Introducer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_introducer, null);
        try {
            progressDialog = new CustomProgressDialog();
            introducerSpinner = rootView.findViewById(R.id.spinner);
            Button save = rootView.findViewById(R.id.save);
            save.setOnClickListener(this);

            FormJsonData formJsonData = new FormJsonData();
            // The list request is keyed by PAN, RO id and device IMEI; the save in onClick sends
            // the same three keys.
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            // Sent on the thread pool executor so it need not wait behind other AsyncTasks; the
            // reply returns through process with the fetch code.
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_INTRODUCER_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }
        });
    }

    private void processData(String result, int msgCode) {
        try {
            // Both replies are read from element 0 of an array; an empty array throws here and
            // goes to GlobalClass.error with no alert shown.
            JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
            int status = jsonObject.getInt(JSONKeys.STATUS);
            String message = jsonObject.getString(JSONKeys.MESSAGE);
            if (msgCode == MsgConstants.FETCH_INTRODUCER_DET) {
                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
                if (status == Consts.SUCCESS.value) {
                    // Splits on commas, dropping trailing empty items; a missing selected value
                    // gives 0, the placeholder. For "Select,A,B" with selected 2 the spinner shows
                    // B.
                    GlobalClass.setSpinnerItems(introducerSpinner, jsonObject.getString(JSONKeys.INTRODUCER_LIST).split(","), jsonObject.optInt(JSONKeys.INTRODUCER_SELECTED));
                }
            } else if (msgCode == MsgConstants.SAVE_INTRODUCER_DET) {
                if (status == Consts.SUCCESS.value) {
                    // NEXT_FORM is read only on success, and its alert appears only when the
                    // message is not blank.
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

    @Override
    public void onClick(View view) {
        // Rejects position 0, the placeholder, and -1, which the spinner reports when it has no
        // items because the list never arrived.
        if (introducerSpinner.getSelectedItemPosition() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select Introducer");
            return;
        }
        FormJsonData formJsonData = new FormJsonData();
        formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
        formJsonData.add(JSONKeys.FORMID, 11);
        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
        // The position is sent as is, so it names the same entry only while the server's list
        // keeps its order.
        formJsonData.add(JSONKeys.INTRODUCER_SELECTED, introducerSpinner.getSelectedItemPosition());
        new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_INTRODUCER_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
