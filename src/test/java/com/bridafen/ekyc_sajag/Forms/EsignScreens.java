/*
 * Base for the review and e-sign screen tests. completed builds a backend application with every
 * form the review reads already saved, for a fixed Aadhaar number and phone. open sets the RM id
 * and the global AUA_SUBAUA value before opening MainActivity at a form. The helpers then read
 * review fields by section, wait until the review is loaded, play the user's browser on the e-sign
 * page, and read back the text of a downloaded PDF.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.content.Intent;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;

/**
 * The review and e-sign screens: an application with its forms saved, opened in MainActivity.
 */
abstract class EsignScreens extends FormTest {

    /**
     * Shared by completed and the tests; its last four digits appear in the signed PDF's masked
     * Aadhaar line.
     */
    static final String AADHAR = "432109876548";
    static final String PHONE = "9765012345";

    /** An application of a resident with its forms saved, as the forms save them. */
    static Store.Application completed(String pan, String segments) throws Exception {
        // The mobile is made unique per PAN from its characters 5 to 8: "ESGNA1001A" gives "9" +
        // "1001" + "00000" = "9100100000".
        Store.Application app = application(pan, "9" + pan.substring(5, 9) + "00000");
        app.aadhar = AADHAR;
        app.dob = "15/08/1985";
        // Names are title~first~middle~last, with an empty part between two tildes when there is
        // no middle name.
        app.forms.put("1", new JSONObject().put("name", "Mrs~KAVITA~RAJESH~JOSHI").put("gender", "FEMALE").put("maritalstatus", "SINGLE")
                .put("email", "ravi@example.com").put("mobile", app.mobile).put("father", "Mr~RAJESH~~KULKARNI").put("mothername", "Mrs~SITA~~KULKARNI"));
        // Addresses have eight pipe-separated parts; phoneoff "||" is an office phone with all
        // three parts empty.
        app.forms.put("2", new JSONObject().put("corraddr", "12 B|MG ROAD||MUMBAI|400069|MAHARASHTRA|INDIA|MUMBAI SUBURBAN")
                .put("resownershiptype", 1).put("phoneres", "91|22|26543210").put("phoneoff", "||"));
        app.forms.put("3", new JSONObject().put("permaddr", "4 PARK LANE|||PUNE|411005|MAHARASHTRA|INDIA|PUNE DISTRICT")
                .put("birthplace", "MUMBAI").put("birthcountry", "INDIA"));
        // The segments come from the caller; "EQUITY,COMMODITY" makes the e-sign screen sign a
        // commodity form first.
        app.forms.put("4", new JSONObject().put("segmentnames", segments));
        app.forms.put("5", new JSONObject().put("addnominee", 1).put("data", new JSONArray().put(new JSONObject()
                .put("name", "Mr~RAJESH~~JOSHI").put("dob", "01/01/1988").put("pan", "").put("relation", "SPOUSE")
                .put("commaddr", "12 B|MG ROAD||MUMBAI|400069|MAHARASHTRA|INDIA|MUMBAI SUBURBAN"))));
        app.forms.put("7", new JSONObject().put("dpname", "CDSL DP").put("dpid", "12081600").put("dpbenid", "00012345"));
        app.forms.put("8", new JSONObject().put("ifsc", "HDFC0000001").put("micr", "400240002").put("bankname", "HDFC BANK")
                .put("bankbranchaddr", "FORT|MUMBAI").put("acctype", 1).put("accnumber", "50100012345678"));
        app.forms.put("10", new JSONObject().put("occupation", 2).put("income", 3).put("trdexp", 5).put("pepstatus", 1)
                .put("action", 2).put("actiondet", "").put("tac", 1));
        return app;
    }

    /** MainActivity at the form, as the resume opens it. */
    void open(Store.Application app, String roid, String auaSubAua, int form) throws Exception {
        app.roid = roid;
        // A static global that stays set after the test; the tests pass "aua", "subaua" or
        // "aadharbridge" to take different signing paths.
        GlobalClass.AUA_SUBAUA = auaSubAua;
        open(app, form);
    }

    String text(int section, int id) {
        // Looks the id up inside one section, because the same field id can occur in several
        // sections of the review.
        return ((TextView) activity.findViewById(section).findViewById(id)).getText().toString();
    }

    /** Waits until the review shows the application. */
    void awaitReview() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The review counts as loaded once the pd section exists and its middle name is
                // filled from form 1.
                return activity.findViewById(R.id.pd) != null && !text(R.id.pd, R.id.middleName).isEmpty();
            }
        });
    }

    /** What the user's browser does on the e-sign page: signs (with the OTP sent if it asks), answers the last page. */
    static String signOnPage(String page) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher txn = Pattern.compile("name=\"txn\" value=\"([^\"]+)\"").matcher(page);
        action.find();
        txn.find();
        // The form posts the hidden txn value with sign=Sign; if the page has no form action or
        // txn, group throws IllegalStateException.
        String form = "txn=" + txn.group(1) + "&sign=Sign";
        // Adds the OTP sent to PHONE only when the page has an otp field.
        return http(action.group(1), page.contains("name=\"otp\"") ? form + "&otp=" + otp(PHONE) : form);
    }

    /** The text of the PDF a download opened. */
    String openedPdf() throws Exception {
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is looked up in the app's external files folder under the last path segment of
        // the opened URI.
        File file = new File(activity.getExternalFilesDir(null), view.getData().getLastPathSegment());
        return new PDFTextStripper().getText(Loader.loadPDF(file));
    }
}
