package com.bridafen.ekyc_sajag.Forms;

import com.bridafen.ekyc_sajag.R;

import org.junit.Test;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;

public class PermanentAddressTest extends FormTest {

    @Test
    public void loadsTheAadhaarAddressLooksUpThePincodeAndSaves() throws Exception {
        Store.Application app = application("AAAPD1002B", "9000000102", "345678901238");
        open(app, 3);
        awaitText(R.id.address1, "FLAT 4");
        awaitText(R.id.district, "PUNE");

        edit(R.id.pinCode).setText("560001");
        awaitText(R.id.city, "BENGALURU");
        assertEquals("KARNATAKA", edit(R.id.state).getText().toString());

        edit(R.id.pinCode).setText("999999");
        assertEquals("Invalid Pin Code", awaitDialog());
        ok();
        edit(R.id.pinCode).setText("560001");
        awaitText(R.id.district, "BENGALURU URBAN");
        saveAndGoOn(R.id.save, TradingPreferences.class);
        assertEquals("FLAT 4|FC ROAD|SHIVAJINAGAR|BENGALURU|560001|KARNATAKA|INDIA|BENGALURU URBAN", app.forms.get("3").getString("permaddr"));
    }
}
