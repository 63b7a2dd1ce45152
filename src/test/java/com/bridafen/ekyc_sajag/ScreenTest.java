package com.bridafen.ekyc_sajag;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.kyc.PanVerfication;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.Backend;
import stub.backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens run in Robolectric against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected static Backend backend;
    /** The dialog nextDialog() returned last. */
    private static Dialog seen;
    private static final AtomicInteger unanswered = new AtomicInteger();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
        // Retrofit (the Aadhaar SDK's client) calls back on the main thread only on an Android VM,
        // which it knows by this name: it looks once, when its Platform class loads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The statics as a new lead has them; the FileProvider forgets the folders of an earlier test's app. */
    @Before
    public void newLead() throws Exception {
        seen = null;
        GlobalClass.AUA_SUBAUA = "aua";
        GlobalClass.cdslResponse = "";
        GlobalClass.USE_NSDL_ESIGN_APP = 0;
        PanVerfication.activityResult = null;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * From here to the test's end, counts the app's requests until their replies are posted, for
     * awaitReplies(); only for screens that send on AsyncTask's pool, which this hands them on to.
     */
    protected static void countRequests() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable request) {
                unanswered.incrementAndGet();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            request.run();
                        } finally {
                            unanswered.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Waits until every request counted has been answered and the answers handled. */
    protected static void awaitReplies() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // a reply is posted before its request stops counting; handling it may send another request
                return unanswered.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Waits until the activity finishes. */
    protected static void awaitFinishing(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits for the next Intent the activity starts and returns it. */
    protected static Intent started(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /** A new application held by the stand-in. */
    protected static Store.Application application(String pan, String mobile) {
        Store.Application app = new Store.Application();
        app.pan = pan;
        app.mobile = mobile;
        backend.store.applications.put(mobile, app);
        return app;
    }

    /** The sign-in's form list, as 101 gives it. */
    protected static void formList() throws Exception {
        ObjectHolder.formInfoList.clear();
        for (JSONObject form : backend.store.formList) {
            ObjectHolder.formInfoList.add(new StructFormInfo(form.getInt("id"), form.getString("formname"), form.getString("formlabel"), form.getInt("sequence")));
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the toast shown last: right after a click, the click's own. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the toast has been shown (replies may answer in any order). */
    protected static void awaitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static String message(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The message of the dialog shown last, or null (a progress dialog is not one). */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        return message(dialog);
    }

    /** Waits for a dialog (progress dialogs aside) shown after the one returned last, and returns it. */
    protected static Dialog nextDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != seen && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            }
        });
        seen = ShadowDialog.getLatestDialog();
        return seen;
    }

    /** Waits for the next dialog and returns its message. */
    protected static String awaitDialog() throws Exception {
        return message(nextDialog());
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog and runs what it starts. */
    protected static void press(Dialog dialog, int which) {
        dialog.findViewById(which == -1 ? android.R.id.button1 : which == -2 ? android.R.id.button2 : android.R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK (the positive button) of the dialog shown last. */
    protected static void ok() {
        press(ShadowDialog.getLatestDialog(), -1);
    }

    /** Waits for the view, then until no request is under way (no progress dialog shows). */
    protected static void awaitView(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return activity.findViewById(id) != null && !(dialog instanceof ProgressDialog && dialog.isShowing());
            }
        });
    }

    /** Fills a field of an Aadhaar SDK screen once it shows, ticks its terms and proceeds. */
    protected static void sdkStep(Activity sdk, int field, String text) throws Exception {
        awaitView(sdk, field);
        ((TextView) sdk.findViewById(field)).setText(text);
        ((CheckBox) sdk.findViewById(com.lantelio.aadhaarbridge.R.id.khosla_terms_and_conditions)).setChecked(true);
        sdk.findViewById(com.lantelio.aadhaarbridge.R.id.khosla_bt_proceed).performClick();
    }

    /** Consents on the Aadhaar SDK's last screen to share the KYC data, and waits for the SDK to finish. */
    protected static void sdkShare(Activity sdk) throws Exception {
        awaitView(sdk, com.lantelio.aadhaarbridge.R.id.checkbox);
        ((CheckBox) sdk.findViewById(com.lantelio.aadhaarbridge.R.id.checkbox)).setChecked(true);
        sdk.findViewById(com.lantelio.aadhaarbridge.R.id.khosla_bt_proceed).performClick();
        awaitFinishing(sdk);
    }

    /** GETs the URL, or POSTs the form to it, and returns the page. */
    protected static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** The last message the stand-in sent to an address. */
    protected static String outbox(String to) throws Exception {
        return http(Backend.SERVER + "outbox?to=" + URLEncoder.encode(to, "UTF-8"), null);
    }

    /** The OTP (the first six-digit number) of the last message sent to an address. */
    protected static String otp(String to) throws Exception {
        Matcher otp = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(outbox(to));
        if (!otp.find()) {
            fail("no OTP sent to " + to);
        }
        return otp.group();
    }
}
