/*
 * Opens the permanent address form at form 3 for an application whose Aadhaar address is loaded.
 * It checks that a pin code lookup fills city, state and district, and that the saved address
 * joins its parts with '|'.
 */
package com.bridafen.ekyc_sajag.Forms;

import com.bridafen.ekyc_sajag.R;

import org.junit.Test;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;

public class PermanentAddressTest extends FormTest {

    @Test
    public void loadsTheAadhaarAddressLooksUpThePincodeAndSaves() throws Exception {
        Store.Application app = application("AAAPD1002B", "9000000102", "345678901238");
        countRequests();
        open(app, 3);
        awaitText(R.id.address1, "FLAT 4");
        // the loaded pin code is looked up too: its reply must not overwrite a later one
        awaitReplies();
        assertEquals("PUNE", edit(R.id.district).getText().toString());

        // An unknown pin code is answered with the invalid pin dialog.
        edit(R.id.pinCode).setText("999999");
        assertEquals("Invalid Pin Code", awaitDialog());
        ok();
        edit(R.id.pinCode).setText("560001");
        // The city changing shows that the 560001 lookup has replied. State and district come from
        // the same reply.
        awaitText(R.id.city, "BENGALURU");
        assertEquals("KARNATAKA", edit(R.id.state).getText().toString());
        assertEquals("BENGALURU URBAN", edit(R.id.district).getText().toString());
        saveAndGoOn(R.id.save, TradingPreferences.class);
        assertEquals("FLAT 4|FC ROAD|SHIVAJINAGAR|BENGALURU|560001|KARNATAKA|INDIA|BENGALURU URBAN", app.forms.get("3").getString("permaddr"));
    }
}
