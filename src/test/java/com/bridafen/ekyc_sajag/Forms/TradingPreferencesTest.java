/*
 * Opens the trading preferences form at form 4 with saved exchanges, KYC copy type and demat
 * choice, and checks that the checkboxes and radios show them. A save without a KYC copy type must
 * be refused. Ticking the fifth exchange box must then add it to the saved codes, names and tags.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridafen.ekyc_sajag.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TradingPreferencesTest extends FormScreenTest {

    @Test
    public void loadsRefusesWithoutKycCopySavesAndGoesOn() throws Exception {
        open("TRADE1202A", 4, "4", new JSONObject()
                .put("exchselections", "11,21").put("kyccopytype", 2).put("contractnotesmedium", 1).put("selecteddemat", 1));
        LinearLayout exchanges = view(R.id.exchLayout);
        CheckBox bse = (CheckBox) exchanges.getChildAt(0);
        CheckBox nse = (CheckBox) exchanges.getChildAt(1);
        CheckBox curBse = (CheckBox) exchanges.getChildAt(4);
        assertEquals("BSE", bse.getText().toString());
        assertTrue(bse.isChecked());
        // The second box stays checked and disabled, as a mandatory exchange.
        assertTrue("mandatory", nse.isChecked() && !nse.isEnabled());
        assertTrue(((CheckBox) exchanges.getChildAt(2)).isChecked());
        assertFalse(curBse.isChecked());
        RadioButton electronicKyc = view(R.id.electronicKycRB);
        assertTrue(electronicKyc.isChecked());
        assertTrue(((RadioButton) ((RadioGroup) view(R.id.dematRG)).getChildAt(1)).isChecked());

        ((RadioGroup) electronicKyc.getParent()).clearCheck();
        assertRefused("Please select KYC copy type");

        electronicKyc.setChecked(true);
        curBse.setChecked(true);
        JSONObject saved = saveAndGoOn(NomineeDetails_Multiple.class);
        // The saved codes, names and tags follow the four checked boxes in the order the boxes
        // appear.
        assertEquals("11,12,21,31", saved.getString("exchselections"));
        assertEquals("BSE,NSE,F&O BSE,CUR BSE", saved.getString("segmentnames"));
        assertEquals("1,2,3", saved.getString("segmenttags"));
        assertEquals(1, saved.getInt("selecteddemat"));
    }
}
