/*
 * Base activity holding the shared plumbing for the SDK screens: an OkHttp client built once, an
 * ApiInterface whose URL comes from a native call, dialog, progress and toast helpers, locale
 * handling and SMS receiver registration. Results go back to the caller as a parcelable ResSDK, or
 * as a Gson JSON string under a separate extra when a subclass sets jsonMode. sendMessage finishes
 * with RESULT_OK, while setResultAndFinish finishes with RESULT_CANCELED. On create, resume and
 * pause, callbacks registered on the Application are replaced by an empty list through reflection
 * before the framework handles the event.
 */
package com.lantelio.aadhaarbridge;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lantelio.aadhaarbridge.log.Log;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.model.ResSDK;
import com.lantelio.aadhaarbridge.model.response.ResVerify;
import com.lantelio.aadhaarbridge.network.ApiClient;
import com.lantelio.aadhaarbridge.network.ApiInterface;
import com.lantelio.aadhaarbridge.network.URLBuilder;
import com.lantelio.aadhaarbridge.util.Constants;
import com.lantelio.aadhaarbridge.util.VerhoeffAlgorithm;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Extra keys the caller reads; which one is filled depends on jsonMode.
     */
    public static final String EXTRA_RESPONSE = "com.khosla.sdk.extraResponse";
    public static final String EXTRA_RESPONSE_STRING = "com.khosla.sdk.extraResponse.string";
    private static final String TAG = "BaseActivity";
    private static final String ACTION_SMS_RECEIVE = "android.provider.Telephony.SMS_RECEIVED";
    public ApiInterface networkClient;
    protected String language;
    /**
     * Set by a subclass when the request arrived as a JSON string; it decides the format of every
     * reply sent from here.
     */
    protected boolean jsonMode = false;
    /**
     * Only the most recently registered receiver is remembered; onDestroy unregisters this one.
     */
    public BroadcastReceiver mReceiver;
    private ProgressDialog progressDialog;
    private ConnectivityManager conMgr;
    private OkHttpClient okHttpClient;
    /**
     * Created in onCreate. The URL builder in initNetworkClient calls it only when a URL is
     * requested.
     */
    private Zv nativeBridge;


    /**
     * Builds the client once and caches it. Body logging is added only in debug builds, connect,
     * write and read timeouts are 60 seconds each, and if building fails a default client is used
     * instead.
     */
    private OkHttpClient getOkHttpClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (Constants.isDebug) {
                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logInterceptor);
            }
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            // No HTTP response cache, so every call goes to the network.
            builder.cache(null);
            okHttpClient = builder.build();
        } catch (Exception e) {
            Log.w("", "", e);
            okHttpClient = new OkHttpClient.Builder().build();
        }
        return okHttpClient;
    }

    /**
     * Sets the process default locale and updates the resources configuration, so strings and
     * layouts resolved afterwards use that language; null or empty input changes nothing.
     */
    @Deprecated
    private void loadLanguage(String languageToLoad) {
        if (languageToLoad != null && languageToLoad.length() != 0) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Looks up the callback list field on the direct superclass of the app's class and swaps in an
     * empty list, removing every registered lifecycle callback. If that superclass does not
     * declare the field, the exception is printed and nothing changes.
     */
    private void removeListeners(Application app) {
        try {
            Field mSuperField = app
                    .getClass()
                    .getSuperclass()
                    .getDeclaredField("mActivityLifecycleCallbacks");
            boolean accessible = mSuperField.isAccessible();
            mSuperField.setAccessible(true);
            mSuperField.set(app, new ArrayList<>());
            // Restores the field's previous accessibility after the write.
            mSuperField.setAccessible(accessible);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a new intent and RESULT_OK. This is the path for both verification results and errors
     * reported through processError.
     */
    private void sendMessage(ResSDK resSDK) {

        Intent returnIntent = new Intent();
        if (jsonMode) {
            returnIntent.putExtra(EXTRA_RESPONSE_STRING, new Gson().toJson(resSDK));
        } else {
            android.util.Log.d(TAG, "inside sendMessage 2 : " + resSDK.getSuccess());
            returnIntent.putExtra(EXTRA_RESPONSE, resSDK);
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void showAlert(String message, String positive, String negative, final DialogListener dialogListener) {
        showAlert(null, message, positive, negative, dialogListener);
    }

    protected void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The priority of 1000 places this receiver early among ordered receivers. The permission
     * argument means that only senders holding BROADCAST_SMS reach it. mReceiver is set before
     * registering, so it is set even if registration throws.
     */
    protected void registerSmsReceiver(BroadcastReceiver receiver) {
        try {
            mReceiver = receiver;
            IntentFilter intentFilter = new IntentFilter(ACTION_SMS_RECEIVE);
            intentFilter.setPriority(1000);
            registerReceiver(receiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);
        } catch (Exception e) {
            Log.w("", "", e);
        }
    }


    /**
     * Reuses the launching intent as the reply, so the original request extras travel back along
     * with the response, and marks the result RESULT_CANCELED.
     */
    protected void setResultAndFinish(ResSDK resSDK) {
        Intent returnIntent = getIntent();
        if (jsonMode) {
            returnIntent.putExtra(EXTRA_RESPONSE_STRING, new Gson().toJson(resSDK));
        } else {
            returnIntent.putExtra(EXTRA_RESPONSE, resSDK);
        }
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * The string returned by the native call is reversed before use; for example "abc" would
     * become "cba".
     */
    protected void initNetworkClient(final boolean production) {
        new ApiClient();
        this.networkClient = ApiClient.getNetworkClient(getOkHttpClient(), production, new URLBuilder() {
            @Override
            public String getURL(boolean productionFlag) {
                // the native URL is resolved for the environment chosen when the client was built
                return new StringBuilder().append(nativeBridge.stringFromJNI(production)).reverse().toString();
            }
        }).create(ApiInterface.class);
    }

    public ResSDK getBioError() {
        return new ResSDK(ResSDK.ERROR.BIO_ERROR, ResSDK.ERROR_CODE.BIO_ERROR);
    }

    public ResSDK getNetworkError() {
        return new ResSDK(ResSDK.ERROR.NETWORK, ResSDK.ERROR_CODE.NETWORK);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The connectivity service is fetched once and cached. No active network gives false, and a
     * network that is still connecting already counts as connected.
     */
    public boolean isInternetConnected() {
        if (conMgr == null) {
            conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        return activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Delegates to a Verhoeff checksum check, which rejects a number whose check digit does not
     * match the other digits.
     */
    public boolean isValidCode(String code) {
        return VerhoeffAlgorithm.isValidateAadharNumber(code);
    }

    /**
     * Replaces whatever is in the container, so only one screen fragment is shown at a time.
     */
    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the language again after returning from another activity, which may have changed
        // the configuration.
        loadLanguage(language);
    }

    @Override
    public void onBackPressed() {
        // A result of 1 comes from the negative button and ends the flow with CANCELED through
        // processError. The positive button (0) and dismissing the dialog (2) keep the screen
        // open.
        showAlert(R.string.khosla_alert_title_quit, R.string.khosla_alert_msg_quit, R.string.khosla_alert_pb_quit, R.string.khosla_alert_nb_quit, new DialogListener() {
            @Override
            public void onClick(int result) {
                if (result == 1) {
                    processError(new ResSDK(ResSDK.ERROR.CANCELED, ResSDK.ERROR_CODE.CANCELED));
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Cleared before super.onCreate, which is where the framework notifies application
        // lifecycle callbacks of the creation; onPause and onResume keep the same order.
        removeListeners(getApplication());
        super.onCreate(savedInstanceState);
        // Sets the default font for text inflated afterwards.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Creating the object loads the native library through its static initializer.
        nativeBridge = new Zv();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, while the activity context is still valid.
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        removeListeners(getApplication());
        super.onPause();
    }

    @Override
    protected void onResume() {
        removeListeners(getApplication());
        super.onResume();
    }

    public void processError(ResSDK resSDK) {
        sendMessage(resSDK);
    }

    /**
     * Any message containing "missing" in any case, for example "Param MISSING: uid", maps to
     * PARAMETER_MISSING. Other non-empty text becomes the error message with an UNKNOWN code, and
     * null or empty input gives the generic UNKNOWN error.
     */
    public void processError(String errorMessage) {
        if (errorMessage != null && errorMessage.length() > 0) {
            if (errorMessage.toLowerCase().contains("missing")) {
                processError(new ResSDK(ResSDK.ERROR.PARAMETER_MISSING, ResSDK.ERROR_CODE.PARAMETER_MISSING));
            } else {
                processError(new ResSDK(errorMessage, ResSDK.ERROR_CODE.UNKNOWN));
            }
        } else {
            processError(new ResSDK(ResSDK.ERROR.UNKNOWN, ResSDK.ERROR_CODE.UNKNOWN));
        }
    }

    /**
     * IOException is reported as a network error and IllegalStateException as a response parsing
     * error; every other throwable becomes UNKNOWN.
     */
    public void processError(Throwable th) {
        if (th instanceof IOException) {
            processError(new ResSDK(ResSDK.ERROR.NETWORK, ResSDK.ERROR_CODE.NETWORK));
        } else if (th instanceof IllegalStateException) {
            processError(new ResSDK(ResSDK.ERROR.RESPONSE_PARSING_ERROR, ResSDK.ERROR_CODE.RESPONSE_PARSING_ERROR));
        } else {
            processError(new ResSDK(ResSDK.ERROR.UNKNOWN, ResSDK.ERROR_CODE.UNKNOWN));
        }
    }

    /**
     * Starts from a response with empty error fields, copies the verification fields from the
     * server result and returns it with RESULT_OK.
     */
    public void sendMessage(ReqSDK reqSDK, ResVerify res) {

        android.util.Log.d(TAG, "SUCCESS STATUS 2: " + res.isSuccess());
        ResSDK resSDK = new ResSDK("", "");

        resSDK.setUuid(res.getUuid());
        resSDK.setAadhaarId(res.getAadhaarId());
        resSDK.setRequestID(res.getRequestId());
        resSDK.setSuccess(res.isSuccess());
        resSDK.setErrorCode(res.getErrorCode());
        resSDK.setHash(res.getHash());
        android.util.Log.d(TAG, "resSDK success : " + resSDK.getSuccess());

        sendMessage(resSDK);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        loadLanguage(language);
        super.setContentView(layoutResID);
    }

    public void showAlert(int title, int message, int positive, int negative, final DialogListener dialogListener) {
        showAlert(getString(title), getString(message), getString(positive), getString(negative), dialogListener);
    }

    public void showAlert(int message, int positive, int negative, final DialogListener dialogListener) {
        showAlert(getString(message), getString(positive), getString(negative), dialogListener);
    }

    /**
     * The listener receives SUCCESS (0) for the positive button, 1 for the negative button and 2
     * when the dialog is cancelled. An empty title shows no title and an empty positive label
     * falls back to "OK". Nothing is shown once the activity is finishing.
     */
    public void showAlert(String title, String message, String positive, String negative, final DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.KhoslaAlertStyle);
        builder.setMessage(message);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        } else {
            title = null;
        }
        if (positive == null || positive.length() == 0) {
            positive = "OK";
        }
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (dialogListener != null) {
                    dialogListener.onClick(DialogListener.SUCCESS);
                }
            }
        });
        // A null negative label means no negative button is added and that button is not styled
        // later.
        if (negative == null || negative.length() < 0) {
            negative = null;
        } else {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialogListener != null) {
                        dialogListener.onClick(1);
                    }
                }
            });
        }
        if (!isFinishing()) {
            // Text sizes and colours are applied after show because the dialog's views exist only
            // once it is shown.
            AlertDialog d = builder.show();
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialogListener != null) {
                        dialogListener.onClick(2);
                    }
                }
            });
            if (title != null) {
                try {
                    // The title view is found by the framework's "alertTitle" id; if it cannot be
                    // found or resized, the error is logged and the dialog stays as built.
                    TextView alertTitle = d.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
                    alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.khoslasdk_alert_title_size));
                } catch (Exception e) {
                    Log.w("", "", e);
                }
            }
            TextView mMessage = d.findViewById(android.R.id.message);
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.khoslasdk_alert_msg_size));
            Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setTextColor(Color.parseColor(getString(R.color.khoslasdk_bt_normal)));
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.khoslasdk_alert_button_size));
            if (negative != null) {
                b = d.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setTextColor(Color.parseColor(getString(R.color.khoslasdk_bt_normal)));
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.khoslasdk_alert_button_size));
            }
        }
    }

    public void showMessage(int message) {
        showMessage(getString(message));
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(int resourceID) {
        showProgress(getString(resourceID));
    }

    /**
     * Reuses one dialog and only updates its message. The dialog cannot be cancelled, so it stays
     * up until hideProgress, and it is not shown once the activity is finishing.
     */
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void unRegisterReceiver() {
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            Log.w("", "", e);
        }
    }

    /**
     * Joins the bodies of all parts of a multi-part SMS, lowercases the text and continues only if
     * it contains "otp" or "aadhaar". The callback then receives the first run of six digits. For
     * example, "Your OTP is 482913" yields "482913", and "1234567" yields "123456".
     */
    public class SmsReceiver extends BroadcastReceiver {

        public static final String SMS_BUNDLE = "pdus";
        private final AadhaarBridge.SmsCallback mSmsCallback;

        public SmsReceiver(AadhaarBridge.SmsCallback smsCallback) {
            mSmsCallback = smsCallback;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                StringBuilder smsBody = new StringBuilder();
                // From KitKat the platform helper decodes the message parts; older versions read
                // the raw "pdus" extra and decode each part one by one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    for (int i = 0; i < msgs.length; ++i) {
                        smsBody.append(msgs[i].getDisplayMessageBody());
                    }
                } else {
                    Object[] pdus = (Object[]) intentExtras.get(SMS_BUNDLE);
                    for (int i = 0; i < pdus.length; ++i) {
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        smsBody.append(sms.getMessageBody());
                    }
                }

                String smsMessage = smsBody.toString();
                Log.e(TAG, "Received sms");
                smsMessage = smsMessage.toLowerCase();
                if (smsMessage.contains("otp") || smsMessage.contains("aadhaar")) {
                    // The leading group can match an empty string, so any six consecutive digits
                    // match, including the first six digits of a longer number.
                    Pattern pattern = Pattern.compile("(|^)\\d{6}");
                    Matcher matcher = pattern.matcher(smsMessage);
                    if (matcher.find()) {
                        if (mSmsCallback != null) {
                            mSmsCallback.onReceive(matcher.group(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only SUCCESS is named; the negative button and cancellation pass the literal values 1 and 2.
     */
    public interface DialogListener {
        int SUCCESS = 0;

        void onClick(int option);
    }
}
