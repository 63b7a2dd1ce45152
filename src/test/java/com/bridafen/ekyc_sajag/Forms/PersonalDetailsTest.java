/*
 * Opens the personal details form at form 1 and checks the name, gender and title loaded from the
 * KYC data. A save with an empty first name, then one with an email lacking '@', must each be
 * refused with a toast. A complete save then goes on to CorrespondingAddress.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bridafen.ekyc_sajag.R;

import org.junit.Test;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonalDetailsTest extends FormTest {

    @Test
    public void loadsTheKycDataRefusesAndSaves() throws Exception {
        Store.Application app = application("AAAPS1001A", "9000000101", "234567890124");
        open(app, 1);
        awaitText(R.id.firstName, "RAVI");
        assertEquals("SHARMA", edit(R.id.lastName).getText().toString());
        assertTrue(((RadioButton) view(R.id.maleRB)).isChecked());
        assertEquals(1, ((Spinner) view(R.id.spinner)).getSelectedItemPosition());

        // Refusals on this form come as toasts rather than dialogs.
        edit(R.id.firstName).setText("");
        view(R.id.save).performClick();
        assertEquals("Please enter first name", toast());

        edit(R.id.firstName).setText("RAVI");
        name(R.id.fatherName, "KUMAR", "SHARMA");
        name(R.id.motherName, "SUNITA", "SHARMA");
        edit(R.id.email).setText("ravi.example.com");
        view(R.id.save).performClick();
        assertEquals("Please enter valid Email ID", toast());

        edit(R.id.email).setText("ravi@example.com");
        edit(R.id.emailHolder).setText("SELF");
        edit(R.id.mobileHolder).setText("SELF");
        ((RadioButton) view(R.id.single)).setChecked(true);
        saveAndGoOn(R.id.save, CorrespondingAddress.class);
        // The stored name joins title, first, middle and last with '~', not the '|' the nominee
        // form uses.
        assertEquals("Mr~RAVI~KUMAR~SHARMA", app.forms.get("1").getString("name"));
        assertEquals("MALE", app.forms.get("1").getString("gender"));
    }

    /**
     * Sets the first and last name fields inside the row view with the given id, such as the
     * father's or the mother's row.
     */
    private void name(int row, String first, String last) {
        ((EditText) view(row).findViewById(R.id.firstName)).setText(first);
        ((EditText) view(row).findViewById(R.id.lastName)).setText(last);
    }
}
