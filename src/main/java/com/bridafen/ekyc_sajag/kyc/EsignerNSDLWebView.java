package com.bridafen.ekyc_sajag.kyc;

import android.os.Bundle;

import com.bridafen.ekyc_sajag.connection.Config;
import com.bridafen.ekyc_sajag.constants.JSONKeys;

/**
 * The NSDL e-sign pages: a web flow whose request ("reqdata") goes to the backend's e-sign servlet
 * unless a "url" is given. Its last page, the JSON reply, is left in GlobalClass.cdslResponse and
 * the screen closes with result 101.
 */
public class EsignerNSDLWebView extends WebResponseReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra(JSONKeys.URL) == null) {
            getIntent().putExtra(JSONKeys.URL, Config.WEBAPI_HTTP_URL + "ESignerWeb");
        }
        super.onCreate(savedInstanceState);
    }
}
