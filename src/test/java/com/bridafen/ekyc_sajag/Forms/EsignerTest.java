/*
 * Tests the e-sign screen (forms 14 and 15) through each way of signing: OTP on the e-sign page,
 * NSDL biometrics, the NSDL web page, and physical signing. It also covers commodity-first
 * ordering and the refusal of a bad Aadhaar number or missing consent. Web flows are completed by
 * finishWebView, which runs the started web activity on the signed page and returns its result to
 * the form. The biometric flow answers the capture intent with EsignApp's reply.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.connection.Config;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.kyc.AccountOpenForm;
import com.bridafen.ekyc_sajag.kyc.EsignerNSDLWebView;
import com.bridafen.ekyc_sajag.kyc.WebResponseReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stub.apps.EsignApp;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EsignerTest extends EsignScreens {

    private void consent() {
        ((CheckBox) view(R.id.consentCB)).setChecked(true);
    }

    /** A web view's last page handed to it, and its result handed back to the e-sign form. */
    private void finishWebView(Intent intent, String lastPage, Class<? extends Activity> type) throws Exception {
        // Builds the web activity from the intent the e-sign form started, so it gets the same
        // extras.
        Activity web = Robolectric.buildActivity(type, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // Finishing the page makes the web view evaluate script; its callback is then fed the
        // signed page as a JSON-quoted string, the form evaluateJavascript results take.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(lastPage));
        assertEquals(101, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
        // The result code is handed back to the e-sign form by hand, as Robolectric does not route
        // it between the two activities.
        shadowOf(activity).receiveResult(intent, 101, null);
    }

    @Test
    public void signsByOtpOnTheEsignPage() throws Exception {
        open(completed("ESGNA1001A", "EQUITY"), "RM001", "aua", 14);
        awaitReview();
        view(R.id.eSign).performClick();
        assertEquals("Aadhaar number verified for KAVITA RAJESH JOSHI", awaitDialog());
        consent();
        view(R.id.getOTP).performClick();
        awaitDialog();
        assertEquals(View.VISIBLE, view(R.id.aadharOTPLayout).getVisibility());
        ((EditText) view(R.id.otpET)).setText(otp(PHONE));
        view(R.id.eSignBtn).performClick();
        // Confirms the dialog shown before the e-sign page is started.
        ok();
        Intent intent = started(activity);
        assertEquals(WebResponseReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Complete the e-sign on the e-sign page", awaitDialog());
        // Fetches the page at the URL extra, signs it as the browser would, and gives the
        // resulting page to the web view.
        finishWebView(intent, signOnPage(http(intent.getStringExtra(JSONKeys.URL), null)), WebResponseReceiver.class);
        assertEquals("E Document signed successfully", awaitDialog());
        assertEquals(View.VISIBLE, view(R.id.download).getVisibility());
        // After signing, the download button appears and the e-sign button is hidden.
        assertEquals(View.GONE, view(R.id.eSignBtn).getVisibility());
    }

    @Test
    public void signsByBiometricsInTheNsdlAppAndDownloadsTheSignedForm() throws Exception {
        // an earlier client signs on the review's e-sign page, whose reply must not be taken for this one's
        open(completed("ESGNF1006F", "EQUITY"), "RM001", "subaua", 14);
        awaitReview();
        view(R.id.eSign).performClick();
        Intent web = started(activity);
        finishWebView(web, signOnPage(http(web.getStringExtra(JSONKeys.URL), null)), WebResponseReceiver.class);
        assertEquals("Document signed successfully", awaitDialog());
        final View eSign = view(R.id.eSign);
        // The first client's flow is complete only once the e-sign button is gone; the second
        // application is opened after that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return eSign.getVisibility() == View.GONE;
            }
        });
        Store.Application app = completed("ESGNB1002B", "EQUITY");
        open(app, "RM001", "aadharbridge", 15);
        assertEquals("Aadhaar number verified for KAVITA RAJESH JOSHI", awaitDialog());
        consent();
        view(R.id.bioeSignBtn).performClick();
        Intent intent = started(activity);
        assertEquals("com.nsdl.egov.esign.rdservice.fp.CAPTURE", intent.getAction());
        // EsignApp builds the capture reply from the intent the form sent.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, EsignApp.answer(intent));
        assertEquals("E Document signed successfully", awaitDialog());
        assertEquals(1, app.formComplete);
        view(R.id.download).performClick();
        String pdf = openedPdf();
        assertTrue(pdf, pdf.contains("PAN: ESGNB1002B"));
        // Only the last four digits of the Aadhaar number appear in the signed PDF.
        assertTrue(pdf, pdf.contains("Signed by KAVITA RAJESH JOSHI with Aadhaar XXXXXXXX6548 (NSDL e-sign)"));
    }

    @Test
    public void biometricButtonSignsThePendingCommodityFormFirst() throws Exception {
        open(completed("ESGNG1007G", "EQUITY,COMMODITY"), "RM001", "aadharbridge", 15);
        awaitDialog();
        consent();
        view(R.id.bioeSignBtn).performClick();
        Intent intent = started(activity);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, EsignApp.answer(intent));
        // With two segments, the commodity form is signed first and the button then offers the
        // other one.
        assertEquals("C Document signed successfully", awaitDialog());
        assertEquals("Sign Non Commodity PDF", ((Button) view(R.id.bioeSignBtn)).getText().toString());
    }

    @Test
    public void signsTheCommodityFormOnTheNsdlPageFirst() throws Exception {
        open(completed("ESGNC1003C", "EQUITY,COMMODITY"), "RM001", "aadharbridge", 15);
        assertEquals("Aadhaar number verified for KAVITA RAJESH JOSHI", awaitDialog());
        assertEquals("Sign Commodity PDF", ((Button) view(R.id.eSignBtn)).getText().toString());
        consent();
        view(R.id.eSignBtn).performClick();
        ok();
        Intent intent = started(activity);
        assertEquals(EsignerNSDLWebView.class.getName(), intent.getComponent().getClassName());
        // Posts the intent's reqdata to the ESignerWeb endpoint to get the page the NSDL web view
        // would show.
        String page = http(Config.WEBAPI_HTTP_URL + "ESignerWeb", intent.getStringExtra("reqdata"));
        finishWebView(intent, signOnPage(page), EsignerNSDLWebView.class);
        assertEquals("Commodity Document signed successfully", awaitDialog());
        assertEquals("Sign Non Commodity PDF", ((Button) view(R.id.eSignBtn)).getText().toString());
        // cdslResponse is expected to be empty once the commodity signature is done.
        assertEquals("", GlobalClass.cdslResponse);
    }

    @Test
    public void signsPhysicallyThenStartsANewClient() throws Exception {
        Store.Application app = completed("ESGND1004D", "EQUITY");
        open(app, "RM001", "aua", 15);
        awaitDialog();
        view(R.id.physicallySignBtn).performClick();
        assertEquals("Document signed successfully", awaitDialog());
        assertEquals(1, app.formComplete);
        view(R.id.newClient).performClick();
        assertEquals(AccountOpenForm.class.getName(), started(activity).getComponent().getClassName());
        // Starting a new client opens AccountOpenForm and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesABadAadhaarNumberAndMissingConsent() throws Exception {
        Store.Application app = completed("ESGNE1005E", "EQUITY");
        // An empty saved Aadhaar number leaves the field for the user to type.
        app.aadhar = "";
        open(app, "RM001", "aua", 15);
        final CheckBox consent = (CheckBox) view(R.id.consentCB);
        // The consent text arriving shows the screen has loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return consent.getText().length() > 0;
            }
        });
        EditText aadhar = (EditText) view(R.id.aadharNumber);
        // This number differs from AADHAR only in its last (check) digit, so it is refused.
        aadhar.setText("432109876549");
        assertEquals("Please enter valid Aadhar Number", awaitDialog());
        aadhar.setText(AADHAR);
        awaitDialog();
        view(R.id.getOTP).performClick();
        assertEquals("Please tick the consent", awaitDialog());
    }
}
