/*
 * Runs the Aadhaar SDK activity as AadhaarBridge.start launches it, against the SDK server and RD
 * service used in tests, covering OTP and fingerprint eKYC and auth, SMS autofill, capture retry,
 * the iris licence refusal, QR scanning and refusals. launch builds a host activity, starts the
 * SDK from it and builds the SDK from the Intent the host sent, storing it in the bridge field
 * that every other helper reads. The helpers then chain in a set order: agree accepts consent,
 * proceedWith enters the Aadhaar number, and toOtpScreen or toCapture reach the OTP field or the
 * capture request. result waits for the SDK to finish and reads the ResSDK it returns.
 */
package com.lantelio.aadhaarbridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.aadhar_bridge.AadharBridge;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.model.ResSDK;
import com.lantelio.aadhaarbridge.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import stub.apps.RdService;
import stub.sdk.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK started as the app starts it, against the SDK server stand-in and the RD service stand-in.
 */
public class AadhaarBridgeTest extends ScreenTest {

    /**
     * Each Aadhaar number is paired with the phone whose outbox holds its OTP, since otp(phone)
     * reads what was sent there.
     */
    private static final String RAVI = "234567890124";
    private static final String RAVI_PHONE = "9876543210";
    private static final String PRIYA = "345678901238";
    private static final String PRIYA_PHONE = "9822012345";

    /**
     * The SDK activity of the current test; each launch replaces it.
     */
    private AadhaarBridge bridge;

