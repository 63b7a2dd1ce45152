/*
 * Wires the capture and reset buttons found in the given view to the RD service: capture starts
 * the RD capture intent with fixed PID options, and reset clears the kept PID block. The
 * constructor also puts this object in the host activity's static result slot, so the RD service's
 * replies reach onActivityResult. That method reads the status or errCode attribute out of the
 * returned XML with a regex. A device that is not ready, a cancelled capture or a failed capture
 * ends in an alert or toast, and exceptions are logged rather than thrown.
 */
package com.bridafen.ekyc_sajag.biometric;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.interfaces.ActivityResult;
import com.bridafen.ekyc_sajag.interfaces.OnDialogueDismiss;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.kyc.PanVerfication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fingerprint capture through the UIDAI RD service app. It drives the capture and reset buttons
 * found in the view it is given; a good capture is kept for getPid_data() and reported with
 * onOKClickListener(CAPTURE_DONE).
 */
public class BiometricAuthNew implements View.OnClickListener, ActivityResult {

    /**
     * The request code passed to onOKClickListener once a capture succeeds.
     */
    public static final int CAPTURE_DONE = 2;
    /**
     * onActivityResult tells the two RD replies apart by these codes and hands any other code on.
     */
    private static final int DEVICE_INFO_REQ_CODE = 301, CAPTURE_REQ_CODE = 302;
    private static final String RD_INFO = "in.gov.uidai.rdservice.fp.INFO";
    private static final String RD_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    /**
     * Asks for one fingerprint and no iris or face, with a 10000 ms timeout.
     */
    private static final String PID_OPTIONS = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"0\""
            + " pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\"/></PidOptions>";

    private Context context;
    private OnDialogueDismiss onDialogueDismiss;
    private Button captureBtn;
    /**
     * The host's earlier result handler: results that are not the RD service's go on to it.
     */
    private ActivityResult nextActivityResult;
    /**
     * Empty until a capture with errCode 0 arrives; reset empties it again.
     */
    private String pid_data = "";

    public BiometricAuthNew(Context context, View parent, OnDialogueDismiss onDialogueDismiss) {
        this.context = context;
        this.onDialogueDismiss = onDialogueDismiss;
        captureBtn = parent.findViewById(R.id.bioCaptureBtn);
        captureBtn.setOnClickListener(this);
        parent.findViewById(R.id.bioResetBtn).setOnClickListener(this);
        // The RD service answers the host activity, which hands results on to its activityResult.
        if (context instanceof MainActivity) {
            // In MainActivity the earlier handler is kept and chained. In PanVerfication it is
            // replaced and nextActivityResult stays null, so other results stop here. Any other
            // context must forward results by hand.
            nextActivityResult = MainActivity.activityResult;
            MainActivity.activityResult = this;
        } else if (context instanceof PanVerfication) {
            PanVerfication.activityResult = this;
        }
    }

    public String getPid_data() {
        return pid_data;
    }

    /**
     * Asks the RD service whether its device is ready.
     */
    public void getDeviceInfo() {
        startRdService(new Intent(RD_INFO), DEVICE_INFO_REQ_CODE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bioCaptureBtn) {
            Intent intent = new Intent(RD_CAPTURE);
            intent.putExtra("PID_OPTIONS", PID_OPTIONS);
            startRdService(intent, CAPTURE_REQ_CODE);
        } else {
            // Any other click, which is the reset button, discards the capture and restores the
            // button label.
            pid_data = "";
            captureBtn.setText("Capture");
        }
    }

    /**
     * The context must be an Activity for the cast; when no app handles the action, the user gets
     * an alert instead.
     */
    private void startRdService(Intent intent, int reqCode) {
        try {
            ((Activity) context).startActivityForResult(intent, reqCode);
        } catch (ActivityNotFoundException ex) {
            GlobalClass.showAlertDialog(context, "No RD service installed");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == DEVICE_INFO_REQ_CODE) {
                // A missing intent gives null info, whose status is also null and so counts as not
                // ready.
                String info = data == null ? null : data.getStringExtra("RD_SERVICE_INFO");
                if (!"READY".equals(attribute(info, "status"))) {
                    GlobalClass.showAlertDialog(context, "Biometric device is not ready");
                }
            } else if (requestCode == CAPTURE_REQ_CODE) {
                String pidData = data == null ? null : data.getStringExtra("PID_DATA");
                // Only errCode "0" is a success. For example, errCode="1" shows the errInfo text
                // and keeps the earlier pid_data.
                if ("0".equals(attribute(pidData, "errCode"))) {
                    pid_data = pidData;
                    captureBtn.setText("Captured");
                    onDialogueDismiss.onOKClickListener(CAPTURE_DONE);
                } else if (pidData == null) {
                    GlobalClass.showCustomToast(context, "Capture cancelled");
                } else {
                    GlobalClass.showAlertDialog(context, "Capture failed: " + attribute(pidData, "errInfo"));
                }
            } else if (nextActivityResult != null) {
                nextActivityResult.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            // Any exception, including one thrown by the host's callback or the chained handler,
            // is logged and not passed on.
            GlobalClass.error(ex);
        }
    }

    /**
     * An attribute of the RD service's XML reply (status of RDService, errCode of Resp), or null.
     */
    private static String attribute(String xml, String name) {
        if (xml == null) {
            return null;
        }
        // For example, on <Resp errCode="0" errInfo="Success"/> with name errCode this returns
        // "0". The \b keeps "xerrCode" from matching, only the first match counts, and the name
        // goes into the pattern unescaped.
        Matcher matcher = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }
}
