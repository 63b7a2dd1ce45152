/*
 * Builds one upload row per document category from the server's document master, lets the user
 * attach camera or gallery images to a row (cropped when the row asks for it), lists the attached
 * images, and submits them. Every server call goes through ReadTaskPost and comes back to process,
 * which picks a handler from the tag field that the sender set just before the request; a response
 * is therefore read as the kind of the request sent most recently. Loading runs master, then saved
 * images. Capture runs openImageChooser, onActivityResult, optional performCrop, processPhoto,
 * setBitMap. Saving runs submitDocs, the no-image batch, then saveImages once per image, with dc
 * advanced in process.
 */
package com.bridafen.ekyc_sajag.Forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.Struct.StructImageDet;
import com.bridafen.ekyc_sajag.Struct.StructUploadDocLayout;
import com.bridafen.ekyc_sajag.connection.Config;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.constants.Servlets;
import com.bridafen.ekyc_sajag.http_connection.ReadTaskPost;
import com.bridafen.ekyc_sajag.interfaces.ActivityResult;
import com.bridafen.ekyc_sajag.interfaces.OnTouchEvent;
import com.bridafen.ekyc_sajag.kyc.MainActivity;
import com.bridafen.ekyc_sajag.www.NetProcess;
import com.bridafen.ekyc_sajag.www.ObjectHolder;
import com.bridafen.ekyc_sajag.www.imageProcessing.Compressor;
import com.bridafen.ekyc_sajag.www.imageProcessing.CustomImageView;
import com.bridafen.ekyc_sajag.www.imageProcessing.EncodeDecodeImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity reaches this fragment only through its static activityResult and onTouchEvent
 * hooks, so camera, gallery and crop results arrive here through onActivityResult even though the
 * intents are started on the activity.
 */
public class UploadMultipleDocs extends Fragment implements View.OnClickListener, ActivityResult,NetProcess, OnTouchEvent{

    private View rootView;
    private StructUploadDocLayout[] structUploadDocLayouts;
    /**
     * Singular and plural suffixes for the row's count label; setFileCount and resetFileCount read
     * the count back by parsing the text before the first space.
     */
    private String fileCapturedText = " Image captured";
    private String filesCapturedText = " Images captured";
    /**
     * Base name of the working photo file, without extension. openImageChooser sets it, and
     * processPhoto and performCrop rebuild the file names from it, so they must run after
     * openImageChooser for the same capture.
     */
    private String path = "";
    private Button savebtn;
    private LinearLayout dataLayout;
    /**
     * Plain file URI of the working photo, kept for local reads and writes; the camera gets a
     * FileProvider content URI for the same file instead.
     */
    private Uri imageUri;
    private static long captureTime=0;
    /**
     * Maps a trimmed proof name to its server id. initLayout fills it, and setBitMap and
     * displayData look up ids by the proof name from the spinner or the server.
     */
    private HashMap<String, Integer> proofNameIdHM = new HashMap<>();
    /**
     * The following values are sent as the "tag" request parameter and are also stored in tag so
     * that process can pick the handler for the response.
     */
    private int fetchDocMasterTag = 0;
    private int fetchDataTag = 1;
    private int sendDataTag = 2;
    private int sendDocTag = 3;
    private int fetchImage = 4;
    private int deleteImage = 5;
    /**
     * Kind of the request in flight; each request method sets it before sending, and process reads
     * it when the response arrives.
     */
    private int tag = 0;
    private String missingText = " proof is missing";
    /**
     * Index in docImgjsonArray of the next image to upload. process advances it only after a
     * successful upload, so after a failure it still points at the failed image and the next save
     * resends that one.
     */
    private int dc=0;
    /**
     * Entries that carry image data, taken from docJsonObject; saveImages uploads them one per
     * request, in array order.
     */
    private JSONArray docImgjsonArray;
    private String JArrWithImage = "JArrWithImage";
    private String JArrWithNoImage = "JArrWithNoImage";
    /**
     * Built by formJSONArray, holding the JArrWithImage and JArrWithNoImage arrays under those
     * keys.
     */
    private JSONObject docJsonObject;
    /**
     * Row chosen for the capture in progress; its crop flag decides whether a result goes through
     * performCrop, and setBitMap reads it for the stored dimensions.
     */
    private StructUploadDocLayout currentDocument;
    /**
     * Category ids that already have a row; initLayout uses it so a category listed with several
     * proofs gets one row.
     */
    private ArrayList<Integer> catIdArr;
    /**
     * When null, onTouchEvent forwards nothing and only consumes the event.
     */
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Shared by every ScaleListener; each scale step overwrites it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Capture button pressed last; onOptionsItemSelected finds the row by comparing this reference
     * with each row's button.
     */
    private Button addBtn;
    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart by them, so
     * CAMERA, CROP_PIC and GALLERY_REQ_CODE must stay distinct.
     */
    private int GALLERY_REQ_CODE = 3;
    private final int CROP_PIC = 2;
    private int captureCatId = 1;
    private int CAMERA = 1;

    /**
     * Stores the section number in the arguments bundle under GlobalClass.ARG_SECTION_NUMBER.
     */
    public static UploadMultipleDocs newInstance(int sectionNumber) {
        UploadMultipleDocs fragment = new UploadMultipleDocs();
        Bundle args = new Bundle();
        args.putInt(GlobalClass.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_upload_multi_docs, container, false);
        dataLayout = rootView.findViewById(R.id.dataLayout);
        // With master data cached in ObjectHolder.documentTypes the network call is skipped and
        // the cached JSON is replayed through process as an HTTP_OK response. In both cases
        // process then calls fetchData(fetchDataTag), so previously saved images are always
        // requested.
        if(ObjectHolder.documentTypes.isEmpty()) {
            fetchData(fetchDocMasterTag);
        }
        else{
            tag = fetchDocMasterTag;
            process(ObjectHolder.documentTypes,HttpURLConnection.HTTP_OK);
        }
        savebtn = rootView.findViewById(R.id.save);
        savebtn.setOnClickListener(this);
        // These static hooks are overwritten by every new instance, so only the most recently
        // created view gets activity results and touch events. onDestroyView clears them while
        // they are still this instance's.
        MainActivity.activityResult=this;
        MainActivity.onTouchEvent = this;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The hooks are cleared only when they still point here, so a newer fragment that already
        // replaced them keeps its registration.
        if (MainActivity.activityResult == this) {
            MainActivity.activityResult = null;
        }
        if (MainActivity.onTouchEvent == this) {
            MainActivity.onTouchEvent = null;
        }
    }

