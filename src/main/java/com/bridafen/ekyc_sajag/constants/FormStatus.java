/*
 * Holds one drawer entry as values fixed in the constructor, with no setters. formStatus holds
 * FORM_PENDING or FORM_COMPLETED.
 */
package com.bridafen.ekyc_sajag.constants;

/**
 * One form's entry in the form drawer: its number, name and whether it is filled.
 */
public class FormStatus {

    public static final int FORM_PENDING = 0;
    public static final int FORM_COMPLETED = 1;

    private int formNumber;
    private String formName;
    /**
     * Forms.initFormStatus sets FORM_COMPLETED when the form's sequence is at or below the latest
     * form filled, and FORM_PENDING otherwise.
     */
    private int formStatus;
    private boolean formVisible;
    private boolean formSelected;

    public FormStatus(int formNumber, String formName, int formStatus, boolean formVisible, boolean formSelected) {
        this.formNumber = formNumber;
        this.formName = formName;
        this.formStatus = formStatus;
        this.formVisible = formVisible;
        this.formSelected = formSelected;
    }

    public int getFormNumber() {
        return formNumber;
    }

    public String getFormName() {
        return formName;
    }

    public int getFormStatus() {
        return formStatus;
    }

    public boolean isFormVisible() {
        return formVisible;
    }

    public boolean isFormSelected() {
        return formSelected;
    }
}
