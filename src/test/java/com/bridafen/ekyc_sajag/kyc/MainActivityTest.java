package com.bridafen.ekyc_sajag.kyc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.Forms.AdditionalBankDetails;
import com.bridafen.ekyc_sajag.Forms.CorrespondingAddress;
import com.bridafen.ekyc_sajag.Forms.DPDetails;
import com.bridafen.ekyc_sajag.Forms.Esigner;
import com.bridafen.ekyc_sajag.Forms.FormTest;
import com.bridafen.ekyc_sajag.Forms.GaurdianDetails;
import com.bridafen.ekyc_sajag.Forms.Introducer;
import com.bridafen.ekyc_sajag.Forms.NomineeDetails_Multiple;
import com.bridafen.ekyc_sajag.Forms.PermanentAddress;
import com.bridafen.ekyc_sajag.Forms.PersonalDetails;
import com.bridafen.ekyc_sajag.Forms.PrimaryBankDetails;
import com.bridafen.ekyc_sajag.Forms.RegulatoryDisclosure;
import com.bridafen.ekyc_sajag.Forms.Review;
import com.bridafen.ekyc_sajag.Forms.StandardQuestions;
import com.bridafen.ekyc_sajag.Forms.TradingPreferences;
import com.bridafen.ekyc_sajag.Forms.UploadMultipleDocs;
import com.bridafen.ekyc_sajag.Forms.brokerage.BrokerageDetails;
import com.bridafen.ekyc_sajag.Forms.brokerage.BrokerageDetails_New;
import com.bridafen.ekyc_sajag.Forms.brokerage.BrokerageDetails_Prithvi;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends FormTest {

    @Test
    public void opensAtTheGivenFormWithTheMenuOfTheFormList() throws Exception {
        Store.Application app = application("AAAPM1010K", "9000000110", "234567890124");
        open(app, 3);
        awaitForm(PermanentAddress.class);
        LinearLayout menu = activity.findViewById(R.id.form_menuLayout);
        // There is one menu entry per form in the list.
        assertEquals(ObjectHolder.formInfoList.size(), menu.getChildCount());
        assertEquals("Personal\nDetails", menuItem(1).getText().toString());
        // When opened at form 3, the item for form 5 is not clickable, so clicking it leaves
        // PermanentAddress in place.
        assertFalse(menuItem(5).isClickable());
        menuItem(5).performClick();
        awaitForm(PermanentAddress.class);

        menuItem(1).performClick();
        awaitForm(PersonalDetails.class);
        // Form data arrives by reply, so the first name is waited for rather than read at once.
        awaitText(R.id.firstName, "RAVI");
        activity.findViewById(R.id.arrow).performClick();
        // The arrow collapses the menu to GONE.
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void eachOfTheEighteenFormsOpensFromTheMenuWithWhatTheStandInHolds() throws Exception {
        Store.Application app = application("AAAPM1011L", "9000000111", "345678901238");
        app.email = "priya.desai@example.com";
        app.guardianReq = 1;
        // Dated 1 January five years before the current year, so the nominee is five when the test
        // runs; form 6 then heads its section as the guardian of nominee 1.
        JSONObject minor = new JSONObject().put("nomineeid", "1").put("name", "Mr|ARJUN||DESAI").put("dob", "01/01/" + (Calendar.getInstance().get(Calendar.YEAR) - 5));
        // Saved answers are keyed by form id as a string. The address and phone fields are
        // pipe-separated, and the expected texts in the table below are taken from these values.
        app.forms.put("2", new JSONObject().put("corraddr", "12 MG ROAD|||PUNE|411001|MAHARASHTRA|INDIA|PUNE")
                .put("addrtype", 2).put("resownershiptype", 1).put("ispermaddrcorradrr", 2).put("phoneres", "91|20|24567890"));
        app.forms.put("5", new JSONObject().put("addnominee", 1).put("data", new JSONArray().put(minor)));
        app.forms.put("8", bank("HDFC0001234", "50100012345678"));
        app.forms.put("9", bank("SBIN0005678", "30012345678"));
        app.forms.put("10", new JSONObject().put("trdexp", 3));
        app.forms.put("11", new JSONObject().put("introducer", 2));
        app.forms.put("13", new JSONObject().put("margin", "2500").put("bank_det", "AXIS BANK"));
        app.forms.put("16", new JSONObject().put("fsperiod", 1).put("autosquareoff", 1).put("alertmode", 2));
        formList();
        // Two extra entries, ids 131 and 132, add menu items for the other brokerage variants,
        // both with sequence 12.
        ObjectHolder.formInfoList.add(new StructFormInfo(131, "Brokerage Details", "Brokerage", 12));
        ObjectHolder.formInfoList.add(new StructFormInfo(132, "Brokerage Details", "Brokerage", 12));
        // Each row holds the menu item's form id, the expected form class, the view to read and
        // the expected text. Rows 131 and 132 expect bank_det and margin from the answers saved
        // under form 13.
        Object[][] forms = {{1, PersonalDetails.class, R.id.firstName, "PRIYA"},
                {2, CorrespondingAddress.class, R.id.address1, "12 MG ROAD"},
                {3, PermanentAddress.class, R.id.address1, "FLAT 4"},
                {4, TradingPreferences.class, R.id.exchLayout, "BSE"},
                {5, NomineeDetails_Multiple.class, R.id.firstName, "ARJUN"},
                {6, GaurdianDetails.class, R.id.nomineeTitle, "Gaurdian of Nominee 1"},
                {7, DPDetails.class, R.id.openAccWithTxt, "Open Demat A/c with Bridafen Securities?"},
                {8, PrimaryBankDetails.class, R.id.accNumber, "50100012345678"},
                {9, AdditionalBankDetails.class, R.id.accNumber, "30012345678"},
                {10, RegulatoryDisclosure.class, R.id.tradingExp, "3"},
                {11, Introducer.class, R.id.spinner, "R. Mehta (Sub-broker SB101)"},
                {12, UploadMultipleDocs.class, R.id.category, "Identity*"},
                {13, BrokerageDetails.class, R.id.margin, "2500"},
                {14, Review.class, R.id.panNo, app.pan},
                {15, Esigner.class, R.id.mobile, app.mobile},
                {16, StandardQuestions.class, R.id.fsPeriodSpn, "Monthly"},
                {131, BrokerageDetails_Prithvi.class, R.id.bankDet, "AXIS BANK"},
                {132, BrokerageDetails_New.class, R.id.margin, "2500"}};
        // Started at form 15, and every row's item, including 16, 131 and 132, is asserted
        // clickable.
        start(app, 15);
        for (final Object[] form : forms) {
            assertTrue(menuItem((Integer) form[0]).isClickable());
            menuItem((Integer) form[0]).performClick();
            awaitForm((Class<?>) form[1]);
            // Each form fills from a reply, so the view's text is polled until it equals the
            // expected value.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return form[3].equals(text(view((Integer) form[2])));
                }
            });
        }
    }

    /**
     * Bank form answers with empty MICR, branch address and bank name, account type 1 and
     * addbankyn 1.
     */
    private static JSONObject bank(String ifsc, String account) throws Exception {
        return new JSONObject().put("ifsc", ifsc).put("micr", "").put("bankbranchaddr", "").put("bankname", "")
                .put("acctype", 1).put("accnumber", account).put("addbankyn", 1);
    }

    /** What a view shows: a spinner's choice, a text, or the first item of a list. */
    private static String text(View view) {
        // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup; its choice
        // is turned into text with String.valueOf.
        if (view instanceof Spinner) {
            return String.valueOf(((Spinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            // A layout yields the text of its first child, found recursively; for example,
            // exchLayout gives "BSE". An empty layout gives null, so the poll keeps waiting.
            return ((ViewGroup) view).getChildCount() == 0 ? null : text(((ViewGroup) view).getChildAt(0));
        }
        // A missing view gives null rather than throwing, so waitFor keeps polling until the form
        // has inflated it.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
