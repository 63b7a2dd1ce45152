/*
 * Holds the views and state of one document-upload section. This covers a proof-type spinner with
 * its item list, category and file-count labels, three container views, a capture button, a map of
 * image details keyed by string, an integer-to-string map, an integer tag and flags. Every
 * accessor stores or returns references as given, so the lists and maps a caller passes in stay
 * shared with it.
 */
package com.bridafen.ekyc_sajag.Struct;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StructUploadDocLayout {
    private Spinner proofTypeSpinner;

    private ArrayList<String> spinnerItems;
    /**
     * Stays false until setChangeImage is called; isChangeImage reports the last value set.
     */
    private boolean changeImage = false;
    /**
     * Holds whatever setTag receives, whose parameter is named categoryId.
     */
    private int tag;

    /**
     * Starts as "", so a read before setShortFileName gives an empty String, not null.
     */
    private String shortFileName = "";

    private TextView category,fileCountTV;
    private View parentView,imageLayout,proofLayout;
    /**
     * imageBitmapHM stays null until setImageBitmapHM gives it a map.
     */
    private HashMap<String, StructImageDet> imageBitmapHM;
    private HashMap<Integer, String> layoutTagHM;

    private Button captureBtn;

    /**
     * Both default to 1, and any int passed to their setters is stored as is.
     */
    private int manditory = 1;
    private int crop = 1;

    public int getManditory() {
        return manditory;
    }

    public void setManditory(int manditory) {
        this.manditory = manditory;
    }

    public View getProofLayout() {
        return proofLayout;
    }

    public void setProofLayout(View proofLayout) {
        this.proofLayout = proofLayout;
    }

    public Button getCaptureBtn() {
        return captureBtn;
    }

    public void setCaptureBtn(Button captureBtn) {
        this.captureBtn = captureBtn;
    }

    public Spinner getProofTypeSpinner() {
        return proofTypeSpinner;
    }

    public void setProofTypeSpinner(Spinner proofTypeSpinner) {
        this.proofTypeSpinner = proofTypeSpinner;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int categoryId) {
        this.tag = categoryId;
    }

    public TextView getFileCountTV() {
        return fileCountTV;
    }

    public void setFileCountTV(TextView fileCountTV) {
        this.fileCountTV = fileCountTV;
    }

    public TextView getCategory() {
        return category;
    }

    public void setCategory(TextView category) {
        this.category = category;
    }

    public View getImageLayout() {
        return imageLayout;
    }

    public void setImageLayout(View imageLayout) {
        this.imageLayout = imageLayout;
    }

    public HashMap<String, StructImageDet> getImageBitmapHM() {
        return imageBitmapHM;
    }

    public void setImageBitmapHM(HashMap<String, StructImageDet> imageBitmapHM) {
        this.imageBitmapHM = imageBitmapHM;
    }

    public ArrayList<String> getSpinnerItems() {
        return spinnerItems;
    }

    public void setSpinnerItems(ArrayList<String> spinnerItems) {
        this.spinnerItems = spinnerItems;
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public int getCrop() {
        return crop;
    }

    public void setCrop(int crop) {
        this.crop = crop;
    }

    public void setChangeImage(boolean changeImg){
        this.changeImage = changeImg;
    }

    public boolean isChangeImage(){
        return this.changeImage;
    }

    public String getShortFileName() {
        return shortFileName;
    }

    public void setShortFileName(String shortFileName) {
        this.shortFileName = shortFileName;
    }

}
