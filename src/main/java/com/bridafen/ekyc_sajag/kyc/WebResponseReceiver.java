package com.bridafen.ekyc_sajag.kyc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.enums.Consts;

import org.json.JSONArray;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

/**
 * Shows a web flow (the sub-AUA eKYC, an e-sign): it posts the extra "reqdata" to the extra "url",
 * or loads the url when there is no reqdata. The flow's last page is the JSON reply itself: it is
 * left in GlobalClass.cdslResponse and the screen closes with result UIDAI_SUBAUA_REQCODE (101).
 */
public class WebResponseReceiver extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_response_receiver);
        GlobalClass.cdslResponse = "";
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("document.body ? document.body.innerText : ''", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        readPage(value);
                    }
                });
            }
        });
        String url = getIntent().getStringExtra(JSONKeys.URL);
        String reqData = getIntent().getStringExtra("reqdata");
        if (reqData != null) {
            webView.postUrl(url, reqData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * pageText is the page's text as a JavaScript value (a quoted string). Pages that are not a
     * JSON array are the flow's own steps and stay on screen.
     */
    private void readPage(String pageText) {
        try {
            String text = String.valueOf(new JSONTokener(pageText).nextValue()).trim();
            new JSONArray(text);
            GlobalClass.cdslResponse = text;
            setResult(Consts.UIDAI_SUBAUA_REQCODE.value);
            finish();
        } catch (Exception ex) {
            // not the last page yet
        }
    }
}
