package com.bridafen.ekyc_sajag.kyc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.connection.Config;
import com.bridafen.ekyc_sajag.constants.JSONKeys;

import java.nio.charset.StandardCharsets;

/**
 * The NSDL e-sign pages in a web view. The request ("reqdata", form-encoded) is posted to the
 * backend's e-sign servlet (or to "url"); without it "url" is loaded. The last page is the JSON
 * reply: it is left in GlobalClass.cdslResponse and the activity returns result 101.
 */
public class EsignerNSDLWebView extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esigner_nsdl_web_view);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // hands the page's text to processHTML
                view.loadUrl("javascript:window.HTMLOUT.processHTML(document.body.innerText);");
            }
        });
        String reqData = getIntent().getStringExtra("reqdata");
        String url = getIntent().getStringExtra(JSONKeys.URL);
        try {
            if (reqData != null) {
                webView.postUrl(url != null ? url : Config.WEBAPI_HTTP_URL + "ESignerWeb", reqData.getBytes(StandardCharsets.UTF_8));
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception ex) {
            GlobalClass.error(ex);
        }
    }

    /**
     * Called by the page script with the page's text; a JSON array is the final reply.
     */
    @JavascriptInterface
    public void processHTML(final String text) {
        if (text == null || !text.trim().startsWith("[")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalClass.cdslResponse = text.trim();
                setResult(101);
                finish();
            }
        });
    }
}
