/*
 * Activity that a host app starts for a result, passing a request either as a parcelable extra or
 * as a JSON string. On creation it reads that request and finishes with a parameter-missing error
 * if the request is absent or fails its own check. Otherwise it builds the network client for the
 * chosen environment, sets the UI language and shows the first fragment. Fragments then call
 * requestPermission with a callback, and once RECEIVE_SMS is held an SmsReceiver is registered
 * that passes matched codes to that callback. A refused permission leads to an explanation dialog
 * or to the app settings screen.
 */
package com.lantelio.aadhaarbridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantelio.aadhaarbridge.fragment.InitPermission;
import com.lantelio.aadhaarbridge.log.Log;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.model.ResSDK;

public final class AadhaarBridge extends BaseActivity {

    private static final String TAG = "AadhaarBridge";
    /**
     * Request code that ties the permission requests made here to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_RECEIVE_SMS = 83;
    private TextView title;
    /**
     * Kept so that a permission granted later through onRequestPermissionsResult can still build
     * the receiver with the callback given to requestPermission.
     */
    private SmsCallback mSmsCallback;

    /**
     * Tries the parcelable extra first and falls back to the string extra. A non-empty string
     * switches the reply to JSON mode even if parsing fails, in which case null is returned and
     * onCreate reports a missing parameter.
     */
    private ReqSDK getData(Intent intent) {
        ReqSDK req = intent.getParcelableExtra("com.khosla.sdk.extraRequest");
        if (req == null) {
            String extraString = intent.getStringExtra("com.khosla.sdk.extraRequest.string");
            if (extraString != null && extraString.length() != 0) {
                jsonMode = true;
                try {
                    req = new Gson().fromJson(extraString, ReqSDK.class);
                } catch (Exception e) {
                    Log.w("", "", e);
                }
            }
        }
        return req;
    }

    public void onClick(View v) {
        v.getId();
        Log.e(TAG, "no action for onClick " + v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReqSDK req = getData(getIntent());
        // Covers both a request that could not be read and one that its own isParamOK check
        // rejects; the return skips all UI setup.
        if (req == null || !req.isParamOK()) {
            setResultAndFinish(new ResSDK(ResSDK.ERROR.PARAMETER_MISSING, ResSDK.ERROR_CODE.PARAMETER_MISSING));
            return;
        }
        // Any environment other than PROD builds the non-production client.
        initNetworkClient(req.getEnv() == ReqSDK.Env.PROD);
        // Stored before setContentView, because BaseActivity applies this language when a layout
        // is set.
        language = req.getLanguage().getValue();
        setContentView(R.layout.khosla_aadhaar_bridge);
        title = findViewById(R.id.title);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Hands the validated request to the first screen, which takes over the flow.
        loadFragment(InitPermission.newInstance(req));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole hosting process, not only this activity, when the activity is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECEIVE_SMS: {
                // The index works out to 0 (83 - 83), so only the first result, the single
                // RECEIVE_SMS permission asked for, is checked.
                if (grantResults.length > 0
                        && grantResults[PERMISSIONS_REQUEST_RECEIVE_SMS - 83] == PackageManager.PERMISSION_GRANTED) {
                    registerSmsReceiver(new SmsReceiver(mSmsCallback));
                } else {
                    // The rationale flag is true when the user denied the permission but did not
                    // ask never to be asked again, so asking again can still show the system
                    // prompt; otherwise only the settings screen can grant it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)) {
                        // show the rationale, ask again
                        showAlert(R.string.khosla_ask_permission, R.string.khosla_alert_pb_yes, R.string.khosla_alert_nb_yes, new DialogListener() {
                            @Override
                            public void onClick(int result) {
                                if (result == DialogListener.SUCCESS) {
                                    ActivityCompat.requestPermissions(AadhaarBridge.this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSIONS_REQUEST_RECEIVE_SMS);
                                }
                            }
                        });
                    } else {
                        // open app settings to grant
                        showAlert(R.string.khosla_ask_permission, R.string.khosla_alert_pb_yes, R.string.khosla_alert_nb_yes, new DialogListener() {
                            @Override
                            public void onClick(int result) {
                                if (result == DialogListener.SUCCESS) {
                                    openAppSettings();
                                }
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
        // Runs for every request code, after the SMS branch has been handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Entry point for fragments that want SMS codes. The callback is stored before any branch so
     * that both the immediate registration and the later grant path use it.
     */
    public void requestPermission(SmsCallback callback) {
        this.mSmsCallback = callback;
        // Below Android M, permissions are granted at install time, so the receiver is registered
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showAlert(R.string.khosla_ask_permission, R.string.khosla_alert_pb_yes, R.string.khosla_alert_nb_yes, new DialogListener() {
                        @Override
                        public void onClick(int result) {
                            if (result == DialogListener.SUCCESS) {
                                ActivityCompat.requestPermissions(AadhaarBridge.this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSIONS_REQUEST_RECEIVE_SMS);
                            }
                        }
                    });
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSIONS_REQUEST_RECEIVE_SMS);
                }
            } else {
                registerSmsReceiver(new SmsReceiver(mSmsCallback));
            }
        } else {
            registerSmsReceiver(new SmsReceiver(mSmsCallback));
        }
    }

    /**
     * Starts the screen with a parcelable request; replies come back as a parcelable response
     * because jsonMode stays false.
     */
    public static void start(Activity context, ReqSDK req, int requestCode) {
        Intent intent = new Intent(context, AadhaarBridge.class);
        intent.putExtra("com.khosla.sdk.extraRequest", req);
        // Clears any activities above an existing instance of this screen in the task, so the flow
        // starts on this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the screen with a JSON request; getData then parses it and the reply is returned as
     * JSON. Strings longer than 5000 characters are rejected before anything is started.
     */
    public static void start(Activity context, String req, int requestCode) {
        if (req.length() > 5000) {
            throw new IllegalArgumentException("Request size is too large");
        }
        Intent intent = new Intent(context, AadhaarBridge.class);
        intent.putExtra("com.khosla.sdk.extraRequest.string", req);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Receives the six-digit code that SmsReceiver extracts from an incoming SMS.
     */
    public interface SmsCallback {
        void onReceive(String otp);
    }
}
