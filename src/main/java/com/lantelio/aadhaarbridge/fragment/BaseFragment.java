/*
 * Base fragment for the Aadhaar capture screens. It gives subclasses helpers to build themselves
 * from a ReqSDK argument, to format and mask Aadhaar numbers, and to render the consent text. Its
 * main job is starting a fingerprint or iris capture through an installed RD service app. For iris
 * on the device vendor's hardware, startBiometricCapture may first ask SecBiometricLicenseManager
 * to activate a license. It then waits for the result broadcast in CusBroadcastReceiver, held in
 * mReceiver, before calling startIrisCapture. Both capture paths end in startActivityForResult
 * with request code 83, so the result comes back to the subclass fragment.
 */
package com.lantelio.aadhaarbridge.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lantelio.aadhaarbridge.AadhaarBridge;
import com.lantelio.aadhaarbridge.BaseActivity;
import com.lantelio.aadhaarbridge.R;
import com.lantelio.aadhaarbridge.log.Log;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.util.PidOptionGenerator;
import com.sec.biometric.license.SecBiometricLicenseManager;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    /**
     * Builds the fragment by reflection, so each subclass needs an accessible no-argument
     * constructor. A failure is rethrown as IllegalArgumentException naming the class.
     */
    protected static <T extends BaseFragment> T newFragmentWithArgs(Class<T> klazz, Parcelable parcelable) {
        T ret = null;
        try {
            ret = klazz.newInstance();
            final Bundle args = new Bundle();
            // Subclasses read their request back under this exact key, as InitPermission.onCreate
            // does, so the key must stay in step with theirs.
            args.putParcelable("com.khosla.sdk.fragment.BaseFragment.argExtra", parcelable);
            ret.setArguments(args);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("there be demons! can't create " + klazz.getSimpleName());
        }
        return ret;
    }

    // log something long in chunks
    protected static void logLong(String msg) {
        // Logs in 1000-character slices. A 2500-character message gives i = 0..2, logging
        // [0,1000), [1000,2000) and [2000,2500), with the last end clamped to the length.
        for (int i = 0; i <= msg.length() / 1000; i++) {
            int start = i * 1000;
            int end = (i + 1) * 1000;
            end = end > msg.length() ? msg.length() : end;
            Log.v(TAG, msg.substring(start, end));
        }
    }

    protected static String base64Encode(String data) {
        String ret = "";
        try {
            // Uses Base64.DEFAULT, so the output is wrapped with newlines. An
            // UnsupportedEncodingException only logs and leaves the empty string as the result.
            ret = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            Log.w("", "", e);
        }
        return ret;
    }

    /**
     * Replaces any existing click listener on the view. Each tap hides the soft keyboard through
     * the window token of the tapped view.
     */
    protected void setHideKeyboardOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    protected String formatAadhaarNumber(String uid) {
        String aadhaarNumber = "";
        uid = uid.replace(" ", "");
        // Spaces are removed first, then a space is inserted after every group of four ASCII
        // characters. "123456789012" becomes "1234 5678 9012 ", and the trim drops the trailing
        // space.
        aadhaarNumber = uid.replaceAll("\\p{ASCII}{4}", "$0 ");
        aadhaarNumber = aadhaarNumber.trim();
        return aadhaarNumber;
    }

    /**
     * Expects the spaced form from formatAadhaarNumber. Every non-space character among the first
     * ten positions becomes '*', so "1234 5678 9012" becomes "**** **** 9012".
     */
    protected String maskAadhaarNumber(String aadhaarNumber) {
        StringBuilder sb = new StringBuilder();
        char c;
        for (int i = 0; i < aadhaarNumber.length(); i++) {
            c = aadhaarNumber.charAt(i);
            if (i < 10 && c != ' ') {
                c = '*';
            }
            sb.append(c);
        }
        return sb.toString().trim();
    }

    // parse xml, get UID value from Attribute
    protected String extractUid(String xml) {
        // Takes the first space-separated token that contains "uid" and keeps only its digits. For
        // a token uid="123456789012" the result is "123456789012". The result is empty when "uid"
        // never appears.
        String uidString = "";
        if (xml.contains("uid")) {
            String[] xmlString = xml.split(" ");
            for (int i = 0; i < xmlString.length; i++) {
                String s = xmlString[i];
                if (s.contains("uid")) {
                    uidString = s;
                    break;
                }
            }
            uidString = uidString.replaceAll("[^0-9]", "");
        }
        return uidString;
    }

    private boolean isSamsung() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    /**
     * Passes as long as the license manager can be obtained and queried without throwing. Any
     * exception is printed and counts as not available.
     */
    private boolean isSamsungGotIris() {
        boolean passed = true;
        try {
            SecBiometricLicenseManager.getInstance(getActivity()).isLicenseActivated();
        } catch (Exception e) {
            e.printStackTrace();
            passed = false;
        }
        return passed;
    }

    private boolean hasPermission() {
        try {
            int result = getActivity().getApplicationContext().getPackageManager().checkPermission
                    ("com.sec.enterprise.biometric.permission.IRIS_RECOGNITION", getActivity().getApplicationContext().getPackageName());
            // A result of 0 is PackageManager.PERMISSION_GRANTED. Any other value, or an
            // exception, reports false.
            if (result == 0) {
                Log.d(TAG, ">>> hasPermission : true");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, ">>> hasPermission : false");
        return false;
    }

    /**
     * Returns true when the activation request was issued without an exception. The actual outcome
     * arrives later as a broadcast to CusBroadcastReceiver.
     */
    private Boolean isNeedIrisPermission(ReqSDK reqSDK) {
        boolean isActiveLicense = true;
        try {
            SecBiometricLicenseManager manager = SecBiometricLicenseManager.getInstance(getActivity().getApplicationContext());
            String licenseKey = getString(R.string.khosla_samsungs_rdlisense);
            String packageName = getActivity().getApplicationContext().getPackageName();
            mReceiver = new CusBroadcastReceiver(reqSDK);
            // The receiver is registered before activateLicense is called, so the status broadcast
            // cannot arrive before anything is listening.
            getActivity().registerReceiver(mReceiver, new IntentFilter("edm.intent.action.license.status"));
            manager.activateLicense(licenseKey, packageName);
        } catch (Exception e) {
            isActiveLicense = false;
            Log.e(TAG, e.getMessage(), e);
        }
        return isActiveLicense;
    }

    /**
     * Shared between isNeedIrisPermission, which registers it, and onDestroy, which unregisters
     * it. It stays null until an activation is requested.
     */
    private CusBroadcastReceiver mReceiver = null;

    // Waits for the Samsung license activation result, then starts the iris capture
    class CusBroadcastReceiver extends BroadcastReceiver {
        private ReqSDK reqSDK;

        public CusBroadcastReceiver(ReqSDK reqSDK) {
            this.reqSDK = reqSDK;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the progress shown by startBiometricCapture before the action is checked.
            System.out.println("Received " + intent.getAction());
            String action = intent.getAction();
            ((AadhaarBridge) getActivity()).hideProgress();
            if (action.equals("edm.intent.action.license.status")) {
                // Unregisters itself on the first status broadcast, so one activation request
                // leads to at most one iris capture.
                getActivity().unregisterReceiver(this);
                Bundle bundle = intent.getExtras();
                String status = bundle.getString("edm.intent.extra.license.status");
                int errorCode = bundle.getInt("edm.intent.extra.license.errorcode");
                if (status.equals("success")) {
                    ((AadhaarBridge) getActivity()).showMessage(R.string.khosla_alert_msg_sm_lc_activated);
                } else {
                    ((AadhaarBridge) getActivity()).showMessage(getString(R.string.khosla_alert_msg_sm_lc_not_activated) + ", Error - " + errorCode);
                }
                // Iris capture starts after either message, so a failed activation still hands off
                // to the RD service.
                startIrisCapture((BaseActivity) getActivity(), reqSDK);
            }
        }
    }

    /**
     * Replaces the 11-11, 22-22 and 33-33 placeholders with the bold user name, app name and
     * purpose. 55-55 becomes a line break plus a bold terms link. With username "X", "Hi 11-11"
     * becomes "Hi <b>X</b>".
     */
    protected void setConsentText(String msg, String username, String purpose, TextView tv) {
        String applicationName = getString(R.string.khosla_name);
        msg = msg.replace("11-11", "<b>" + username + "</b>");
        msg = msg.replace("22-22", "<b>" + applicationName + "</b>");
        msg = msg.replace("33-33", "<b>" + purpose + "</b>");
        msg = msg.replace("55-55", "<br><b><a href=\"https://www.aadhaarbridge.com/privacy_policy.html\">Terms & Conditions</a></b> ");
        // Html.fromHtml(String, int) exists only from API 24 (N). Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText(Html.fromHtml(msg));
        }
        // Without LinkMovementMethod the terms link would render but would not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void startBiometricCapture(final BaseActivity activity, final ReqSDK reqSDK) {
        if (reqSDK.getIris() == ReqSDK.STATUS.YES) {
            // The && chain short-circuits, and isNeedIrisPermission runs last because it registers
            // the receiver and requests activation. That only happens on the vendor's devices that
            // have the license manager and lack the iris permission. If the request succeeds, only
            // a progress dialog is shown here and the capture waits for the broadcast.
            if (isSamsung() && isSamsungGotIris() && !hasPermission() && isNeedIrisPermission(reqSDK)) {
                ((AadhaarBridge) getActivity()).showProgress(R.string.khosla_alert_msg_samsung_permission);
            } else {
                startIrisCapture(activity, reqSDK);
            }
        } else {
            // Without iris, the user is asked before a fingerprint capture. Only the positive
            // button continues.
            activity.showAlert(R.string.khosla_alert_title_quit,
                    R.string.khosla_alert_msg_go_for_bio,
                    R.string.khosla_alert_pb_ok,
                    R.string.khosla_alert_nb_yes,
                    new BaseActivity.DialogListener() {
            @Override
            public void onClick(int button) {
                // SUCCESS is the positive button. Any other choice leaves the user on the current
                // screen.
                if (button == BaseActivity.DialogListener.SUCCESS) {
                    startFingerCapture(activity, reqSDK);
                }
            }
        });
        }
    }

    protected void startFingerCapture(final BaseActivity activity, final ReqSDK reqSDK) {
        try {
            // Resolves activities for the fingerprint capture action. An empty list means no RD
            // service is installed, and an error alert is shown instead.
            final Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
            final List<ResolveInfo> info = getActivity().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info.size() > 0) {
                PidOptionGenerator.PidOptions pidOptions = new PidOptionGenerator.PidOptions();
                pidOptions.setRa("F");
                pidOptions.setPdf(reqSDK.getPdf().getValue());
                // The PID options XML carries "F" as ra, the requested pdf value, and flags for
                // the AUTH API and the PROD environment. Building it can throw the two exceptions
                // caught below.
                String pidxml = PidOptionGenerator.generatePidOptions(pidOptions, reqSDK.getApi() == ReqSDK.API.AUTH, reqSDK.getEnv() == ReqSDK.Env.PROD ? true : false);
                intent.putExtra("PID_OPTIONS", pidxml);
                Log.e(TAG, pidxml);
                // The iris path uses the same request code 83, so a result handler receives either
                // capture under that one code.
                startActivityForResult(intent, 83);
            } else {
                activity.showAlert(R.string.khosla_alert_title_error,
                        R.string.khosla_alert_msg_no_rdservice,
                        R.string.khosla_alert_pb_ok,
                        R.string.khosla_alert_nb_empty,
                        new BaseActivity.DialogListener() {
                            @Override
                            public void onClick(int button) {
                            }
                        });
            }
        } catch (ParserConfigurationException e) {
            Log.w(TAG, "ParserConfigurationException", e);
            activity.showAlert(R.string.khosla_alert_title_error, R.string.khosla_alert_msg_bio_request_build_error, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
        } catch (TransformerException e) {
            Log.w(TAG, "TransformerException", e);
            activity.showAlert(R.string.khosla_alert_title_error, R.string.khosla_alert_msg_bio_request_build_error, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
        }
    }

    protected void startIrisCapture(final BaseActivity activity, final ReqSDK reqSDK) {
        try {
            final Intent intent = new Intent("in.gov.uidai.rdservice.iris.CAPTURE");
            final List<ResolveInfo> info = getActivity().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info.size() > 0) {
                // Each match overwrites the target class in turn. The loop stops early at the
                // package named in the check. Otherwise the last listed service is used.
                for (ResolveInfo resolveInfo : info) {
                    Log.d(TAG, "available iris rdServices" + resolveInfo.activityInfo.packageName + " : " + resolveInfo.activityInfo.name);
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.sec.indiaidentity")) {
                        break;
                    }
                }
                PidOptionGenerator.PidOptions pidOptions = new PidOptionGenerator.PidOptions();
                pidOptions.setRa("I");
                pidOptions.setPdf(reqSDK.getPdf().getValue());
                // Same options as the fingerprint path except ra "I".
                String pidxml = PidOptionGenerator.generatePidOptions(pidOptions, reqSDK.getApi() == ReqSDK.API.AUTH, reqSDK.getEnv() == ReqSDK.Env.PROD);
                intent.putExtra("PID_OPTIONS", pidxml);
                Log.e(TAG, pidxml);
                startActivityForResult(intent, 83);
            } else {
                activity.showAlert(R.string.khosla_alert_title_error,
                        R.string.khosla_alert_msg_no_rdservice,
                        R.string.khosla_alert_pb_ok,
                        R.string.khosla_alert_nb_empty,
                        new BaseActivity.DialogListener() {
                            @Override
                            public void onClick(int button) {
                            }
                        });
            }
        } catch (ParserConfigurationException e) {
            // Both XML build failures show the same build-error alert, with no dialog listener.
            Log.w(TAG, "ParserConfigurationException", e);
            activity.showAlert(R.string.khosla_alert_title_error, R.string.khosla_alert_msg_bio_request_build_error, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
        } catch (TransformerException e) {
            Log.w(TAG, "TransformerException", e);
            activity.showAlert(R.string.khosla_alert_title_error, R.string.khosla_alert_msg_bio_request_build_error, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may be null or already unregistered by onReceive. The resulting exception
        // is deliberately ignored.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }
}
