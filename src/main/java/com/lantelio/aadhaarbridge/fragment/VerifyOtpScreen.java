/*
 * Shows the OTP entry screen: a masked Aadhaar number, an OTP field, a countdown, a resend button
 * and a consent checkbox. The countdown is a Runnable that updateTimer reposts every second
 * through a Handler; at zero it reveals the resend button, and onDestroyView cancels it. Resend
 * requests a new OTP up to three times, storing the new transaction id in reqSDK and restarting
 * the countdown. Submitting checks the OTP length and consent, saves the OTP into reqSDK, then
 * verifies it here for AUTH or hands over to ResultReceiver for KYC. An SMS callback requested in
 * onCreateView writes incoming text into the OTP field.
 */
package com.lantelio.aadhaarbridge.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lantelio.aadhaarbridge.AadhaarBridge;
import com.lantelio.aadhaarbridge.BaseActivity;
import com.lantelio.aadhaarbridge.R;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.model.ResSDK;
import com.lantelio.aadhaarbridge.model.request.ReqInitOTP;
import com.lantelio.aadhaarbridge.model.request.ReqVerify;
import com.lantelio.aadhaarbridge.model.response.ResInitOTP;
import com.lantelio.aadhaarbridge.model.response.ResVerify;
import com.lantelio.aadhaarbridge.util.view.text.CustomEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final public class VerifyOtpScreen extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "VerifyOtpScreen";
    private AadhaarBridge activity;

    private TextView codeText;
    private CustomEditText editText;
    private TextView timerText;
    private CheckBox checkBox;
    private Button resend, submit;
    /**
     * Resend limit; onClick compares resendCount with it before each resend.
     */
    private final int TOTAL_RESENT_COUNT = 3;
    /**
     * Incremented at the start of each online resend attempt, whether or not that request then
     * succeeds, and never reset in this class.
     */
    private int resendCount = 0;
    private CustomEditText.InputCompleteListener listener;
    private ReqSDK reqSDK;

    /**
     * Seconds left in the countdown; set back to 59 whenever a countdown starts.
     */
    private int mRemainingSec = 59;
    private Handler handler = new Handler();
    private Runnable runnable;

    {
        // Each tick either stops at zero and reveals resend, or decrements and calls updateTimer,
        // which reposts this runnable one second later. From 59 the display reaches 00:00 after 59
        // ticks, and the 60th tick, about a minute after the start, shows the resend button.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (mRemainingSec <= 0) {
                    handler.removeCallbacks(runnable);
                    resend.setVisibility(View.VISIBLE);
                } else {
                    mRemainingSec--;
                    updateTimer();
                }
            }
        };
    }

    /**
     * Checks in order: empty field, a length other than six, then unticked consent, showing a
     * distinct alert for each. Only a six-character OTP with consent ticked reaches submitOTP().
     */
    private void checkOTP() {
        String otp = editText.getRawText();
        if (otp.length() > 0) {
            if (otp.length() != 6)
                activity.showAlert(R.string.khosla_error_otp_invalid, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
            else if (!checkBox.isChecked()) {
                if (reqSDK.getApi() == ReqSDK.API.AUTH)
                    activity.showAlert(R.string.khosla_error_select_terms_auth, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
                else
                    activity.showAlert(R.string.khosla_error_select_terms, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
            } else
                submitOTP();
        } else
            activity.showAlert(R.string.khosla_error_otp_empty, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
    }

    public static VerifyOtpScreen newInstance(ReqSDK req) {
        return newFragmentWithArgs(VerifyOtpScreen.class, req);
    }


    /**
     * resendCount rises only when online, before the request goes out, so a failed or rejected
     * resend still uses one of the three attempts.
     */
    private void resendOTP() {
        if (!activity.isInternetConnected()) {
            activity.processError(activity.getNetworkError());
        } else {
            resendCount++;
            activity.showProgress(R.string.khosla_progress_getOTP);

            ReqInitOTP reqInitOTP = new ReqInitOTP();
            reqInitOTP.setUuid(reqSDK.getUuid());
            // Spaces are stripped before sending, e.g. "12 34" is sent as "1234".
            reqInitOTP.setAadhaarId(reqSDK.getAadhaar().replaceAll(" ", ""));

            activity.networkClient.generateOTP(reqInitOTP).enqueue(new Callback<ResInitOTP>() {
                @Override
                public void onResponse(final Call<ResInitOTP> call, Response<ResInitOTP> response) {
                    activity.hideProgress();
                    ResInitOTP resTemp = response.body();
                    if (resTemp == null) {
                        activity.processError(new ResSDK(response.message(), response.code() + ""));
                    } else if (resTemp.isSuccess()) {
                        // The new transaction id replaces the old one, so a later verification
                        // refers to the OTP from this resend.
                        reqSDK.setTxnId(resTemp.getTxnId());
                        reqSDK.setAadhaar(reqSDK.getAadhaar().replaceAll(" ", ""));
                        // Restarts the countdown from 59 after a successful resend.
                        mRemainingSec = 59;
                        updateTimer();
                    } else {
                        activity.processError(new ResSDK("Error on regenerating-OTP", resTemp.getErrorCode(), resTemp.getAadhaarID(), resTemp.getUuid(), resTemp.getRequestId(), resTemp.isSuccess(), resTemp.getHash()));
                    }
                }

                @Override
                public void onFailure(Call<ResInitOTP> call, Throwable t) {
                    activity.hideProgress();
                    activity.processError(t);
                }
            });
        }
    }


    /**
     * Saves the typed OTP into reqSDK first, because both verification here and ResultReceiver's
     * OTP path read it through getOtpPass. An API value other than AUTH or KYC does nothing.
     */
    private void submitOTP() {
        reqSDK.setOtpPass(editText.getRawText());
        if (reqSDK.getApi() == ReqSDK.API.AUTH) {
            submitOTP(reqSDK);
        } else if (reqSDK.getApi() == ReqSDK.API.KYC) {
            activity.loadFragment(ResultReceiver.newInstance(reqSDK));
        }
    }

    /**
     * Sends uuid, transaction id and OTP to verifyAuth for AUTH or verifyEkyc otherwise. A
     * successful body goes back through sendMessage with the request; a null body, a false success
     * or a transport failure goes to processError.
     */
    private void submitOTP(final ReqSDK reqSDK) {
        if (!activity.isInternetConnected()) {
            activity.processError(activity.getNetworkError());
        } else {
            activity.showProgress(R.string.khosla_progress_submit_otp);

            ReqVerify reqVerify = new ReqVerify();
            reqVerify.setUuid(reqSDK.getUuid());
            reqVerify.setTxnId(reqSDK.getTxnId());
            reqVerify.setOtp(reqSDK.getOtpPass());

            Call<ResVerify> resVerifyCall = (reqSDK.getApi() == ReqSDK.API.AUTH) ? activity.networkClient.verifyAuth(reqVerify) : activity.networkClient.verifyEkyc(reqVerify);
            resVerifyCall.enqueue(new Callback<ResVerify>() {
                @Override
                public void onResponse(final Call<ResVerify> call, Response<ResVerify> response) {
                    activity.hideProgress();
                    ResVerify resTemp = response.body();

                    Log.d(TAG, "resTemp: " + (resTemp != null ? resTemp.getHash() : null));

                    if (resTemp == null) {
                        activity.processError(new ResSDK(response.message(), response.code() + ""));
                    } else if (resTemp.isSuccess()) {
                        activity.sendMessage(reqSDK, resTemp);
                    } else
                        activity.processError(new ResSDK("Error on OTP-Verification", resTemp.getErrorCode(), resTemp.getAadhaarId(), resTemp.getUuid(), resTemp.getRequestId(), resTemp.isSuccess(), resTemp.getHash()));
                }

                @Override
                public void onFailure(Call<ResVerify> call, Throwable e) {
                    activity.hideProgress();
                    activity.processError(e);
                }
            });
        }
    }


    /**
     * Shows the seconds as 00:SS with a leading zero below ten, so 7 shows 00:07 and 42 shows
     * 00:42, then schedules the next tick one second later. Each call posts one more callback.
     */
    private void updateTimer() {
        timerText.setText("00:" + (mRemainingSec < 10 ? "0" + mRemainingSec : mRemainingSec));
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (AadhaarBridge) context;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.khosla_bt_resend) {
            // Once three resends have been made, only an informational alert appears and no
            // request is sent.
            if (this.resendCount >= TOTAL_RESENT_COUNT) {
                activity.showAlert(R.string.khosla_alert_title_quit, R.string.khosla_alert_msg_resend_limit, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, new BaseActivity.DialogListener() {
                    @Override
                    public void onClick(int which) {
                        // nothing-to-do
                    }
                });
            } else {
                // While an SMS receiver is registered, the user confirms first. Only SUCCESS
                // unregisters the receiver, hides resend and requests a new OTP.
                if(activity.mReceiver != null) {
                    activity.showAlert(R.string.khosla_alert_title_quit, R.string.khosla_alert_msg_resend, R.string.khosla_alert_pb_yes, R.string.khosla_alert_nb_yes, new BaseActivity.DialogListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == BaseActivity.DialogListener.SUCCESS) {
                                activity.unRegisterReceiver();
                                resend.setVisibility(View.GONE);
                                resendOTP();
                            }
                        }
                    });
                }else {
                    // With no SMS receiver registered, the resend starts at once and the button
                    // stays hidden until the next countdown ends.
                    resend.setVisibility(View.GONE);
                    resendOTP();
                }
            }
        } else if (id == R.id.khosla_bt_proceed) {
            checkOTP();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newFragmentWithArgs writes; getArguments is null unless the
        // fragment was built through newInstance.
        this.reqSDK = this.getArguments().getParcelable("com.khosla.sdk.fragment.BaseFragment.argExtra");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.khosla_layout_otp, container, false);

        codeText = view.findViewById(R.id.khosla_txt_code);
        editText = view.findViewById(R.id.khosla_txt_otp);
        timerText = view.findViewById(R.id.khosla_txt_timer);
        checkBox = view.findViewById(R.id.khosla_terms_and_conditions);
        resend = view.findViewById(R.id.khosla_bt_resend);
        submit = view.findViewById(R.id.khosla_bt_proceed);
        resend.setOnClickListener(this);
        submit.setOnClickListener(this);

        // The search or done action, or an Enter key-down, hides the keyboard and submits. A
        // length other than six gets an alert directly; otherwise checkOTP runs the full checks,
        // including consent. Only these actions are consumed.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (editText.getRawText().length() != 6)
                        activity.showAlert(R.string.khosla_error_otp_invalid, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, new BaseActivity.DialogListener() {
                            @Override
                            public void onClick(int which) {
                                // nothing
                            }
                        });
                    else
                        checkOTP();
                    return true;
                }
                // Return true if you have consumed the action, else false.
                return false;
            }
        });

        // The Aadhaar number is formatted first and then masked for display.
        codeText.setText(maskAadhaarNumber(formatAadhaarNumber(reqSDK.getAadhaar())));


        // Starts a fresh countdown each time the view is created, pairing with its removal in
        // onDestroyView.
        mRemainingSec = 59;
        updateTimer();

        // Text delivered by the SMS callback is written straight into the OTP field; the user
        // still has to press proceed to submit it.
        activity.requestPermission(new AadhaarBridge.SmsCallback() {
            @Override
            public void onReceive(String message) {
                editText.setText(message);
            }
        });

        // AUTH requests get the auth consent wording and all others the general one, each filled
        // with the client name and purpose.
        if (this.reqSDK.getApi() == ReqSDK.API.AUTH)
            setConsentText(getString(R.string.khosla_check_terms_auth), this.reqSDK.getClientName(), this.reqSDK.getPurpose(), checkBox);
        else
            setConsentText(getString(R.string.khosla_check_terms), this.reqSDK.getClientName(), this.reqSDK.getPurpose(), checkBox);


        setHideKeyboardOnClick(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the countdown with its view; onCreateView starts a new one when the view comes back.
        handler.removeCallbacks(runnable);
    }
}
