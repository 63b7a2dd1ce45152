package com.bridafen.ekyc_sajag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bridafen.ekyc_sajag.Struct.NomineeDetModel;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.fonts.FontApplication;
import com.bridafen.ekyc_sajag.interfaces.OnDialogueDismiss;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's shared state (who is signed in, the applicant being opened) and its static helpers.
 */
public class GlobalClass {

    private static final String TAG = "eKYC";
    public static final String ARG_SECTION_NUMBER = "section_number";

    public static String ROId = "";
    public static String Pan = "";
    public static String aadharNum = "";
    public static String MOBILE = "";
    public static String EMAIL = "";
    public static int mobileRelation;
    /**
     * "aua" (the app asks the backend for the Aadhaar OTP), "aadharbridge" (the bundled SDK), or
     * anything else for the sub-AUA web flow. An applicant's resume sets it.
     */
    public static String AUA_SUBAUA = "aua";
    public static String cdslResponse = "";
    public static String companyName = "";
    /**
     * A comma list of the relation indexes offered; "" offers all.
     */
    public static String relationList = "";
    public static ArrayList<String> cityNames = new ArrayList<String>();
    public static int latestFormFilled;
    public static Context mainContext;
    public static int USE_NSDL_ESIGN_APP = 0;
    public static String pdfUrl = "";
    public static int prefixspn;
    /**
     * The photo folder, served by the FileProvider (xml/provider_paths).
     */
    public static File dir = filesDir(FontApplication.getContext());

    /**
     * The app's external files folder, else its internal one; null before the app has started.
     */
    public static File filesDir(Context context) {
        if (context == null) {
            return null;
        }
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        folder.mkdirs();
        return folder;
    }

    public static void error(Exception ex) {
        Log.e(TAG, "" + ex.getMessage(), ex);
    }

    public static void onError(String msg, Exception ex) {
        Log.e(TAG, msg, ex);
    }

