/*
 * Loads the applicant's brokerage details using an overridable fetch code, builds a labelled block
 * of rate fields (and optionally a brokerage-type spinner) for each entry of SEGMENTS, and saves
 * everything using an overridable save code. onCreateView registers the fragment as MainActivity's
 * activity-result receiver and starts the fetch. process moves replies onto the UI thread, and
 * processData routes them by comparing msgCode with fetchCode() and saveCode(), so subclasses
 * override only those two. The views built in displayData are found again by tag in
 * validateDetails and onClick, so each SEGMENTS key serves as both a view tag and a JSON key.
 */
package com.bridafen.ekyc_sajag.Forms.brokerage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bridafen.ekyc_sajag.interfaces.ActivityResult;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;
import com.bridafen.ekyc_sajag.www.imageProcessing.EncodeDecodeImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Brokerage: the scheme, a brokerage type and rates per segment, the margin and how it is paid
 * (by cheque with its image, or online). 131 loads it and 132 saves it; the variants differ in
 * their codes. Lists are comma lists whose position 0 is a placeholder, and the choices are
 * positions in them.
 */
public class BrokerageDetails extends Fragment implements ReqSent, NetProcess, View.OnClickListener, ActivityResult {

    /**
     * This is the request code for the gallery pick. onActivityResult ignores results that carry
     * any other code.
     */
    private static final int CHEQUE_IMG_REQ = 131;

    /** Per segment: its label, its brokerage-type key, then its rate keys. */
    private static final String[][] SEGMENTS = {
            {"Equity", JSONKeys.E_INTRA_BROKTYPE, JSONKeys.E_INTRA_PERC1, JSONKeys.E_INTRA_MIN1, JSONKeys.E_DELIVERY_PERC1, JSONKeys.E_DELIVERY_MIN1},
            {"Equity Futures", JSONKeys.DF_BROKTYPE, JSONKeys.DF_INTRA_PERC1, JSONKeys.DF_INTRA_MIN1, JSONKeys.DF_PERLOT},
            {"Equity Options", JSONKeys.DO_BROKTYPE, JSONKeys.DO_PERLOT},
            {"Currency Futures", JSONKeys.CF_BROKTYPE, JSONKeys.CF_INTRA_PERC1, JSONKeys.CF_INTRA_MIN1, JSONKeys.CF_PERLOT},
            {"Currency Options", JSONKeys.CO_BROKTYPE, JSONKeys.CO_PERLOT},
            {"MCX Futures", JSONKeys.MF_BROKTYPE, JSONKeys.MF_INTRA_PERC1, JSONKeys.MF_INTRA_MIN1, JSONKeys.MF_PERLOT},
            {"MCX Options", JSONKeys.MO_BROKTYPE, JSONKeys.MO_PERLOT},
            {"NCDEX Futures", JSONKeys.NF_BROKTYPE}
    };

    private View rootView;
    private Spinner schemeSpinner;
    private LinearLayout brokLayout;
    private EditText margin;
    private RadioButton chequeRB;
    private RadioButton onlineRB;
    private EditText bankDet;
    private View chqImgLayout;
    private ImageView chqImg;
    /**
     * Holds the base64 cheque image, either from the server or from a fresh pick. An empty value
     * means no image, which validation refuses when paying by cheque.
     */
    private String chqImgStr = "";
    /**
     * Set on each fetch. It decides whether type spinners are built and whether segments that have
     * only a type key appear at all.
     */
    private boolean showBrokTypes;
    private CustomProgressDialog progressDialog;

    public static BrokerageDetails newInstance(int sectionNumber) {
        return withSection(new BrokerageDetails(), sectionNumber);
    }

