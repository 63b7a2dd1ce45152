package com.bridafen.ekyc_sajag.kyc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.Struct.StructNameValueData;
import com.bridafen.ekyc_sajag.constants.Msg;
import com.lantelio.aadhaarbridge.AadhaarBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.apps.RdService;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanVerficationTest extends ScreenTest {

    private PanVerfication screen;
    private AadhaarBridge sdk;
    private Dialog seen;

    @After
    public void reset() {
        GlobalClass.AUA_SUBAUA = "aua";
        PanVerfication.activityResult = null;
    }

    @Test
    public void panCheckNewResumeAndRefused() throws Exception {
        application("9100000102", "KXZPV2718G", 14).formComplete = 2;
        Store.Application resumed = application("9100000103", "JQWPR3141F", 3);
        resumed.addBankYn = 2;
        resumed.guardianReq = 1;

        start("9100000101");
        verifyPan("AKRPS4521L");
        assertEquals("RAVI KUMAR SHARMA", text(R.id.clientName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.aadharNumberlayout).getVisibility());

        type(R.id.panNumber, "KXZPV2718G");
        assertEquals("PAN already registered", alertText());
        type(R.id.panNumber, "LMNPB1618H");
        assertEquals("PAN already exists in Backoffice", alertText());

        type(R.id.panNumber, "JQWPR3141F");
        Intent form = nextStarted();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(3, form.getIntExtra("nextform", 0));
        assertEquals(2, form.getIntExtra("addbankyn", 0));
        assertEquals(1, form.getIntExtra("guardian_req", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aadhaarByOtpWithPartNameConfirmedAndSaved() throws Exception {
        start("9100000201");
        verifyPan("EFKPI2468Q");
        enterAadhaar("678901234560");
        click(R.id.aadharSubmitBtn);
        assertTrue(alertText().startsWith("OTP sent"));
        String otp = outbox("9840098400").replaceAll("\\D", "");

        type(R.id.aadharOTP, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
        click(R.id.validateOTP);
        assertEquals("Invalid OTP", alertText());

        type(R.id.aadharOTP, otp);
        click(R.id.validateOTP);
        Dialog popup = nextDialog();
        assertEquals("SURESH RAMAN IYER", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
        button(popup, DialogInterface.BUTTON_POSITIVE);
        Dialog confirm = nextDialog();
        assertTrue(message(confirm).startsWith("Name on PAN partially"));
        button(confirm, DialogInterface.BUTTON_POSITIVE);

        Intent form = nextStarted();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("nextform", 0));
        Store.Application app = backend.store.applications.get("9100000201");
        assertEquals("678901234560", app.aadhar);
        assertEquals("23/04/1982", app.dob);
        assertEquals(1, app.kycMode);
        assertEquals(2, app.uidaiAddrType);
    }

    @Test
    public void refusals() throws Exception {
        start("9100000301");
        type(R.id.panNumber, "ABCDE12345");
        assertEquals(screen.getString(R.string.invalid_pan), ShadowToast.getTextOfLatestToast());

        verifyPan("FJMPM1357R");
        type(R.id.aadharNumber, "841693075325");
        assertEquals(Msg.INVALID_AADHAR_NUMBER, alertText());

        enterAadhaar("841693075324");
        click(R.id.aadharSubmitBtn);
        alertText();
        type(R.id.aadharOTP, outbox("9849055667").replaceAll("\\D", ""));
        click(R.id.validateOTP);
        button(nextDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name on PAN doesn't match with name on Aadhar Card", alertText());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aadhaarByFingerprint() throws Exception {
        start("9100000401");
        verifyPan("NPKPR4821J");
        enterAadhaar("528461937059");
        select(1);
        assertEquals("in.gov.uidai.rdservice.fp.INFO", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        click(R.id.bioCaptureBtn);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, RdService.capture(capture, true));
        Dialog popup = nextDialog();
        assertEquals("KIRAN PRAKASH RAO", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
        button(popup, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, nextStarted().getIntExtra("nextform", 0));
        assertEquals(2, backend.store.applications.get("9100000401").kycMode);
    }

    @Test
    public void aadhaarThroughTheSdk() throws Exception {
        GlobalClass.AUA_SUBAUA = "aadharbridge";
        start("9100000801");
        final Dialog bridgeParams = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bridgeParams.isShowing();
            }
        });
        verifyPan("PQRPK7364M");
        enterAadhaar("619372840518");
        click(R.id.aadharSubmitBtn);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        sdk = Robolectric.buildActivity(AadhaarBridge.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the SDK's own screens: consent, the Aadhaar number, the OTP the resident got, consent to share
        ShadowDialog.getLatestDialog().findViewById(com.lantelio.aadhaarbridge.R.id.khosla_alert_pbutton).performClick();
        sdkStep(com.lantelio.aadhaarbridge.R.id.khosla_txt_code, "619372840518");
        sdkView(com.lantelio.aadhaarbridge.R.id.khosla_txt_otp);
        sdkStep(com.lantelio.aadhaarbridge.R.id.khosla_txt_otp, outbox("9922033445").replaceAll("^\\D*(\\d{6}).*$", "$1"));
        sdkView(com.lantelio.aadhaarbridge.R.id.checkbox);
        ((CheckBox) sdk.findViewById(com.lantelio.aadhaarbridge.R.id.checkbox)).setChecked(true);
        sdk.findViewById(com.lantelio.aadhaarbridge.R.id.khosla_bt_proceed).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.isFinishing();
            }
        });

        shadowOf(screen).receiveResult(request, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        Dialog popup = nextDialog();
        assertEquals("NEHA SANJAY KULKARNI", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
    }

    @Test
    public void subAuaWebFlow() throws Exception {
        GlobalClass.AUA_SUBAUA = "subaua";
        start("9100000501");
        verifyPan("RSTPK9035N");
        enterAadhaar("730581964277");
        click(R.id.aadharSubmitBtn);
        Intent web = shadowOf(screen).getNextStartedActivityForResult().intent;
        WebResponseReceiver receiver = Robolectric.buildActivity(WebResponseReceiver.class, web).setup().get();

        // Robolectric has no browser: the test loads the pages and hands the last one's text to the WebView's client
        String url = web.getStringExtra("url");
        Matcher txn = Pattern.compile("name=\"txn\" value=\"(\\d+)\"").matcher(post(url, web.getStringExtra("reqdata")));
        assertTrue(txn.find());
        String reply = post(url, "txn=" + txn.group(1) + "&otp=" + outbox("9830044556").replaceAll("\\D", ""));
        WebView webView = (WebView) receiver.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(reply));
        assertTrue(receiver.isFinishing());
        assertEquals(101, shadowOf(receiver).getResultCode());

        shadowOf(screen).receiveResult(web, 101, null);
        Dialog popup = nextDialog();
        assertEquals("FARHAN ALI KHAN", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
    }

    @Test
    public void kraFetchAndSave() throws Exception {
        start("9100000601");
        verifyPan("GHTPK8024B");
        enterAadhaar("789012345674");
        select(2);
        DatePickerDialog picker = (DatePickerDialog) nextDialog();
        picker.updateDate(1980, 1, 14);
        button(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("14/02/1980", text(R.id.dob));

        click(R.id.aadharSubmitBtn);
        Dialog popup = nextDialog();
        ListView rows = (ListView) popup.findViewById(R.id.kradatalist);
        String name = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            StructNameValueData row = (StructNameValueData) rows.getAdapter().getItem(i);
            name = row.getName().equals("name") ? row.getValue() : name;
        }
        assertEquals("KAVITA KAPOOR", name);
        button(popup, DialogInterface.BUTTON_POSITIVE);

        click(R.id.save);
        assertEquals(1, nextStarted().getIntExtra("nextform", 0));
        Store.Application app = backend.store.applications.get("9100000601");
        assertEquals(3, app.kycMode);
        assertEquals("14/02/1980", app.dob);
    }

    @Test
    public void manualMode() throws Exception {
        start("9100000701");
        verifyPan("HPLPJ5791D");
        enterAadhaar("890123456784");
        select(3);
        type(R.id.dob, "01/01/1990");
        click(R.id.aadharSubmitBtn);
        assertEquals(1, nextStarted().getIntExtra("nextform", 0));
        assertEquals(4, backend.store.applications.get("9100000701").kycMode);
    }

    private Store.Application application(String mobile, String pan, int nextForm) {
        Store.Application app = new Store.Application();
        app.mobile = mobile;
        app.pan = pan;
        app.nextForm = nextForm;
        backend.store.applications.put(mobile, app);
        return app;
    }

    private void start(String mobile) {
        GlobalClass.ROId = "RM001";
        GlobalClass.MOBILE = mobile;
        GlobalClass.EMAIL = "client" + mobile + "@example.com";
        GlobalClass.mobileRelation = 1;
        screen = Robolectric.buildActivity(PanVerfication.class).setup().get();
    }

    private void verifyPan(String pan) throws Exception {
        type(R.id.panNumber, pan);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.clientName).length() > 0;
            }
        });
    }

    private void enterAadhaar(String aadhaar) throws Exception {
        type(R.id.aadharNumber, aadhaar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.aadharBtnLayout).getVisibility() == View.VISIBLE;
            }
        });
    }

    private void select(int option) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(option);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Fills an SDK screen's field once it shows, ticks its terms and proceeds. */
    private void sdkStep(int field, String text) throws Exception {
        sdkView(field);
        ((TextView) sdk.findViewById(field)).setText(text);
        ((CheckBox) sdk.findViewById(com.lantelio.aadhaarbridge.R.id.khosla_terms_and_conditions)).setChecked(true);
        sdk.findViewById(com.lantelio.aadhaarbridge.R.id.khosla_bt_proceed).performClick();
    }

    /** Waits for an SDK view, then for its request to end. */
    private void sdkView(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return sdk.findViewById(id) != null && !(dialog instanceof ProgressDialog && dialog.isShowing());
            }
        });
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private Intent nextStarted() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the RD service's requests name no component
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && next.getComponent() != null;
            }
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits for a dialog shown after the last one seen (progress dialogs aside). */
    private Dialog nextDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != seen && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            }
        });
        seen = ShadowDialog.getLatestDialog();
        return seen;
    }

    private String alertText() throws Exception {
        Dialog dialog = nextDialog();
        String text = message(dialog);
        dialog.dismiss();
        return text;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void button(Dialog dialog, int which) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form as the web view would and returns the page. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return page;
    }
}
