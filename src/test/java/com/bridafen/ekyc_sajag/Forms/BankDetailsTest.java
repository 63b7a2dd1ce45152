/*
 * Drives the primary bank form (form 8) and the additional bank form (form 9) against the stub
 * backend. Typing an IFSC code triggers a lookup that fills bank, branch and city, and leaves
 * state editable when the lookup has no state. The tests check the save's refusals and the yes/no
 * choice for an extra bank: yes goes on to form 9 with MainActivity.additionalBank_yn at 1, and no
 * skips to the disclosure with 2 and makes menu item 9 unclickable. They also check what form 9
 * saves and shows again when reopened.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.widget.RadioButton;

import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.kyc.MainActivity;

import org.junit.Test;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BankDetailsTest extends FormTest {

    @Test
    public void primaryBankWithTheIfscLookupThenTheAdditionalBank() throws Exception {
        Store.Application app = application("AAAPB1007G", "9000000107", "456789012341");
        open(app, 8);
        awaitForm(PrimaryBankDetails.class);
        // A 9-character code is refused on save with the IFSC message.
        edit(R.id.ifscCode).setText("HDFC00012");
        view(R.id.save).performClick();
        assertEquals("Please enter valid IFSC Code", toast());

        edit(R.id.ifscCode).setText("HDFC0001234");
        // A complete code starts the lookup; awaitText blocks until its reply fills the bank name.
        awaitText(R.id.bankName, "HDFC BANK");
        assertEquals("ANDHERI EAST", edit(R.id.bankBranch).getText().toString());
        assertEquals("MUMBAI", edit(R.id.city).getText().toString());
        // a lookup with no state after one with a state leaves the state to be typed
        edit(R.id.ifscCode).setText("KKBK0000958");
        awaitText(R.id.bankName, "KOTAK MAHINDRA BANK");
        assertTrue(edit(R.id.state).isEnabled());
        // Looks up HDFC again after the stateless code, so the primary bank is saved with a fully
        // looked-up branch.
        edit(R.id.ifscCode).setText("HDFC0001234");
        awaitText(R.id.bankName, "HDFC BANK");
        edit(R.id.accNumber).setText("50100012345678");
        view(R.id.save).performClick();
        // With the account number filled, the account type radio is the next thing the save
        // requires.
        assertEquals("Please select Account type", toast());
        ((RadioButton) view(R.id.savings)).setChecked(true);
        ((RadioButton) view(R.id.yes)).setChecked(true);
        // Answering yes to an additional bank leads to form 9 and records 1 in additionalBank_yn.
        saveAndGoOn(R.id.save, AdditionalBankDetails.class);
        assertEquals(1, MainActivity.additionalBank_yn);

        edit(R.id.ifscCode).setText("SBIN0005678");
        awaitText(R.id.bankName, "STATE BANK OF INDIA");
        edit(R.id.accNumber).setText("30012345678");
        ((RadioButton) view(R.id.current)).setChecked(true);
        saveAndGoOn(R.id.save, RegulatoryDisclosure.class);
        // Form 9 saves the branch address as four pipe-separated parts: branch, address, city and
        // state.
        assertEquals("SHIVAJINAGAR|FC ROAD|PUNE|MAHARASHTRA", app.forms.get("9").getString("bankbranchaddr"));
    }

    @Test
    public void theAdditionalBankShowsWhatWasSaved() throws Exception {
        Store.Application app = application("AAAPB1009J", "9000000109", "456789012341");
        // Opens the application straight at form 9, without going through the primary bank form.
        open(app, 9);
        awaitForm(AdditionalBankDetails.class);
        edit(R.id.ifscCode).setText("SBIN0005678");
        awaitText(R.id.bankName, "STATE BANK OF INDIA");
        edit(R.id.ifscCode).setText("KKBK0000958");
        awaitText(R.id.bankName, "KOTAK MAHINDRA BANK");
        assertTrue(edit(R.id.state).isEnabled());
        edit(R.id.state).setText("KARNATAKA");
        edit(R.id.accNumber).setText("1012345678");
        ((RadioButton) view(R.id.savings)).setChecked(true);
        saveAndGoOn(R.id.save, RegulatoryDisclosure.class);

        // the typed state stays: opening looks nothing up again
        start(app, 9);
        awaitText(R.id.accNumber, "1012345678");
        assertEquals("KARNATAKA", edit(R.id.state).getText().toString());
        // a saved address with a blank state still shows the rest
        app.forms.get("9").put("bankbranchaddr", "MG ROAD|1 MG ROAD|BENGALURU|");
        start(app, 9);
        awaitText(R.id.accNumber, "1012345678");
        assertEquals("KKBK0000958", edit(R.id.ifscCode).getText().toString());
    }

    @Test
    public void noAdditionalBankSkipsItsForm() throws Exception {
        Store.Application app = application("AAAPB1008H", "9000000108", "567890123458");
        open(app, 8);
        awaitForm(PrimaryBankDetails.class);
        edit(R.id.ifscCode).setText("ICIC0000042");
        awaitText(R.id.bankName, "ICICI BANK");
        edit(R.id.accNumber).setText("000401012345");
        ((RadioButton) view(R.id.current)).setChecked(true);
        ((RadioButton) view(R.id.no)).setChecked(true);
        saveAndGoOn(R.id.save, RegulatoryDisclosure.class);
        // Choosing no records 2 both in the activity and in the backend's application.
        assertEquals(2, MainActivity.additionalBank_yn);
        assertEquals(2, app.addBankYn);
        assertFalse(menuItem(9).isClickable());
    }
}
