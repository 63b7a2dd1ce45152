/*
 * Opens the correspondence address form (form 2) with a saved record. It checks that the
 * pipe-separated address and phone fields fill the screen, that a blank first address line is
 * refused, and that saving with the permanent-address question changed writes the record back and
 * moves on to PermanentAddress.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.widget.EditText;
import android.widget.RadioButton;

import com.bridafen.ekyc_sajag.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CorrespondingAddressTest extends FormScreenTest {

    @Test
    public void loadsRefusesAnEmptyAddressSavesAndGoesOn() throws Exception {
        // The address has eight pipe-separated parts with two empty; phoneres is
        // country|area|number, and only the number is shown.
        open("CORRA1201A", 2, "2", new JSONObject()
                .put("corraddr", "12 MG ROAD|||PUNE|411005|MAHARASHTRA|INDIA|PUNE")
                .put("addrtype", 2).put("resownershiptype", 1).put("ispermaddrcorradrr", 2)
                .put("phoneres", "91|20|24567890"));
        EditText address1 = view(R.id.address1);
        assertEquals("12 MG ROAD", address1.getText().toString());
        assertEquals("24567890", ((EditText) view(R.id.resPhNo)).getText().toString());
        assertTrue(((RadioButton) view(R.id.ownedRB)).isChecked());
        assertTrue(((RadioButton) view(R.id.no)).isChecked());

        // A single space counts as no address.
        address1.setText(" ");
        assertRefused("Please enter valid address");

        address1.setText("14 MG ROAD");
        ((RadioButton) view(R.id.yes)).setChecked(true);
        JSONObject saved = saveAndGoOn(PermanentAddress.class);
        // The empty second and third parts are saved as empty fields between pipes.
        assertTrue(saved.getString("corraddr"), saved.getString("corraddr").startsWith("14 MG ROAD|||"));
        assertEquals(1, saved.getInt("ispermaddrcorradrr"));
        // The hidden country and area codes are saved back unchanged.
        assertEquals("91|20|24567890", saved.getString("phoneres"));
    }
}