    /**
     * The method is generic so each subclass's newInstance gets its own type back while sharing
     * the argument setup. onClick later sends this section number as the form id.
     */
    static <T extends BrokerageDetails> T withSection(T fragment, int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public BrokerageDetails() {
    }

    /**
     * Subclasses override this and saveCode. processData checks a reply against fetchCode first,
     * so if the two codes were equal every save reply would be handled as a fetch.
     */
    protected int fetchCode() {
        return MsgConstants.FETCH_BROKERAGE_DET;
    }

    protected int saveCode() {
        return MsgConstants.SAVE_BROKERADE_DET;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_brokerage_details, null);
        try {
            progressDialog = new CustomProgressDialog();
            // The gallery pick below is started on the activity, so its result arrives at the
            // activity. This fragment is stored in MainActivity's static hook as the
            // ActivityResult meant to receive it.
            MainActivity.activityResult = this;
            schemeSpinner = rootView.findViewById(R.id.schemeSpn);
            brokLayout = rootView.findViewById(R.id.brokLayout);
            margin = rootView.findViewById(R.id.margin);
            chequeRB = rootView.findViewById(R.id.chequeRB);
            onlineRB = rootView.findViewById(R.id.onlineRB);
            bankDet = rootView.findViewById(R.id.bankDet);
            chqImgLayout = rootView.findViewById(R.id.chqImgLayout);
            chqImg = rootView.findViewById(R.id.chqImg);
            rootView.findViewById(R.id.save).setOnClickListener(this);

            ((RadioGroup) rootView.findViewById(R.id.paymentModeRG)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any change in the payment group re-checks the mode, including the setChecked
                    // calls in displayData. Only cheque shows the image block.
                    chqImgLayout.setVisibility(chequeRB.isChecked() ? View.VISIBLE : View.GONE);
                }
            });
            rootView.findViewById(R.id.chqImgBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a picker over the shared images collection. The chosen image comes
                    // back through onActivityResult with CHEQUE_IMG_REQ.
                    getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CHEQUE_IMG_REQ);
                }
            });

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            // The code comes from fetchCode(), so a subclass fetches with its own code through
            // this same method.
            new SendDataToServer(GlobalClass.mainContext, this, this, fetchCode(), formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }
        return rootView;
    }

    @Override
    public void reqSent(int msgCode) {
    }

    @Override
    public void process(final String result, final int msgCode) {
        ((Activity) (GlobalClass.mainContext)).runOnUiThread(new Runnable() {
            public void run() {
                processData(result, msgCode);
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
            }
        });
    }

    private void processData(String result, int msgCode) {
        try {
            JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
            int status = jsonObject.getInt(JSONKeys.STATUS);
            String message = jsonObject.getString(JSONKeys.MESSAGE);
            // The reply is matched against the overridable codes, not constants, so a subclass's
            // replies are recognised.
            if (msgCode == fetchCode()) {
                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
                if (status == Consts.SUCCESS.value) {
                    displayData(jsonObject);
                }
            } else if (msgCode == saveCode()) {
                if (status == Consts.SUCCESS.value) {
                    int nextForm = jsonObject.getInt(JSONKeys.NEXT_FORM);
                    if (message.trim().length() > 0) {
                        GlobalClass.showAlertDialogWithNavigation(GlobalClass.mainContext, message, nextForm);
                    }
                } else if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private void displayData(JSONObject jsonObject) {
        try {
            // BROK_SCHEMES is required: getString throws if it is missing, and the whole display
            // is skipped. A plain split keeps each item at its position, so the saved index maps
            // directly, and it is applied only when it lies between 1 and the last index.
            GlobalClass.setSpinnerItems(schemeSpinner, jsonObject.getString(JSONKeys.BROK_SCHEMES).split(","), jsonObject.optInt(JSONKeys.BROK_SCHEME_SELECTED));
            // Type spinners are shown only when SHOW_BROK_TYPE is exactly 1.
            showBrokTypes = jsonObject.optInt(JSONKeys.SHOW_BROK_TYPE) == 1;
            // If this key is absent, "" splits into one empty item, so no type position past 0 can
            // be chosen.
            String[] brokTypes = jsonObject.optString(JSONKeys.BROK_TYPE).split(",");

            brokLayout.removeAllViews();
            for (String[] segment : SEGMENTS) {
                // A segment holding only a label and a type key has no rate fields. Without type
                // spinners it would be an empty label, so it is skipped; in SEGMENTS only NCDEX
                // Futures is of this kind.
                if (!showBrokTypes && segment.length == 2) {
                    continue;
                }
                TextView label = new TextView(GlobalClass.mainContext);
                label.setText(segment[0]);
                brokLayout.addView(label);
                if (showBrokTypes) {
                    Spinner type = new Spinner(GlobalClass.mainContext);
                    // The spinner is tagged with its JSON key so that validateDetails and onClick
                    // can find it with findViewWithTag.
                    type.setTag(segment[1]);
                    // The saved type is a spinner position, and position 0 is the prompt.
                    GlobalClass.setSpinnerItems(type, brokTypes, jsonObject.optInt(segment[1]));
                    brokLayout.addView(type);
                }
                LinearLayout rates = new LinearLayout(GlobalClass.mainContext);
                for (int i = 2; i < segment.length; i++) {
                    EditText rate = new EditText(GlobalClass.mainContext);
                    // A width of 0 with weight 1 splits the row evenly among the segment's rate
                    // fields, whether there are one, two or four.
                    rate.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    rate.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    rate.setHint(rateHint(segment[i]));
                    rate.setTag(segment[i]);
                    // A missing rate key gives "", which leaves the field empty.
                    rate.setText(jsonObject.optString(segment[i]));
                    rates.addView(rate);
                }
                brokLayout.addView(rates);
            }

            margin.setText(jsonObject.optString(JSONKeys.MARGIN));
            int paymentMode = jsonObject.optInt(JSONKeys.PAYMENT_MODE);
            chequeRB.setChecked(paymentMode == 1);
            onlineRB.setChecked(paymentMode == 2);
            bankDet.setText(jsonObject.optString(JSONKeys.BANK_DET));
            chqImgStr = jsonObject.optString(JSONKeys.CHEQUE_IMG);
            if (chqImgStr.length() > 0) {
                // A copy from the server counts as attached, so cheque validation passes without a
                // new pick.
                chqImg.setImageBitmap(new EncodeDecodeImage(chqImgStr).getBitMapFromBase64String());
            }
            TextView contractNote = rootView.findViewById(R.id.brokContractNote);
            contractNote.setText(jsonObject.optString(JSONKeys.BROK_CONTRACT_NOTE));
            // The contract note is hidden when the server sends no text.
            contractNote.setVisibility(contractNote.length() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * The hint is chosen from the key's ending, tested in this order. A key that ends in none of
     * the four suffixes gets "Per Lot".
     */
    private static String rateHint(String key) {
        if (key.endsWith("intra_perc1")) {
            return "Intraday %";
        } else if (key.endsWith("intra_min1")) {
            return "Intraday Min.";
        } else if (key.endsWith("delivery_perc1")) {
            return "Delivery %";
        } else if (key.endsWith("delivery_min1")) {
            return "Delivery Min.";
        }
        return "Per Lot";
    }

    /**
     * The chosen cheque image is kept as base64 JPEG and shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for this request that carries a URI is handled. Cancelling keeps
        // the previous image and chqImgStr.
        if (requestCode != CHEQUE_IMG_REQ || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = GlobalClass.mainContext.getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for data that is not an image, which leads to the alert
            // and leaves the old image in place.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                GlobalClass.showAlertDialog(GlobalClass.mainContext, "Please choose an image of the cheque");
                return;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 70 whatever its source format. NO_WRAP
            // keeps line breaks out of the base64 string placed in the JSON.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
            chqImgStr = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
            chqImg.setImageBitmap(bitmap);
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void onClick(View view) {
        if (validateDetails()) {
            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            // The form id sent is the section number given to newInstance through withSection.
            formJsonData.add(JSONKeys.FORMID, getArguments().getInt(GlobalClass.ARG_SECTION_NUMBER));
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            formJsonData.add(JSONKeys.BROK_SCHEME_SELECTED, schemeSpinner.getSelectedItemPosition());
            for (String[] segment : SEGMENTS) {
                // Every segment is sent, including any that were skipped on screen. A missing type
                // spinner sends 0.
                Spinner type = brokLayout.findViewWithTag(segment[1]);
                formJsonData.add(segment[1], type == null ? 0 : type.getSelectedItemPosition());
                for (int i = 2; i < segment.length; i++) {
                    // The rate fields exist here, because displayData builds every segment that
                    // has rates. Before it has run, validation fails on the scheme check: a
                    // spinner without an adapter reports position -1.
                    EditText rate = brokLayout.findViewWithTag(segment[i]);
                    formJsonData.add(segment[i], rate.getText().toString().trim());
                }
            }
            formJsonData.add(JSONKeys.MARGIN, margin.getText().toString().trim());
            formJsonData.add(JSONKeys.PAYMENT_MODE, chequeRB.isChecked() ? 1 : 2);
            formJsonData.add(JSONKeys.BANK_DET, bankDet.getText().toString().trim());
            // The image is sent only with cheque mode. Online mode sends "" even when an image is
            // held.
            formJsonData.add(JSONKeys.CHEQUE_IMG, chequeRB.isChecked() ? chqImgStr : "");
            new SendDataToServer(GlobalClass.mainContext, this, this, saveCode(), formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private boolean validateDetails() {
        // Both -1 (no adapter yet) and 0 (the prompt) are refused.
        if (schemeSpinner.getSelectedItemPosition() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select Brokerage Scheme");
            return false;
        }
        for (String[] segment : SEGMENTS) {
            Spinner type = brokLayout.findViewWithTag(segment[1]);
            // Type spinners exist only when showBrokTypes is set. The first segment still on its
            // prompt is named in the toast.
            if (type != null && type.getSelectedItemPosition() < 1) {
                GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select brokerage type for " + segment[0]);
                return false;
            }
        }
        // From here on, checks run in order; only the first failure shows a toast, and a
        // text-field failure also moves focus to that field.
        if (margin.getText().toString().trim().length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter margin amount");
            margin.requestFocus();
        } else if (!chequeRB.isChecked() && !onlineRB.isChecked()) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select payment mode");
        } else if (bankDet.getText().toString().trim().length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter bank details");
            bankDet.requestFocus();
        } else if (chequeRB.isChecked() && chqImgStr.length() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please attach cheque image");
        } else {
            return true;
        }
        return false;
    }
}
