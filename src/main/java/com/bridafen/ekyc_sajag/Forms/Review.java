/*
 * Shows a read-only review of a saved application, fetched from the server by PAN, ROID and device
 * IMEI, with actions to download the generated PDF and to either e-sign or send the application
 * for approval. onCreateView inflates the layout, registers the fragment with MainActivity and
 * starts the fetch. Replies come back through process, which moves to the UI thread and calls
 * processData; processData branches on the message code and hands a successful fetch to
 * displayData, which sets the action button and tabs and then calls one setter per section. The
 * fields pdfUrl, eSignURL, isDocSigned, sendForApproval and approvalStatus are written by
 * processData and displayData and read later by the click handlers and the two dialog callbacks.
 * An e-sign done in WebResponseReceiver returns through onActivityResult, which reads
 * GlobalClass.cdslResponse.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.MsgConstants;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.interfaces.ActivityResult;
import com.bridafen.ekyc_sajag.interfaces.OnDialogueDismiss;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.kyc.WebResponseReceiver;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.DownLoadManager;
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review extends Fragment implements NetProcess,ReqSent,ActivityResult,OnDialogueDismiss {
	
	/**
	 * Inflated layout for the whole screen; every section setter looks up its views under it, so
	 * they only work after onCreateView has run.
	 */
	private View rootView;
	/**
	 * Created in onCreateView and passed to every request; process closes it after each reply has
	 * been handled.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * eSign serves two actions, and its current label decides which one a click performs.
	 */
	private Button downloadBtn,eSign;
	/**
	 * The click handler compares the button label with ESIGN_TXT case-insensitively, so any label
	 * other than ESIGN_TXT, in practice this one, sends the approval request.
	 */
	private final String SEND_FOR_APPROVAL_TXT = "Send For Approval";
	private final String ESIGN_TXT = "E-Sign";
	/**
	 * Null until a reply supplies PDF_URL; displayPDF takes null to mean the PDF still has to be
	 * generated.
	 */
	private String[] pdfUrl = null;
	/**
	 * Empty until displayData reads ESIGN_URL; while empty, the e-sign click does nothing on the
	 * sub-AUA path.
	 */
	private String eSignURL = "";
	/**
	 * Becomes true only when the fetch reply has formcomplete set to 1; after that the download
	 * button reuses pdfUrl instead of asking the server to generate a PDF.
	 */
	private boolean isDocSigned = false;
	private String signedDocURL = "";
	/**
	 * Filled from the fetch reply, defaulting to 2 when the key is absent; only the value 1 puts
	 * the send-for-approval label on the button.
	 */
	private int sendForApproval = 2;
	/**
	 * Filled from the fetch reply, defaulting to 1; -1 and 3 disable the action button, and 2
	 * decides the status sent with an approval request.
	 */
	private int approvalStatus = 1;
	private TextView guardianselected,nonomineeselected;
	private int enableDisableTabs = 1;

	/**
	 * Stores the section number in the fragment arguments under GlobalClass.ARG_SECTION_NUMBER,
	 * the usual way to pass it so it survives recreation.
	 */
	public static Review newInstance(int sectionNumber) {
		Review fragment = new Review();
		Bundle args = new Bundle();
		args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any failure during setup is passed to GlobalClass.error, and whatever rootView holds at
		// that point is still returned.
		try{
			progressDialog = new CustomProgressDialog();
			rootView = inflater.inflate(R.layout.review_details, container, false);
			// Registered before any e-sign can be started, so MainActivity has this fragment
			// available as its activity-result target.
			MainActivity.activityResult = this;
			// The fetch runs on the thread-pool executor and its reply is applied through process,
			// which posts to the UI thread; displayData needs eSign, which is looked up just
			// below.
			fetchDataFromServer();
			downloadBtn = rootView.findViewById(R.id.download);
			eSign = rootView.findViewById(R.id.eSign);
			
			downloadBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Before signing, the download asks the server to generate the PDF; once
					// signed, it reuses the URLs from the fetch reply. displayPDF itself also
					// falls back to generatePdf when pdfUrl is still null.
					if(!isDocSigned){
						generatePdf();
					}else
						displayPDF(pdfUrl);
				}
			});
			
			eSign.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(eSign.getText().toString().equalsIgnoreCase(ESIGN_TXT)){
						// AUA_SUBAUA values of "aua" or Consts.AADHAR_BRIDGE open in-app form 15.
						// Any other value opens eSignURL in WebResponseReceiver with request code
						// UIDAI_SUBAUA_REQCODE, and the outcome is read in onActivityResult.
						if(GlobalClass.AUA_SUBAUA.equalsIgnoreCase("aua") || GlobalClass.AUA_SUBAUA.equalsIgnoreCase(Consts.AADHAR_BRIDGE)){
							GlobalClass.displayForm(15, GlobalClass.mainContext);
						}else{
							// With no e-sign URL from the server, nothing is launched and no
							// message is shown.
							if(!eSignURL.isEmpty()){
								Intent intent = new Intent(GlobalClass.mainContext, WebResponseReceiver.class);
								intent.putExtra(JSONKeys.URL,eSignURL);
								startActivityForResult(intent, Consts.UIDAI_SUBAUA_REQCODE.value);
							}
						}
					}else{
						FormJsonData formJsonData = new FormJsonData();
						formJsonData.add(JSONKeys.PAN,GlobalClass.Pan);
						formJsonData.add(JSONKeys.ROID,GlobalClass.ROId);
						// The status sent is 3 when the current approvalStatus is 2 and -1
						// otherwise; for example 2 gives 3, and 0 or 1 gives -1. displayData
						// disables the button for both of these values on the next fetch.
						formJsonData.add(JSONKeys.APPROVAL_STATUS,approvalStatus == 2 ? 3 : -1);
						formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
						new SendDataToServer(GlobalClass.mainContext,Review.this,Review.this,MsgConstants.SEND_FOR_APPROVAL,formJsonData.getByteArr(),progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}		
				}
			});

		}catch (Exception e) {
			GlobalClass.error(e);
		}
		return rootView;
	}
	
	
	/**
	 * Sends the same PAN, ROID and IMEI as the fetch plus IS_DOWNLOAD set to 1 under GENERATE_PDF;
	 * the GENERATE_PDF branch of processData splits the returned PDF_URL and passes it to
	 * displayPDF.
	 */
	private void generatePdf() {
		FormJsonData formJsonData = new FormJsonData();
		formJsonData.add(JSONKeys.PAN,GlobalClass.Pan);
		formJsonData.add(JSONKeys.ROID,GlobalClass.ROId);
		formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
		formJsonData.add(JSONKeys.IS_DOWNLOAD, 1);
		new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.GENERATE_PDF, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Called when the view is created and again after a successful e-sign, so the button state and
	 * sections are rebuilt from fresh server data.
	 */
	private void fetchDataFromServer() {
		FormJsonData formJsonData = new FormJsonData();
		formJsonData.add(JSONKeys.PAN,GlobalClass.Pan);
		formJsonData.add(JSONKeys.ROID,GlobalClass.ROId);
		formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
		new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_REVIEW_DET, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * Network callback. It may be called off the UI thread, so it casts GlobalClass.mainContext to
	 * Activity and runs the work there; a context that isn't an Activity throws, and the error
	 * goes to GlobalClass.onError without processing the reply.
	 */
	@Override
	public void process(final String result,final int msgCode) {
        try {
            ((Activity) GlobalClass.mainContext).runOnUiThread(new Runnable(){
                 public void run(){
                    processData(result,msgCode);
    				// Runs after processData, which catches its own errors, so the dialog is
    				// closed even when the reply could not be parsed.
    				if(progressDialog != null)
    					progressDialog.closeProgressDialog();
                    }
                }
            );
        }catch (Exception e) {
            GlobalClass.onError("", e);
        }
    }

    /**
     * Every reply is a JSON array whose first object carries STATUS and MESSAGE. A non-blank
     * message is shown before the success work in every branch except ESIGN_PDF. Unknown message
     * codes are ignored, and any parse error goes to GlobalClass.onError.
     */
    public void processData(String result,int msgCode) {
		try{
			// A reply that is not a JSON array, such as a bare object or an empty string, throws
			// here and none of the branches run.
			JSONArray jsonarray = new JSONArray(result);
			if(msgCode == MsgConstants.FETCH_REVIEW_DET){
				JSONObject jsonObject = jsonarray.getJSONObject(0);
				int status = jsonObject.getInt(JSONKeys.STATUS);
				String message = jsonObject.getString(JSONKeys.MESSAGE);
				if (message.trim().length()>0){
					GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
				}
				if(status == Consts.SUCCESS.value){
					displayData(jsonObject);
				}
			}else if(msgCode == MsgConstants.GENERATE_PDF){
				// The server message is shown first, and the PDF is only opened or downloaded when
				// STATUS equals Consts.SUCCESS.
				JSONObject jsonObject = jsonarray.getJSONObject(0);
				int status = jsonObject.getInt(JSONKeys.STATUS);
				String message = jsonObject.getString(JSONKeys.MESSAGE);
				if (message.trim().length()>0){
					GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
				}
				if(status == Consts.SUCCESS.value){
					// PDF_URL may hold several URLs separated by commas. For example,
					// "a.pdf,b.pdf" gives two entries. They replace the field, which the chooser's
					// OK and Cancel read.
					pdfUrl = jsonObject.getString(JSONKeys.PDF_URL).split(",");
					displayPDF(pdfUrl);
				}
			}else if(msgCode == MsgConstants.SEND_FOR_APPROVAL){
				JSONObject jsonObject = jsonarray.getJSONObject(0);
				int status = jsonObject.getInt(JSONKeys.STATUS);
				String message = jsonObject.getString(JSONKeys.MESSAGE);
				if (message.trim().length()>0){
					GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
				}
				if(status == Consts.SUCCESS.value){
					eSign.setEnabled(false);
					((MainActivity)GlobalClass.mainContext).enableDisableTabs(false);
				}
			}else if(msgCode == MsgConstants.ESIGN_PDF){
				// This code comes only from onActivityResult, which passes the stored e-sign
				// response rather than a network reply. On success the screen is re-fetched and a
				// fixed message replaces the server's; on failure the server message is shown.
				JSONObject jsonObject = jsonarray.getJSONObject(0);
				int status = jsonObject.getInt(JSONKeys.STATUS);
				String message = jsonObject.getString(JSONKeys.MESSAGE);
				if(status == Consts.SUCCESS.value){
					fetchDataFromServer();
					GlobalClass.showAlertDialog(GlobalClass.mainContext, "Document signed successfully");
				}else{
					GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
				}
					
			}
		}catch (Exception e) {
			GlobalClass.onError("", e);
		}
	}
	
	/**
	 * The parameter hides the field of the same name. One URL is downloaded directly. Two URLs
	 * open a two-choice dialog with this fragment as listener and request code 1, and its OK and
	 * Cancel callbacks each download one entry. Any other length does nothing, and null triggers
	 * generatePdf.
	 */
	private void displayPDF(String[] pdfUrl) {
		try{
			if(pdfUrl != null){
				if(pdfUrl.length == 1){
					DownLoadManager downLoadManager = new DownLoadManager(GlobalClass.mainContext, pdfUrl[0],false);
					downLoadManager.startDownload();
				}else if(pdfUrl.length == 2){
					GlobalClass.showAlertDialogWithInterface(GlobalClass.mainContext, Consts.VIEW_STR, Consts.EQ_FORM, Consts.COMM_FORM, this, 1);
				}
				
			}else
				generatePdf();
		}catch (Exception e) {
			GlobalClass.error(e);
		}
		
	}


	/**
	 * aadharavailable and formcomplete are required; if either is missing the getInt throws, and
	 * the button, tabs and every section stay as they were. Button state is set first, then the
	 * URLs and visibility, then the section setters.
	 */
	private void displayData(JSONObject jsonObject) {
		try{
			int aadharAvailable = jsonObject.getInt("aadharavailable");
			int formCompleted = jsonObject.getInt(JSONKeys.FORMCOMPLETE);
			// Worked cases: sendForApproval 1 with approvalStatus 0 shows the send label, enabled,
			// with tabs enabled. sendForApproval 1 with approvalStatus 1 switches the label back
			// to E-Sign and locks the tabs. approvalStatus 3 disables the button.
			sendForApproval = jsonObject.has(JSONKeys.SEND_FOR_APPROVAL) ? jsonObject.getInt(JSONKeys.SEND_FOR_APPROVAL) : 2;
			approvalStatus = jsonObject.has(JSONKeys.APPROVAL_STATUS) ? jsonObject.getInt(JSONKeys.APPROVAL_STATUS) : 1;
			if(sendForApproval == 1){
				eSign.setText(SEND_FOR_APPROVAL_TXT);
			}else{
				eSign.setText(ESIGN_TXT);
			}
			// Re-enabled on every fetch, because an earlier approval success or a previous status
			// may have disabled it; the status check below disables it again if needed.
			eSign.setEnabled(true);
			if(approvalStatus == -1 || approvalStatus == 3){
				eSign.setEnabled(false);
			}else if(approvalStatus == 1){
				eSign.setText(ESIGN_TXT);
			}
			if(sendForApproval == 1 && approvalStatus != 0 && approvalStatus != 2){
				((MainActivity)GlobalClass.mainContext).enableDisableTabs(false);
			}else
				((MainActivity)GlobalClass.mainContext).enableDisableTabs(true);
			
			// Kept in its own try so that missing URL keys don't stop the sections from being
			// filled. The reads run in order, so a missing PDF_URL also skips ESIGN_URL and both
			// fields keep their previous values.
			try{
				signedDocURL = jsonObject.getString(JSONKeys.PDF_URL);
				pdfUrl = jsonObject.getString(JSONKeys.PDF_URL).split(",");
				eSignURL = jsonObject.getString(JSONKeys.ESIGN_URL);
			}catch(JSONException e){
				
			}if(formCompleted == 1){
				// A completed form and a missing Aadhaar both hide the action button, and the
				// checks are independent, so either one is enough to hide it.
				eSign.setVisibility(View.GONE);
				isDocSigned = true;
			}if(aadharAvailable == 0){
				eSign.setVisibility(View.GONE);
			}
			// Each setter catches its own errors, so a malformed section leaves the others filled.
			setPersonalDetails(jsonObject);
			setAddressDetails(jsonObject);
			setNomineeDetails(jsonObject);
			setGuardianDetails(jsonObject);
			setBankDetails(jsonObject);
			setAdditionalBankDetails(jsonObject);
			setTradePrefDetails(jsonObject);
			setDPPlanScheme(jsonObject);
			setRegulatoryInfo(jsonObject);
		

		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}
	
	/**
	 * Every key read here is required, and a missing one aborts the whole section before any text
	 * is set. The secondary email and mobile fields are always given null.
	 */
	private void setPersonalDetails(JSONObject jsonObject) {
		try{
			String semail=null, smobile=null;
			String name = jsonObject.getString("name");
			String maritalstatus = jsonObject.getString("maritalstatus");
			String emailid = jsonObject.getString("emailid");
			emailid.substring(Math.max(emailid.length()-1, 0));
			String pemail = emailid;
			String gender = jsonObject.getString("gender");
			String mobile = jsonObject.getString("mobile");
			mobile.substring(Math.max(mobile.length()-1, 0));
			String pmobile = mobile;
			String birthcity = jsonObject.getString("birthcity");
			String father = jsonObject.getString("father");
			String birthcountry = jsonObject.getString("birthcountry");
			String mothersname = jsonObject.getString("mothersname");
			String mothersmaidenname = jsonObject.getString("mothersmaidenname");
			String birthdate = jsonObject.getString("birthdate");
			String panNo = jsonObject.getString("panno");
			String aadharNo = jsonObject.getString("aadharno");
			
			View personalDetView = rootView.findViewById(R.id.pd);
			TextView nameTV = personalDetView.findViewById(R.id.middleName);
			TextView emailTV = personalDetView.findViewById(R.id.email);
			TextView semailTV = personalDetView.findViewById(R.id.semail);
			TextView mobileTV = personalDetView.findViewById(R.id.mobile);
			TextView smobileTV = personalDetView.findViewById(R.id.smobile);
			TextView fatherTV = personalDetView.findViewById(R.id.father);
			TextView motherTV = personalDetView.findViewById(R.id.mother);
			TextView motherMaidenNameTV = personalDetView.findViewById(R.id.motherMaidenName);
			TextView dobTV = personalDetView.findViewById(R.id.dob);
			TextView maritalStatusTV = personalDetView.findViewById(R.id.maritalStatusRG);
			TextView genderRGTV = personalDetView.findViewById(R.id.genderRG);
			TextView bithPlaceTV = personalDetView.findViewById(R.id.bithPlace);
			TextView birthCountryTV = personalDetView.findViewById(R.id.birthCountry);
			TextView panNoTV = personalDetView.findViewById(R.id.panNo);
			TextView aadharNumberTV = personalDetView.findViewById(R.id.aadharNumber);
			Button editpersonalbt = personalDetView.findViewById(R.id.editpersonal);
			editpersonalbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// Only a gender of MALE, in any case, hides the maiden-name label and value; any other
			// value, including empty, shows them.
			if(gender.equalsIgnoreCase("MALE")){
				motherMaidenNameTV.setVisibility(View.GONE);
				TextView MaidenNameLabel = personalDetView.findViewById(R.id.MaidenNameLabel);
				MaidenNameLabel.setVisibility(View.GONE);
			}else{
				motherMaidenNameTV.setVisibility(View.VISIBLE);
				TextView MaidenNameLabel = personalDetView.findViewById(R.id.MaidenNameLabel);
				MaidenNameLabel.setVisibility(View.VISIBLE);
			}	
			// Name parts arrive separated by pipes, so "A|B|C" is shown as "A B C".
			name = name.replaceAll("\\|", " ");
			father = father.replaceAll("\\|", " ");
			mothersname = mothersname.replaceAll("\\|", " ");
			mothersmaidenname = mothersmaidenname.replaceAll("\\|", " ");
			
			nameTV.setText(name);
			emailTV.setText(pemail);
			semailTV.setText(semail);
			mobileTV.setText(pmobile);
			smobileTV.setText(smobile);
			fatherTV.setText(father);
			motherTV.setText(mothersname);
			motherMaidenNameTV.setText(mothersmaidenname);
			dobTV.setText(birthdate);
			maritalStatusTV.setText(maritalstatus.toUpperCase());
			genderRGTV.setText(gender.toUpperCase());
			bithPlaceTV.setText(birthcity);
			birthCountryTV.setText(birthcountry);
			panNoTV.setText(panNo);
			aadharNumberTV.setText(aadharNo);
		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}
	
	/**
	 * Each address is a pipe-separated string read by position: 0 to 2 are address lines, 3 city,
	 * 4 pin, 5 state, 6 country and 7 district. With fewer than eight parts an index throws, the
	 * rest of the section is skipped, and views set before that point keep their new text.
	 */
	private void setAddressDetails(JSONObject jsonObject) {
		try{
			// String.split drops trailing empty parts, so an address whose district is empty
			// yields seven parts and fails at the district lookup.
			String[] corraddress = jsonObject.getString("corraddress").split("\\|");
			String restype = jsonObject.getString("restype");
			String[] resPhone = jsonObject.getString("resphone").split("\\|");
			String[] officePhone = jsonObject.getString("officephone").split("\\|");
			String[] permaddress = jsonObject.getString("permaddress").split("\\|");
			
			View correspondenceAddView = rootView.findViewById(R.id.ca);
			TextView address = correspondenceAddView.findViewById(R.id.address1);
			TextView pinCode = correspondenceAddView.findViewById(R.id.pinCode);
			TextView city = correspondenceAddView.findViewById(R.id.city);
			TextView state = correspondenceAddView.findViewById(R.id.state);
			TextView district = correspondenceAddView.findViewById(R.id.district);
			TextView country = correspondenceAddView.findViewById(R.id.country);
			TextView resDetRG = correspondenceAddView.findViewById(R.id.resDetRG);
			TextView officePhNo = correspondenceAddView.findViewById(R.id.officePhNo);
			TextView resPhNo = correspondenceAddView.findViewById(R.id.resPhNo);
			Button editcorrespondencebt = correspondenceAddView.findViewById(R.id.editcorrespondence);
			editcorrespondencebt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			String corrAddr = getAddressString(corraddress);
			address.setText(corrAddr);
			city.setText(corraddress[3]);
			pinCode.setText(corraddress[4]);
			state.setText(corraddress[5]);
			district.setText(corraddress[7]);
			country.setText(corraddress[6]);
			resDetRG.setText(restype);
			
			// Phone numbers arrive as three pipe-separated parts that are joined with no
			// separator, so "022|1234|5678" shows "02212345678". Fewer than three parts show an
			// empty field, and any parts after the third are ignored.
			if(resPhone.length<3){
				resPhNo.setText("");
			}else{
				resPhNo.setText(resPhone[0]+resPhone[1]+resPhone[2]);
			}
			
			if(officePhone.length<3){
				officePhNo.setText("");
			}else{
				officePhNo.setText(officePhone[0]+officePhone[1]+officePhone[2]);
			}
			
			// The permanent block reuses the same child ids as the correspondence block, so each
			// lookup is scoped to its own container to avoid getting the first match.
			View permanentAddrView = rootView.findViewById(R.id.pa);
			TextView addressp = permanentAddrView.findViewById(R.id.address1);
			TextView pinCodep = permanentAddrView.findViewById(R.id.pinCode);
			TextView cityp = permanentAddrView.findViewById(R.id.city);
			TextView statep = permanentAddrView.findViewById(R.id.state);
			TextView districtp = permanentAddrView.findViewById(R.id.district);
			TextView countryp = permanentAddrView.findViewById(R.id.country);
			Button editpermanentaddbtn = permanentAddrView.findViewById(R.id.editpermanentadd);
			
			String permAddr = getAddressString(permaddress);
			editpermanentaddbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			addressp.setText(permAddr);
			cityp.setText(permaddress[3]);
			pinCodep.setText(permaddress[4]);
			statep.setText(permaddress[5]);
			districtp.setText(permaddress[7]);
			countryp.setText(permaddress[6]);
		
		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}
	
	/**
	 * The nominee address uses the same eight-part layout as setAddressDetails, but it is only
	 * indexed when a nominee name is present.
	 */
	private void setNomineeDetails(JSONObject jsonObject) {
		try{
			String nname = jsonObject.getString("nname");
			String nbirthdate = jsonObject.getString("nbirthdate");
			String npan = jsonObject.getString("npan");
			String dajingrelation = jsonObject.getString("ndajingrelation");
			String[] naddrress = jsonObject.getString("naddrress").trim().split("\\|");
			
			View nomineeDetailsView = rootView.findViewById(R.id.nd);
			TextView nominee = rootView.findViewById(R.id.nomineeLabel);
			View nomineeDetails = nomineeDetailsView.findViewById(R.id.gaurdianDetails);
			TextView NName = nomineeDetailsView.findViewById(R.id.name);
			TextView Ndob = nomineeDetailsView.findViewById(R.id.dob);
			TextView Npancardno = nomineeDetailsView.findViewById(R.id.panNo);
			TextView relationShip = nomineeDetailsView.findViewById(R.id.relationShip);
			TextView Naddress = nomineeDetailsView.findViewById(R.id.address);
			TextView NpinCode = nomineeDetailsView.findViewById(R.id.pinCode);
			TextView Ncity = nomineeDetailsView.findViewById(R.id.city);
			TextView Nstate = nomineeDetailsView.findViewById(R.id.state);
			TextView Ndistrict = nomineeDetailsView.findViewById(R.id.district);
			TextView Ncountry = nomineeDetailsView.findViewById(R.id.country);
			Button editnomineebtn = nomineeDetailsView.findViewById(R.id.editnominee);
			editnomineebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			
			// The server may send the literal text "null" for no nominee, so that text is treated
			// the same as a blank name.
			if(nname.equalsIgnoreCase("null")||nname.trim().length()==0)
			{
				nomineeDetails.setVisibility(View.GONE);
				editnomineebtn.setVisibility(View.GONE);
				nominee.setVisibility(View.VISIBLE);
				// Only the label's first line is kept before the suffix is appended, so a later
				// fetch does not add "No Nominee Selected" a second time.
				nominee.setText(nominee.getText().toString().split("\n")[0]+"\nNo Nominee Selected");
				nominee.setTextColor(getResources().getColor(R.color.shilpa_blue));
			}
			else{
				String address = getAddressString(naddrress);
				nname = nname.replaceAll("\\|", " ");
				NName.setText(nname);
				Ndob.setText(nbirthdate);
				Npancardno.setText(npan);
				Naddress.setText(address);
				Ncity.setText(naddrress[3]);
				NpinCode.setText(naddrress[4]);
				Nstate.setText(naddrress[5]);
				Ndistrict.setText(naddrress[7]);
				Ncountry.setText(naddrress[6]);
				relationShip.setText(dajingrelation);
			}

		}catch (Exception e) {
			GlobalClass.error(e);
		}
		
	}
	
	/**
	 * Mirrors setNomineeDetails for the guardian, using the guardian layout ids and the "No
	 * Guardian Required" text.
	 */
	private void setGuardianDetails(JSONObject jsonObject) {
		try{
			String gname = jsonObject.getString("gname");
			String gbirthdate = jsonObject.getString("gbirthdate");
			String gpan = jsonObject.getString("gpan");
			String dajingrelation = jsonObject.getString("gdajingrelation");
			String[] gaddrress = jsonObject.getString("gaddrress").trim().split("\\|");
		 
			
			View guardianDetailsView = rootView.findViewById(R.id.guardianedit);
			View guardianDetails = guardianDetailsView.findViewById(R.id.guardianDetails);
			TextView GName = guardianDetailsView.findViewById(R.id.name);
			TextView Gdob = guardianDetailsView.findViewById(R.id.dob);
			TextView Gpancardno = guardianDetailsView.findViewById(R.id.panNo);
			TextView relationShip = guardianDetailsView.findViewById(R.id.relationShip);
			TextView Gaddress = guardianDetailsView.findViewById(R.id.address);
			TextView GpinCode = guardianDetailsView.findViewById(R.id.pinCode);
			TextView Gcity = guardianDetailsView.findViewById(R.id.city);
			TextView Gstate = guardianDetailsView.findViewById(R.id.state);
			TextView Gdistrict = guardianDetailsView.findViewById(R.id.district);
			TextView Gcountry = guardianDetailsView.findViewById(R.id.country);
			Button editguardianbtn = guardianDetailsView.findViewById(R.id.editguardian);
			editguardianbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// As for the nominee, the literal text "null" or a blank name counts as no guardian
			// and hides the detail block and its edit button.
			if(gname.equalsIgnoreCase("null")||gname.trim().length()==0)
			{
				guardianDetails.setVisibility(View.GONE);
				editguardianbtn.setVisibility(View.GONE);
				TextView guardian = rootView.findViewById(R.id.guardianlabel);
				guardian.setVisibility(View.VISIBLE);
				guardian.setText(guardian.getText().toString().split("\n")[0]+"\nNo Guardian Required");
				guardian.setTextColor(getResources().getColor(R.color.shilpa_blue));
			}
			else{
				String address = getAddressString(gaddrress);
				gname = gname.replaceAll("\\|", " ");
				GName.setText(gname);
				Gdob.setText(gbirthdate);
				Gpancardno.setText(gpan);
				Gaddress.setText(address);
				Gcity.setText(gaddrress[3]);
				GpinCode.setText(gaddrress[4]);
				Gstate.setText(gaddrress[5]);
				Gdistrict.setText(gaddrress[7]);
				Gcountry.setText(gaddrress[6]);
				relationShip.setText(dajingrelation);
			}
		}catch (Exception e) {
			GlobalClass.error(e);
		}
		
	}
	
	/**
	 * All eight keys are required, and a missing one leaves the whole section unfilled.
	 */
	private void setRegulatoryInfo(JSONObject jsonObject) {
		try{
			String occupation = jsonObject.getString("occupation");
			String annualincome = jsonObject.getString("annualincome");
			String yearsofexperience = jsonObject.getString("yearsofexperience");
			String pepstatus = jsonObject.getString("pepstatus");
			String action = jsonObject.getString("action");
			String occupdet = jsonObject.getString("occupdet");
			String pepstatusdetail = jsonObject.getString("pepdetails");
			String actiontext = jsonObject.getString("actiontext");
			
			
			View regulatoryDisclosureView = rootView.findViewById(R.id.rd);
			TextView pepstatusde = regulatoryDisclosureView.findViewById(R.id.pepstatusdetail);
			TextView regDetRGTV = regulatoryDisclosureView.findViewById(R.id.resDetRG);
			TextView labelpepstatusdetail = regulatoryDisclosureView.findViewById(R.id.labelpepstatusdetail);
			TextView labelspecifydetails = regulatoryDisclosureView.findViewById(R.id.labelspecifydetails);
			Button editregulatorybtn = regulatoryDisclosureView.findViewById(R.id.editregulatory);
			editregulatorybtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Detail fields and their labels appear only when the server sends text; an empty
			// value hides both the value and its label.
			if(!pepstatusdetail.equalsIgnoreCase("")){
				pepstatusde.setVisibility(View.VISIBLE);
				pepstatusde.setText(pepstatusdetail);
			}else{
				pepstatusde.setVisibility(View.GONE);
				labelpepstatusdetail.setVisibility(View.GONE);
			}
			
			if(!actiontext.equalsIgnoreCase("")){
				regDetRGTV.setVisibility(View.VISIBLE);
				regDetRGTV.setText(actiontext);
			}else{
				regDetRGTV.setVisibility(View.GONE);
				labelspecifydetails.setVisibility(View.GONE);
			}
			TextView occupationTV = regulatoryDisclosureView.findViewById(R.id.occupation);
			TextView incomeTV = regulatoryDisclosureView.findViewById(R.id.income);
			TextView tradingExpTV = regulatoryDisclosureView.findViewById(R.id.tradingExp);
			TextView pepStatusTV = regulatoryDisclosureView.findViewById(R.id.pepStatus);
			TextView actionRGTV = regulatoryDisclosureView.findViewById(R.id.actionRG);
			TextView occupDetTV = regulatoryDisclosureView.findViewById(R.id.occupDet);
			
			occupationTV.setText(occupation.toUpperCase());
			incomeTV.setText(annualincome);
			tradingExpTV.setText(yearsofexperience);
			pepStatusTV.setText(pepstatus.toUpperCase());
			actionRGTV.setText(action);
			occupDetTV.setText(occupdet);

		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}
	
	
	/**
	 * Joins the first three parts with ", " and skips empty first or second parts, so ["12 Main
	 * St", "", "Near Park"] gives "12 Main St, Near Park". An empty third part leaves a trailing
	 * ", ". With fewer than three parts the error is reported and "" is returned.
	 */
	String getAddressString(String addr[]){
		try{
			String retAddr ="";
			retAddr = addr[0].trim().length()>0?addr[0].trim()+", ":addr[0].trim();
			retAddr += addr[1].trim().length()>0?addr[1].trim()+", ":addr[1].trim();
			retAddr += addr[2].trim();
			return retAddr;
		}catch (Exception e) {
			GlobalClass.error(e);
		}
		return "";
	}

	/**
	 * pifsc and pmicr are optional and default to "". pbankname, pbankaddress, pbankacctype and
	 * pbankactno are required.
	 */
	private void setBankDetails(JSONObject jsonObject) {
		try{
			String ifsc = "";
			if (jsonObject.has("pifsc")) {
				 ifsc = jsonObject.getString("pifsc");
			}
			String micr = "";
			if(jsonObject.has("pmicr")){
				micr = jsonObject.getString("pmicr");
			}			
			// The address and account-type values read below are not used, but a missing key still
			// throws and leaves the bank fields blank.
			String bankname = jsonObject.getString("pbankname");
			jsonObject.getString("pbankaddress").trim().split("\\|");
			jsonObject.getString("pbankacctype");
			String bankactno = jsonObject.getString("pbankactno");
			
			View primaryBankDetailsView = rootView.findViewById(R.id.pb);
			TextView ifscCode = primaryBankDetailsView.findViewById(R.id.ifscCode);
			TextView micrCode = primaryBankDetailsView.findViewById(R.id.micrCode);
			TextView bankName = primaryBankDetailsView.findViewById(R.id.bankName);
			TextView accNumber = primaryBankDetailsView.findViewById(R.id.accNumber);
			Button editprimarybankbtn = primaryBankDetailsView.findViewById(R.id.editprimarybank);
			editprimarybankbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			ifscCode.setText(ifsc);
			micrCode.setText(micr);
			bankName.setText(bankname);
			accNumber.setText(bankactno);
		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}
	
	/**
	 * All five keys are required, and a missing one leaves every trade-preference field unset.
	 */
	private void setTradePrefDetails(JSONObject jsonObject) {
		try{
			String segmentNames = jsonObject.getString("segmentnames");
			String branchcity = jsonObject.getString("branchcity");
			String paymentmode = jsonObject.getString("paymentmode");
			String investamt = jsonObject.getString("investamt");
			// Only the first pipe-separated part of the cheque value is shown. An empty string
			// still gives one empty part, so the index is always in range.
			String[] cheque = jsonObject.getString("cheque").split("\\|");
			View view = rootView.findViewById(R.id.tp);
			TextView segmentNamesTV = view.findViewById(R.id.segmentOpted);
			TextView branchCityTV = view.findViewById(R.id.branchCity);
			TextView investAmtTV = view.findViewById(R.id.investAmt);
			TextView paymentModeTV = view.findViewById(R.id.paymentMode);
			TextView chequeTV = view.findViewById(R.id.cheque);
			
			segmentNamesTV.setText(segmentNames);
			branchCityTV.setText(branchcity);
			investAmtTV.setText(investamt);
			paymentModeTV.setText(paymentmode);
			chequeTV.setText(cheque[0]);
			
		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}
	
	/**
	 * aifsc and amicr are optional; abankname and abankactno are required. The text fields are
	 * filled even when the details block ends up hidden.
	 */
	private void setAdditionalBankDetails(JSONObject jsonObject) {
		try{
			String ifsc = "";
			if(jsonObject.has("aifsc")){
				 ifsc = jsonObject.getString("aifsc");
			}
			String micr = "";
			if(jsonObject.has("amicr")){
			    micr = jsonObject.getString("amicr");
			}
			String bankname = jsonObject.getString("abankname");
			String bankactno = jsonObject.getString("abankactno");
			
			// The whole additional-bank container is shown only when a bank name is present,
			// whatever the IFSC holds.
			if(bankname.trim().isEmpty()){
				rootView.findViewById(R.id.ab).setVisibility(View.GONE);
			}else{
				rootView.findViewById(R.id.ab).setVisibility(View.VISIBLE);
			}
			
			View additionalbankHeading = rootView.findViewById(R.id.additionalbankheading);
			TextView addBankLabel = additionalbankHeading.findViewById(R.id.addBankLabel);
			TextView NoaddBank = additionalbankHeading.findViewById(R.id.NoaddBank);
			
			View AdditionalBankDetailsView = rootView.findViewById(R.id.addtionalBankDetails);
			TextView ifscCode = AdditionalBankDetailsView.findViewById(R.id.ifscCode);
			TextView micrCode = AdditionalBankDetailsView.findViewById(R.id.micrCode);
			TextView bankName = AdditionalBankDetailsView.findViewById(R.id.bankName);
			TextView accNumber = AdditionalBankDetailsView.findViewById(R.id.accNumber);
			
			// An empty IFSC shows the "no additional bank" notice and hides the details and their
			// heading label.
			if(ifsc.equalsIgnoreCase("")||ifsc.trim().length()==0)
			{			
				NoaddBank.setVisibility(View.VISIBLE);
				AdditionalBankDetailsView.setVisibility(View.GONE);
				addBankLabel.setVisibility(View.GONE);
			}
			
			ifscCode.setText(ifsc);
			micrCode.setText(micr);
			bankName.setText(bankname);
			accNumber.setText(bankactno);
		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}
	
	/**
	 * Both keys are required. The DP block is shown only when dpname is non-blank, and its fields
	 * are filled either way.
	 */
	private void setDPPlanScheme(JSONObject jsonObject) {
		try{
			String dpNameStr = jsonObject.getString("dpname");
			String boClientIdStr = jsonObject.getString("boclientid");
			
			if(dpNameStr.trim().isEmpty()){
				rootView.findViewById(R.id.dpbrk).setVisibility(View.GONE);
			}else{
				rootView.findViewById(R.id.dpbrk).setVisibility(View.VISIBLE);
			}
			View dPPlanSchemeView = rootView.findViewById(R.id.dpbrk);
			TextView dpName = dPPlanSchemeView.findViewById(R.id.dpName);
			TextView boClientId = dPPlanSchemeView.findViewById(R.id.boclientId);
			
			dpName.setText(dpNameStr);
			boClientId.setText(boClientIdStr);
		}catch (Exception e) {
			GlobalClass.error(e);
		}
	}

	/**
	 * Nothing happens when a request is sent; the progress dialog is handed to each request and
	 * closed in process.
	 */
	@Override
	public void reqSent(int msgCode) {
	}
	
	/**
	 * Ignores the request and result codes and relies only on GlobalClass.cdslResponse. This runs
	 * on the UI thread, so the response goes straight to processData as ESIGN_PDF without going
	 * through process.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Clearing the stored response after use keeps a later activity result from handling
			// the same e-sign outcome again.
			if(!GlobalClass.cdslResponse.isEmpty()){
				processData(GlobalClass.cdslResponse, MsgConstants.ESIGN_PDF);
				GlobalClass.cdslResponse = "";
			}
		}catch(Exception e){
			GlobalClass.error(e);
		}
	}
	
	/**
	 * The dialog's positive choice downloads the first URL, and reqCode is not checked, so every
	 * dialog that uses this listener gets this behaviour.
	 */
	@Override
	public void onOKClickListener(int reqCode) {
		// Uses the pdfUrl field filled from the latest 135 or 204 reply.
		DownLoadManager downLoadManager = new DownLoadManager(GlobalClass.mainContext, pdfUrl[0],false);
		downLoadManager.startDownload();
	}
	
	/**
	 * The dialog's negative choice downloads the second URL. displayPDF only opens the dialog when
	 * there are exactly two URLs, so index 1 exists at that point.
	 */
	@Override
	public void onCancelClickListener(int reqCode) {
		DownLoadManager downLoadManager = new DownLoadManager(GlobalClass.mainContext, pdfUrl[1],false);
		downLoadManager.startDownload();
	}
	
}