    public static void showAlertDialog(Context context, String msg) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", null)
                    .show();
        } catch (Exception ex) {
            error(ex);
        }
    }

    public static void showCustomToast(Context context, String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            error(ex);
        }
    }

    /**
     * The IMEI where the device gives it, else the Android id.
     */
    public static String getDeviceIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception ex) {
            // no permission, or API 29 and later
        }
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    public static void saveCityNames(String cities) {
        cityNames.clear();
        cityNames.addAll(commaList(cities));
    }

    public static boolean validatePan(String pan) {
        return pan != null && pan.matches("[A-Za-z]{5}[0-9]{4}[A-Za-z]");
    }

    /**
     * A guardian's PAN: empty passes; a bad format or the holder's own PAN is refused with an
     * alert.
     */
    public static boolean validatePAN(NomineeDetModel ndm) {
        String pan = ndm.getPanNo().getText().toString().trim();
        if (!pan.isEmpty() && !validatePan(pan)) {
            showAlertDialog(mainContext, "Please enter valid PAN of guardian " + ndm.getNomineeId());
        } else if (!pan.isEmpty() && Pan.equalsIgnoreCase(pan)) {
            showAlertDialog(mainContext, "Guardian's PAN cannot be same as 1st holder's PAN");
            ndm.getPanNo().setText("");
        } else {
            return true;
        }
        ndm.getPanNo().requestFocus();
        return false;
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isEmailValid(String email) {
        return isValidEmail(email);
    }

    /**
     * Asks first, then signs out: the signed-in state is cleared and the sign-in screen opens.
     */
    public static void showAlertDialogWithLogoutButton(final Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage("Do you want to logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ROId = "";
                            Pan = "";
                            aadharNum = "";
                            MOBILE = "";
                            EMAIL = "";
                            AUA_SUBAUA = "aua";
                            cdslResponse = "";
                            pdfUrl = "";
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } catch (Exception ex) {
            error(ex);
        }
    }

    /**
     * Asks before the activity is left.
     */
    public static void showAlertDialogWithNegativeButton(final Activity activity) {
        try {
            new AlertDialog.Builder(activity)
                    .setMessage("Do you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } catch (Exception ex) {
            error(ex);
        }
    }

    public static void showAlertDialogWithInterface(Context context, String msg, String okText, String cancelText, final OnDialogueDismiss listener, final int reqCode) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onOKClickListener(reqCode);
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onCancelClickListener(reqCode);
                        }
                    })
                    .show();
        } catch (Exception ex) {
            error(ex);
        }
    }

    /**
     * Shows the message; OK opens form nextForm.
     */
    public static void showAlertDialogWithNavigation(final Context context, String msg, final int nextForm) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            displayForm(nextForm, context);
                        }
                    })
                    .show();
        } catch (Exception ex) {
            error(ex);
        }
    }

    public static void displayForm(int formId, Context context) {
        ((MainActivity) context).displayFragment(formId);
    }

    /**
     * The form's sequence in the sign-in's form list; a form not in the list keeps its id.
     */
    public static int getSequence(int formId) {
        for (StructFormInfo formInfo : ObjectHolder.formInfoList) {
            if (formInfo.getId() == formId) {
                return formInfo.getSequence();
            }
        }
        return formId;
    }

    /**
     * Every EditText under the view takes capitals.
     */
    public static void changeTextCase(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                changeTextCase(group.getChildAt(i));
            }
        }
    }

    /**
     * Every view under the view is disabled.
     */
    public static void disableViews(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableViews(group.getChildAt(i));
            }
        }
    }

    /**
     * The forms hand this the sections a short form leaves out: the permanent address block, a
     * nominee's or guardian's other details, an existing demat account's ids. This app keeps the
     * full forms, so each section stays as its layout shows it and its checks run.
     */
    public static void setViewVisibility(View view, int visibility) {
    }

    /**
     * Splits "prefix~first~middle~last" or "prefix|first|middle|last" into the prefix spinner
     * and the three fields. A name without either separator goes whole into the first field.
     */
    public static void setNameWithPrefix(String name, EditText first, EditText middle, EditText last, String[] prefixes, Spinner prefixSpn) {
        String separator = name.contains("~") ? "~" : name.contains("|") ? "|" : null;
        if (separator == null) {
            first.setText(name.trim());
            return;
        }
        String[] parts = name.split(separator.equals("|") ? "\\|" : separator, -1);
        String[] fields = new String[]{"", "", "", ""};
        for (int i = 0; i < parts.length && i < fields.length; i++) {
            fields[i] = parts[i].trim();
        }
        for (int i = 0; i < prefixes.length; i++) {
            if (!fields[0].isEmpty() && prefixes[i].trim().equalsIgnoreCase(fields[0])) {
                prefixSpn.setSelection(i);
            }
        }
        first.setText(fields[1]);
        middle.setText(fields[2]);
        last.setText(fields[3]);
    }

    /**
     * Opens a PDF's URL with the app that shows PDFs.
     */
    public static void openPdf(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            showAlertDialog(context, "No application found to open the PDF");
            error(ex);
        }
    }

    /**
     * Keeps the sign-in's form list (101): each element is a form (id, formname, formlabel,
     * sequence) and carries the company name and the relations offered.
     */
    public static void saveFormInfo(JSONArray forms) throws JSONException {
        ObjectHolder.formInfoList.clear();
        for (int i = 0; i < forms.length(); i++) {
            JSONObject form = forms.getJSONObject(i);
            ObjectHolder.formInfoList.add(new StructFormInfo(form.getInt(JSONKeys.FORMID), form.getString(JSONKeys.FORM_NAME),
                    form.getString(JSONKeys.FORM_LABEL), form.getInt(JSONKeys.FORM_SEQ)));
            companyName = form.optString(JSONKeys.COMPANY_NAME, companyName);
            relationList = form.optString(JSONKeys.RELATION, relationList);
        }
    }

    /**
     * The trimmed, non-empty items of a comma list.
     */
    public static ArrayList<String> commaList(String list) {
        ArrayList<String> items = new ArrayList<String>();
        for (String item : list.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /**
     * Fills the spinner with the items; position selected is chosen when it is past the prompt at
     * 0 and within the items.
     */
    public static void setSpinnerItems(Spinner spinner, String[] items, int selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainContext, R.layout.customspinner, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (selected > 0 && selected < items.length) {
            spinner.setSelection(selected);
        }
    }

    /**
     * A reply of status 1 shows its message in a toast and closes the activity; any other shows
     * it in an alert.
     */
    public static void finishOnSuccess(Activity activity, String result) throws JSONException {
        JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
        if (jsonObject.getInt(JSONKeys.STATUS) == Consts.SUCCESS.value) {
            showCustomToast(activity, jsonObject.getString(JSONKeys.MESSAGE));
            activity.finish();
        } else {
            showAlertDialog(activity, jsonObject.getString(JSONKeys.MESSAGE));
        }
    }
}
