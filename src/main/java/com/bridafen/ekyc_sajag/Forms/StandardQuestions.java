/*
 * Fragment for a form of server-defined questions plus three settings. On creation it fills the
 * alert mode spinner from resources and requests the form; the reply is handled on the UI thread,
 * where displayData sets the settings and builds one radio group with a hidden details box per
 * question, recording each in the questions list. Saving validates every question and setting,
 * packs the answers into a JSON array with the settings and sends them; a successful reply's next
 * form number goes to an alert.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.bridafen.ekyc_sajag.req.FormJsonData;
import com.bridafen.ekyc_sajag.req.ReqSent;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The broker's standard questions, the fund settlement period, auto square-off and the alert
 * mode. 138 replies with the settings in element 0 and one question per further element (its
 * options in optioninfo; allowtextbox is the option that asks for details, -1 for none); 139
 * saves the answers as a JSON array in optiondetail.
 */
public class StandardQuestions extends Fragment implements ReqSent, NetProcess, View.OnClickListener {

    private LinearLayout questionsLayout;
    private Spinner fsPeriodSpinner;
    private Spinner alertModeSpinner;
    private RadioButton autoSqYesRB;
    private RadioButton autoSqNoRB;
    /**
     * Rebuilt in server order by displayData; onClick and validateDetails walk it in that order.
     */
    private List<Question> questions = new ArrayList<>();
    private CustomProgressDialog progressDialog;

    /** One question's views. */
    private static class Question {
        /**
         * Shown before the question text and sent back with each answer.
         */
        int sqno;
        /**
         * Option index whose selection shows the details box; -1 matches no option, so the box
         * stays hidden.
         */
        int allowTextBox;
        /**
         * Each button's tag is its 0-based option index, which selected reads back.
         */
        RadioGroup options;
        EditText detail;
    }

