/*
 * Checks the brokerage form in two variants through FormScreenTest's helpers. open() is given a
 * form code, an id and saved answers, and view() and tagged() find widgets by id or by tag.
 * assertRefused() expects a refusal message, and saveAndGoOn() returns JSON holding the saved
 * fields. The first test loads saved choices, trips two refusals and then saves. The second drives
 * the variant opened with id 132 from almost empty answers.
 */
package com.bridafen.ekyc_sajag.Forms.brokerage;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bridafen.ekyc_sajag.Forms.FormScreenTest;
import com.bridafen.ekyc_sajag.Forms.StandardQuestions;
import com.bridafen.ekyc_sajag.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BrokerageDetailsTest extends FormScreenTest {

    /**
     * Tags of the eight brokerage-type spinners; each test sets every one of them to the same
     * position before saving.
     */
    private static final String[] TYPES = {"e_broktype", "df_broktype", "do_broktype", "cf_broktype", "co_broktype", "mf_broktype", "mo_broktype", "nf_broktype"};

    @Test
    public void loadsRefusesMissingTypeAndChequeSavesAndGoesOn() throws Exception {
        // Saved answers: scheme 2 shows as "Discount", e_broktype 1 shows as spinner position 1,
        // and the margin is filled in, while the other seven types stay unset.
        open("BROKA1205A", 13, "13", new JSONObject()
                .put("brokschemeselected", 2).put("e_broktype", 1).put("e_intra_perc1", "0.03")
                .put("margin", "10000").put("payment_mode", 2).put("bank_det", "HDFC BANK"));
        assertTrue(form() instanceof BrokerageDetails);
        assertEquals("Discount", ((Spinner) view(R.id.schemeSpn)).getSelectedItem());
        assertEquals(1, ((Spinner) tagged("e_broktype")).getSelectedItemPosition());
        assertEquals("0.03", ((EditText) tagged("e_intra_perc1")).getText().toString());
        assertEquals("10000", ((EditText) view(R.id.margin)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.brokContractNote).getVisibility());

        // With only e_broktype loaded, saving is refused for a missing brokerage type before any
        // payment check is reached.
        assertRefused("Please select brokerage type for Equity Futures");
        for (String type : TYPES) {
            ((Spinner) tagged(type)).setSelection(2);
        }
        ((RadioButton) view(R.id.chequeRB)).setChecked(true);
        // Choosing cheque shows the image area and makes an image required; switching to online
        // below removes that requirement, so the save can go through.
        assertEquals(View.VISIBLE, view(R.id.chqImgLayout).getVisibility());
        assertRefused("Please attach cheque image");

        ((RadioButton) view(R.id.onlineRB)).setChecked(true);
        // Position 2, picked for every type, is saved as the code 2 (for example df_broktype);
        // online payment is saved as payment_mode 2, and the id 13 given to open() is saved as id.
        JSONObject saved = saveAndGoOn(StandardQuestions.class);
        assertEquals(2, saved.getInt("df_broktype"));
        assertEquals("0.03", saved.getString("e_intra_perc1"));
        assertEquals(2, saved.getInt("payment_mode"));
        assertEquals(13, saved.getInt("id"));
    }

    @Test
    public void newVariantLoadsAndSavesThroughItsOwnCodes() throws Exception {
        // Code BROKB1206A with id 132 yields BrokerageDetails_New rather than BrokerageDetails;
        // only margin is preloaded, so the scheme, all types, payment and bank are filled here.
        open("BROKB1206A", 132, "13", new JSONObject().put("margin", "2500"));
        assertTrue(form() instanceof BrokerageDetails_New);
        assertEquals("2500", ((EditText) view(R.id.margin)).getText().toString());
        ((Spinner) view(R.id.schemeSpn)).setSelection(1);
        for (String type : TYPES) {
            ((Spinner) tagged(type)).setSelection(1);
        }
        ((RadioButton) view(R.id.onlineRB)).setChecked(true);
        ((EditText) view(R.id.bankDet)).setText("SBI");
        // The saved id is 132, the id the form was opened with.
        assertEquals(132, saveAndGoOn(StandardQuestions.class).getInt("id"));
    }
}
