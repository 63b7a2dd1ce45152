/*
 * Lists the applications for the current ROId and reopens one on tap. onCreate posts the ROId and
 * IMEI under REPORTS, and process fills the list from the reply with one line per row. A tap
 * stores the row's mobile and relation in GlobalClass and posts them under MOBILE_REL_VERIFY. When
 * that reply has a SUCCESS status and a positive next form, the PAN, Aadhaar and AUA values go to
 * GlobalClass and MainActivity opens at that form. Both replies come back through the same process
 * and are told apart by msgCode.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.Struct.ReportDataFromJson;
import com.bridafen.ekyc_sajag.Struct.ReportRowDataFromJson;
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

import java.util.ArrayList;

/**
 * The RM's applications (143). A row is resumed like a mobile check (205) and opens in
 * MainActivity, from which Back returns here.
 */
public class Reports extends AppCompatActivity implements NetProcess, ReqSent, AdapterView.OnItemClickListener {

    private ListView reportList;
    /**
     * Kept in the same order as the list items, so a tapped position indexes the matching row; it
     * stays empty until the REPORTS reply arrives.
     */
    private ArrayList<ReportRowDataFromJson> rows = new ArrayList<>();
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_layout);
        try {
            progressDialog = new CustomProgressDialog();
            reportList = findViewById(R.id.reportList);
            // Shown in place of the list while it has no adapter or no items, including before the
            // reply.
            reportList.setEmptyView(findViewById(R.id.noReports));
            reportList.setOnItemClickListener(this);
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
            new SendDataToServer(this, this, this, MsgConstants.REPORTS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            GlobalClass.onError("Error in reports", ex);
        }
    }

    @Override
    public void process(String result, int msgCode) {
        try {
            // Closed for both replies, since SendDataToServer leaves the dialog open after a
            // successful reply.
            progressDialog.closeProgressDialog();
            if (msgCode == MsgConstants.REPORTS) {
                rows = new ReportDataFromJson(new JSONArray(result)).getList();
                String[] relations = getResources().getStringArray(R.array.relation);
                ArrayList<String> items = new ArrayList<>();
                for (ReportRowDataFromJson row : rows) {
                    // Each line is the PAN ("PAN pending" when empty), the mobile number and the
                    // relation name, then the fill percentage and date. A relation of "2" picks
                    // the third entry of R.array.relation.
                    items.add((row.getPanno().isEmpty() ? "PAN pending" : row.getPanno()) + "  " + row.getMobileno()
                            + " (" + relations[Integer.parseInt(row.getRelation())] + ")\n"
                            + row.getStatus() + "% filled, " + row.getDate());
                }
                reportList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
            } else if (msgCode == MsgConstants.MOBILE_REL_VERIFY) {
                JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
                // Resuming needs both a SUCCESS status and a next form above 0; otherwise only a
                // toast is shown.
                if (jsonObject.getInt(JSONKeys.STATUS) == Consts.SUCCESS.value && jsonObject.getInt(JSONKeys.NEXT_FORM) > 0) {
                    // Falls back to "aua" when the reply has no AUA_SUBAUA key.
                    GlobalClass.AUA_SUBAUA = jsonObject.optString(JSONKeys.AUA_SUBAUA, "aua");
                    GlobalClass.Pan = jsonObject.getString(JSONKeys.PAN);
                    GlobalClass.aadharNum = jsonObject.getString(JSONKeys.AADHAR);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra(JSONKeys.NEXT_FORM, jsonObject.getInt(JSONKeys.NEXT_FORM));
                    intent.putExtra(JSONKeys.ADDBANKYN, jsonObject.getInt(JSONKeys.ADDBANKYN));
                    intent.putExtra(JSONKeys.GAURDIAN_REQUIRED, jsonObject.getInt(JSONKeys.GAURDIAN_REQUIRED));
                    intent.putExtra(JSONKeys.FORMCOMPLETE, jsonObject.getInt(JSONKeys.FORMCOMPLETE));
                    intent.putExtra(JSONKeys.ALLOW_BACK_NAVIGATION, true);
                    startActivity(intent);
                } else {
                    GlobalClass.showCustomToast(this, "The PAN of this applicant is not verified yet");
                }
            }
        } catch (Exception ex) {
            GlobalClass.onError("Error in reports", ex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReportRowDataFromJson row = rows.get(position);
        // Stored globally before the request is sent, so these values stay set even when
        // verification does not succeed.
        GlobalClass.MOBILE = row.getMobileno();
        GlobalClass.mobileRelation = Integer.parseInt(row.getRelation());
        FormJsonData formJsonData = new FormJsonData();
        formJsonData.add(JSONKeys.MOBILE, GlobalClass.MOBILE);
        formJsonData.add(JSONKeys.RELATION, GlobalClass.mobileRelation);
        formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
        formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(this));
        // The reply returns to process with MOBILE_REL_VERIFY as its msgCode.
        new SendDataToServer(this, this, this, MsgConstants.MOBILE_REL_VERIFY, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void reqSent(int msgCode) {

    }
}
