/*
 * Opens the standard questions form at form 16 with saved answers and checks they are shown. A
 * save with question 3 unanswered must be refused. Once it is answered, the saved optiondetail
 * entry is checked before UploadMultipleDocs opens.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bridafen.ekyc_sajag.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StandardQuestionsTest extends FormScreenTest {

    @Test
    public void loadsRefusesAnUnansweredQuestionSavesAndGoesOn() throws Exception {
        // fsperiod 1 and alertmode 2 must show as Monthly and E-mail. Question 2 was saved with
        // option 1 and the detail ACME LTD.
        open("QUEST1204A", 16, "16", new JSONObject()
                .put("fsperiod", 1).put("autosquareoff", 1).put("alertmode", 2)
                .put("optiondetail", new JSONArray().put(new JSONObject().put("sqno", 2).put("optionselected", 1).put("optiondetail", "ACME LTD"))));
        assertEquals("Monthly", ((Spinner) view(R.id.fsPeriodSpn)).getSelectedItem());
        assertEquals("E-mail", ((Spinner) view(R.id.alertModeSpn)).getSelectedItem());
        LinearLayout questions = view(R.id.questionsLayout);
        assertTrue(((RadioButton) ((RadioGroup) questions.getChildAt(1)).getChildAt(0)).isChecked());
        // The radio groups for questions 2 and 3 sit at children 4 and 7 of questionsLayout, three
        // children apart.
        assertTrue(((RadioButton) ((RadioGroup) questions.getChildAt(4)).getChildAt(1)).isChecked());
        EditText directorOf = tagged("optiondetail2");
        assertEquals(View.VISIBLE, directorOf.getVisibility());
        assertEquals("ACME LTD", directorOf.getText().toString());

        assertRefused("Please answer question 3");

        ((RadioButton) ((RadioGroup) questions.getChildAt(7)).getChildAt(2)).setChecked(true);
        ((EditText) tagged("optiondetail3")).setText("WEBSITE");
        // Radio index 2 is saved as optionselected 2, and the detail is read from the view tagged
        // optiondetail3. The array's third entry belongs to question 3.
        JSONObject answer = saveAndGoOn(UploadMultipleDocs.class).getJSONArray("optiondetail").getJSONObject(2);
        assertEquals(3, answer.getInt("sqno"));
        assertEquals(2, answer.getInt("optionselected"));
        assertEquals("WEBSITE", answer.getString("optiondetail"));
    }
}
