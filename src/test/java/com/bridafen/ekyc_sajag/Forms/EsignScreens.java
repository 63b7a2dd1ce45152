package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Backend;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review and e-sign screens: an application with its forms saved, opened in MainActivity.
 */
abstract class EsignScreens extends ScreenTest {

    static final String AADHAR = "432109876548";
    static final String PHONE = "9765012345";
    protected MainActivity activity;

    /** An application of a resident with its forms saved, as the forms save them. */
    static Store.Application application(String pan, String segments) throws Exception {
        Store.Application app = new Store.Application();
        app.mobile = "9" + pan.substring(5, 9) + "00000";
        app.pan = pan;
        app.aadhar = AADHAR;
        app.dob = "15/08/1985";
        app.forms.put("1", new JSONObject().put("name", "Mrs~KAVITA~RAJESH~JOSHI").put("gender", "FEMALE").put("maritalstatus", "SINGLE")
                .put("email", "ravi@example.com").put("mobile", app.mobile).put("father", "Mr~RAJESH~~KULKARNI").put("mothername", "Mrs~SITA~~KULKARNI"));
        app.forms.put("2", new JSONObject().put("corraddr", "12 B|MG ROAD||MUMBAI|400069|MAHARASHTRA|INDIA|MUMBAI SUBURBAN")
                .put("resownershiptype", 1).put("phoneres", "91|22|26543210").put("phoneoff", "||"));
        app.forms.put("3", new JSONObject().put("permaddr", "4 PARK LANE|||PUNE|411005|MAHARASHTRA|INDIA|PUNE DISTRICT")
                .put("birthplace", "MUMBAI").put("birthcountry", "INDIA"));
        app.forms.put("4", new JSONObject().put("segmentnames", segments));
        app.forms.put("5", new JSONObject().put("addnominee", 1).put("data", new JSONArray().put(new JSONObject()
                .put("name", "Mr~RAJESH~~JOSHI").put("dob", "01/01/1988").put("pan", "").put("relation", "SPOUSE")
                .put("commaddr", "12 B|MG ROAD||MUMBAI|400069|MAHARASHTRA|INDIA|MUMBAI SUBURBAN"))));
        app.forms.put("7", new JSONObject().put("dpname", "CDSL DP").put("dpid", "12081600").put("dpbenid", "00012345"));
        app.forms.put("8", new JSONObject().put("ifsc", "HDFC0000001").put("micr", "400240002").put("bankname", "HDFC BANK")
                .put("bankbranchaddr", "FORT|MUMBAI").put("acctype", 1).put("accnumber", "50100012345678"));
        backend.store.applications.put(app.mobile, app);
        return app;
    }

    /** MainActivity at the form, as the resume opens it. */
    void open(Store.Application app, String roid, String auaSubAua, int form) throws Exception {
        JSONArray forms = new JSONArray(Backend.data("forms.json"));
        ObjectHolder.formInfoList.clear();
        for (int i = 0; i < forms.length(); i++) {
            JSONObject f = forms.getJSONObject(i);
            ObjectHolder.formInfoList.add(new StructFormInfo(f.getInt("id"), f.getString("formname"), f.getString("formlabel"), f.getInt("sequence")));
        }
        // the FileProvider keeps the folders of the first test's app; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        GlobalClass.Pan = app.pan;
        GlobalClass.ROId = roid;
        GlobalClass.AUA_SUBAUA = auaSubAua;
        GlobalClass.cdslResponse = "";
        GlobalClass.USE_NSDL_ESIGN_APP = 0;
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(JSONKeys.NEXT_FORM, form)).setup().get();
    }

    String text(int section, int id) {
        return ((TextView) activity.findViewById(section).findViewById(id)).getText().toString();
    }

    /** Waits until the review shows the application. */
    void awaitReview() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.pd) != null && !text(R.id.pd, R.id.middleName).isEmpty();
            }
        });
    }

    /** The statics as a new lead has them, for the tests after these. */
    @After
    public void resetStatics() {
        GlobalClass.AUA_SUBAUA = "aua";
        GlobalClass.cdslResponse = "";
        GlobalClass.USE_NSDL_ESIGN_APP = 0;
    }

    /** Waits for an alert (not a progress dialog), dismisses it and returns its message. */
    static String alert() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText() != null;
            }
        });
        String text = dialogText();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    /** Presses a button of the alert shown. */
    static void press(int which) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    Intent started(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /** What the user's browser does on the e-sign page: signs (with the OTP sent if it asks), answers the last page. */
    static String signOnPage(String page) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher txn = Pattern.compile("name=\"txn\" value=\"([^\"]+)\"").matcher(page);
        action.find();
        txn.find();
        String form = "txn=" + txn.group(1) + "&sign=Sign";
        return http(action.group(1), page.contains("name=\"otp\"") ? form + "&otp=" + otp() : form);
    }

    /** The OTP last sent to the resident's mobile. */
    static String otp() throws Exception {
        return outbox(PHONE).replaceAll("\\D", "");
    }

    static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }

    /** The text of the PDF a download opened. */
    String openedPdf() throws Exception {
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = new File(activity.getExternalFilesDir(null), view.getData().getLastPathSegment());
        return new PDFTextStripper().getText(Loader.loadPDF(file));
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
