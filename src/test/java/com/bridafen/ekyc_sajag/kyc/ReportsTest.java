/*
 * Seeds one application under an RM, opens the report list and checks its single row's text.
 * Tapping the row reopens the application in MainActivity at its stored form with back navigation
 * allowed, and also sets GlobalClass.Pan. MainActivity is then built from that Intent twice, to
 * show that back finishes it when the extra is present and asks before leaving when it is absent.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.content.Intent;
import android.widget.ListView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.constants.JSONKeys;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends ScreenTest {

    @Test
    public void listsTheRmsApplicationsAndReopensOneInMainActivity() throws Exception {
        Store.Application app = application("BCDPR2345K", "9822200001");
        app.mobileRelation = 2;
        app.nextForm = 7;
        // The record's roid equals GlobalClass.ROId below, which is what puts it in this RM's
        // list.
        app.roid = "RM077";
        app.date = "01/04/2024";
        GlobalClass.ROId = "RM077";
        final Reports reports = Robolectric.buildActivity(Reports.class).setup().get();
        final ListView list = (ListView) reports.findViewById(R.id.reportList);
        // The adapter is set only once the list has loaded, so the test polls for it before
        // reading rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the PAN, two spaces, the mobile with the relation label (mobileRelation 2
        // shows as Spouse), then on a new line the percentage filled and the record's date.
        assertEquals("BCDPR2345K  9822200001 (Spouse)\n37% filled, 01/04/2024", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        Intent next = started(reports);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // nextForm 7 from the record is passed on, so MainActivity resumes at the stored form.
        assertEquals(7, next.getIntExtra(JSONKeys.NEXT_FORM, 0));
        assertTrue(next.getBooleanExtra(JSONKeys.ALLOW_BACK_NAVIGATION, false));
        assertEquals("BCDPR2345K", GlobalClass.Pan);

        // Back leaves MainActivity opened from a report; opened from a mobile check, it asks first
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The same Intent minus the extra stands for MainActivity opened from a mobile check,
        // where back must ask first.
        next.removeExtra(JSONKeys.ALLOW_BACK_NAVIGATION);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.onBackPressed();
        assertEquals("Do you want to exit?", dialogText());
        assertFalse(main.isFinishing());
    }
}
