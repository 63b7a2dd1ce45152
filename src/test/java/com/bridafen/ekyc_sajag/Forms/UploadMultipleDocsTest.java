/*
 * Drives the document upload form at form 12 with images from the stub camera and gallery apps,
 * and checks file names, stored images, re-uploads and refusals. prepare gives each test its own
 * files folder and a new application with a random PAN and mobile, so tests share no documents.
 * open waits until all six category rows are built. attach clicks the row's capture button and
 * picks camera or gallery from the popup. It then answers each started activity-for-result with
 * ImageApps.result until none is left. stored decodes a saved Base64 image back into a bitmap.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Base64;
import java.util.concurrent.Callable;

import stub.apps.ImageApps;
import stub.backend.Backend;
import stub.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadMultipleDocsTest extends FormTest {

    private Store.Application app;

    @Before
    public void prepare() throws Exception {
        // each test has its own folders
        GlobalClass.dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // mkdirs makes the folder if it is missing; its result is not checked.
        GlobalClass.dir.mkdirs();
        // A PAN of DOCSP, four random digits and D makes each run's application unlikely to meet
        // an earlier one in the Store.
        app = application("DOCSP" + Backend.randomDigits(4) + "D", "98" + Backend.randomDigits(8), "");
        // nextForm 12 makes this the latest form reached.
        app.nextForm = 12;
    }

    private MainActivity open() throws Exception {
        final MainActivity activity = open(app, 12);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LinearLayout rows = (LinearLayout) activity.findViewById(R.id.dataLayout);
                // Six children in dataLayout means every category row is built.
                return rows != null && rows.getChildCount() == 6;
            }
        });
        return activity;
    }

    private static View row(Activity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.dataLayout)).getChildAt(index);
    }

    private static LinearLayout files(View row) {
        return (LinearLayout) row.findViewById(R.id.uploadImgLayout);
    }

    /** Picks camera or gallery on the row, then lets the stand-in apps answer each request. */
    private static void attach(Activity activity, View row, int item) throws Exception {
        row.findViewById(R.id.capture).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        ShadowActivity.IntentForResult request;
        // One result may start another request, so the loop runs until none is pending.
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, ImageApps.result(activity, request.intent));
        }
    }

    private static Bitmap stored(JSONObject docs, String name) throws Exception {
        // A document's entry holds its image as Base64 text under image, decoded here back to JPEG
        // bytes.
        byte[] jpeg = Base64.getDecoder().decode(docs.getJSONObject(name).getString("image"));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void cameraAndGalleryImagesAreUploadedAndShownAgain() throws Exception {
        final MainActivity activity = open();
        assertEquals("Identity*", ((TextView) row(activity, 0).findViewById(R.id.category)).getText().toString());
        attach(activity, row(activity, 0), R.id.camera);
        attach(activity, row(activity, 2), R.id.gallery);
        // Names are the PAN plus a code and a running count, such as _POI1 for the first image in
        // row 0.
        assertEquals(app.pan + "_POI1", ((TextView) files(row(activity, 0)).findViewById(R.id.fileName)).getText().toString());
        assertEquals(1, files(row(activity, 2)).getChildCount());

        activity.findViewById(R.id.save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The save is done once Review replaces the form in the container.
                return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Review;
            }
        });
        JSONObject docs = app.forms.get("12");
        Bitmap photo = stored(docs, app.pan + "_POI1");
        // Width 489 and the camera's colour show that the stored JPEG is the captured picture.
        assertEquals(489, photo.getWidth());
        assertEquals(ImageApps.CAMERA_COLOR, photo.getPixel(10, 10));
        Bitmap cropped = stored(docs, app.pan + "_PHOTO1");
        // The gallery image is stored cropped to 200 by 230.
        assertEquals(200, cropped.getWidth());
        assertEquals(230, cropped.getHeight());
        // After the save, nextForm moves from 12 to 14, the form Review opens at.
        assertEquals(14, app.nextForm);

        // saved again with no new image: on to the latest form reached, Review
        menuItem(12).performClick();
        awaitForm(UploadMultipleDocs.class);
        view(R.id.save).performClick();
        awaitForm(Review.class);

        // a new session lists the saved documents and fetches an image to view it
        ObjectHolder.DOC_IMG.clear();
        final MainActivity again = open();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return files(row(again, 0)).getChildCount() == 1 && files(row(again, 2)).getChildCount() == 1;
            }
        });
        assertEquals("1 Image captured", ((TextView) row(again, 0).findViewById(R.id.fileCount)).getText().toString());
        files(row(again, 0)).findViewById(R.id.viewimage).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.customImageView) != null;
            }
        });
        ImageView shown = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.customImageView);
        // The camera's colour in the viewed image shows that the fetched image is the one
        // uploaded.
        assertEquals(ImageApps.CAMERA_COLOR, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void aFailedUploadIsSentAgainOnTheNextSave() throws Exception {
        // The first handler is kept, so the wrapper can pass calls on to it and the finally block
        // can put it back.
        final Backend.Handler upload = backend.paths.get("ekyc/UploadSingleDocument");
        backend.paths.put("ekyc/UploadSingleDocument", new Backend.Handler() {
            private int calls;

            @Override
            public Object handle(Backend.Request request) throws Exception {
                // Only the second upload call fails. The first save uploads two images, so the
                // second image fails and the next save sends it again as call 3.
                return ++calls == 2 ? new JSONObject().put("result", 0).put("msg", "Upload failed") : upload.handle(request);
            }
        });
        try {
            MainActivity activity = open();
            attach(activity, row(activity, 0), R.id.camera);
            attach(activity, row(activity, 2), R.id.gallery);
            activity.findViewById(R.id.save).performClick();
            assertEquals("Upload failed", awaitDialog());
            activity.findViewById(R.id.save).performClick();
            awaitForm(Review.class);
        } finally {
            // Restoring the handler keeps the failing wrapper out of later tests, even when an
            // assertion throws.
            backend.paths.put("ekyc/UploadSingleDocument", upload);
        }
        // Two entries are stored: the first upload and the one sent again.
        assertEquals(2, app.forms.get("12").length());
    }

    @Test
    public void anImageAddedAfterARemovalGetsANewName() throws Exception {
        MainActivity activity = open();
        View identity = row(activity, 0);
        attach(activity, identity, R.id.camera);
        attach(activity, identity, R.id.camera);
        // Removing the first image asks for confirmation, which ok() gives. The remaining image
        // then moves to index 0.
        files(identity).getChildAt(0).findViewById(R.id.remove).performClick();
        ok();
        attach(activity, identity, R.id.camera);
        // The new image is named POI3, not POI2, so the count keeps rising after a removal.
        assertEquals(app.pan + "_POI3", ((TextView) files(identity).getChildAt(1).findViewById(R.id.fileName)).getText().toString());
    }

    @Test
    public void mandatoryCategoryLeftEmptyIsRefused() throws Exception {
        MainActivity activity = open();
        activity.findViewById(R.id.save).performClick();
        // Saving with row 0 empty is refused with a toast naming its category, nothing is stored,
        // and the form stays shown.
        assertEquals("Identity* proof is missing", toast());
        assertNull(app.forms.get("12"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UploadMultipleDocs);
    }
}