    public static StandardQuestions newInstance(int sectionNumber) {
        StandardQuestions fragment = new StandardQuestions();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public StandardQuestions() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_standard_questions, null);
        try {
            progressDialog = new CustomProgressDialog();
            questionsLayout = rootView.findViewById(R.id.questionsLayout);
            fsPeriodSpinner = rootView.findViewById(R.id.fsPeriodSpn);
            alertModeSpinner = rootView.findViewById(R.id.alertModeSpn);
            autoSqYesRB = rootView.findViewById(R.id.autoSqYesRB);
            autoSqNoRB = rootView.findViewById(R.id.autoSqNoRB);
            Button save = rootView.findViewById(R.id.save);
            save.setOnClickListener(this);

            // Position 0 is the starting selection and counts as not chosen in validateDetails.
            GlobalClass.setSpinnerItems(alertModeSpinner, getResources().getStringArray(R.array.alert_modes), 0);

            FormJsonData formJsonData = new FormJsonData();
            formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
            formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
            formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
            new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.FETCH_STANDARD_QUESTIONS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
            JSONArray jsonarray = new JSONArray(result);
            JSONObject jsonObject = jsonarray.getJSONObject(0);
            int status = jsonObject.getInt(JSONKeys.STATUS);
            String message = jsonObject.getString(JSONKeys.MESSAGE);
            if (msgCode == MsgConstants.FETCH_STANDARD_QUESTIONS) {
                if (message.trim().length() > 0) {
                    GlobalClass.showAlertDialog(GlobalClass.mainContext, message);
                }
                if (status == Consts.SUCCESS.value) {
                    // Passes the whole array because element 0 holds the settings and the rest
                    // hold the questions.
                    displayData(jsonarray);
                }
            } else if (msgCode == MsgConstants.SAVE_STANDARD_QUESTIONS) {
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

    private void displayData(JSONArray jsonarray) {
        try {
            JSONObject settings = jsonarray.getJSONObject(0);
            // The saved position, 0 when missing, is selected in the comma-split list.
            GlobalClass.setSpinnerItems(fsPeriodSpinner, settings.getString(JSONKeys.FUND_SETTLEMENT_PERIOD_LIST).split(","), settings.optInt(JSONKeys.FUND_SETTLEMENT_PERIOD_SELECTED));
            int autoSquareOff = settings.optInt(JSONKeys.AUTOSQUAREOFF_YN);
            autoSqYesRB.setChecked(autoSquareOff == 1);
            autoSqNoRB.setChecked(autoSquareOff == 2);
            int alertMode = settings.optInt(JSONKeys.ALERT_MODE);
            // Only positions from 1 up to the last item are applied; 0, a missing key, or 4 on a
            // three-item list leave the spinner where it was.
            if (alertMode > 0 && alertMode < alertModeSpinner.getCount()) {
                alertModeSpinner.setSelection(alertMode);
            }

            // Clearing both first keeps a repeated fetch reply from adding the questions twice.
            questionsLayout.removeAllViews();
            questions.clear();
            // Starts at 1 because element 0 holds the settings.
            for (int i = 1; i < jsonarray.length(); i++) {
                addQuestion(jsonarray.getJSONObject(i));
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Shows one question with its options; the saved option, else the default one, is checked.
     */
    private void addQuestion(JSONObject jsonObject) throws Exception {
        final Question question = new Question();
        question.sqno = jsonObject.getInt(JSONKeys.SEQNO);
        question.allowTextBox = jsonObject.optInt(JSONKeys.ALLOW_TEXTBOX, -1);

        TextView text = new TextView(GlobalClass.mainContext);
        text.setText(question.sqno + ". " + jsonObject.getString(JSONKeys.QUESTION));
        questionsLayout.addView(text);

        question.options = new RadioGroup(GlobalClass.mainContext);
        question.detail = new EditText(GlobalClass.mainContext);
        question.detail.setHint("Details");
        question.detail.setTag(JSONKeys.OPTION_DETAIL + question.sqno);
        question.detail.setVisibility(View.GONE);
        // Set before the options are added, so the check below fires it and a saved answer equal
        // to allowTextBox opens the details box at once.
        question.options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                question.detail.setVisibility(selected(question) == question.allowTextBox ? View.VISIBLE : View.GONE);
            }
        });
        questionsLayout.addView(question.options);
        questionsLayout.addView(question.detail);

        // A saved answer wins over the default: saved missing and default 1 checks the second
        // option; both missing leave none checked.
        int selected = jsonObject.optInt(JSONKeys.OPTION_SELECTED, -1);
        if (selected < 0) {
            selected = jsonObject.optInt(JSONKeys.DEFA_SELECT, -1);
        }
        JSONArray optionInfo = jsonObject.getJSONArray(JSONKeys.OPTION_INFO);
        for (int i = 0; i < optionInfo.length(); i++) {
            RadioButton option = new RadioButton(GlobalClass.mainContext);
            // Each button needs its own id for the RadioGroup to track and uncheck it;
            // generateViewId avoids clashes with layout ids.
            option.setId(View.generateViewId());
            option.setText(optionInfo.getString(i));
            option.setTag(i);
            question.options.addView(option);
            if (i == selected) {
                question.options.check(option.getId());
            }
        }
        // Filled even while hidden; onClick sends it only when the box is visible.
        question.detail.setText(jsonObject.optString(JSONKeys.OPTION_DETAIL));
        questions.add(question);
    }

    private static int selected(Question question) {
        // With nothing checked the group reports -1, the lookup finds no view and the result is
        // -1; otherwise the unboxed tag is the option index.
        View option = question.options.findViewById(question.options.getCheckedRadioButtonId());
        return option == null ? -1 : (int) option.getTag();
    }

    @Override
    public void onClick(View view) {
        try {
            if (validateDetails()) {
                JSONArray answers = new JSONArray();
                for (Question question : questions) {
                    // Each answer holds the question number, the checked option index, and the
                    // trimmed details or "" when the box is hidden.
                    answers.put(new JSONObject()
                            .put(JSONKeys.SEQNO, question.sqno)
                            .put(JSONKeys.OPTION_SELECTED, selected(question))
                            .put(JSONKeys.OPTION_DETAIL, question.detail.getVisibility() == View.VISIBLE ? question.detail.getText().toString().trim() : ""));
                }
                FormJsonData formJsonData = new FormJsonData();
                formJsonData.add(JSONKeys.PAN, GlobalClass.Pan);
                formJsonData.add(JSONKeys.ROID, GlobalClass.ROId);
                formJsonData.add(JSONKeys.FORMID, 16);
                formJsonData.add(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext));
                // The answers array goes under the same OPTION_DETAIL key each answer uses for its
                // own text.
                formJsonData.add(JSONKeys.OPTION_DETAIL, answers);
                formJsonData.add(JSONKeys.FUND_SETTLEMENT_PERIOD_SELECTED, fsPeriodSpinner.getSelectedItemPosition());
                // validateDetails has required one of the two, so 2 means no was checked.
                formJsonData.add(JSONKeys.AUTOSQUAREOFF_YN, autoSqYesRB.isChecked() ? 1 : 2);
                // Sent as the spinner position, the same scale displayData applies with
                // setSelection.
                formJsonData.add(JSONKeys.ALERT_MODE, alertModeSpinner.getSelectedItemPosition());
                new SendDataToServer(GlobalClass.mainContext, this, this, MsgConstants.SAVE_STANDARD_QUESTIONS, formJsonData.getByteArr(), progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    private boolean validateDetails() {
        // Questions are checked in order and the first failure stops with one toast; a missing
        // detail also moves focus to its box.
        for (Question question : questions) {
            if (selected(question) < 0) {
                GlobalClass.showCustomToast(GlobalClass.mainContext, "Please answer question " + question.sqno);
                return false;
            } else if (question.detail.getVisibility() == View.VISIBLE && question.detail.getText().toString().trim().length() < 1) {
                GlobalClass.showCustomToast(GlobalClass.mainContext, "Please enter details for question " + question.sqno);
                question.detail.requestFocus();
                return false;
            }
        }
        // Position 0 counts as no choice for both spinners; after the questions pass, only the
        // first failing setting gets a toast.
        if (fsPeriodSpinner.getSelectedItemPosition() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select fund settlement period");
        } else if (!autoSqYesRB.isChecked() && !autoSqNoRB.isChecked()) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select auto square off");
        } else if (alertModeSpinner.getSelectedItemPosition() < 1) {
            GlobalClass.showCustomToast(GlobalClass.mainContext, "Please select alert mode");
        } else {
            return true;
        }
        return false;
    }
}
