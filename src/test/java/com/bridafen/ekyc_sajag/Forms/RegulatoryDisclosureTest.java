/*
 * Opens the regulatory disclosure form at form 10 and checks that its lists load and that the
 * terms link starts a PDF viewer on a file that begins with '%'. A save must have the terms
 * accepted, and answering no trading experience must be confirmed before Introducer opens.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bridafen.ekyc_sajag.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegulatoryDisclosureTest extends FormTest {

    @Test
    public void loadsTheListsOpensTheTermsAndSaves() throws Exception {
        Store.Application app = application("AAAPR1009J", "9000000109", "234567890124");
        open(app, 10);
        // Trading experience showing 0 marks the form's load as done.
        awaitText(R.id.tradingExp, "0");
        Spinner occupation = view(R.id.occupation).findViewById(R.id.spinner);
        assertEquals("Business", occupation.getItemAtPosition(4));

        view(R.id.tnC).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", terms.getType());
        // The intent's data string is a URL, and the file it serves must start with '%', as PDF
        // files do.
        InputStream pdf = new URL(terms.getDataString()).openStream();
        assertEquals('%', pdf.read());
        pdf.close();

        occupation.setSelection(4);
        ((Spinner) view(R.id.income).findViewById(R.id.spinner)).setSelection(2);
        ((Spinner) view(R.id.pepStatus).findViewById(R.id.spinner)).setSelection(1);
        ((RadioButton) view(R.id.no)).setChecked(true);
        view(R.id.save).performClick();
        assertEquals("Please accept the Terms & Conditions to continue", toast());
        ((CheckBox) view(R.id.tacCB)).setChecked(true);
        view(R.id.save).performClick();
        // Answering no first asks for a confirmation. After ok, goOn awaits the usual save
        // confirmation.
        assertEquals("You don't have trading experience", awaitDialog());
        ok();
        goOn(Introducer.class);
        assertEquals(4, app.forms.get("10").getInt("occupation"));
    }
}
