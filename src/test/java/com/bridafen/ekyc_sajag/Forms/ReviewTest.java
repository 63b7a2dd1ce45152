/*
 * Checks the Review screen of completed applications opened at form 14 through EsignScreens. Each
 * saved section must show in its own part of the screen, and the download must build a PDF whose
 * text comes from the saved forms. Under RM002 the eSign button must send the application for
 * approval. text(section, field) reads a field inside one section, and the string from openedPdf
 * is searched for expected lines.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.view.View;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReviewTest extends EsignScreens {

    @Test
    public void showsEverySavedSection() throws Exception {
        open(completed("REVWA1001A", "EQUITY"), "RM001", "aua", 14);
        awaitReview();
        assertEquals("Mrs KAVITA RAJESH JOSHI", text(R.id.pd, R.id.middleName));
        assertEquals("FEMALE", text(R.id.pd, R.id.genderRG));
        assertEquals("MUMBAI SUBURBAN", text(R.id.ca, R.id.district));
        assertEquals("OWNED", text(R.id.ca, R.id.resDetRG));
        // every address is line1|line2|line3|city|pin|state|country|district
        assertEquals("PUNE DISTRICT", text(R.id.pa, R.id.district));
        assertEquals("INDIA", text(R.id.pa, R.id.country));
        assertEquals("Mr RAJESH JOSHI", text(R.id.nd, R.id.name));
        assertEquals("MUMBAI SUBURBAN", text(R.id.nd, R.id.district));
        // With no guardian required, the guardian section shows that label in place of details.
        assertTrue(text(R.id.guardianedit, R.id.guardianlabel).endsWith("No Guardian Required"));
        assertEquals("EQUITY", text(R.id.tp, R.id.segmentOpted));
        assertEquals("1208160000012345", text(R.id.dpbrk, R.id.boclientId));
        assertEquals("HDFC BANK", text(R.id.pb, R.id.bankName));
        // No extra bank was added, so the NoaddBank view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoaddBank).getVisibility());
        assertEquals("PUBLIC SECTOR", text(R.id.rd, R.id.occupation));
        assertEquals("NOT APPLICABLE", text(R.id.rd, R.id.pepStatus));
        assertEquals("NO", text(R.id.rd, R.id.actionRG));
    }

    @Test
    public void downloadsThePdfMadeFromTheSavedForms() throws Exception {
        // Only EQUITY is chosen, so the non-commodity form is expected.
        open(completed("REVWB1002B", "EQUITY"), "RM001", "aua", 14);
        awaitReview();
        activity.findViewById(R.id.download).performClick();
        String pdf = openedPdf();
        assertTrue(pdf, pdf.contains("Account Opening Form - Non Commodity"));
        assertTrue(pdf, pdf.contains("Name: Mrs KAVITA RAJESH JOSHI"));
        assertTrue(pdf, pdf.contains("4 PARK LANE, PUNE, 411005"));
    }

    @Test
    public void theChooserDownloadsFromTheDownloadsReply() throws Exception {
        Store.Application app = completed("REVWD1004D", "EQUITY");
        open(app, "RM001", "aua", 14);
        awaitReview();
        // commodity chosen since the review opened: the download makes both forms
        app.forms.get("4").put("segmentnames", "EQUITY,COMMODITY");
        activity.findViewById(R.id.download).performClick();
        // The download now offers a choice, and pressing button -2
        // (DialogInterface.BUTTON_NEGATIVE) leads to the commodity form.
        press(nextDialog(), -2);
        String pdf = openedPdf();
        assertTrue(pdf, pdf.contains("Account Opening Form - Commodity"));
    }

    @Test
    public void sendsForApproval() throws Exception {
        Store.Application app = completed("REVWC1003C", "EQUITY");
        // This test opens under RM002 and waits for the eSign button to read Send For Approval.
        open(app, "RM002", "aua", 14);
        final TextView eSign = (TextView) activity.findViewById(R.id.eSign);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return eSign.getText().toString().equals("Send For Approval");
            }
        });
        eSign.performClick();
        assertEquals("Application sent for approval", awaitDialog());
        // After sending, the button is disabled and the Store's formComplete is 2.
        assertFalse(eSign.isEnabled());
        assertEquals(2, app.formComplete);
    }
}
