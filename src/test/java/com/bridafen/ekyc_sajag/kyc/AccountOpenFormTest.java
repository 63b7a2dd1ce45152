package com.bridafen.ekyc_sajag.kyc;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.constants.JSONKeys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountOpenFormTest extends ScreenTest {

    private AccountOpenForm activity;

    /**
     * Runs before each test and is called again mid-test to get a fresh screen; setup() takes the
     * activity through create, start and resume, so its views exist.
     */
    @Before
    public void openScreen() {
        GlobalClass.ROId = "RM001";
        GlobalClass.relationList = "0,1,2,3,4,5";
        GlobalClass.companyName = "Bridafen Securities";
        activity = Robolectric.buildActivity(AccountOpenForm.class).setup().get();
    }

    /**
     * Each relation picker is an included layout, so the spinner is found by R.id.spinner inside
     * the given include; the position is saved as the relation code, for example 1 for the mobile
     * and 2 for the e-mail in the first test.
     */
    private void select(int include, int position) {
        ((Spinner) activity.findViewById(include).findViewById(R.id.spinner)).setSelection(position);
    }

    /** Types the mobile and picks its relation, which checks the mobile (205). */
    private void checkMobile(String mobile) throws Exception {
        // Drains intents left in the shadow's queue, so nextScreen() and later reads see only what
        // this check starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // a screen an earlier check opened: each check may answer twice
        }
        // Counting must begin before the relation change sends the check, or awaitReplies() could
        // return before its reply has been handled.
        countRequests();
        type(activity, R.id.mobile, mobile);
        select(R.id.mobileRelation, 1);
        awaitReplies();
    }

    private void fillLead(String mobile, String email, String name) throws Exception {
        checkMobile(mobile);
        awaitToast("New applicant: enter the e-mail, name and city");
        type(activity, R.id.email, email);
        select(R.id.emailRelation, 2);
        type(activity, R.id.name, name);
        type(activity, R.id.city, "PUNE");
        ((CheckBox) activity.findViewById(R.id.checkedterms)).setChecked(true);
    }

    /**
     * Takes the next queued started intent and throws if none was started.
     */
    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void newLeadWithEmailOtpOpensPanVerfication() throws Exception {
        fillLead("9811100001", "ravi.kumar@mail.example", "Ravi Kumar");
        activity.findViewById(R.id.generateOTP).performClick();
        awaitToast("OTP sent to ravi.kumar@mail.example");
        type(activity, R.id.otpTxt, otp("ravi.kumar@mail.example"));
        activity.findViewById(R.id.save).performClick();
        awaitFinishing(activity);
        assertEquals(PanVerfication.class.getName(), nextScreen());
        Store.Application lead = backend.store.applications.get("9811100001");
        assertEquals("RAVI KUMAR", lead.name);
        assertEquals("PUNE", lead.city);
        assertEquals("RM001", lead.roid);
        assertEquals(1, lead.mobileRelation);
        assertEquals(2, lead.emailRelation);
        assertEquals("ravi.kumar@mail.example", GlobalClass.EMAIL);
    }

    @Test
    public void refusesEmptyNameBadEmailAndWrongOtp() throws Exception {
        // The e-mail is checked first: with both a bad e-mail and an empty name, the e-mail
        // message is the one shown.
        fillLead("9811100004", "ravi.kumar@", "");
        activity.findViewById(R.id.generateOTP).performClick();
        assertEquals("Please enter valid  email Id", toast());
        type(activity, R.id.email, "ravi@mail.example");
        activity.findViewById(R.id.generateOTP).performClick();
        assertEquals("Please enter name", toast());
        type(activity, R.id.name, "Ravi");
        activity.findViewById(R.id.generateOTP).performClick();
        awaitToast("OTP sent to ravi@mail.example");
        // Once an OTP has been sent, the generate button stays disabled.
        assertFalse(activity.findViewById(R.id.generateOTP).isEnabled());
        // Appending a digit makes a seven-digit code that cannot equal the six-digit OTP.
        type(activity, R.id.otpTxt, otp("ravi@mail.example") + "0");
        activity.findViewById(R.id.save).performClick();
        assertEquals("Incorrect OTP", toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otpCanBeAskedForAgainAfterAFailedRequest() throws Exception {
        // backend is shared by the whole class, so the stock handler for code 104 is kept here and
        // put back in finally, even if the wait fails.
        Backend.Handler send = backend.codes.get(104);
        backend.codes.put(104, new Backend.Handler() {
            @Override
            public Object handle(Backend.Request request) throws Exception {
                throw new IllegalStateException("mail server down");
            }
        });
        try {
            fillLead("9811100005", "ravi@mail.example", "Ravi");
            activity.findViewById(R.id.generateOTP).performClick();
            // The failed send shows up as a dialog; the test only waits for it and does not check
            // its text.
            awaitDialog();
        } finally {
            backend.codes.put(104, send);
        }
        // After the failure the button is enabled again, so the OTP can be requested once more.
        assertTrue(activity.findViewById(R.id.generateOTP).isEnabled());
    }

    @Test
    public void mobileCheckResumesALeadAtPanAndAnApplicationAtItsNextForm() throws Exception {
        // With an empty PAN, the check resumes the lead at PAN verification and copies the lead's
        // e-mail into GlobalClass.
        Store.Application lead = application("", "9811100002");
        lead.email = "lead2@mail.example";
        checkMobile(lead.mobile);
        awaitFinishing(activity);
        assertEquals(PanVerfication.class.getName(), nextScreen());
        assertEquals("lead2@mail.example", GlobalClass.EMAIL);

        // With a PAN set, the check opens MainActivity at nextForm 5, passes addBankYn and
        // guardianReq as extras, and copies the PAN and the Aadhaar number into GlobalClass.
        Store.Application app = application("ABCPK1234Q", "9811100003");
        app.aadhar = "999941057058";
        app.nextForm = 5;
        app.addBankYn = 2;
        app.guardianReq = 1;
        // The first activity has finished, so a fresh one is built for the second check.
        openScreen();
        checkMobile(app.mobile);
        awaitFinishing(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra(JSONKeys.NEXT_FORM, 0));
        assertEquals(2, next.getIntExtra(JSONKeys.ADDBANKYN, 0));
        assertEquals(1, next.getIntExtra(JSONKeys.GAURDIAN_REQUIRED, 0));
        assertEquals("ABCPK1234Q", GlobalClass.Pan);
        assertEquals("999941057058", GlobalClass.aadharNum);
    }

    @Test
    public void termsNameTheCompanyAndButtonsOpenTheirScreens() throws Exception {
        activity.findViewById(R.id.tremsandconditions).performClick();
        // The terms text embeds the GlobalClass.companyName set in openScreen().
        assertTrue(dialogText().startsWith("I authorise Bridafen Securities "));
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.notificationBtn).performClick();
        assertEquals(NotificationActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.reports).performClick();
        assertEquals(Reports.class.getName(), nextScreen());
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        // Confirming logout clears ROId, starts sign-in with FLAG_ACTIVITY_CLEAR_TASK set and
        // finishes this screen.
        activity.findViewById(R.id.logout).performClick();
        assertEquals("Do you want to logout?", dialogText());
        ok();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RMLogin.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", GlobalClass.ROId);
        assertTrue(activity.isFinishing());
    }
}
