/*
 * Drives the demat form (form 7) for both answers to the question about opening a demat account
 * with the broker. For an existing account, the DP id lookup fills the DP name and the save
 * requires an 8-digit beneficiary id. For a new account, a scheme must be picked, and picking one
 * opens its PDF; reopening restores the saved scheme without opening the PDF again.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bridafen.ekyc_sajag.R;

import org.junit.Test;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DPDetailsTest extends FormTest {

    @Test
    public void anExistingDematAccountLooksUpTheDpName() throws Exception {
        Store.Application app = application("AAAPP1005E", "9000000105", "234567890124");
        open(app, 7);
        awaitText(R.id.openAccWithTxt, "Open Demat A/c with Bridafen Securities?");
        assertTrue(((RadioButton) view(R.id.yesacnt)).isChecked());
        // A full DP id starts the lookup, whose reply fills the DP name.
        edit(R.id.dpId).setText("12081600");
        awaitText(R.id.dpName, "BRIDAFEN SECURITIES PVT LTD");
        // Seven digits are refused; the 8-digit id below is accepted.
        edit(R.id.benId).setText("1234567");
        view(R.id.save).performClick();
        assertEquals("Please enter 8 digit Beneficiary ID", toast());
        edit(R.id.benId).setText("12345678");
        saveAndGoOn(R.id.save, PrimaryBankDetails.class);
        assertEquals("BRIDAFEN SECURITIES PVT LTD", app.forms.get("7").getString("dpname"));
    }

    @Test
    public void aNewDematAccountNeedsASchemeAndShowsItsPdf() throws Exception {
        Store.Application app = application("AAAPP1006F", "9000000106", "345678901238");
        open(app, 7);
        awaitText(R.id.openAccWithTxt, "Open Demat A/c with Bridafen Securities?");
        ((RadioButton) view(R.id.noacnt)).setChecked(true);
        view(R.id.save).performClick();
        assertEquals("Please select DP Scheme", toast());

        Spinner schemes = view(R.id.spinner);
        assertEquals(3, schemes.getCount());
        // Position 2 of the three entries is chosen; the selection itself starts a VIEW intent for
        // that scheme's PDF.
        schemes.setSelection(2);
        Intent pdf = started(activity);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().endsWith("ekyc/pdf/dp_premium.pdf"));
        saveAndGoOn(R.id.save, PrimaryBankDetails.class);
        // A new account saves dpexists as 2, and dpschemeselected holds the spinner position, 2.
        assertEquals(2, app.forms.get("7").getInt("dpexists"));
        assertEquals(2, app.forms.get("7").getInt("dpschemeselected"));

        // opening it again shows the saved scheme without opening its PDF
        shadowOf(activity).clearNextStartedActivities();
        start(app, 7);
        countRequests();
        awaitText(R.id.openAccWithTxt, "Open Demat A/c with Bridafen Securities?");
        // The spinner is checked only after awaitReplies, so the restored selection is in place
        // before the checks run.
        awaitReplies();
        assertEquals(2, ((Spinner) view(R.id.spinner)).getSelectedItemPosition());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
