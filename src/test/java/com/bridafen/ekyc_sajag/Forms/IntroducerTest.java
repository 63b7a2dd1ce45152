/*
 * Checks the introducer form: the saved choice 2 is shown, position 0 is refused, and choosing
 * position 3 is saved before BrokerageDetails opens.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.widget.Spinner;

import com.bridafen.ekyc_sajag.Forms.brokerage.BrokerageDetails;
import com.bridafen.ekyc_sajag.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IntroducerTest extends FormScreenTest {

    @Test
    public void loadsRefusesNoIntroducerSavesAndGoesOn() throws Exception {
        open("INTRO1203A", 11, "11", new JSONObject().put("introducer", 2));
        Spinner introducers = view(R.id.spinner);
        assertEquals("R. Mehta (Sub-broker SB101)", introducers.getSelectedItem());

        // Position 0 counts as no introducer, so the save must be refused.
        introducers.setSelection(0);
        assertRefused("Please select Introducer");

        introducers.setSelection(3);
        assertEquals(3, saveAndGoOn(BrokerageDetails.class).getInt("introducer"));
    }
}
