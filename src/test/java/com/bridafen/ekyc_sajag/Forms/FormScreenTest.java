package com.bridafen.ekyc_sajag.Forms;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bridafen.ekyc_sajag.R;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * A form whose fields the stand-in already holds: opened, refused, saved.
 */
public abstract class FormScreenTest extends FormTest {

    protected Store.Application app;
    /** Where the stand-in keeps the form's fields. */
    protected String storeKey;

    /**
     * An application (its mobile made of pan's digits) whose form storeKey holds saved, opened
     * at formId; returns once the requests it sends on opening have been answered.
     */
    protected void open(String pan, int formId, String storeKey, JSONObject saved) throws Exception {
        app = application(pan, "98765" + pan.substring(5, 9) + "0", "");
        app.nextForm = formId;
        this.storeKey = storeKey;
        app.forms.put(storeKey, saved);
        countRequests();
        open(app, formId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form() != null && form().getView() != null;
            }
        });
        awaitReplies();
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
        assertEquals(toast, toast());
        assertSame(before, app.forms.get(storeKey));
    }

    /** Saves, goes on to the next form and returns what the stand-in stored. */
    protected JSONObject saveAndGoOn(Class<? extends Fragment> next) throws Exception {
        saveAndGoOn(R.id.save, next);
        return app.forms.get(storeKey);
    }
}
