/*
 * Runs a form screen for an account's DP details. On creation it binds the views, attaches
 * radio-group listeners, then asks the server for the saved details. Each server reply enters
 * through process, which moves to the UI thread and lets processData route by message code to
 * displayData, setDPName or the save-result alerts. The int choice fields are written both by the
 * radio listeners and by displayData (whose setChecked calls fire those listeners), and onClick
 * reads them to build the save request after validDetails passes. The server-supplied NSDL/CDSL DP
 * ids decide whether the id and name fields are prefilled and locked.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DPDetails
		extends Fragment
		 implements NetProcess, ReqSent , View.OnClickListener {

	private RadioButton cdslRB, nsdlRB, openDematNo;
	private RadioGroup dpTypeRG;
	private EditText dpId, benId;
	private RadioButton singleRB, jointRB;
	private RadioGroup holdpatrn;

	private RadioGroup yesnodematRG;
	private CustomProgressDialog progressDialog;

	private RadioButton disYesRB, disNoRB;
	private Spinner schemesSpinner;
	private RadioButton yesacnt;
	private RadioButton noacnt;

	/**
	 * Holding pattern sent on save: 1 for single, 2 for joint; the server may also send -1, which
	 * hides the holding-pattern section.
	 */
	private int dpAccType = 1;
	/**
	 * Depository sent on save: 1 for CDSL, 2 for NSDL.
	 */
	private int dpTypeInt = 1;
	private RadioGroup dematshilpaRG;
	private RadioButton openDematYes;
	/**
	 * 1 when the user already has a demat account, 2 when not; onClick sends the radio state
	 * directly rather than this field.
	 */
	private int dpAccExists = 1;
	/**
	 * 1 for the "open demat with us" yes button, 2 for no; -1 from the server hides that section.
	 */
	private int openAccWith = 1;

	private View dematHoldingPatternLayout, openAccWithLayout;
	/**
	 * When set, DP names are looked up here by DP id instead of asking the server; nothing in this
	 * class assigns it.
	 */
	private JSONObject dpMasterJsonObj;
	/**
	 * Cleared before the scheme spinner's listener is attached so the first selection callback
	 * does not open a PDF.
	 */
	private boolean showPdf = false;
	private View rootView;
	private View withoutSchemeLayout;
	/**
	 * Filled from the fetch reply; an empty nsdlDpId is tested throughout as "no DP id known",
	 * which leaves the id and name fields editable.
	 */
	private String nsdlDpId = "", nsdlDpName = "", cdslDpId = "", cdslDpName = "";
	private LinearLayout dpShemeLayout;
	private TextView dpName;
	/**
	 * Raw SELECTED_DEMAT value from the server; the listeners treat -1 and values above -1
	 * differently when enabling the scheme spinner.
	 */
	private int selectedDemat = 0;
	public DPDetails() {
	}

	/**
	 * Stores the section number in the arguments Bundle so it survives the fragment being
	 * recreated by the framework.
	 */
	public static DPDetails newInstance(int sectionNumber) {
		DPDetails fragment = new DPDetails();
		Bundle args = new Bundle();
		args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_demat_dpdetails, null);
		progressDialog =new CustomProgressDialog();
		// Views must be bound before processRadioBtns attaches listeners to them, and both must
		// precede the fetch, whose reply sets radio buttons and expects the listeners to react.
		initViews();
		processRadioBtns();
		fetchDataFromDerver();
		return rootView;
	}

	private void initViews() {
        withoutSchemeLayout = rootView.findViewById(R.id.withoutSchemeLayout);
		dpId = rootView.findViewById(R.id.dpId);
		dpName = rootView.findViewById(R.id.dpName);
		benId = rootView.findViewById(R.id.benId);
		dematHoldingPatternLayout = rootView.findViewById(R.id.dematHoldingLayout);
		holdpatrn = rootView.findViewById(R.id.holdpatrn);
		yesnodematRG = rootView.findViewById(R.id.yesnodematRG);
		dpTypeRG = rootView.findViewById(R.id.dpTypeRG);
		dematshilpaRG = rootView.findViewById(R.id.dematshilpaRG);
		singleRB = rootView.findViewById(R.id.single);
		jointRB = rootView.findViewById(R.id.joint);
		cdslRB = rootView.findViewById(R.id.cdsl);
		nsdlRB = rootView.findViewById(R.id.nsdl);
		yesacnt = rootView.findViewById(R.id.yesacnt);
		noacnt = rootView.findViewById(R.id.noacnt);
		openAccWithLayout = rootView.findViewById(R.id.openAccWithLayout);
		openDematYes = rootView.findViewById(R.id.openDematYes);
		openDematNo = rootView.findViewById(R.id.openDematNo);
		disYesRB = rootView.findViewById(R.id.disYesRB);
		disNoRB = rootView.findViewById(R.id.disNoRB);
		dpShemeLayout = rootView.findViewById(R.id.dpShemeLayout);
		schemesSpinner = rootView.findViewById(R.id.spinner);
		// Joint holding starts disabled; nothing in this class re-enables it.
		jointRB.setEnabled(false);

		dpId.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Look up the DP name once a full 8-character DP id has been typed
					if(nsdlDpId.isEmpty() && s.toString().length() == 8){
						// With no local name map, the DP name is requested from the server and
						// arrives later through processData under GET_DP_NAME. The lookup is
						// skipped when an NSDL DP id came from the server, since the field is then
						// filled by code.
						if(dpMasterJsonObj == null){
							FormJsonData formJsonData = new FormJsonData();
							formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
							formJsonData.add(JSONKeys.DPID, s.toString().trim());
							formJsonData.add(JSONKeys.IMEI,GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

							new SendDataToServer(GlobalClass.mainContext, DPDetails.this,
									DPDetails.this, MsgConstants.GET_DP_NAME, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						}else{
							// getString throws if the typed id is not a key in the map; the catch
							// below only logs it and the name stays unchanged.
							dpName.setText(dpMasterJsonObj.getString(s.toString().trim()));
						}
					}
				}catch (Exception e){
					GlobalClass.error(e);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Button save = rootView.findViewById(R.id.save);
		save.setOnClickListener(this);
		GlobalClass.changeTextCase(rootView);
		EditextProperties.setAllCaps(dpId, 8);
		EditextProperties.setAllCaps(benId, 8);
        // With this layout hidden, validDetails takes its else branch, so only a scheme choice is
        // required before saving.
        GlobalClass.setViewVisibility(withoutSchemeLayout,View.GONE);
	}

	/**
	 * Requests the saved DP details for the current PAN and RO id; the reply is handled by
	 * processData under FETCH_DP_DET.
	 */
	private void fetchDataFromDerver() {
		try {
			FormJsonData formJsonData = new FormJsonData();
			formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
			formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
			formJsonData.add(JSONKeys.IMEI,GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

			new SendDataToServer(GlobalClass.mainContext, this,
					this, MsgConstants.FETCH_DP_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}catch(Exception e){
			GlobalClass.error(e);
		}
	}

	private void processRadioBtns() {
		holdpatrn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the single button, including -1 after the group is cleared, is
				// recorded as joint.
				if(checkedId == singleRB.getId()){
					dpAccType =1;
				}else{
					dpAccType =2;
				}
			}
		});

		dpTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing CDSL fills and locks the id and name when the server gave a CDSL id;
				// otherwise it clears the id for typing.
				if(checkedId == cdslRB.getId()){
					dpTypeInt = 1;
                    if(!cdslDpId.trim().isEmpty()){
						dpId.setText(cdslDpId);
						dpName.setText(cdslDpName);
						dpId.setEnabled(false);
						dpName.setEnabled(false);
					}else{
						dpId.setText("");
					}
				}else{
					dpTypeInt = 2;
					if(!nsdlDpId.trim().isEmpty()){
						dpId.setText(nsdlDpId);
						dpName.setText(nsdlDpName);
						dpId.setEnabled(false);
						dpName.setEnabled(false);
					}else{
						// NSDL ids start with "IN", so only the prefix is prefilled; at two
						// characters it is too short to trigger the name lookup.
						dpId.setText("IN");
					}
				}
			}
		});

		yesnodematRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// "Has account" branch: re-enables the depository and beneficiary fields. The id
				// and name are locked only when an NSDL id is known.
				if(checkedId == yesacnt.getId()){
					if(!nsdlDpId.trim().isEmpty()) {
						if (nsdlRB.isChecked()) {
							dpId.setText(nsdlDpId);
							dpName.setText(nsdlDpName);
						} else {
							dpId.setText(cdslDpId);
							dpName.setText(cdslDpName);
						}
						dpId.setEnabled(false);
						dpName.setEnabled(false);
						dpShemeLayout.setVisibility(View.GONE);
					}else{
						dpId.setEnabled(true);
						dpName.setEnabled(true);
					}
					dpAccExists=1;
                    cdslRB.setEnabled(true);
                    nsdlRB.setEnabled(true);
                    benId.setEnabled(true);
					// With no demat preselected (-1), the scheme spinner is disabled and reset to
					// position 0, the entry that has no PDF.
					if(selectedDemat == -1) {
						schemesSpinner.setEnabled(false);
						schemesSpinner.setSelection(0);
					}

				}else{
					// "No account" branch locks all account fields and clears the beneficiary id.
					// When an NSDL id is known, checking NSDL fires the depository listener, which
					// fills the id and name.
					dpAccExists= 2;
					cdslRB.setEnabled(false);
					nsdlRB.setEnabled(false);
					dpId.setEnabled(false);
					dpName.setEnabled(false);
					benId.setEnabled(false);
					if(!nsdlDpId.trim().isEmpty()) {
						nsdlRB.setChecked(true);
						dpShemeLayout.setVisibility(View.VISIBLE);
					}else{
						dpId.setText("");
						dpName.setText("");
					}
					benId.setText("");
					// The scheme can be chosen only while "open demat with us" is yes; otherwise
					// it is reset to position 0.
					if(openDematNo.isChecked()){
						schemesSpinner.setEnabled(false);
						schemesSpinner.setSelection(0);
					}else{
						schemesSpinner.setEnabled(true);
					}
				}
			}
		});

		dematshilpaRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == openDematYes.getId()){
					openAccWith = 1;
					// Scheme enabling follows the open-with-us choice only when selectedDemat is
					// not -1.
					if(selectedDemat > -1)
						schemesSpinner.setEnabled(true);

				}else{
					openAccWith = 2;
					if(selectedDemat > -1){
						schemesSpinner.setEnabled(false);
						schemesSpinner.setSelection(0);
					}

				}
			}
		});

	}


	/**
	 * Called off the UI thread by the network task; all view work is posted to the UI thread, and
	 * the progress dialog closes after the reply has been handled.
	 */
	@Override
	public void process(final String result, final int msgCode) {
		try{

			((Activity)GlobalClass.mainContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processData(result,msgCode);
					if(progressDialog!=null)
						progressDialog.closeProgressDialog();

				}
			});
		}catch(Exception e){
			GlobalClass.onError("",e);
		}
	}


	/**
	 * Every reply is a JSON array whose first object holds STATUS and MESSAGE. Parse errors or
	 * missing keys go to GlobalClass.error and leave the screen as it is.
	 */
	public void processData(String result, int msgCode) {
		try{
			JSONObject jsonObject;
			JSONArray jsonarray = new JSONArray(result);
			if(msgCode == MsgConstants.FETCH_DP_DET) {
				jsonObject = jsonarray.getJSONObject(0);
				int status = jsonObject.getInt(JSONKeys.STATUS);
				String message = jsonObject.getString(JSONKeys.MESSAGE);
				// A non-empty message is shown whatever the status; the details are applied only
				// on success.
				if(message.trim().length()>0) {
					GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
				}
				if (status == Consts.SUCCESS.value) {
					displayData(jsonObject);
				}

			}else if(msgCode == MsgConstants.GET_DP_NAME){
					jsonObject = jsonarray.getJSONObject(0);
					int status = jsonObject.getInt(JSONKeys.STATUS);
					String message = jsonObject.getString(JSONKeys.MESSAGE);
                    if(message.trim().length()>0) {
                        GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                    }
					if (status == Consts.SUCCESS.value) {
						setDPName(jsonObject);
					}

			}else if(msgCode == MsgConstants.SAVE_DP_DET){
				jsonObject = jsonarray.getJSONObject(0);
				int status = jsonObject.getInt(JSONKeys.STATUS);
				String message = jsonObject.getString(JSONKeys.MESSAGE);

				// NEXT_FORM is read only on success and is passed on only through the alert, so an
				// empty success message shows nothing.
				if(status == Consts.SUCCESS.value) {
					int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
					if (message.trim().length() > 0) {
						GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, message, nextForm);
					}
				}else {
					if (message.trim().length() > 0) {
						GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
					}
				}
			}
		}catch(Exception e){
			GlobalClass.error(e);
		}
	}

	private void setDPName(JSONObject jsonObject) {
		try{
			dpName.setText(jsonObject.getString(JSONKeys.DPNAME));
		} catch (JSONException e) {
			GlobalClass.error(e);
		}
	}

	/**
	 * Restores the saved form. Each setChecked below fires the matching group listener when the
	 * check changes, so the int fields and locked states end up as those listeners set them.
	 */
	private void displayData(final JSONObject jsonObject) {
		try {
			dpAccType = jsonObject.getInt(JSONKeys.DPACTYPE);
			dpTypeInt = jsonObject.getInt(JSONKeys.DPTYPE);
			openAccWith = jsonObject.getInt(JSONKeys.DP_OPEN_ACC_WITH);
			String openAccWithTxt = jsonObject.getString(JSONKeys.DP_OPEN_ACC_WITH_TXT);

			dpAccExists = jsonObject.getInt(JSONKeys.DPACC_EXISTS);
			String dpIdStr = jsonObject.getString(JSONKeys.DPID);
			String dpNameStr = jsonObject.getString(JSONKeys.DPNAME);
			String benIdStr = jsonObject.getString(JSONKeys.DPBENIF);
			String dpSchemes = jsonObject.getString(JSONKeys.DP_SCHEMES);
			String dpSchemesPdf = jsonObject.getString(JSONKeys.DP_SCHEMES_PDF);
			int dpSchemeSelected = jsonObject.getInt(JSONKeys.DP_SCHEME_SELECTED);
			int dpDis = jsonObject.getInt(JSONKeys.DP_DIS);
			int tradingPref = jsonObject.getInt(JSONKeys.SELECTIONS);
			int dematSelected = jsonObject.getInt(JSONKeys.SELECTED_DEMAT);
			selectedDemat = dematSelected;
			// -1 is treated as 1 for the locking rules further down, while the field keeps -1. For
			// example, -1 disables "open with us: no" and checks "yes".
			if(dematSelected == -1)
				dematSelected = 1;

			// These four keys are optional: a missing key stops the reads, and the values read
			// before it are kept.
			try{
				nsdlDpId = jsonObject.getString(JSONKeys.NSDL_DP_ID);
				nsdlDpName = jsonObject.getString(JSONKeys.NSDL_DP_NAME);
				cdslDpId = jsonObject.getString(JSONKeys.CDSL_DP_ID);
				cdslDpName = jsonObject.getString(JSONKeys.CDSL_DP_NAME);

			}catch (Exception e){}
			if(!nsdlDpId.trim().isEmpty()){
				if(dpAccType == 1){
					dpShemeLayout.setVisibility(View.GONE);
				}
				((TextView)rootView.findViewById(R.id.existDematAcTxt)).setText(getResources().getString(R.string.dp_existing_acnt).replace(".", "") + " with us?");
			}
			((TextView)rootView.findViewById(R.id.openAccWithTxt)).setText(openAccWithTxt);
			// The scheme and PDF lists are parallel, shifted by one: spinner position p opens PDF
			// p-1, so position 0 is a heading. For example, schemes "Select,A,B" with PDFs
			// "a.pdf,b.pdf" opens b.pdf at position 2.
			final String[] dpSchemesArr = dpSchemes.split(",");
			final String[] dpSchemesPdfArr = dpSchemesPdf.split(",");
			ArrayAdapter dpSchemesAdapter = new ArrayAdapter<>(GlobalClass.mainContext,
					android.R.layout.simple_spinner_item, dpSchemesArr);
			dpSchemesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			schemesSpinner.setAdapter(dpSchemesAdapter);
			// A non-positive saved selection leaves the spinner on its first entry.
			if(dpSchemeSelected > 0)
			 schemesSpinner.setSelection(dpSchemeSelected);
			// Suppress opening the scheme PDF while the saved selection is being restored: the
			// spinner reports it at its next layout, as the first call below
			showPdf= false;
			schemesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if(position > 0) {
						if (showPdf)
							GlobalClass.openPdf(dpSchemesPdfArr[position - 1], GlobalClass.mainContext);
					}
					// Set after the first callback, so later user selections open the PDF.
					showPdf = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});



			// -1 hides the holding section; any value other than 2 counts as single.
			if(dpAccType == -1){
				dematHoldingPatternLayout.setVisibility(View.GONE);
			}else{
				if(dpAccType != 2){
					singleRB.setChecked(true);
				}else
					jointRB.setChecked(true);
			}



			// Any value other than 2 checks CDSL, which runs the depository listener's prefill.
			if(dpTypeInt !=2){
				cdslRB.setChecked(true);
			}else
				nsdlRB.setChecked(true);

			if(openAccWith ==-1) {

				openAccWithLayout.setVisibility(View.GONE);
			}else{
				if(openAccWith != 2){
					openDematYes.setChecked(true);
				}else
					openDematNo.setChecked(true);
			}

			if(dpAccExists != 2){
				yesacnt.setChecked(true);
			}else
				noacnt.setChecked(true);

			// Made visible first so that one reply's -1 does not leave them hidden when another
			// value arrives on a later fetch.
			rootView.findViewById(R.id.disTxt).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.disRG).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.note).setVisibility(View.VISIBLE);
			if(dpDis ==-1){
				rootView.findViewById(R.id.disTxt).setVisibility(View.GONE);
				rootView.findViewById(R.id.disRG).setVisibility(View.GONE);
				rootView.findViewById(R.id.note).setVisibility(View.GONE);
			}
			else if(dpDis ==2){
				disNoRB.setChecked(true);
			}else {
				disYesRB.setChecked(true);
			}

			// The saved id and name are applied only with a non-empty name; otherwise dpId keeps
			// what the depository listener put there ("" or "IN").
			if(!dpNameStr.isEmpty()){
			dpName.setText(dpNameStr);
			dpId.setText(dpIdStr);
			}
			benId.setText(benIdStr);

			// A preselected demat forces "open with us" and blocks choosing no.
			if(dematSelected >0){
				openDematNo.setEnabled(false);
				openDematYes.setChecked(true);
				if(dpAccExists != 1){
					noacnt.setChecked(true);
				}

			}
			// Trading preference 1 with no demat selected locks the form to the existing-account
			// path: every choice except the id fields is disabled.
			if(tradingPref == 1 && dematSelected == 0 ) {
				noacnt.setEnabled(false);
				yesacnt.setChecked(true);
				openDematYes.setEnabled(false);
				openDematNo.setChecked(true);

				singleRB.setEnabled(false);
				jointRB.setEnabled(false);
				schemesSpinner.setEnabled(false);
                schemesSpinner.setSelection(0);
				disYesRB.setEnabled(false);
				disNoRB.setEnabled(false);
			}
		} catch (JSONException e) {
			GlobalClass.onError("",e);
		}
	}


	@Override
	public void reqSent(int msgCode) {

	}

	/**
	 * Sends the form only when validDetails passes; the save reply comes back through processData
	 * under SAVE_DP_DET.
	 */
	@Override
	public void onClick(View v) {
		try{
			if(validDetails()){
				String dpIdStr = dpId.getText().toString().trim();
				String dpNameStr = dpName.getText().toString().trim();
				String benIdStr = benId.getText().toString().trim();
				FormJsonData formJsonData = new FormJsonData();
				formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
				formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
				// The yes/no values come from the radio buttons at save time, so they match the
				// screen even when a listener left the int field unchanged.
				formJsonData.add(JSONKeys.DPACC_EXISTS, yesacnt.isChecked()?1:2);
				formJsonData.add(JSONKeys.DP_OPEN_ACC_WITH, openDematYes.isChecked()?1:2);
				formJsonData.add(JSONKeys.DPACTYPE, dpAccType);
				formJsonData.add(JSONKeys.DPTYPE, dpTypeInt);
				formJsonData.add(JSONKeys.DPID, dpIdStr);
				formJsonData.add(JSONKeys.DPBENIF, benIdStr);
				formJsonData.add(JSONKeys.DPNAME, dpNameStr);
				formJsonData.add(JSONKeys.FORMID, 7);
				// Position 0 is sent when no scheme was picked.
				formJsonData.add(JSONKeys.DP_SCHEME_SELECTED, schemesSpinner.getSelectedItemPosition());
				formJsonData.add(JSONKeys.DP_DIS, disYesRB.isChecked() ? 1:2);
				formJsonData.add(JSONKeys.FORMID, 7);
				formJsonData.add(JSONKeys.IMEI,GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

				new SendDataToServer(GlobalClass.mainContext, this,
						this, MsgConstants.SAVE_DP_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e){
			GlobalClass.error(e);
		}
	}

	/**
	 * Returns false at the first failing check after a toast or alert, moving focus to the field
	 * where there is one.
	 */
	private boolean validDetails(){
		if(withoutSchemeLayout.getVisibility() == View.VISIBLE){
			if(yesacnt.isChecked()){
				// Both ids must be at least 8 characters; DP name needs one non-space character.
				if(dpId.length() < 8){
					GlobalClass.showCustomToast(GlobalClass.mainContext, "Please DP Id");
					dpId.requestFocus();
					return false;
				}else if(dpName.getText().toString().trim().length() < 1){
					GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter DP Name");
					dpName.requestFocus();
					return false;
				}
				else if(benId.length() < 8){
					GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter 8 digit Beneficiary ID");
					benId.requestFocus();
					return false;
				}
			}
			// Having no account and also declining to open one is rejected, and a visible scheme
			// list must have a real choice (position above 0).
			if(noacnt.isChecked()){
				if(openDematNo.isChecked()){
					GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please Select Open Demat A/c With us or Select exisiting Demat A/c");
					return false;
				}
				if(dpShemeLayout.getVisibility() == View.VISIBLE) {
					if (schemesSpinner.getSelectedItemPosition() == 0) {
						GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select DP Scheme");
						return false;
					}
				}
			}
		}else{
			// With the layout hidden, a scheme choice is the only requirement.
			if(schemesSpinner.getSelectedItemPosition() == 0) {
				GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select DP Scheme");
				return false;
			}
		}


		return true;
	}
}