    @Before
    public void install() throws Exception {
        // Installs the RD service into the application before each test so the SDK's capture
        // requests have something to answer them.
        RdService.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eKycByOtp() throws Exception {
        submitOtp(toOtpScreen(ReqSDK.API.KYC, RAVI, RAVI_PHONE));
        sdkShare(bridge);
        ResSDK res = result();
        assertTrue(res.getSuccess());
        assertEquals(RAVI, res.getAadhaarId());
        // The hash returned must match the one the server recorded under the returned uuid.
        assertEquals(res.getHash(), SdkServer.record(res.getUuid()).getString("hash"));
    }

    @Test
    public void wrongOtpFails() throws Exception {
        String otp = toOtpScreen(ReqSDK.API.AUTH, PRIYA, PRIYA_PHONE);
        // Picks a wrong OTP that always differs from the sent one: "111111" when the real one is
        // "000000", otherwise "000000".
        submitOtp(otp.equals("000000") ? "111111" : "000000");
        ResSDK res = result();
        assertFalse(res.getSuccess());
        // The server's refusal comes back as error code 400 in a failed result.
        assertEquals("400", res.getErrorCode());
    }

    @Test
    public void authByOtp() throws Exception {
        String otp = toOtpScreen(ReqSDK.API.AUTH, PRIYA, PRIYA_PHONE);
        // the keyboard's Next comes with no key event
        ((TextView) bridge.findViewById(R.id.khosla_txt_otp)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The OTP is still accepted after the editor action, so the keyboard's Next doesn't break
        // the flow.
        submitOtp(otp);
        ResSDK res = result();
        assertTrue(res.getSuccess());
        assertEquals(PRIYA, res.getAadhaarId());
    }

    @Test
    public void smsFillsOtp() throws Exception {
        // the app may read SMS; the sender (the phone's SMS service) holds BROADCAST_SMS
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.BROADCAST_SMS);
        String otp = toOtpScreen(ReqSDK.API.KYC, RAVI, RAVI_PHONE);
        // The OTP message sent to the phone is packed into GSM 7-bit bytes so it can follow the
        // fixed header as one PDU.
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(outbox(RAVI_PHONE));
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // SMS-DELIVER from 1234, no SMSC, GSM 7-bit, a time stamp, then the packed text
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0}, 0, 15);
        pdu.write(text, 0, text.length);
        // The SMS-received broadcast carries the PDU and its 3gpp format, as the platform delivers
        // it to SMS receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Idling the main looper lets the SDK's receiver run and fill the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp, ((TextView) bridge.findViewById(R.id.khosla_txt_otp)).getText().toString());
    }

    @Test
    public void eKycByFingerprint() throws Exception {
        Intent capture = toCapture(ReqSDK.API.KYC, ReqSDK.STATUS.NO, RAVI);
        assertEquals(RdService.FINGER, capture.getAction());
        // A successful capture reply for KYC still leads to the share consent, hence sdkShare
        // before the result.
        shadowOf(bridge).receiveResult(capture, Activity.RESULT_OK, RdService.capture(capture, true));
        sdkShare(bridge);
        ResSDK res = result();
        assertTrue(res.getSuccess());
        assertEquals(RAVI, res.getAadhaarId());
    }

    @Test
    public void authByFingerprint() throws Exception {
        Intent capture = toCapture(ReqSDK.API.AUTH, ReqSDK.STATUS.NO, PRIYA);
        // Auth by fingerprint needs no share consent: the capture reply alone finishes the SDK.
        shadowOf(bridge).receiveResult(capture, Activity.RESULT_OK, RdService.capture(capture, true));
        ResSDK res = result();
        assertTrue(res.getSuccess());
        assertEquals(PRIYA, res.getAadhaarId());
    }

    @Test
    public void failedCaptureOffersRetry() throws Exception {
        Intent capture = toCapture(ReqSDK.API.KYC, ReqSDK.STATUS.NO, RAVI);
        // A failed capture shows a dialog with error code 700; pressing OK sends a new capture
        // request to the fingerprint service.
        shadowOf(bridge).receiveResult(capture, Activity.RESULT_OK, RdService.capture(capture, false));
        assertTrue(awaitDialog().contains("Error Code is 700"));
        ok();
        assertEquals(RdService.FINGER, shadowOf(bridge).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void irisReachesTheRefusingLicence() throws Exception {
        // Setting the manufacturer makes the SDK use the device's iris licence manager, which
        // refuses every activation with error 201, shown in the toast below.
        ShadowBuild.setManufacturer("samsung");
        Intent capture = toCapture(ReqSDK.API.KYC, ReqSDK.STATUS.YES, RAVI);
        assertEquals(RdService.IRIS, capture.getAction());
        assertEquals("Iris scanner licence not activated, Error - 201", toast());
        // The capture request still goes out, asking for one iris.
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("iCount=\"1\""));
    }

    @Test
    public void qrScanFillsAadhaar() throws Exception {
        launch(request(ReqSDK.API.KYC, ReqSDK.STATUS.YES, ReqSDK.STATUS.NO));
        agree();
        bridge.findViewById(R.id.khosla_img_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(bridge).getNextStartedActivityForResult();
        // Clicking scan starts exactly one activity; the peek shows nothing else is pending.
        assertNull(shadowOf(bridge).peekNextStartedActivityForResult());
        // The scan result is XML whose uid attribute the SDK copies into the Aadhaar field.
        shadowOf(bridge).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <PrintLetterBarcodeData uid=\"" + RAVI + "\" name=\"RAVI KUMAR SHARMA\"/>"));
        assertEquals(RAVI, ((TextView) bridge.findViewById(R.id.khosla_txt_code)).getText().toString());
    }

    @Test
    public void refusals() throws Exception {
        // a number with a wrong Verhoeff digit
        launch(request(ReqSDK.API.KYC, ReqSDK.STATUS.YES, ReqSDK.STATUS.NO));
        agree();
        ((TextView) bridge.findViewById(R.id.khosla_txt_code)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        proceedWith("234567890123");
        // The wrong check digit is refused with the not-valid message, and an empty field with the
        // empty message.
        assertEquals(bridge.getString(R.string.khosla_error_code_not_valid), awaitDialog());
        proceedWith("");
        assertEquals(bridge.getString(R.string.khosla_error_code_empty), awaitDialog());
        // declined consent
        launch(request(ReqSDK.API.KYC, ReqSDK.STATUS.YES, ReqSDK.STATUS.NO));
        // Declining consent finishes the SDK at once with error SDK-107.
        ShadowDialog.getLatestDialog().findViewById(R.id.khosla_alert_nbutton).performClick();
        assertEquals("SDK-107", result().getErrorCode());
        // a rooted device
        ShadowBuild.setTags("test-keys");
        launch(request(ReqSDK.API.KYC, ReqSDK.STATUS.YES, ReqSDK.STATUS.NO));
        ok();
        assertEquals("SDK-111", result().getErrorCode());
    }

    /** A KYC request as the app builds it (aadhar_bridge.AadharBridge); AUTH and iris ones, which it never asks, alike. */
    private static ReqSDK request(ReqSDK.API api, ReqSDK.STATUS otp, ReqSDK.STATUS iris) {
        // Only the non-iris KYC request is built by the app's AadharBridge; the others are built
        // by hand with the same codes, salt and certificate.
        if (api == ReqSDK.API.KYC && iris == ReqSDK.STATUS.NO) {
            AadharBridge app = new AadharBridge();
            app.setSaCode("SA0001");
            app.setSalt("salt");
            app.setCertId("CERT01");
            app.setClient_name("Bridafen");
            app.setLogo_path("");
            app.setEnv("preprod");
            return app.requestSDK(otp == ReqSDK.STATUS.YES);
        }
        String time = String.valueOf(System.currentTimeMillis());
        // The hashed text is the SA code, the API, the request id and the time stamp, then the
        // salt, joined by "|", with one millisecond string used as both id and time stamp.
        String hash = Constants.calculateHashWithHexEncode("SA0001|" + api + "|" + time + "|" + time + "|salt");
        return ReqSDK.builder().setSaCode("SA0001").setHash(hash).setRequestId(time).setPurpose("eKYC")
                .setTimeStamp(time).setApi(api).setEnv(ReqSDK.Env.PREPROD).setCertID("CERT01").setClientName("Bridafen")
                .setOtp(otp).setFingerPrint(otp == ReqSDK.STATUS.YES || iris == ReqSDK.STATUS.YES ? ReqSDK.STATUS.NO
                        : ReqSDK.STATUS.YES).setIris(iris).setLanguage(ReqSDK.Language.ENGLISH).build();
    }

    /** Starts the SDK from an activity, as the app does. */
    private void launch(ReqSDK req) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code 10 is the one the host's started Intent is registered under.
        AadhaarBridge.start(host, req, 10);
        bridge = Robolectric.buildActivity(AadhaarBridge.class, shadowOf(host).getNextStartedActivityForResult().intent)
                .setup().get();
        // Runs the SDK's posted setup work so its first dialog exists before agree looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void agree() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.khosla_alert_pbutton).performClick();
        // Waits for the Aadhaar number field, which appears only after consent is given.
        awaitView(bridge, R.id.khosla_txt_code);
    }

    private void proceedWith(String aadhaar) throws Exception {
        sdkStep(bridge, R.id.khosla_txt_code, aadhaar);
    }

    /** Consent, the Aadhaar number, the OTP sent: returns the OTP the resident got. */
    private String toOtpScreen(ReqSDK.API api, String aadhaar, String phone) throws Exception {
        launch(request(api, ReqSDK.STATUS.YES, ReqSDK.STATUS.NO));
        agree();
        proceedWith(aadhaar);
        awaitView(bridge, R.id.khosla_txt_otp);
        return otp(phone);
    }

    private void submitOtp(String otp) throws Exception {
        sdkStep(bridge, R.id.khosla_txt_otp, otp);
    }

    /** Consent, the Aadhaar number, biometrics: returns the capture request sent to the RD service. */
    private Intent toCapture(ReqSDK.API api, ReqSDK.STATUS iris, String aadhaar) throws Exception {
        launch(request(api, ReqSDK.STATUS.NO, iris));
        agree();
        proceedWith(aadhaar);
        // Only the fingerprint path shows a dialog after the number that OK must dismiss; the iris
        // path goes straight to capture.
        if (iris == ReqSDK.STATUS.NO) {
            ok();
        }
        // The capture request is started asynchronously, so the test polls until one is pending.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(bridge).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(bridge).getNextStartedActivityForResult().intent;
    }

    private ResSDK result() throws Exception {
        // The result is read only once the SDK is finishing, when its result Intent has been set.
        awaitFinishing(bridge);
        ResSDK res = shadowOf(bridge).getResultIntent().getParcelableExtra(BaseActivity.EXTRA_RESPONSE);
        assertNotNull(res);
        return res;
    }
}
