package com.bridafen.ekyc_sajag.Forms;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.kyc.MainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stub.backend.Store;

/**
 * Opens MainActivity on an application held by the stand-in, as a resume from the applicant
 * screen does, and works the form it shows.
 */
public abstract class FormTest extends ScreenTest {

    protected MainActivity activity;

    /** An application past its KYC step, for a resident of stubs/data/uidai.json. */
    protected static Store.Application application(String pan, String mobile, String aadhar) {
        Store.Application app = application(pan, mobile);
        app.aadhar = aadhar;
        app.roid = "RM001";
        app.uidaiAddrType = 1;
        return app;
    }

    protected MainActivity open(Store.Application app, int form) throws Exception {
        formList();
        return start(app, form);
    }

    /** MainActivity at the form, with the form list as it stands. */
    protected MainActivity start(Store.Application app, int form) throws Exception {
        GlobalClass.ROId = app.roid;
        GlobalClass.Pan = app.pan;
        Intent resume = new Intent().putExtra("nextform", form).putExtra("addbankyn", app.addBankYn).putExtra("guardian_req", app.guardianReq);
        activity = Robolectric.buildActivity(MainActivity.class, resume).setup().get();
        return activity;
    }

    protected Fragment form() {
        return activity.getSupportFragmentManager().findFragmentByTag("tag");
    }

    protected <T extends View> T view(int id) {
        return form().getView().findViewById(id);
    }

    protected EditText edit(int id) {
        return view(id);
    }

    /** Waits until the view shows the text, e.g. after a load or a lookup. */
    protected void awaitText(final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView shown = form() != null && form().getView() != null ? (TextView) view(id) : null;
                return shown != null && text.equals(shown.getText().toString());
            }
        });
    }

    /** Waits until the shown form is of the class. */
    protected void awaitForm(final Class<?> formClass) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form() != null && form().getClass() == formClass && form().getView() != null;
            }
        });
    }

    /** Saves, expects the stand-in's confirmation and goes on to the next form. */
    protected void saveAndGoOn(int saveId, Class<?> next) throws Exception {
        view(saveId).performClick();
        goOn(next);
    }

    /** Expects the stand-in's confirmation of a save and goes on to the next form. */
    protected void goOn(Class<?> next) throws Exception {
        org.junit.Assert.assertEquals("Details saved successfully", awaitDialog());
        ok();
        awaitForm(next);
    }

    /** The form's item in the menu. */
    protected TextView menuItem(int formId) {
        LinearLayout menu = activity.findViewById(R.id.form_menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.menutxtv);
            if (((StructFormInfo) item.getTag()).getId() == formId) {
                return item;
            }
        }
        return null;
    }
}
