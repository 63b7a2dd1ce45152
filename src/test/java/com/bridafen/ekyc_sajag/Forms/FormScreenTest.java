package com.bridafen.ekyc_sajag.Forms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens MainActivity at one form of an application prepared in the stand-in's store.
 */
public abstract class FormScreenTest extends ScreenTest {

    protected MainActivity activity;
    protected Store.Application app;
    /** Where the stand-in keeps the form's fields. */
    protected String storeKey;

    /**
     * An application (its mobile made of pan's digits) whose form storeKey holds saved, opened
     * at formId; returns once the form's fetch has been answered.
     */
    protected void open(String pan, int formId, String storeKey, JSONObject saved) throws Exception {
        app = new Store.Application();
        app.mobile = "98765" + pan.substring(5, 9) + "0";
        app.pan = pan;
        app.roid = "RM001";
        app.addBankYn = 1;
        app.nextForm = formId;
        this.storeKey = storeKey;
        app.forms.put(storeKey, saved);
        backend.store.applications.put(app.mobile, app);
        ObjectHolder.formInfoList.clear();
        for (JSONObject form : backend.store.formList) {
            ObjectHolder.formInfoList.add(new StructFormInfo(form.getInt("id"), form.getString("formname"), form.getString("formlabel"), form.getInt("sequence")));
        }
        GlobalClass.Pan = pan;
        GlobalClass.ROId = "RM001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(JSONKeys.NEXT_FORM, formId);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return form() != null && form().getView() != null && (dialog == null || !dialog.isShowing());
            }
        });
    }

    protected Fragment form() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) form().getView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T tagged(Object tag) {
        return (T) form().getView().findViewWithTag(tag);
    }

    /** Save is refused with the toast, and the stored fields stay as they were. */
    protected void assertRefused(String toast) throws Exception {
        JSONObject before = app.forms.get(storeKey);
        view(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertSame(before, app.forms.get(storeKey));
    }

    /** Saves, accepts the stand-in's message and returns what was stored; the next form is shown. */
    protected JSONObject saveAndGoOn(Class<? extends Fragment> next) throws Exception {
        final JSONObject before = app.forms.get(storeKey);
        view(R.id.save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.forms.get(storeKey) != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("Details saved successfully", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form().getClass().getSimpleName(), next.isInstance(form()));
        return app.forms.get(storeKey);
    }
}