    /**
     * The same value is both sent as "tag" and kept in the tag field for routing. The master
     * request adds imgid equal to the tag (0) and goes to getDocumentMaster; every other tag is
     * also sent as catid and goes to processDocument.
     */
    private void fetchData(int tag) {
        this.tag = tag;
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("tag", tag+""));
        nameValuePairs.add(new BasicNameValuePair(JSONKeys.PAN, GlobalClass.Pan));
        nameValuePairs.add(new BasicNameValuePair("imagename",""));
        if(tag == fetchDocMasterTag) {
            nameValuePairs.add(new BasicNameValuePair("imgid", tag+""));
            new ReadTaskPost(GlobalClass.mainContext, this,nameValuePairs).execute(Config.HTTP_URL + Servlets.getDocumentMaster);
        }
        else{
            nameValuePairs.add(new BasicNameValuePair("catid", tag+""));
            new ReadTaskPost(GlobalClass.mainContext, this, nameValuePairs).execute(Config.HTTP_URL + Servlets.processDocument);
        }
    }

    /**
     * Submission has two stages. When dc is 0, the entries without image data go in one
     * saveDocDetails call, and its response starts the image uploads at index 0. When dc is not 0,
     * an earlier run stopped partway, so the image at dc is sent again and the entries before it
     * are not.
     */
    private void submitDocs() {
        try {
            // Stops with a toast at the first mandatory row that has no images; nothing is sent in
            // that case.
            if(isImgsAvailable()) {
                if (dc == 0) {
                    tag = sendDataTag;
                    // The arrays are built only when dc is 0; a resumed run keeps uploading from
                    // the array built at that time.
                    docJsonObject = formJSONArray();
                    docImgjsonArray = docJsonObject.getJSONArray(JArrWithImage);
                    sendData(dc,JArrWithNoImage,null);
                }
                else{
                    saveImages(dc);
                }
            }
        }
        catch (JSONException e){
            GlobalClass.error(e);
        }
    }

    /**
     * Two modes chosen by key. With JArrWithNoImage the whole no-image array is posted to
     * saveDocDetails; otherwise jsonObject, a single image entry, is posted to
     * uploadSingleDocument with a progress message naming the image. The "tag" parameter is always
     * sendDataTag; which handler runs in process depends on the tag field the caller set.
     */
    private void sendData(int dc,String key,JSONObject jsonObject) {
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("tag", "" + sendDataTag));
            nameValuePairs.add(new BasicNameValuePair(JSONKeys.PAN, GlobalClass.Pan));
            nameValuePairs.add(new BasicNameValuePair(JSONKeys.IMEI, GlobalClass.getDeviceIMEI(GlobalClass.mainContext)));
            nameValuePairs.add(new BasicNameValuePair("dc", dc + ""));
            if(key.equalsIgnoreCase(JArrWithNoImage)) {
                nameValuePairs.add(new BasicNameValuePair("jsonstring", docJsonObject.getJSONArray(key).toString()));
                new ReadTaskPost(GlobalClass.mainContext, this, nameValuePairs, "Saving Data...").execute(Config.HTTP_URL + Servlets.saveDocDetails);
            }
            else{
                nameValuePairs.add(new BasicNameValuePair("jsonstring", jsonObject.toString()));
                new ReadTaskPost(GlobalClass.mainContext, this, nameValuePairs, "Uploading " +jsonObject.getString("imagename")).execute(Config.HTTP_URL + Servlets.uploadSingleDocument);
            }
        }
        catch (JSONException e){
            GlobalClass.error(e);
        }
    }

    /**
     * A row counts as empty only when its map is null; resetFileCount sets the map to null when
     * the last listed image is removed. If the loop throws, the error is logged and true is
     * returned.
     */
    private boolean isImgsAvailable() {
        boolean result = true;
        try {
            for (int i = 0; i < structUploadDocLayouts.length; i++) {
                StructUploadDocLayout structUploadDocLayout = structUploadDocLayouts[i];
                HashMap<String, StructImageDet> imageBitmapHM = structUploadDocLayout.getImageBitmapHM();
                if (imageBitmapHM == null) {
                    if (structUploadDocLayout.getManditory() == 1) {
                        GlobalClass.showCustomToast(GlobalClass.mainContext, structUploadDocLayout.getCategory().getText().toString() + missingText);
                        return false;
                    }
                }
            }
        } catch(Exception e){
            GlobalClass.error(e);
        }
        return  result;
    }

    /**
     * Turns every image held by every row into a JSON object with its name, data, category,
     * dimensions, counts, proof and a formno of "12". Entries whose image string is empty go under
     * JArrWithNoImage, the rest under JArrWithImage.
     */
    private JSONObject formJSONArray() throws JSONException {
        JSONObject jsonArrays = new JSONObject();
        JSONArray jsonArrayWithImage = new JSONArray();
        JSONArray jsonArrayNoImage = new JSONArray();
        try {
            for (int i = 0; i < structUploadDocLayouts.length; i++) {
                StructUploadDocLayout structUploadDocLayout = structUploadDocLayouts[i];
                HashMap<String, StructImageDet> imageBitmapHM = structUploadDocLayout.getImageBitmapHM();
                if(imageBitmapHM != null && imageBitmapHM.size() > 0) {
                    Object[] keySetObjs = imageBitmapHM.keySet().toArray();
                    // The keys are copied to an array so the map can be walked by index; HashMap
                    // iteration order is unspecified, so the order of one row's entries in the
                    // arrays is too.
                    String[] keySet =  Arrays.copyOf(keySetObjs, keySetObjs.length, String[].class);
                    for(int j=0; j<imageBitmapHM.size();j++) {
                        String hmKey = keySet[j];
                        StructImageDet structImageDet = imageBitmapHM.get(hmKey);
                        String imgBase64String = structImageDet.getImage();
                        // Non-empty stored strings are run through
                        // EncodeDecodeImage.encodeBase64String before being placed in the JSON.
                        if (!imgBase64String.equalsIgnoreCase("")) {
                            EncodeDecodeImage encodeDecodeImage = new EncodeDecodeImage(imgBase64String);
                            imgBase64String = encodeDecodeImage.encodeBase64String();
                        }
                        JSONObject childJSONObj = new JSONObject();
                        childJSONObj.put("imagename", structImageDet.getImageName());
                        childJSONObj.put("image", imgBase64String);
                        childJSONObj.put("catid", structImageDet.getCatId() + "");
                        childJSONObj.put("width", structImageDet.getWidth() + "");
                        childJSONObj.put("height", structImageDet.getHeight() + "");
                        // getImageIndex counts this category's entries plus one, so subtracting
                        // one gives the count itself. Each row's map holds only its own category's
                        // entries, so for a row with two images both imgcount and proofcount are
                        // "2".
                        childJSONObj.put("imgcount", getImageIndex(imageBitmapHM, structImageDet.getProofId(), structImageDet.getCatId()) - 1 + "");
                        childJSONObj.put("proofcount", imageBitmapHM.size() + "");
                        childJSONObj.put("proofname", structImageDet.getProofName());
                        childJSONObj.put("proofid", structImageDet.getProofId() + "");
                        childJSONObj.put("formno", "12");

                        if (imgBase64String.isEmpty()) {
                            jsonArrayNoImage.put(childJSONObj);
                        } else {
                            jsonArrayWithImage.put(childJSONObj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            GlobalClass.error(e);
        }
        jsonArrays.put(JArrWithImage, jsonArrayWithImage);
        jsonArrays.put(JArrWithNoImage, jsonArrayNoImage);
        return jsonArrays;
    }
    @Override
    public void onClick(View v) {
        try {
            defaultOnClick(v);
        }catch (Exception e){
            GlobalClass.error(e);
        }
    }

    private void defaultOnClick(View v) {
        try {
            if (v instanceof Button) {
                // The save button submits. Any other Button routed here is a row's capture button
                // (initLayout registers them), which opens the camera/gallery popup anchored to
                // that button.
                if (v.getId() == savebtn.getId()) {
                    submitDocs();
                } else {
                    addBtn = (Button) v;
                    PopupMenu popup = new PopupMenu(GlobalClass.mainContext,addBtn);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_home_screen, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The chosen item is handed to onOptionsItemSelected, which reads its
                            // id as camera or gallery.
                            onOptionsItemSelected(item);
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        }catch (NumberFormatException e){
            GlobalClass.error(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            for (int i = 0; i < structUploadDocLayouts.length; i++) {
                if (addBtn == structUploadDocLayouts[i].getCaptureBtn()) {
                    String categoryName = structUploadDocLayouts[i].getCategory().getText().toString().trim();
                    String proofName = structUploadDocLayouts[i].getProofTypeSpinner().getSelectedItem().toString().trim();
                    int tag = structUploadDocLayouts[i].getTag();
                    openImageChooser(proofName, categoryName, tag, structUploadDocLayouts[i], id);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    void openImageChooser(String proofName, String categoryName, int tag, StructUploadDocLayout sud, int id) {
        try {
            // Builds the working file name from the Pan value, the category label and the proof
            // name with spaces removed. A Pan of "P", category "Address Proof*" and proof "Voter
            // Card" give "P_AddressProof*_VoterCard", since only spaces are stripped.
            path = GlobalClass.Pan + "_" + withoutSpaces(categoryName) + "_" + withoutSpaces(proofName);
            File photo = new File(GlobalClass.dir,  path + ".jpg");
            String pkgName = GlobalClass.mainContext.getApplicationContext().getPackageName()+".provider";
            // The camera gets a content URI from the FileProvider whose authority is the package
            // name plus ".provider"; imageUri keeps the plain file URI of the same file for this
            // app's own reads and writes.
            Uri uri = FileProvider.getUriForFile(GlobalClass.mainContext, pkgName, photo);
            imageUri = Uri.fromFile(photo);
            // captureCatId keeps the row's category tag. setBitMap later uses it
            // to find the row the image belongs to, after the result has come back.
            captureCatId = tag;
            currentDocument = sud;
            // When the camera returns, deleteLastPhotoTaken removes every MediaStore image whose
            // DATE_TAKEN is later than this moment: the copies that camera apps add to the gallery.
            captureTime = new Date().getTime();
            // The menu item id chooses the source: camera writes straight into the working file,
            // gallery returns the picked image's URI in the result data.
            if(id == R.id.camera) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Started on the activity, so the result reaches MainActivity and is forwarded
                // here through the activityResult hook.
                getActivity().startActivityForResult(intent, CAMERA);
            }
            else if(id == R.id.gallery){
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(galleryIntent, GALLERY_REQ_CODE);
            }
        }
        catch(Exception e){
            GlobalClass.error(e);
        }
    }

    private String withoutSpaces(String str) {
        str = str.replace(" ", "");
        return str;
    }



    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == CAMERA && resultCode==Activity.RESULT_OK && imageUri != null) {
                // Removes the gallery copies made while the camera was open, before the photo is
                // processed.
                deleteLastPhotoTaken();
                if(currentDocument.getCrop() ==1){
                    performCrop();
                }
                else{
                    processPhoto(false);
                }
            }
            // The picked image is decoded and written as JPEG at quality 100 over the working
            // file, so the later steps read the same file as after a camera capture.
            if (requestCode == GALLERY_REQ_CODE) {
                Uri uri = data.getData();
                Bitmap  bitmap = MediaStore.Images.Media.getBitmap(GlobalClass.mainContext.getContentResolver(),uri);
                OutputStream os;
                try {
                    os = new FileOutputStream(getFilePath(imageUri));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    GlobalClass.error(e);
                }
                if (resultCode == Activity.RESULT_OK && imageUri != null) {
                    if (currentDocument.getCrop() == 1) {
                        performCrop();
                    } else {
                        processPhoto(false);
                    }
                }
            }
            else if(requestCode == CROP_PIC && resultCode == Activity.RESULT_OK){
                processPhoto(true);
            }
        }
        catch (Exception e){
            GlobalClass.error(e);
        }
    }

    private String getFilePath(Uri imageUri) {
        String path="";
        try{
            path = imageUri.toString().split("file://")[1];
        }
        catch(Exception e){
        }
        return path;
    }

    /**
     * Turns the working photo into a compressed bitmap, hands it to the row chosen at capture time
     * through captureCatId, then deletes the file, so the image afterwards lives only as a base64
     * string in memory.
     */
    private void processPhoto(boolean isCropped) {
        try {

            File photo = new File(GlobalClass.dir,  path + ".jpg");
            // For a cropped result the original file is deleted and the "_crop.jpg" output is
            // renamed to the original name, so imageUri, which still names the original file, now
            // reads the cropped image.
            if (isCropped) {
                if (photo.exists()) {
                    photo.delete();
                    File renPhoto = new File(GlobalClass.dir, path + ".jpg");
                    File cropPhoto = new File(GlobalClass.dir,  path + "_crop.jpg");
                    cropPhoto.renameTo(renPhoto);
                    if (cropPhoto.exists())
                        cropPhoto.delete();
                }
            }
                // Compression reads from imageUri, the same file the camera, gallery or crop step
                // left behind.
                Compressor imageCompression = new Compressor(GlobalClass.mainContext,imageUri);
            Bitmap bitmap = imageCompression.compressToBitmap();
                setBitMap(captureCatId, bitmap);
                try {
                    photo.delete();
                } catch (Exception e) {
                    GlobalClass.error(e);
                }
        }catch (Exception e){
            GlobalClass.error(e);
        }
    }


    /**
     * Asks an activity that handles the crop action to crop the working photo into path +
     * "_crop.jpg". Input and output are passed as FileProvider content URIs, and the crop is sized
     * 200 by 230, the same numbers setBitMap records for cropped images.
     */
    private void performCrop() {
        Intent cropIntent = null;
        Uri uri;
        Uri imgUri;
        try {
            File photo = new File(GlobalClass.dir,  path + "_crop.jpg");
            uri = FileProvider.getUriForFile(GlobalClass.mainContext,GlobalClass.mainContext.getApplicationContext().getPackageName()+ ".provider",photo);
            imgUri = FileProvider.getUriForFile(GlobalClass.mainContext,GlobalClass.mainContext.getApplicationContext().getPackageName() + ".provider", new File(imageUri.getPath()));
            int width = 200;
            int height = 230;
            cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imgUri, "image/*")
                    .putExtra("crop", "true")
                    .putExtra("aspectX", width)
                    .putExtra("aspectY", height)
                    .putExtra("outputX", width)
                    .putExtra("outputY", height)
                    .putExtra("scale", true)
                    .putExtra("scaleUpIfNeeded", true)
                    .putExtra("return-data", true)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Grants read and write on the output URI to every package that can handle the crop
            // intent, so whichever handler runs can write the result.
            List<ResolveInfo> resInfoList = GlobalClass.mainContext.getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                GlobalClass.mainContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> list = GlobalClass.mainContext.getPackageManager().queryIntentActivities(cropIntent, 0);
            int size = list.size();
            // With one handler or several, the result comes back with request code CROP_PIC and is
            // finished by processPhoto(true).
            if (size == 1) {
                Intent i = new Intent(cropIntent);
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                ((Activity) GlobalClass.mainContext).startActivityForResult(cropIntent, CROP_PIC);
            } else {
                Intent i = new Intent(cropIntent);
                i.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Parcelable[list.size()]));
                ((Activity) GlobalClass.mainContext).startActivityForResult(cropIntent, CROP_PIC);
            }
        }
        catch(ActivityNotFoundException anfe){
            anfe.printStackTrace();
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(GlobalClass.mainContext, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Stores a new image in the row whose tag equals catId, creating that row's map when it has
     * none. The entry gets a unique name, a base64 copy of the bitmap, the row's category, the
     * selected proof and fixed dimensions; it is then counted and listed. If no row matches, the
     * image is dropped.
     */
    private void setBitMap(int catId, Bitmap bitmap) {
        try {
            int width = 200;
            int height = 230;
            for (int i = 0; i < structUploadDocLayouts.length; i++) {
                if (catId == structUploadDocLayouts[i].getTag()) {
                    HashMap<String, StructImageDet> docImgHM = structUploadDocLayouts[i].getImageBitmapHM();
                    if (docImgHM == null)
                        docImgHM = new HashMap<String, StructImageDet>();
                    String proofName = structUploadDocLayouts[i].getProofTypeSpinner().getSelectedItem().toString().trim();
                    // The index is one more than the row's current entry count, so the first image
                    // of a row gets suffix 1 and the third gets 3.
                    int imgIndex = getImageIndex(docImgHM, proofNameIdHM.get(proofName), structUploadDocLayouts[i].getTag());
                    String imageName = getImageName(structUploadDocLayouts[i],imgIndex);
                    // After an earlier image was removed, the count can give a name still in use.
                    while (docImgHM.containsKey(imageName)) {
                        imageName = getImageName(structUploadDocLayouts[i], ++imgIndex);
                    }
                    StructImageDet structImageDet = new StructImageDet();
                    // The bitmap is kept only as its base64 string from here on.
                    structImageDet.setImage(new EncodeDecodeImage(bitmap).getBase64StringofImage());
                    structImageDet.setCatId(structUploadDocLayouts[i].getTag());
                    structImageDet.setProofId(proofNameIdHM.get(proofName));
                    structImageDet.setProofName(proofName);
                    structImageDet.setImageName(imageName);
                    // Marks the entry as newly captured, as opposed to entries that displayData
                    // loads from the server.
                    structImageDet.setChangeImage(true);
                    // These are recorded values sent as width and height in formJSONArray: 200 by
                    // 230 for cropped rows, 489 by 816 otherwise.
                    if (currentDocument.getCrop() == 1) {
                        structImageDet.setHeight(height);
                        structImageDet.setWidth(width);
                    } else {
                        structImageDet.setHeight(816);
                        structImageDet.setWidth(489);
                    }
                    // Caching by name lets the row's view button show the image without a server
                    // request.
                    ObjectHolder.DOC_IMG.put(imageName,structImageDet.getImage());
                    docImgHM.put(imageName, structImageDet);
                    structUploadDocLayouts[i].setImageBitmapHM(docImgHM);
                    setFileCount(structUploadDocLayouts[i]);
                    setImageName(structUploadDocLayouts[i], imageName);
                    break;
                }
            }
        }
        catch (Exception e){
            GlobalClass.error(e);
        }
    }

    /**
     * Only catId decides the count; proofId does not change the result. An empty map gives 1. A
     * map holding two entries of this category gives 3, and that is the suffix of the next image
     * name unless setBitMap finds that name in use.
     */
    private int getImageIndex(HashMap<String, StructImageDet> docImgHM, int proofId, int catId) {
        int imgCount=1;
        try {
            if (docImgHM.size() > 0) {
                Object[] keySetObjs = docImgHM.keySet().toArray();
                String[] keySet =  Arrays.copyOf(keySetObjs, keySetObjs.length, String[].class);
                for (int i = 0; i < docImgHM.size(); i++) {
                    StructImageDet structImageDet = docImgHM.get(keySet[i]);
                    if (structImageDet.getCatId() == catId) {
                        imgCount ++;
                    }
                }
            }
        }
        catch (Exception e){
            GlobalClass.error(e);
        }
        return imgCount;
    }

    /**
     * Joins the Pan value, the row's short file name and the count, then removes every "*". A Pan
     * of "P", short name "AD*" and count 2 give "PAD2". On an exception the name stays empty.
     */
    private String getImageName(StructUploadDocLayout structUploadDocLayout, int imgCount) {
        String imgName = "";
        try{
            imgName = GlobalClass.Pan+structUploadDocLayout.getShortFileName()+imgCount;
        }catch (Exception e){
            GlobalClass.error(e);
        }
        return imgName.replace("*","");
    }

    /**
     * Adds a name line to the row's image list and wires its buttons through view tags. The name
     * TextView holds the inflated line, the remove button holds the row, the remove button's
     * parent holds the image name used as map key, and the view button holds the image entry.
     * showRemoveDialog relies on exactly these tags.
     */
    private void setImageName(StructUploadDocLayout structUploadDocLayout, String imageName) {
        try {
            LinearLayout imageListLayout = (LinearLayout) structUploadDocLayout.getImageLayout();
            View view = LayoutInflater.from(GlobalClass.mainContext).inflate(R.layout.upload_file_name_layout, null);
            TextView imgName = view.findViewById(R.id.fileName);
            imgName.setText(imageName);
            imgName.setTag(view);
            TextView remove = view.findViewById(R.id.remove);
            remove.setTag(structUploadDocLayout);
            TextView viewbtn = view.findViewById(R.id.viewimage);
            // The entry must already be in the row's map under imageName, so both callers put it
            // there before calling.
            StructImageDet structImageDet = structUploadDocLayout.getImageBitmapHM().get(imageName);
            viewbtn.setTag(structImageDet);
            ((View)remove.getParent()).setTag(imageName);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemoveDialog(GlobalClass.mainContext, view);
                }
            });
            viewbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        StructImageDet structImageDet = (StructImageDet) view.getTag();
                        // A cached image is shown at once; otherwise it is requested from the
                        // server, and the response is shown by displayDocImage.
                        if(ObjectHolder.DOC_IMG.containsKey(structImageDet.getImageName())) {
                            String imgBase64 = ObjectHolder.DOC_IMG.get(structImageDet.getImageName());
                            displayImage(imgBase64, structImageDet.getCatId());
                        }
                        else{
                            sendRequestForImage(structImageDet);

                        }
                    }
                    catch(Exception e){
                        GlobalClass.error(e);
                    }
                }
            });
            if(!(structUploadDocLayout.getProofTypeSpinner().getSelectedItem().toString().equalsIgnoreCase("Passport"))) {
                if (structUploadDocLayout.getProofTypeSpinner().getSelectedItem().toString().equalsIgnoreCase("Driving License")) {
                }
            }
            imageListLayout.addView(view);
        }catch (Exception e){
            GlobalClass.error(e);
        }
    }

    /**
     * Asks processDocument for one stored image by name and category; the response is handled by
     * displayDocImage through the fetchImage tag.
     */
    private void sendRequestForImage(StructImageDet structImageDet) {
        try {
            tag = fetchImage;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("tag", tag + ""));
            nameValuePairs.add(new BasicNameValuePair(JSONKeys.PAN, GlobalClass.Pan));
            nameValuePairs.add(new BasicNameValuePair("imagename", structImageDet.getImageName() + ""));
            nameValuePairs.add(new BasicNameValuePair("catid", structImageDet.getCatId() + ""));
            new ReadTaskPost(GlobalClass.mainContext, this, nameValuePairs).execute(Config.HTTP_URL + Servlets.processDocument);
        }
        catch (Exception e){
            GlobalClass.error(e);
        }
    }

    /**
     * v is a remove button built by setImageName; its tag gives the row and its parent's tag gives
     * the map key. On yes the entry leaves the map, its line leaves the list, the count drops, and
     * a delete request goes to the server.
     */
    private void showRemoveDialog(Context con,final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setMessage("Are you sure you want to remove?")
                .setPositiveButton("yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LinearLayout linearLayout = (LinearLayout) v.getParent();
                        StructUploadDocLayout structUploadDocLayout = (StructUploadDocLayout) v.getTag();
                        HashMap<String, StructImageDet> imageBitmapHM = structUploadDocLayout.getImageBitmapHM();
                        String key = String.valueOf(linearLayout.getTag());
                        StructImageDet structImageDet = imageBitmapHM.get(key);
                        String imgName = structImageDet.getImageName();
                        int catId = structImageDet.getCatId();
                        imageBitmapHM.remove(key);
                        TextView tv = linearLayout.findViewById(R.id.fileName);
                        // The name TextView's tag is the whole inflated line, which is what was
                        // added to the row's image list.
                        View fileView = (View) tv.getTag();
                        LinearLayout imageLayout = (LinearLayout) structUploadDocLayout.getImageLayout();
                        imageLayout.removeView(fileView);
                        // Runs after the map removal; when the count reaches zero it also replaces
                        // the row's map with null.
                        resetFileCount(structUploadDocLayout);
                        SendReqToDeleteDoc(imgName, catId);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks processDocument to delete the named image. process has no branch for deleteImage, so
     * the response causes no action.
     */
    private void SendReqToDeleteDoc(String docName, int catId) {
        try {
            tag = deleteImage;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("tag", tag + ""));
            nameValuePairs.add(new BasicNameValuePair(JSONKeys.PAN, GlobalClass.Pan));
            nameValuePairs.add(new BasicNameValuePair("imagename", docName));
            nameValuePairs.add(new BasicNameValuePair("catid", catId+ ""));
            new ReadTaskPost(GlobalClass.mainContext, this, nameValuePairs).execute(Config.HTTP_URL + Servlets.processDocument);
        }
        catch (Exception e){
            GlobalClass.error(e);
        }
    }

    /**
     * Lowers the count in the row's label by one. "3 Images captured" becomes "2 Images captured";
     * when the label reads 1, the label is hidden and the row's map set to null, so
     * isImgsAvailable treats the row as empty again.
     */
    public void resetFileCount(StructUploadDocLayout structUploadDocLayout) {
        try {
            String fileCount = structUploadDocLayout.getFileCountTV().getText().toString().trim();
            if (fileCount.equalsIgnoreCase("")) {
                structUploadDocLayout.getFileCountTV().setText(fileCapturedText);
            } else {
                int fileCnt = Integer.parseInt(fileCount.split(" ")[0]);
                structUploadDocLayout.getFileCountTV().setText((fileCnt - 1) + filesCapturedText);
                if (fileCnt == 0)
                    structUploadDocLayout.getFileCountTV().setText((fileCnt + 1) + fileCapturedText);
                if (fileCnt == 1) {
                    structUploadDocLayout.getFileCountTV().setVisibility(View.GONE);
                    structUploadDocLayout.setImageBitmapHM(null);
                }
            }
        }catch(Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Raises the count in the row's label by one and shows it. An empty label becomes "1 Image
     * captured" and "1 Image captured" becomes "2 Images captured"; the text is trimmed and split
     * at the first space to read the number.
     */
    private void setFileCount(StructUploadDocLayout structUploadDocLayout) {
        try {
            String fileCount = structUploadDocLayout.getFileCountTV().getText().toString().trim();
            if (fileCount.equalsIgnoreCase("")) {
                structUploadDocLayout.getFileCountTV().setText("1" + fileCapturedText);
            } else {
                int fileCnt = Integer.parseInt(fileCount.split(" ")[0]);
                structUploadDocLayout.getFileCountTV().setText((fileCnt + 1) + filesCapturedText);
                if (fileCnt == 0)
                    structUploadDocLayout.getFileCountTV().setText((fileCnt + 1) + fileCapturedText);
            }
            structUploadDocLayout.getFileCountTV().setVisibility(View.VISIBLE);
        }catch(Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Only the first element of the response is used. Its image is cached under its name in
     * ObjectHolder.DOC_IMG, so later views of the same image need no request.
     */
    private void displayDocImage(String result) {
        try{
            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            int catid = Integer.parseInt(jsonObject.getString("catid"));
            int proofid = Integer.parseInt(jsonObject.getString("proofid"));
            String imagename = jsonObject.getString("imagename");
            String imgBase64 = jsonObject.getString("image");
            ObjectHolder.DOC_IMG.put(imagename, imgBase64);
            displayImage(imgBase64, catid);

        }
        catch (JSONException e){
            GlobalClass.error(e);
        }
    }

    /**
     * Shows the decoded image in the plain ImageView of the popup layout, with a Done button that
     * closes the dialog.
     */
    private void displayImage(String imgBase64) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GlobalClass.mainContext);
            alertDialogBuilder
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            LayoutInflater inflater = ((Activity) GlobalClass.mainContext).getLayoutInflater();
            View convertView = inflater.inflate(R.layout.alertboxpopupimage, null);
            ImageView imageView = convertView.findViewById(R.id.imageView);
            EncodeDecodeImage encodeDecodeImage = new EncodeDecodeImage(imgBase64);
            imageView.setImageBitmap(encodeDecodeImage.getBitMapFromBase64String());
            alertDialog.setView(convertView);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
        }catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    /**
     * Picks the view by category: for catId 8 or 13 the plain ImageView, for any other value the
     * CustomImageView, which gets sharedConstructing after its bitmap is set.
     */
    private void displayImage(String imgBase64,int catId) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GlobalClass.mainContext);
            alertDialogBuilder
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            LayoutInflater inflater = ((Activity) GlobalClass.mainContext).getLayoutInflater();
            View convertView = inflater.inflate(R.layout.alertboxpopupimage, null);
            if(catId == 8 || catId == 13) {
                ImageView imageView = convertView.findViewById(R.id.imageView);
                EncodeDecodeImage encodeDecodeImage = new EncodeDecodeImage(imgBase64);
                imageView.setImageBitmap(encodeDecodeImage.getBitMapFromBase64String());
            }
            else{
                CustomImageView customImageView = convertView.findViewById(R.id.customImageView);
                EncodeDecodeImage encodeDecodeImage = new EncodeDecodeImage(imgBase64);
                customImageView.setImageBitmap(encodeDecodeImage.getBitMapFromBase64String());
                customImageView.sharedConstructing(GlobalClass.mainContext);

            }
            alertDialog.setView(convertView);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
        }catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scaleGestureDetector != null) {
            scaleGestureDetector.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * When no entry carries image data, nothing is uploaded and the form at the sequence
     * GlobalClass.latestFormFilled is opened instead. Otherwise dc must be a valid index into
     * docImgjsonArray.
     */
    private void saveImages(int dc) {
        try {
            tag = sendDocTag;
            // dc must be below the array length here; process only advances dc while it is not the
            // last index.
            if (docImgjsonArray.length() > 0) {
                JSONObject jsonObject = docImgjsonArray.getJSONObject(dc);
                sendData(dc, JArrWithImage, jsonObject);
            } else {
                // Every form whose sequence equals GlobalClass.latestFormFilled is opened.
                for (StructFormInfo formInfo : ObjectHolder.formInfoList) {
                    if (formInfo.getSequence() == GlobalClass.latestFormFilled) {
                        GlobalClass.displayForm(formInfo.getId(), GlobalClass.mainContext);
                    }
                }
            }
        }
        catch(Exception e){
            GlobalClass.error(e);
        }
    }

    /**
     * Restores previously saved images from the server response. Each element is added to the row
     * whose tag equals its catid, counted and listed with the server's image name; elements whose
     * catid matches no row are skipped. An exception stops the loop, leaving the remaining
     * elements unloaded.
     */
    private void displayData(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int catid = Integer.parseInt(jsonObject.getString("catid"));
                int proofid = Integer.parseInt(jsonObject.getString("proofid"));
                String imagename = jsonObject.getString("imagename");
                String proofname = jsonObject.getString("proofname");
                String imgBase64 = jsonObject.getString("image");
                for (int j = 0; j < structUploadDocLayouts.length; j++) {
                    if (catid == structUploadDocLayouts[j].getTag()) {
                        HashMap<String, StructImageDet> docImgHM = structUploadDocLayouts[j].getImageBitmapHM();
                        if (docImgHM == null)
                            docImgHM = new HashMap<String, StructImageDet>();
                        String proofName = proofname.trim();
                        String imgName = imagename;
                        StructImageDet structImageDet = new StructImageDet();
                        structImageDet.setImage(imgBase64);
                        structImageDet.setCatId(structUploadDocLayouts[j].getTag());
                        // The id comes from proofNameIdHM, which is filled by the master data, so
                        // the master must be processed before this response.
                        structImageDet.setProofId(proofNameIdHM.get(proofName));
                        structImageDet.setProofName(proofname);
                        structImageDet.setImageName(imgName);
                        docImgHM.put(imgName, structImageDet);
                        structUploadDocLayouts[j].setImageBitmapHM(docImgHM);
                        setFileCount(structUploadDocLayouts[j]);
                        setImageName(structUploadDocLayouts[j], imgName);
                        break;
                    }
                }
            }
        }
        catch(Exception e){
            GlobalClass.error(e);
        }
    }

    /**
     * The master is a flat array with one element per category and proof pair. The row array is
     * sized from the first element's catcount, and count carries the next free slot through
     * initLayout. The raw JSON is cached only after every element has been handled without an
     * exception.
     */
    private void initDocumentTypes(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            catIdArr = new ArrayList<>();
            int count = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                if(i == jsonArray.length()-1)
                    System.out.println("");
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int catcount = jsonObject.getInt("catcount");
                if (structUploadDocLayouts == null) {
                    structUploadDocLayouts = new StructUploadDocLayout[catcount];
                }
                count = initLayout(jsonObject,count);
            }
            ObjectHolder.documentTypes =result;
        }catch(Exception e){
            GlobalClass.error(e);
        }
    }

    /**
     * The first element seen for a catid inflates a row into dataLayout, fills slot i and moves i
     * on; later elements for that catid only add their proof to the row's spinner. Elements (catid
     * 1, A), (1, B), (2, C) fill slots 0 and 1, and row 1 offers A and B. Returns the next free
     * slot.
     */
    private int initLayout(JSONObject jsonObject, int i) {
        try {
            int catid = Integer.parseInt(jsonObject.getString("catid"));
            String proofname = jsonObject.getString("proofname");
            String proofid = jsonObject.getString("proofid");
            String catname = jsonObject.getString("catname").trim();
            int mandatory = jsonObject.getInt("mandatory");
            int crop = jsonObject.getInt("crop");
            String shortFileName = jsonObject.getString("shortfilename");
            if (!catIdArr.contains(catid)) {
                catIdArr.add(catid);
                View view = LayoutInflater.from(GlobalClass.mainContext).inflate(R.layout.upload_doc_row, null);
                dataLayout.addView(view);
                Button captureBtn = view.findViewById(R.id.capture);
                captureBtn.setOnClickListener(this);
                Spinner proofTypeSpinner = view.findViewById(R.id.spinner);
                TextView fileCountTV = view.findViewById(R.id.fileCount);
                TextView categoryTV = view.findViewById(R.id.category);
                categoryTV.setText(getMarkedImpText(catname));
                View imgNameLayout = view.findViewById(R.id.uploadImgLayout);
                structUploadDocLayouts[i] = new StructUploadDocLayout();
                structUploadDocLayouts[i].setProofLayout(view);
                structUploadDocLayouts[i].setCaptureBtn(captureBtn);
                structUploadDocLayouts[i].setProofTypeSpinner(proofTypeSpinner);
                structUploadDocLayouts[i].setFileCountTV(fileCountTV);
                structUploadDocLayouts[i].setCategory(categoryTV);
                structUploadDocLayouts[i].setImageLayout(imgNameLayout);
                structUploadDocLayouts[i].setParentView(view);
                structUploadDocLayouts[i].setManditory(mandatory);
                structUploadDocLayouts[i].setCrop(crop);
                structUploadDocLayouts[i].setTag(catid);
                structUploadDocLayouts[i].setShortFileName(shortFileName);
                i++;
            }
            // Keys are trimmed proof names across all categories, so a name listed under two
            // categories keeps the id of the later element.
            proofNameIdHM.put(proofname.trim(), Integer.parseInt(proofid));
            // Slots fill in order, so the search finds this row before reaching any slot not yet
            // filled.
            StructUploadDocLayout structUploadDocLayout = getUploadDocLayout(catid+"");
            setSpinnerContent(structUploadDocLayout,structUploadDocLayout.getProofTypeSpinner(),structUploadDocLayout.getSpinnerItems(), proofname, catid+"");
        }catch(Exception e){
            GlobalClass.error(e);
        }
        return i;
    }

    /**
     * Appends the proof name to the row's list and sets a new adapter with the whole list. The
     * spinner is clickable only once it holds more than one proof; its tag holds the category id
     * as a string.
     */
    private void setSpinnerContent(StructUploadDocLayout structUploadDocLayout, Spinner proofTypeSpinner,ArrayList<String> spinnerArray,String proofname,String catId) {
        if(spinnerArray == null)
            spinnerArray = new ArrayList<String>();
        spinnerArray.add(proofname);
        structUploadDocLayout.setSpinnerItems(spinnerArray);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(GlobalClass.mainContext, R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        proofTypeSpinner.setAdapter(adapter);
        proofTypeSpinner.setTag(catId);
        if(spinnerArray.size() == 1){
            proofTypeSpinner.setClickable(false);
        }
        else if(spinnerArray.size() > 1){
            proofTypeSpinner.setClickable(true);
        }
    }

    /**
     * Returns the first row whose tag equals the parsed id, or null when none does.
     */
    private StructUploadDocLayout getUploadDocLayout(String tag){
        for (int i=0;i<structUploadDocLayouts.length;i++){
            if(structUploadDocLayouts[i].getTag() == Integer.parseInt(tag)){
                return structUploadDocLayouts[i];
            }
        }
        return null;
    }

    /**
     * This matches on DATE_TAKEN against captureTime. It runs when the camera returns, so any image
     * saved while the camera was open, by any app, is deleted.
     */
    private void deleteLastPhotoTaken() {
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // DATE_TAKEN and captureTime are both milliseconds since the epoch, so the strict
            // comparison selects images taken after openImageChooser ran.
            String selection = MediaStore.Images.Media.DATE_TAKEN + " > ?";
            String[] selectionArgs = {String.valueOf(captureTime)};
            Cursor cursor = GlobalClass.mainContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(0);
                    System.out.println("Image path : "+ imagePath);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            GlobalClass.error(e);
        }
    }

    @Override
    public void process(String result, int http_response_code) {
        if(http_response_code == HttpURLConnection.HTTP_OK) {
            try {
                if (tag == fetchDocMasterTag) {
                    initDocumentTypes(result);
                    fetchData(fetchDataTag);
                } else if (tag == fetchDataTag) {
                    displayData(result);
                } else if (tag == fetchImage) {
                    displayDocImage(result);
                } else if (tag == sendDataTag) {
                    // The no-image batch has been saved; uploads now start at dc, which is 0 on
                    // this route.
                    saveImages(dc);
                } else if (tag == sendDocTag) {
                    // RESULT 1 means the image was stored. After the last index the form id in
                    // NEXT_FORM is opened; otherwise dc moves on and the next image is sent, so
                    // uploads run strictly one after another.
                    if (new JSONObject(result).getInt(JSONKeys.RESULT) == 1) {
                        if (dc == docImgjsonArray.length() - 1) {
                            int nextForm = new JSONObject(result).getInt(JSONKeys.NEXT_FORM);
                            GlobalClass.displayForm(nextForm, GlobalClass.mainContext);
                        } else {
                            dc++;
                            saveImages(dc);
                        }
                    }
                    else{
                        // A failed upload shows the server's msg and leaves dc at that image, so
                        // the next save resends it.
                        GlobalClass.showAlertDialog(GlobalClass.mainContext,new JSONObject(result).getString("msg"));
                    }
                }
            }
            catch(Exception e){
                GlobalClass.error(e);
            }
        }
    }

    /**
     * Wraps each "*" in a font tag carrying the given color and parses the result as HTML, so the
     * mark stays in the text that other methods later read from the label.
     */
    private Spanned getMarkedImpText(String catname) {
        String text = catname.replace("*","<font color='#FE0000'>*</font>");
        return Html.fromHtml(text);
    }

    /**
     * Scales the given ImageView through the fragment's shared matrix.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ImageView imageView;

        public ScaleListener(ImageView imageView){
            this.imageView = imageView;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The step's factor is clamped to the range 0.1 to 5.0, so a factor of 7 gives 5 and
            // 0.05 gives 0.1. setScale replaces the matrix, so each step applies its own factor
            // alone rather than building on earlier steps.
            float mScaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 5.0f));
            matrix.setScale(mScaleFactor, mScaleFactor);
            imageView.setImageMatrix(matrix);
            return true;
        }
    }
}
