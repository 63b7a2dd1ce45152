/*
 * Exercises the RM sign-in screen and the forgot and change password screens its links open,
 * against the test backend. signIn builds RMLogin, fills both fields and submits without waiting,
 * so each test then awaits a dialog or the screen finishing. follow clicks a link, checks which
 * screen the sent Intent names and builds that screen from it. A successful sign-in stores the RM
 * id and loads the form list, company name, relations and cities into GlobalClass and ObjectHolder
 * statics. The forgot password test reads the new password from the mail outbox and uses it as the
 * current password for the change.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.app.Activity;
import android.content.Intent;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.ScreenTest;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RMLoginTest extends ScreenTest {

    private static RMLogin signIn(String username, String password) {
        RMLogin activity = Robolectric.buildActivity(RMLogin.class).setup().get();
        type(activity, R.id.username, username);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    /** The screen a link of the sign-in opens, started from the Intent it sends. */
    private static <T extends Activity> T follow(Activity from, int link, Class<T> type) {
        from.findViewById(link).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The target's class is checked before it is built, so a wrong link fails here instead of
        // building the wrong screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void signInLoadsTheFormListThenOpensAccountOpenForm() throws Exception {
        // These statics are emptied first so the assertions below can only pass if this sign-in
        // filled them.
        ObjectHolder.formInfoList.clear();
        GlobalClass.companyName = "";
        GlobalClass.relationList = "";
        RMLogin activity = signIn("RM001", "pass@123");
        awaitFinishing(activity);
        assertEquals(AccountOpenForm.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("RM001", GlobalClass.ROId);
        assertEquals(backend.store.formList.size(), ObjectHolder.formInfoList.size());
        assertEquals(14, GlobalClass.getSequence(12));
        assertEquals("Bridafen Securities", GlobalClass.companyName);
        assertEquals("0,1,2,3,4,5", GlobalClass.relationList);
        assertTrue(GlobalClass.cityNames.contains("PUNE"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        RMLogin activity = signIn("RM001", "pass@124");
        assertEquals("Invalid username or password", awaitDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        signIn("RM001", "");
        assertEquals("Please enter username and password", awaitDialog());
    }

    @Test
    public void forgottenPasswordIsMailedAndCanBeChanged() throws Exception {
        RMLogin login = Robolectric.buildActivity(RMLogin.class).setup().get();
        ForgotPassword forgot = follow(login, R.id.forgotpass, ForgotPassword.class);
        type(forgot, R.id.username, "RM002");
        forgot.findViewById(R.id.submit).performClick();
        awaitFinishing(forgot);
        assertEquals("A new password has been sent to your registered e-mail", toast());
        String mail = outbox("vikram.rao@bridafen.example");
        // The mailed password is taken as the text after the mail's last space, so a mail ending
        // "is abc123" yields "abc123".
        String mailed = mail.substring(mail.lastIndexOf(' ') + 1);

        // The change password screen is opened from the same sign-in screen, which stays usable
        // after the first link.
        ChangePassword change = follow(login, R.id.changepass, ChangePassword.class);
        type(change, R.id.username, "RM002");
        type(change, R.id.currentpass, mailed);
        type(change, R.id.newpass, "fresh#77");
        type(change, R.id.confirmpass, "fresh#77");
        change.findViewById(R.id.submit).performClick();
        awaitFinishing(change);
        assertEquals("Password changed", toast());
        // The backend's user record must now hold the new password, proving the change reached the
        // server and not only the screen.
        assertEquals("fresh#77", backend.store.users.get("RM002").getString("password"));
    }

    @Test
    public void changePasswordShowsTheServersRefusal() throws Exception {
        // Built directly, without the sign-in link, since only the server's refusal and the screen
        // staying open are under test.
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(change, R.id.username, "RM002");
        type(change, R.id.currentpass, "not-it");
        type(change, R.id.newpass, "fresh#78");
        type(change, R.id.confirmpass, "fresh#78");
        change.findViewById(R.id.submit).performClick();
        assertEquals("Invalid username or current password", awaitDialog());
        assertFalse(change.isFinishing());
    }
}
