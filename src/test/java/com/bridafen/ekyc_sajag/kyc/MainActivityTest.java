package com.bridafen.ekyc_sajag.kyc;

import android.view.View;
import android.widget.LinearLayout;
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

import org.junit.Test;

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
        assertEquals(ObjectHolder.formInfoList.size(), menu.getChildCount());
        assertEquals("Personal\nDetails", item(1).getText().toString());
        assertFalse(item(5).isClickable());
        item(5).performClick();
        awaitForm(PermanentAddress.class);

        item(1).performClick();
        awaitForm(PersonalDetails.class);
        awaitText(R.id.firstName, "RAVI");
        activity.findViewById(R.id.arrow).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void eachOfTheEighteenFormsOpensFromTheMenu() throws Exception {
        Store.Application app = application("AAAPM1011L", "9000000111", "345678901238");
        formList();
        ObjectHolder.formInfoList.add(new StructFormInfo(131, "Brokerage Details", "Brokerage", 12));
        ObjectHolder.formInfoList.add(new StructFormInfo(132, "Brokerage Details", "Brokerage", 12));
        Object[][] forms = {{1, PersonalDetails.class}, {2, CorrespondingAddress.class}, {3, PermanentAddress.class},
                {4, TradingPreferences.class}, {5, NomineeDetails_Multiple.class}, {6, GaurdianDetails.class},
                {7, DPDetails.class}, {8, PrimaryBankDetails.class}, {9, AdditionalBankDetails.class},
                {10, RegulatoryDisclosure.class}, {11, Introducer.class}, {12, UploadMultipleDocs.class},
                {13, BrokerageDetails.class}, {14, Review.class}, {15, Esigner.class}, {16, StandardQuestions.class},
                {131, BrokerageDetails_Prithvi.class}, {132, BrokerageDetails_New.class}};
        start(app, 15);
        for (Object[] form : forms) {
            item((Integer) form[0]).performClick();
            awaitForm((Class<?>) form[1]);
        }
        assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() > 18);
    }

    private TextView item(int formId) {
        LinearLayout menu = activity.findViewById(R.id.form_menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.menutxtv);
            if (((StructFormInfo) item.getTag()).getId() == formId) {
                return item;
            }
        }
        return null;
    }
}
