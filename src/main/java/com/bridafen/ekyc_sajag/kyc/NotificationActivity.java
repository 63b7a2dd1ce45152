package com.bridafen.ekyc_sajag.kyc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bridafen.ekyc_sajag.R;

/**
 * The RM's notifications. Push messages need a token (Consts.notificaionToken) that nothing
 * sets, so the screen has none to show.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
    }
}
