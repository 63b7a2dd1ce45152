/*
 * Drives the nominee form, opened at form 5, through its share, residual-securities, date-picker
 * and guardian rules, and reads the Store's saved forms to check what each save sent. cards() is
 * the container with one card per nominee, and nominee() fills a card by index, so indices shift
 * when a card is removed. A save that passes confirms with a dialog and moves on to DPDetails, or
 * to GaurdianDetails when a nominee is a minor. MainActivity.guardianReq is expected to be 1 in
 * the minor case and 0 otherwise.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.kyc.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NomineeDetailsTest extends FormTest {

    @Test
    public void nomineesAreAddedRemovedAndSavedWithSharesOf100() throws Exception {
        Store.Application app = application("AAAPN1003C", "9000000103", "456789012341");
        open(app, 5);
        awaitText(R.id.nomineeTitle, "Nominee 1");
        ((RadioButton) view(R.id.nomineeYes)).setChecked(true);
        // A single nominee at 60% leaves the total short of 100, so the save is refused with a
        // dialog.
        nominee(0, "ASHA", "01/02/1980", "60");
        view(R.id.save).performClick();
        assertEquals("Share assigned is not 100% to nominee/nominee's 1", awaitDialog());
        ok();

        view(R.id.addNomineeBtn).performClick();
        view(R.id.addNomineeBtn).performClick();
        assertEquals(3, cards().getChildCount());
        // three nominees, the most there may be, still share 100%
        nominee(1, "VIJAY", "01/02/1982", "20");
        // 60 + 20 + 10 is 90, still short of 100, so this save is refused too.
        nominee(2, "RAVI", "01/02/1984", "10");
        view(R.id.save).performClick();
        assertEquals("Share assigned is not 100% to nominee/nominee's 1", awaitDialog());
        ok();
        // Removing the third card asks for confirmation, which ok() gives, and the count then
        // drops to two.
        cards().getChildAt(2).findViewById(R.id.remove).performClick();
        ok();
        assertEquals(2, cards().getChildCount());
        // The date is left empty here and set through the picker below.
        nominee(1, "VIJAY", "", "40");
        // the renumbered nominee keeps its date picker
        EditText dob = cards().getChildAt(1).findViewById(R.id.dob);
        dob.performClick();
        DatePickerDialog picker = (DatePickerDialog) nextDialog();
        // updateDate takes a zero-based month, so month 3 shows as 04 in the dd/MM/yyyy field.
        picker.updateDate(1982, 3, 3);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("03/04/1982", dob.getText().toString());
        ((EditText) cards().getChildAt(1).findViewById(R.id.sharePer)).setText("60");
        view(R.id.save).performClick();
        assertEquals("Share assigned is not 100% to nominee/nominee's 1", awaitDialog());
        ok();
        ((EditText) cards().getChildAt(1).findViewById(R.id.sharePer)).setText("40");
        view(R.id.save).performClick();
        assertEquals("Only one nominee can have Residual securities", awaitDialog());
        ok();
        ((Spinner) cards().getChildAt(1).findViewById(R.id.residualSec).findViewById(R.id.spinner)).setSelection(1);
        saveAndGoOn(R.id.save, DPDetails.class);
        // Both nominees are stored in the data array of form 5.
        assertEquals(2, app.forms.get("5").getJSONArray("data").length());
        // No nominee is a minor, so guardianReq is 0 and the flow goes straight to DPDetails.
        assertEquals(0, MainActivity.guardianReq);

        // the saved addresses (district blank) are shown again and save unchanged
        open(app, 5);
        // Waiting on an address field means the load has finished before the second card is read.
        awaitText(R.id.address1, "TC 5/1120");
        assertEquals("TC 5/1120", ((EditText) cards().getChildAt(1).findViewById(R.id.address1)).getText().toString());
        saveAndGoOn(R.id.save, DPDetails.class);
    }

    @Test
    public void yesWithoutALoadedFormShowsTheNominees() throws Exception {
        // not held by the stand-in, so the form's load fails
        Store.Application app = new Store.Application();
        app.pan = "AAAPN1009K";
        app.roid = "RM001";
        // Requests are counted so that awaitReplies waits for the failed load's reply before the
        // radio button is touched.
        countRequests();
        open(app, 5);
        awaitReplies();
        ((RadioButton) view(R.id.nomineeYes)).setChecked(true);
        // Checking Yes must still show the view with id gaurdianDetails, even though no form data
        // was loaded.
        assertEquals(View.VISIBLE, view(R.id.gaurdianDetails).getVisibility());
    }

    @Test
    public void aMinorNomineeAsksForAGuardian() throws Exception {
        Store.Application app = application("AAAPN1004D", "9000000104", "567890123458");
        open(app, 5);
        awaitText(R.id.nomineeTitle, "Nominee 1");
        ((RadioButton) view(R.id.nomineeYes)).setChecked(true);
        // A birth date five years back makes the nominee a minor on whatever day the test runs.
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -5);
        nominee(0, "MEERA", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(dob.getTime()), "100");
        // A minor nominee sends the save to GaurdianDetails and sets guardianReq to 1.
        saveAndGoOn(R.id.save, GaurdianDetails.class);
        assertEquals(1, MainActivity.guardianReq);

        awaitText(R.id.nomineeTitle, "Gaurdian of Nominee 1");
        // An empty guardian form is refused with a dialog ending in the guardian's title.
        view(R.id.save).performClick();
        assertTrue(awaitDialog().endsWith("Gaurdian of Nominee 1"));
        ok();
        // A null share skips the share field, so the guardian gets no share.
        nominee(0, "SURESH", "05/06/1970", null);
        saveAndGoOn(R.id.save, DPDetails.class);
        // The stored name joins title, first, middle and last with '|'. The middle name is empty,
        // and Mr comes from spinner position 1 set by nominee().
        assertEquals("Mr|SURESH||NAIR", app.forms.get("6").getJSONArray("data").getJSONObject(0).getString("name"));

        open(app, 6);
        awaitText(R.id.address1, "TC 5/1120");
        // a view made again shows its guardian once
        Fragment guardians = form();
        // commitNow applies each transaction at once, so the view is destroyed and made again
        // before the next wait.
        activity.getSupportFragmentManager().beginTransaction().detach(guardians).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(guardians).commitNow();
        awaitText(R.id.address1, "TC 5/1120");
        saveAndGoOn(R.id.save, DPDetails.class);
        // One guardian entry after the save shows that the remade view added no second card.
        assertEquals(1, app.forms.get("6").getJSONArray("data").length());
    }

    private LinearLayout cards() {
        return view(R.id.container);
    }

    /**
     * Fills the card at index with title position 1, surname NAIR, relation SPOUSE and a fixed
     * address and pin. The share is written only when it is not null.
     */
    private void nominee(int index, String first, String dob, String share) {
        View card = cards().getChildAt(index);
        ((Spinner) card.findViewById(R.id.spinner)).setSelection(1);
        ((EditText) card.findViewById(R.id.firstName)).setText(first);
        ((EditText) card.findViewById(R.id.lastName)).setText("NAIR");
        ((EditText) card.findViewById(R.id.relationship)).setText("SPOUSE");
        ((EditText) card.findViewById(R.id.dob)).setText(dob);
        ((EditText) card.findViewById(R.id.address1)).setText("TC 5/1120");
        ((EditText) card.findViewById(R.id.pinCode)).setText("695033");
        if (share != null) {
            ((EditText) card.findViewById(R.id.sharePer)).setText(share);
        }
    }
}
