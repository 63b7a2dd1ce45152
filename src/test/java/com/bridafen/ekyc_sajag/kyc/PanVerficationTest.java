/*
 * Drives the PAN and Aadhaar verification screen under Robolectric through each way of proving a
 * client's identity: OTP, fingerprint, the Aadhaar SDK, the sub-AUA web page, a KRA fetch and
 * manual entry. Each test first calls start, which sets the GlobalClass statics the screen reads
 * and builds it into the screen field. It then calls verifyPan and enterAadhaar, which type into
 * the screen and wait for the UI to react, and then picks a mode. The backend's records are seeded
 * before start and read after a save to check what was stored under the client's mobile.
 * Activities the screen launches are not run by Robolectric, so the tests build them from the
 * exact Intents and relay their results back by hand.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.Struct.StructNameValueData;
import com.bridafen.ekyc_sajag.biometric.BiometricAuthentication;
import com.bridafen.ekyc_sajag.constants.Msg;
import com.lantelio.aadhaarbridge.AadhaarBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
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

    /**
     * The activity under test; start assigns it, and text, click, verifyPan, enterAadhaar and
     * select all look views up on it, so start must run first in every test.
     */
    private PanVerfication screen;

    @Test
    public void panCheckNewResumeAndRefused() throws Exception {
        // Records are seeded before the screen exists so the lookups made on typing a PAN find
        // them: a finished one (nextForm 14, formComplete 2) that must be refused, and an
        // unfinished one whose stored progress must reach MainActivity.
        Store.Application registered = application("KXZPV2718G", "9100000102");
        registered.nextForm = 14;
        registered.formComplete = 2;
        Store.Application resumed = application("JQWPR3141F", "9100000103");
        resumed.nextForm = 3;
        resumed.addBankYn = 2;
        resumed.guardianReq = 1;

        // The mobile is the key the backend files this client's application under; the other tests
        // read backend.store.applications with the same string.
        start("9100000101");
        // A PAN the backend doesn't know fills the client name and shows the Aadhaar layout, which
        // is what the next two assertions check.
        verifyPan("AKRPS4521L");
        assertEquals("RAVI KUMAR SHARMA", text(R.id.clientName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.aadharNumberlayout).getVisibility());

        // Typing alone triggers each lookup, with no submit in between, so the same screen is
        // reused for every PAN below.
        type(screen, R.id.panNumber, "KXZPV2718G");
        assertEquals("PAN already registered", awaitDialog());
        type(screen, R.id.panNumber, "LMNPB1618H");
        assertEquals("PAN already exists in Backoffice", awaitDialog());

        // For the resumed record the screen starts MainActivity itself, passing the stored
        // nextForm, addBankYn and guardianReq as extras, and finishes.
        type(screen, R.id.panNumber, "JQWPR3141F");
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
        assertTrue(awaitDialog().startsWith("OTP sent"));
        String otp = otp("9840098400");

        // Builds an OTP that always differs from the one sent: one more, taken mod 1000000 and
        // zero padded to six digits, so "123456" becomes "123457" and "999999" becomes "000000".
        type(screen, R.id.aadharOTP, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
        click(R.id.validateOTP);
        assertEquals("Invalid OTP", awaitDialog());

        type(screen, R.id.aadharOTP, otp);
        click(R.id.validateOTP);
        // The right OTP brings the Aadhaar name popup; accepting it shows a second dialog because
        // the PAN name only partly matches, and accepting that one saves and moves on.
        Dialog popup = nextDialog();
        assertEquals("SURESH RAMAN IYER", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
        press(popup, DialogInterface.BUTTON_POSITIVE);
        Dialog confirm = nextDialog();
        assertTrue(message(confirm).startsWith("Name on PAN partially"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        Intent form = nextStarted();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("nextform", 0));
        // The save is checked in the backend record: the Aadhaar number, the date of birth,
        // kycMode 1 for the OTP path and uidaiAddrType 2.
        Store.Application app = backend.store.applications.get("9100000201");
        assertEquals("678901234560", app.aadhar);
        assertEquals("23/04/1982", app.dob);
        assertEquals(1, app.kycMode);
        assertEquals(2, app.uidaiAddrType);
    }

    @Test
    public void refusals() throws Exception {
        start("9100000301");
        // A malformed PAN is refused on the spot with a toast rather than a dialog.
        type(screen, R.id.panNumber, "ABCDE12345");
        assertEquals(screen.getString(R.string.invalid_pan), toast());

        verifyPan("FJMPM1357R");
        // This number differs from the one accepted next only in its last digit, so the dialog's
        // refusal rests on that digit alone.
        type(screen, R.id.aadharNumber, "841693075325");
        assertEquals(Msg.INVALID_AADHAR_NUMBER, awaitDialog());

        enterAadhaar("841693075324");
        click(R.id.aadharSubmitBtn);
        awaitDialog();
        type(screen, R.id.aadharOTP, otp("9849055667"));
        click(R.id.validateOTP);
        // Here the names don't match at all, so accepting the popup ends in a refusal, and the
        // assertion below shows nothing was started.
        press(nextDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name on PAN doesn't match with name on Aadhar Card", awaitDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aadhaarByFingerprint() throws Exception {
        start("9100000401");
        verifyPan("NPKPR4821J");
        enterAadhaar("528461937059");
        // Spinner option 1 is fingerprint; choosing it sends the RD service an INFO request at
        // once, before any capture.
        select(1);
        assertEquals("in.gov.uidai.rdservice.fp.INFO", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        click(R.id.bioCaptureBtn);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        // RdService.capture with true builds a successful reply to this capture request; feeding
        // it back makes the screen show the Aadhaar name.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, RdService.capture(capture, true));
        Dialog popup = nextDialog();
        assertEquals("KIRAN PRAKASH RAO", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
        // Dismissing instead of accepting leaves the application unsaved, so the Submit path below
        // can still be exercised.
        popup.dismiss();

        // the Submit button: BiometricAuthentication captures, and hands its 110 reply back here
        click(R.id.aadharSubmitBtn);
        Intent submit = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Robolectric doesn't run started activities, so BiometricAuthentication is built from the
        // exact Intent the screen sent.
        BiometricAuthentication auth = Robolectric.buildActivity(BiometricAuthentication.class, submit).setup().get();
        shadowOf(auth).getNextStartedActivityForResult(); // the RD service's INFO
        auth.findViewById(R.id.bioCaptureBtn).performClick();
        capture = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(capture, Activity.RESULT_OK, RdService.capture(capture, true));
        assertEquals("Aadhaar verified", awaitDialog());
        ok();
        assertTrue(auth.isFinishing());
        // The auth activity's result code and Intent are handed to the screen as the reply to the
        // submit request.
        shadowOf(screen).receiveResult(submit, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        popup = nextDialog();
        assertEquals("KIRAN PRAKASH RAO", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
        // the RD service and BiometricAuthentication were started too: only the save's start is awaited
        shadowOf(screen).clearNextStartedActivities();
        press(popup, DialogInterface.BUTTON_POSITIVE);

        // kycMode 2 tells a fingerprint save apart from an OTP save, which stores 1.
        assertEquals(1, nextStarted().getIntExtra("nextform", 0));
        assertEquals(2, backend.store.applications.get("9100000401").kycMode);
    }

    @Test
    public void aadhaarThroughTheSdk() throws Exception {
        // Set before start because the screen reads this static when it is created, which changes
        // both what it shows on start and where Submit sends the request.
        GlobalClass.AUA_SUBAUA = "aadharbridge";
        start("9100000801");
        // The latest dialog after start must close by itself before the test goes on; waitFor
        // polls isShowing until it does.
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
        // The SDK activity is built from the screen's request Intent, so it gets the same extras
        // the screen put there.
        AadhaarBridge sdk = Robolectric.buildActivity(AadhaarBridge.class, request).setup().get();
        // Runs the work the SDK posted during setup so its consent dialog exists before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // the SDK's own screens: consent, the Aadhaar number, the OTP the resident got, consent to share
        ShadowDialog.getLatestDialog().findViewById(com.lantelio.aadhaarbridge.R.id.khosla_alert_pbutton).performClick();
        sdkStep(sdk, com.lantelio.aadhaarbridge.R.id.khosla_txt_code, "619372840518");
        awaitView(sdk, com.lantelio.aadhaarbridge.R.id.khosla_txt_otp);
        sdkStep(sdk, com.lantelio.aadhaarbridge.R.id.khosla_txt_otp, otp("9922033445"));
        sdkShare(sdk);

        // The SDK's result code and Intent go back to the screen as the reply to the request.
        shadowOf(screen).receiveResult(request, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        Dialog popup = nextDialog();
        assertEquals("NEHA SANJAY KULKARNI", ((TextView) popup.findViewById(R.id.aadharname)).getText().toString());
    }

    @Test
    public void subAuaWebFlow() throws Exception {
        // With this value, Submit opens WebResponseReceiver with a URL and request data instead of
        // the SDK.
        GlobalClass.AUA_SUBAUA = "subaua";
        start("9100000501");
        verifyPan("RSTPK9035N");
        enterAadhaar("730581964277");
        click(R.id.aadharSubmitBtn);
        Intent web = shadowOf(screen).getNextStartedActivityForResult().intent;
        WebResponseReceiver receiver = Robolectric.buildActivity(WebResponseReceiver.class, web).setup().get();

        // Robolectric has no browser: the test loads the pages and hands the last one's text to the WebView's client
        String url = web.getStringExtra("url");
        // The first post sends the request data, and the page it returns carries a numeric hidden
        // txn field, captured by the regex; the second post sends that txn with the OTP.
        Matcher txn = Pattern.compile("name=\"txn\" value=\"(\\d+)\"").matcher(http(url, web.getStringExtra("reqdata")));
        assertTrue(txn.find());
        String reply = http(url, "txn=" + txn.group(1) + "&otp=" + otp("9830044556"));
        WebView webView = (WebView) receiver.findViewById(R.id.webView);
        // Calling onPageFinished makes the client evaluate its script; the test answers that
        // script with the reply quoted as a JSON string, the form evaluateJavascript hands string
        // results back in.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(reply));
        assertTrue(receiver.isFinishing());
        // Code 101 marks success; the screen then gets 101 with no data Intent and still shows the
        // Aadhaar name.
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
        // Option 2 is the KRA path, which opens a date picker for the date of birth.
        select(2);
        DatePickerDialog picker = (DatePickerDialog) nextDialog();
        // DatePicker months count from zero, so month 1 is February and the field shows 02 as its
        // month.
        picker.updateDate(1980, 1, 14);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("14/02/1980", text(R.id.dob));

        click(R.id.aadharSubmitBtn);
        Dialog popup = nextDialog();
        ListView rows = (ListView) popup.findViewById(R.id.kradatalist);
        String name = null;
        // Every row is scanned and the value of the last row named "name" is kept; if there is
        // none, name stays null and the assertion fails.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            StructNameValueData row = (StructNameValueData) rows.getAdapter().getItem(i);
            name = row.getName().equals("name") ? row.getValue() : name;
        }
        assertEquals("KAVITA KAPOOR", name);
        press(popup, DialogInterface.BUTTON_POSITIVE);

        click(R.id.save);
        assertEquals(1, nextStarted().getIntExtra("nextform", 0));
        Store.Application app = backend.store.applications.get("9100000601");
        // kycMode 3 marks a KRA save, and the date picked earlier is what was stored.
        assertEquals(3, app.kycMode);
        assertEquals("14/02/1980", app.dob);
    }

    @Test
    public void manualMode() throws Exception {
        start("9100000701");
        verifyPan("HPLPJ5791D");
        enterAadhaar("890123456784");
        // Option 3 is manual entry: the date of birth is typed and Submit saves at once with
        // kycMode 4, with no dialog in between.
        select(3);
        type(screen, R.id.dob, "01/01/1990");
        click(R.id.aadharSubmitBtn);
        assertEquals(1, nextStarted().getIntExtra("nextform", 0));
        assertEquals(4, backend.store.applications.get("9100000701").kycMode);
    }

    /**
     * Sets the GlobalClass statics the screen reads when created, then builds it through create,
     * start and resume.
     */
    private void start(String mobile) {
        GlobalClass.ROId = "RM001";
        GlobalClass.MOBILE = mobile;
        // The e-mail is derived from the mobile so each test's client has its own.
        GlobalClass.EMAIL = "client" + mobile + "@example.com";
        GlobalClass.mobileRelation = 1;
        screen = Robolectric.buildActivity(PanVerfication.class).setup().get();
    }

    /**
     * Waits until the client name is filled, which only happens for a PAN the backend accepts;
     * refused PANs are typed with type directly instead.
     */
    private void verifyPan(String pan) throws Exception {
        type(screen, R.id.panNumber, pan);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.clientName).length() > 0;
            }
        });
    }

    /**
     * Waits until the Aadhaar buttons appear, the sign that the number passed the screen's checks
     * and a mode can be chosen.
     */
    private void enterAadhaar(String aadhaar) throws Exception {
        type(screen, R.id.aadharNumber, aadhaar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.aadharBtnLayout).getVisibility() == View.VISIBLE;
            }
        });
    }

    private void select(int option) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(option);
        // Advancing the main looper by 100 ms runs what the selection listener posted, delayed
        // posts included, before the test looks for the next request or dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** The next screen started (the RD service's requests name none). */
    private Intent nextStarted() throws Exception {
        // Intents with no component, such as the RD service's action-only requests, are skipped
        // until one naming a screen comes.
        Intent next = started(screen);
        while (next.getComponent() == null) {
            next = started(screen);
        }
        return next;
    }
}
