/*
 * Collects a 12-character identity code, typed or read from a scanned barcode, and drives one of
 * two verification paths from it. On Proceed the code is validated and the selected radio (OTP or
 * biometric) plus the consent checkbox decide whether to request an OTP or launch biometric
 * capture. OTP success moves to VerifyOtpScreen, while a biometric result comes back through
 * onActivityResult and is either verified here (AUTH) or passed to ResultReceiver (KYC). All steps
 * share the reqSDK carried in the fragment arguments. Its uuid is filled by initSession when the
 * view is created and is then sent by the OTP and biometric requests.
 */
package com.lantelio.aadhaarbridge.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lantelio.aadhaarbridge.AadhaarBridge;
import com.lantelio.aadhaarbridge.BaseActivity;
import com.lantelio.aadhaarbridge.R;
import com.lantelio.aadhaarbridge.log.Log;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.model.ResSDK;
import com.lantelio.aadhaarbridge.model.request.ReqInitOTP;
import com.lantelio.aadhaarbridge.model.request.ReqInitSession;
import com.lantelio.aadhaarbridge.model.request.ReqVerify;
import com.lantelio.aadhaarbridge.model.response.ResInitOTP;
import com.lantelio.aadhaarbridge.model.response.ResInitSession;
import com.lantelio.aadhaarbridge.model.response.ResVerify;
import com.lantelio.aadhaarbridge.util.PidOptionGenerator;
import com.lantelio.aadhaarbridge.util.view.text.CustomEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AadhaarInputScreen extends BaseFragment {

    private static final String TAG = "AadhaarInputScreen";

    private AadhaarBridge activity;
    private ReqSDK reqSDK;
    /**
     * Holds "0" or "8" once onCreateView resolves it; empty or null from the arguments means it is
     * derived from the reqSDK flags.
     */
    private String visibility = "";
    /**
     * Kept in a field so the invalid-code dialog can re-register the same listener on txtCode
     * after it is dismissed.
     */
    private CustomEditText.InputCompleteListener listener;
    private CustomEditText txtCode;
    private ImageView qrScan;

    private LinearLayout layout_chooser;
    private RadioGroup radioGroup;
    private CheckBox checkBox;
    private View empty1;
    private View empty2;
    private Button proceed;

    /**
     * Checks the radio choice before consent, so no choice gives the select-type alert even if the
     * box is ticked. Missing consent gives an AUTH-specific or general terms alert.
     */
    private void checkOtpOrBio() {
        if (((RadioButton) radioGroup.findViewById(R.id.radioOTP)).isChecked()) {
            if(checkBox.isChecked()) {
                generateOTP();
            } else if(reqSDK.getApi() == ReqSDK.API.AUTH) {
                activity.showAlert(R.string.khosla_error_select_terms_auth, R.string.khosla_alert_pb_ok,
                        R.string.khosla_alert_nb_empty, null);
            } else {
                activity.showAlert(R.string.khosla_error_select_terms, R.string.khosla_alert_pb_ok,
                        R.string.khosla_alert_nb_empty, null);
            }
        } else if (((RadioButton) radioGroup.findViewById(R.id.radiobio)).isChecked()) {
            if(checkBox.isChecked()) {
                reqSDK.setAadhaar(txtCode.getRawText());
                // Writes reqSDK (now holding the typed code) and visibility back into the argument
                // bundle, so a recreated fragment reads the same state in onCreate.
                onSaveInstanceState(getArguments());
                startBiometricCapture(activity, reqSDK);
            } else if(reqSDK.getApi() == ReqSDK.API.AUTH) {
                activity.showAlert(R.string.khosla_error_select_terms_auth, R.string.khosla_alert_pb_ok,
                        R.string.khosla_alert_nb_empty, null);
            } else {
                activity.showAlert(R.string.khosla_error_select_terms, R.string.khosla_alert_pb_ok,
                        R.string.khosla_alert_nb_empty, null);
            }
        } else {
            activity.showAlert(R.string.khosla_error_select_type, R.string.khosla_alert_pb_ok,
                    R.string.khosla_alert_nb_empty, null);
        }
    }

    /**
     * Bails out early with the network error when offline, so no progress dialog is left showing.
     */
    private void generateOTP() {
        if (!activity.isInternetConnected()) {
            activity.processError(activity.getNetworkError());
            return;
        }
        activity.showProgress(R.string.khosla_progress_getOTP);
        // Set on reqSDK before the request, so the channel travels with reqSDK into
        // VerifyOtpScreen.
        reqSDK.setChannel(ReqSDK.Channel.BOTH);
        ReqInitOTP req = new ReqInitOTP();
        req.setUuid(reqSDK.getUuid());
        req.setAadhaarId(txtCode.getRawText());
        // Retrofit callbacks; every branch calls hideProgress first, so the dialog opened above
        // always closes on response or failure.
        activity.networkClient.generateOTP(req).enqueue(new Callback<ResInitOTP>() {
            @Override
            public void onResponse(Call<ResInitOTP> call, Response<ResInitOTP> response) {
                activity.hideProgress();
                ResInitOTP resInitOTP = response.body();
                // Retrofit yields a null body for non-2xx replies, so the error is built from the
                // HTTP message and the status code as text, e.g. 500 becomes "500".
                if (resInitOTP == null) {
                    activity.processError(new ResSDK(response.message(), response.code()+""));
                    return;
                }

                if(resInitOTP.isSuccess()) {
                    // On success the OTP flags are set to YES and face, fingerprint and iris to
                    // NO, so the next screen sees OTP as the only modality.
                    reqSDK.setTxnId(resInitOTP.getTxnId());
                    reqSDK.setAadhaar(txtCode.getRawText());
                    reqSDK.setOtp(ReqSDK.STATUS.YES);
                    reqSDK.setFace(ReqSDK.STATUS.NO);
                    reqSDK.setFingerPrint(ReqSDK.STATUS.NO);
                    reqSDK.setIris(ReqSDK.STATUS.NO);
                    activity.loadFragment(VerifyOtpScreen.newInstance(reqSDK));
                } else {
                    // Wraps the server's error code and identifiers in a ResSDK so processError
                    // can report them alongside the fixed message.
                    activity.processError(new ResSDK("Error on generating-OTP", resInitOTP.getErrorCode(),
                            resInitOTP.getAadhaarID(), resInitOTP.getUuid(), resInitOTP.getRequestId(),
                            resInitOTP.isSuccess(), resInitOTP.getHash()));
                }
            }

            @Override
            public void onFailure(Call<ResInitOTP> call, Throwable t) {
                activity.hideProgress();
                activity.processError(t);
            }
        });
    }

    /**
     * Requests a session uuid using the configuration already held in reqSDK; enum fields are sent
     * as their getValue() form.
     */
    private void initSession() {
        if (!activity.isInternetConnected()) {
            activity.processError(activity.getNetworkError());
            return;
        }
        activity.showProgress(R.string.khosla_progress_init);
        ReqInitSession req = new ReqInitSession();
        req.setRequestId(reqSDK.getRequestId());
        req.setSaCode(reqSDK.getSaCode());
        req.setApi(reqSDK.getApi().getValue());
        req.setChannel(reqSDK.getChannel().getValue());
        req.setHash(reqSDK.getHash());
        req.setTimeStamp(reqSDK.getTimeStamp());
        req.setOtp(reqSDK.getOtp());
        req.setFingerPrint(reqSDK.getFingerPrint());
        req.setDemo(reqSDK.getDemo());
        req.setDemographicData(reqSDK.getDemographicData());
        req.setDevice(reqSDK.getDevice());
        req.setPdf(reqSDK.getPdf().getValue());
        req.setPurpose(reqSDK.getPurpose());
        req.setCertId(reqSDK.getCertID());
        req.setRawRes(reqSDK.getRawRes().getValue());

        activity.networkClient.getUUID(req).enqueue(new Callback<ResInitSession>() {
            @Override
            public void onResponse(Call<ResInitSession> call, Response<ResInitSession> response) {
                activity.hideProgress();
                ResInitSession resInitSession = response.body();
                if (resInitSession == null) {
                    activity.processError(new ResSDK(response.message(), response.code()+""));
                    return;
                }

                // Only a successful reply stores the uuid; the OTP and biometric requests later
                // send whatever reqSDK.getUuid() holds.
                if (resInitSession.getSuccess()) {
                    reqSDK.setUuid(resInitSession.getUuid());
                } else {
                    activity.processError(resInitSession.getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<ResInitSession> call, Throwable t) {
                activity.hideProgress();
                activity.processError(t);
            }
        });
    }

    public static AadhaarInputScreen newInstance(Parcelable req) {
        return newFragmentWithArgs(AadhaarInputScreen.class, req);
    }

    /**
     * The two spacer views take the chooser's place: a shown chooser hides them, and any other
     * value shows them.
     */
    private void setVisibility(int visibility) {
        layout_chooser.setVisibility(visibility);
        if(visibility == View.VISIBLE) {
            empty1.setVisibility(View.GONE);
            empty2.setVisibility(View.GONE);
        } else {
            empty1.setVisibility(View.VISIBLE);
            empty2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Launches the ZXing scanner bound to this fragment; its result arrives in onActivityResult
     * under a request code other than 83.
     */
    private void showQRScan() {
        final IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Code");
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }

    /**
     * Uses the reqSDK argument rather than the field, and sends its uuid, code and PID data to the
     * endpoint chosen by the API type.
     */
    private void verifyBio(final ReqSDK reqSDK) {
        if (!activity.isInternetConnected()) {
            activity.processError(activity.getNetworkError());
            return;
        }

        activity.showProgress(R.string.khosla_progress_verifybio);
        final Call<ResVerify> call;
        ReqVerify req = new ReqVerify();
        req.setUuid(reqSDK.getUuid());
        req.setAadhaarId(reqSDK.getAadhaar());
        req.setPidData(reqSDK.getPidData());
        // AUTH goes to verifyAuth; every other API value goes to verifyEkyc.
        if(reqSDK.getApi() == ReqSDK.API.AUTH) {
            call = activity.networkClient.verifyAuth(req);
        } else {
            call = activity.networkClient.verifyEkyc(req);
        }
        call.enqueue(new Callback<ResVerify>() {
            @Override
            public void onResponse(Call<ResVerify> call, Response<ResVerify> response) {
                activity.hideProgress();
                ResVerify resVerify = response.body();
                if (resVerify == null) {
                    activity.processError(new ResSDK(response.message(), response.code()+""));
                    return;
                }

                // Success hands the request and the reply to the activity; failure reports the
                // server's error fields, as in generateOTP.
                if(resVerify.isSuccess()) {
                    activity.sendMessage(reqSDK, resVerify);
                } else {
                    activity.processError(new ResSDK("Error on Biometric-verification ", resVerify.getErrorCode(),
                            resVerify.getAadhaarId(), resVerify.getUuid(), resVerify.getRequestId(),
                            resVerify.isSuccess(), resVerify.getHash()));
                }
            }

            @Override
            public void onFailure(Call<ResVerify> call, Throwable t) {
                activity.hideProgress();
                activity.processError(t);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 83 is handled as a biometric capture result read from the PID_DATA extra;
        // any other code is parsed as a barcode scan.
        if (requestCode == 83) {
            if (resultCode == Activity.RESULT_OK) {
                String pidData = data.getStringExtra("PID_DATA");
                String[] error = null;
                // A missing PID_DATA extra leaves pidData and error null, which falls through to
                // the canceled message.
                if(pidData != null) {
                    // An "ERROR:-" reply is blanked, so getPidDataError always receives a string
                    // and never a reply that starts with that prefix.
                    if (pidData.equals("") || pidData.isEmpty()) {
                        pidData = "";
                    }
                    if (pidData.startsWith("ERROR:-")) {
                        pidData = "";
                    }
                    // A non-null array means a capture error, with error[0] as its code and
                    // error[1] as its message, as used in the retry alert below.
                    error = PidOptionGenerator.getPidDataError(pidData);
                }
                if (pidData != null && error == null) {
                    // The PID data is stored base64-encoded, and the typed code is saved with it
                    // for the verification request.
                    reqSDK.setPidData(base64Encode(pidData));
                    reqSDK.setAadhaar(txtCode.getRawText());
                    reqSDK.setOtp(ReqSDK.STATUS.NO);
                    reqSDK.setFace(ReqSDK.STATUS.NO);
                    // Fingerprint is marked YES unless iris was already YES, so only one biometric
                    // flag is set alongside OTP=NO and face=NO.
                    if (reqSDK.getIris() == ReqSDK.STATUS.YES) {
                        reqSDK.setFingerPrint(ReqSDK.STATUS.NO);
                    } else {
                        reqSDK.setFingerPrint(ReqSDK.STATUS.YES);
                    }
                    // AUTH verifies immediately; KYC defers to ResultReceiver; any other API value
                    // does nothing further here.
                    if(reqSDK.getApi() == ReqSDK.API.AUTH) {
                        verifyBio(reqSDK);
                    } else if(reqSDK.getApi() == ReqSDK.API.KYC) {
                        activity.loadFragment(ResultReceiver.newInstance(reqSDK));
                    }
                } else if (error != null && !error[0].equalsIgnoreCase("730")) {
                    Log.e(TAG, "retrying bio");
                    activity.showAlert(getString(R.string.khosla_alert_title_error), "Biometric data capture failed " +
                                    "with RD-Service - " + error[1] + "(Error Code is " + error[0] + ")",
                            "RETRY", "CANCEL", new BaseActivity.DialogListener() {
                                @Override
                                public void onClick(int which) {
                                    // SUCCESS restarts finger capture with the same reqSDK; any
                                    // other choice ends the flow with the biometric error.
                                    if (which == BaseActivity.DialogListener.SUCCESS) {
                                        startFingerCapture(activity, reqSDK);
                                    } else {
                                        activity.processError(activity.getBioError());
                                    }
                                }
                            });
                } else {
                    activity.showMessage(R.string.khosla_alert_msg_bio_canceled);
                }
            } else {
                // A result other than RESULT_OK is treated the same as a canceled capture.
                activity.showMessage(R.string.khosla_alert_msg_bio_canceled);
            }
        } else {
            final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A scan that was backed out of leaves getContents null and is ignored silently; only
            // a code that passes isValidCode replaces the field text.
            if (result != null && result.getContents() != null) {
                String code = extractUid(result.getContents());
                if (activity.isValidCode(code)) {
                    txtCode.setText(code);
                } else {
                    activity.showMessage(R.string.khosla_alert_msg_qr_invalid);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an AadhaarBridge; any other host throws ClassCastException
        // here.
        activity = (AadhaarBridge) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys are the same ones onSaveInstanceState writes, so state saved there is read
        // back on recreation.
        reqSDK = getArguments().getParcelable("com.khosla.sdk.fragment.BaseFragment.argExtra");
        visibility = getArguments().getString("com.khosla.sdk.fragment.BaseFragment.argExtraV", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.khosla_layout_chooser, container, false);

        layout_chooser = view.findViewById(R.id.layout_chooser);
        txtCode = view.findViewById(R.id.khosla_txt_code);
        qrScan = view.findViewById(R.id.khosla_img_scan);
        radioGroup = view.findViewById(R.id.radioType);
        checkBox = view.findViewById(R.id.khosla_terms_and_conditions);
        empty1 = view.findViewById(R.id.khosla_view_empty1);
        empty2 = view.findViewById(R.id.khosla_view_empty2);
        proceed = view.findViewById(R.id.khosla_bt_proceed);

        // "0" shows the OTP/biometric chooser, "8" hides it
        if(visibility == null || visibility.length() == 0) {
            // With no visibility given, the chooser is shown only when OTP, fingerprint and iris
            // are all NO; any preset modality hides it.
            if (reqSDK.getOtp() == ReqSDK.STATUS.NO && reqSDK.getFingerPrint() == ReqSDK.STATUS.NO
                    && reqSDK.getIris() == ReqSDK.STATUS.NO) {
                visibility = "0";
            } else {
                visibility = "8";
            }
        }

        if (visibility.equalsIgnoreCase("0")) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // Pre-selects OTP when reqSDK asks for it, otherwise biometric, so a hidden chooser still
        // leaves a valid choice for checkOtpOrBio.
        if (reqSDK.getOtp() == ReqSDK.STATUS.YES) {
            ((RadioButton) radioGroup.findViewById(R.id.radioOTP)).setChecked(true);
        } else {
            ((RadioButton) radioGroup.findViewById(R.id.radiobio)).setChecked(true);
        }

        // The consent wording differs between AUTH and the other API types, and is filled with the
        // client name and purpose.
        if(reqSDK.getApi() == ReqSDK.API.AUTH) {
            setConsentText(getString(R.string.khosla_check_terms_auth), reqSDK.getClientName(),
                    reqSDK.getPurpose(), checkBox);
        } else {
            setConsentText(getString(R.string.khosla_check_terms), reqSDK.getClientName(),
                    reqSDK.getPurpose(), checkBox);
        }

        qrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQRScan();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = txtCode.getRawText();
                if (activity.isValidCode(code)) {
                    checkOtpOrBio();
                } else {
                    // Picks the alert by length: an empty field gives the empty-code message, any
                    // other invalid text the not-valid message.
                    final int textId = (code.length() > 0)
                            ? R.string.khosla_error_code_not_valid : R.string.khosla_error_code_empty;
                    activity.showAlert(textId, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
                }
            }
        });

        listener = new CustomEditText.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Validation runs only once at least 12 raw characters are present; after the
                // alert is dismissed the listener is re-registered for 12 characters.
                if (txtCode.getRawText().length() >= 12) {
                    String code = txtCode.getRawText();
                    if (!activity.isValidCode(code)) {
                        activity.showAlert(R.string.khosla_error_code_not_valid, R.string.khosla_alert_pb_ok,
                                R.string.khosla_alert_nb_empty, new BaseActivity.DialogListener() {
                                    @Override
                                    public void onClick(int which) {
                                        txtCode.setTextEntered(listener, 12);
                                    }
                                });
                    }
                }
            }
        };
        txtCode.setTextEntered(listener, 12);

        txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Search, Done, or an Enter key-down hides the keyboard and validates; returning
                // true consumes the event, while other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    InputMethodManager imm = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    String code = txtCode.getRawText();
                    if (!activity.isValidCode(code)) {
                        activity.showAlert(R.string.khosla_error_code_not_valid, R.string.khosla_alert_pb_ok,
                                R.string.khosla_alert_nb_empty, null);
                    }
                    return true;
                }
                return false;
            }
        });

        setHideKeyboardOnClick(view);

        // A session is requested only when reqSDK has no uuid yet, so a reqSDK restored with a
        // uuid skips the network call.
        if(reqSDK.getUuid() == null || reqSDK.getUuid().length() == 0) {
            initSession();
        }

        return view;
    }

    /**
     * Also called directly from checkOtpOrBio with the argument bundle, so both paths write the
     * same two keys that onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle arguments) {
        super.onSaveInstanceState(arguments);
        arguments.putParcelable("com.khosla.sdk.fragment.BaseFragment.argExtra", reqSDK);
        arguments.putString("com.khosla.sdk.fragment.BaseFragment.argExtraV", visibility);
    }
}
