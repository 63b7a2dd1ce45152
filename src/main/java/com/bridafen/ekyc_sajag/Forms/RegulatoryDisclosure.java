/*
 * Loads a customer's regulatory disclosure (occupation, income, trading experience, PEP status,
 * regulator action and terms acceptance) from the server, shows it for editing, and posts the
 * edited values back. onCreateView wires the views and then FetchDataFromServer starts a fetch
 * task. Each network task calls process, which moves to the UI thread and hands the reply to
 * processData, routed by message code. A successful fetch fills the form through displayData. The
 * save button runs valideinput and then sendData, whose reply can navigate to the next form.
 * pdfUrl and proceedWithExperiance0 are shared between these callbacks and the click handlers.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.EditextProperties;
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegulatoryDisclosure extends Fragment implements NetProcess, ReqSent, View.OnClickListener
{
	private int selectedMenu;
	/**
	 * Empty until a fetch reply is shown; the terms link opens whatever URL this holds at click
	 * time.
	 */
	private String pdfUrl="";


	int requestData = 0;
	int saveData = 1;
	private Spinner occupationSpn, incomeSpn, pepStatusSpn;
	private EditText tradingExpET, actionDetET;
	private View rootView, sebiActionLayout;
	private RadioButton yesRB, noRB;
	private CheckBox tacCB;
	private Button edit;
	private RadioGroup actionRG;
	private TextView tnC;
	private CustomProgressDialog progressDialog;
	/**
	 * Set to true only by the "yes" button in showAlertWindow and never reset here, so once
	 * confirmed, later saves with zero experience go through without asking again.
	 */
	private boolean proceedWithExperiance0 = false;

	/**
	 * The section number is stored in the fragment arguments under GlobalClass.ARG_SECTION_NUMBER;
	 * nothing in this class reads it back.
	 */
	public  static  RegulatoryDisclosure newInstance(int section)
	{
		RegulatoryDisclosure fragment = new RegulatoryDisclosure();
		Bundle args = new  Bundle();
		args.putInt(GlobalClass.ARG_SECTION_NUMBER, section);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout_* attributes are not
		// applied.
		rootView = inflater.inflate(R.layout.activity_regulatory_disclosure, null);
		// The progress dialog must exist before the fetch, because the task receives it, and the
		// views must be bound before any reply reaches displayData.
		progressDialog = new CustomProgressDialog();
        initViews();
		FetchDataFromServer();
		return rootView;
	}

	private void initViews(){
		try {

			// Occupation, income and PEP status each wrap their own view with id spinner, so the
			// spinner is looked up inside its container.
			occupationSpn = rootView.findViewById(R.id.occupation).findViewById(R.id.spinner);
			incomeSpn = rootView.findViewById(R.id.income).findViewById(R.id.spinner);
			tradingExpET = rootView.findViewById(R.id.tradingExp);
			pepStatusSpn = rootView.findViewById(R.id.pepStatus).findViewById(R.id.spinner);

			sebiActionLayout = rootView.findViewById(R.id.sebiActionLayout);
			actionRG = rootView.findViewById(R.id.actionRG);
			// Neither Yes nor No starts checked, so valideinput can demand an explicit answer
			// while the question is visible.
			actionRG.clearCheck();
			yesRB = rootView.findViewById(R.id.yes);
			noRB = rootView.findViewById(R.id.no);
			edit = rootView.findViewById(R.id.edit);
			tacCB = rootView.findViewById(R.id.tacCB);
			tnC = rootView.findViewById(R.id.tnC);

			GlobalClass.changeTextCase(rootView.findViewById(R.id.regulatorydisclosureid));

			tnC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GlobalClass.openPdf(pdfUrl, GlobalClass.mainContext);
				}
			});

			actionDetET = rootView.findViewById(R.id.actionDet);
			// Typed details are forced to upper case, matching the upper-casing of server text in
			// displayData.
			actionDetET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
			actionDetET.setVisibility(View.GONE);

			// The details box is shown only while Yes is checked; switching to No hides it but
			// keeps its text, which sendData still sends.
			actionRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int i) {
					if (i == yesRB.getId()) {
						actionDetET.setVisibility(View.VISIBLE);
					}else{
						actionDetET.setVisibility(View.GONE);
					}
				}
			});
			rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passing validation is not enough to send: sendData can still stop and ask
					// about zero trading experience.
					if(valideinput())
					{
						sendData();
					}
				}
			});
			EditextProperties.setAllCaps(tradingExpET, 2);
		}catch(Exception ex){
			GlobalClass.error(ex);
		}
	}

	/**
	 * Sends PAN, RO id and device IMEI; the reply comes back through process with the fetch
	 * message code.
	 */
	private void FetchDataFromServer()
	{
		FormJsonData fjd = new FormJsonData();
		fjd.add(JSONKeys.PAN, GlobalClass.Pan);
		fjd.add(JSONKeys.ROID, GlobalClass.ROId);
		fjd.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

		new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_REGULATORY_DISCLOSURE, fjd.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Yes sets the flag and clicks save again, so validation and sendData rerun and now pass the
	 * zero check; No returns focus to the experience field.
	 */
	private void showAlertWindow(){
		AlertDialog.Builder builder = new AlertDialog.Builder(GlobalClass.mainContext);
		builder.setMessage("You don't have trading experience")
				.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					public void onClick(DialogInterface dialog, int i) {
						proceedWithExperiance0 = true;
						rootView.findViewById(R.id.save).performClick();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				tradingExpET.requestFocus();
				dialog.dismiss();
			}
		});
		builder.create().show();


	}

	/**
	 * Checks run in order and stop at the first failure with a toast. Spinner position 0 counts as
	 * nothing selected. Experience is only checked for being non-empty. Yes or No is required only
	 * while the action section is visible, and details only when Yes is checked.
	 */
	private boolean valideinput()
	{
		boolean allvalid = false;

		if (occupationSpn.getSelectedItemPosition() == 0) {
			GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select Occupation ");
		} else if (incomeSpn.getSelectedItemPosition() == 0) {
			GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select Income ");
		} else if (tradingExpET.length() < 1) {
			GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter your trading experience in years");
		} else if (pepStatusSpn.getSelectedItemPosition() == 0) {
			GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select PEP Status");
		} else if (sebiActionLayout.getVisibility() == View.VISIBLE && (!(yesRB.isChecked()) && !(noRB.isChecked()))) {
			GlobalClass.showCustomToast(GlobalClass.mainContext, "Please Select Yes or No for Action taken by Regulators");
		}else if ((yesRB.isChecked()) && actionDetET.getText().toString().trim().length() < 1) {
			GlobalClass.showCustomToast(GlobalClass.mainContext, "Please fill details for action taken by Regulators");
			actionDetET.requestFocus();
		} else if(!tacCB.isChecked()){
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please accept the Terms & Conditions to continue");
        }else{
			allvalid = true;
		}
		return  allvalid;
	}


	/**
	 * Each list's positions are the integer codes exchanged with the server, so position 0 is the
	 * placeholder that validation rejects.
	 */
	private void processDropDowns(String[] occuList, String[] incomeList, String[] pepList) {
		try{
			ArrayAdapter aa=null;
			aa = new ArrayAdapter<String>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, occuList);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			occupationSpn.setAdapter(aa);

			aa = new ArrayAdapter<String>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, incomeList);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			incomeSpn.setAdapter(aa);

			aa = new ArrayAdapter<String>(GlobalClass.mainContext, android.R.layout.simple_spinner_item, pepList);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pepStatusSpn.setAdapter(aa);

		}catch (Exception ex) {
			GlobalClass.onError("", ex);
		}
	}

	/**
	 * The network task may call this off the UI thread, so the work is posted to the Activity. The
	 * progress dialog is closed only after processData has updated the views. The cast assumes
	 * GlobalClass.mainContext is an Activity.
	 */
	@Override
	public void process(final String result, final int msgCode)
	{
		try
		{

			((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					processData(result, msgCode);
					if (progressDialog != null)
						progressDialog.closeProgressDialog();
				}
			});
		}
		catch (Exception e)
		{
			GlobalClass.onError("", e);
		}

	}

	/**
	 * Both replies are JSON arrays whose first object carries status and message. On fetch, a
	 * non-blank message is shown whatever the status, and the form is filled only on success. On
	 * save success, NEXT_FORM is read but navigation happens only through the dialog, so a blank
	 * message means no dialog and no navigation. Parse errors go to GlobalClass.onError.
	 */
	public void processData(String result, int msgCode)
	{
		try
		{
			JSONObject obj;
			JSONArray jsonarray = new JSONArray(result);
			if (msgCode == MsgConstants.FETCH_REGULATORY_DISCLOSURE)
			{
				obj = jsonarray.getJSONObject(0);
				int status = obj.getInt(JSONKeys.STATUS);
				String msg = obj.getString(JSONKeys.MESSAGE);
				if (msg.trim().length() > 0) {
					GlobalClass.showAlertDialog(GlobalClass.mainContext, msg);
				}

				if (status == Consts.SUCCESS.value) {
					displayData(obj);
				}
			} else if (msgCode == MsgConstants.SAVE_REGULATORY_DISCLOSURE) {
				obj = jsonarray.getJSONObject(0);
				int status = obj.getInt(JSONKeys.STATUS);
				String msg = obj.getString(JSONKeys.MESSAGE);
				if (status == Consts.SUCCESS.value) {
					int nextForm = obj.getInt(JSONKeys.NEXT_FORM);
					if (msg.trim().length() > 0) {
						GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, msg, nextForm);
					}

				}else{
					if (msg.trim().length() > 0) {
						GlobalClass.showAlertDialog(GlobalClass.mainContext, msg);
					}
				}
			}
		}
		catch (Exception e)
		{
			GlobalClass.onError("", e);
		}
	}

	/**
	 * A missing key throws JSONException before any view is touched, so the form stays empty and
	 * the edit button gets no listener.
	 */
	private void displayData(JSONObject obj){

		try{
			int occupation = obj.getInt(JSONKeys.OCCUPATIONINT);
			int income = obj.getInt(JSONKeys.INCOMEINT);
			int tradingEx = obj.getInt(JSONKeys.TRADINGEx);
			int pepStatus = obj.getInt(JSONKeys.PEPSTATUS);
			int action = obj.getInt(JSONKeys.ACTION);
			String actionDet = obj.getString(JSONKeys.ACTIONDET);
			int tac = obj.getInt(JSONKeys.TAC);
			String tacURL = obj.getString(JSONKeys.TACURL);
			String occuList = obj.getString(JSONKeys.OCC_LIST);
			String incomeList= obj.getString(JSONKeys.INCOME_LIST);
			String pepList = obj.getString(JSONKeys.PEP_LIST);
			pdfUrl =  obj.getString(JSONKeys.PDF_URL);

			// Splitting with limit -1 keeps trailing empty entries, so "A,B," gives three items
			// and the later positions stay aligned with server codes.
			processDropDowns(occuList.split(",", -1),
					incomeList.split(",",-1),
					pepList.split(",", -1));

			tacCB.setTag(tacURL);

			// Server integers are used directly as spinner positions and must match the order of
			// the split lists. The adapters are attached first so these positions exist.
			occupationSpn.setSelection(occupation);
			occupationSpn.setTag((occupation));
			if(occupation==1)
			{
				occupationSpn.setSelection(occupation);
				occupationSpn.setTag((occupation));
				occupationSpn.setTag(1);
			}

			incomeSpn.setSelection(income);
			// An experience of 0 shows as "0". That passes the non-empty check but makes sendData
			// ask for confirmation.
			tradingExpET.setText("" + tradingEx);
			pepStatusSpn.setSelection(pepStatus);
			pepStatusSpn.setSelection(pepStatus);
			// -1 hides the regulator-action question. 2 checks No and 1 checks Yes. Any other
			// value leaves both unchecked.
			if (action == -1)
				sebiActionLayout.setVisibility(View.GONE);
			else if (action == 2)
				noRB.setChecked(true);
			else if (action == 1)
				yesRB.setChecked(true);

			actionDetET.setText(actionDet.toUpperCase());
			if (tac == 1)
				tacCB.setChecked(true);

			// Edit enables every input and then disables itself. getResources needs the fragment
			// to still be attached when it is clicked.
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					occupationSpn.setEnabled( true );
					incomeSpn.setEnabled( true );
					pepStatusSpn.setEnabled( true );
					tradingExpET.setEnabled( true );
					actionDetET.setEnabled( true );
					actionRG.setEnabled( true );
					yesRB.setEnabled( true );
					noRB.setEnabled( true );
					edit.setEnabled( false );
					edit.setTextColor( getResources().getColor(R.color.background_floating_material_dark) );

				}
			});

		}catch(JSONException ex){
			GlobalClass.onError("", ex);
		}
	}

	/**
	 * parseInt throws on non-numeric text, and GlobalClass.error catches it, so nothing is sent.
	 * For example "0" with the flag false goes to showAlertWindow, while "3" sends at once.
	 */
	private void sendData()
	{
		try{
			int action = -1;
			int trdExp = Integer.parseInt(tradingExpET.getText().toString());

			// Zero experience is only sent after the user confirms it in the dialog
			if(trdExp > 0 || proceedWithExperiance0) {
				if (occupationSpn.getSelectedItemPosition() == 0) {
					GlobalClass.showAlertDialog(GlobalClass.mainContext, "Select occupation");
				}
				// Yes sends 1 and No 2; a hidden question keeps -1.
				if (yesRB.isChecked()) {
					action = 1;
				} else if (noRB.isChecked()) {
					action = 2;
				}
				String actionDet = actionDetET.getText().toString().trim();
				int tac = 1;
				if (!tacCB.isChecked())
					tac = 0;



				FormJsonData fjd = new FormJsonData();
				fjd.add(JSONKeys.PAN, GlobalClass.Pan);
				fjd.add(JSONKeys.ROID, GlobalClass.ROId);
				// Spinner positions, not item labels, are sent, matching the integers displayData
				// receives.
				fjd.add(JSONKeys.OCCUPATIONINT, occupationSpn.getSelectedItemPosition());
				fjd.add(JSONKeys.INCOMEINT, incomeSpn.getSelectedItemPosition());
				fjd.add(JSONKeys.TRADINGEx, trdExp);
				fjd.add(JSONKeys.PEPSTATUS, pepStatusSpn.getSelectedItemPosition());
				fjd.add(JSONKeys.ACTION, action);
				fjd.add(JSONKeys.ACTIONDET, actionDet);
				fjd.add(JSONKeys.TAC, tac);
				fjd.add(JSONKeys.FORMID, 10);
				fjd.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));

				// The reply arrives in process with the save message code.
				new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_REGULATORY_DISCLOSURE, fjd.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				showAlertWindow();
			}
		}catch (Exception ex){
			GlobalClass.error(ex);
		}
	}

	/**
	 * Part of ReqSent; nothing happens when the request has been sent.
	 */
	public void reqSent(int msgCode) {
	}

	/**
	 * Nothing registers this fragment as a click listener; clicks are handled by the anonymous
	 * listeners set in initViews and displayData.
	 */
	@Override
	public void onClick(View view) {

	}
}
