/*
 * Keeps the user-facing text for connection failures, waiting states and input checks in one
 * place.
 */
package com.bridafen.ekyc_sajag.constants;

public class Msg {

    public static final String ERR_MSG_SERVER_CONNECTION = "Server unavailable, please try after some time.";
    public static final String ERR_MSG_SLOW_CONNECTION = "Your internet connection is too slow, it may take some time";
    public static final String ERR_MSG_CONNECTION = "Please check your internet connection";
    public static final String ERR_SERVER_CONNECTION = "Could not connect to server. Please check your connection.";

    /**
     * Verifying_PAN_number, INVALID_AADHAR_NUMBER and CONSENT_NOT_SELECTED are not final. They are
     * read at run time, while the final messages are copied into callers when compiled.
     */
    public static String Verifying_PAN_number = "Verifying PAN Number...";
    public static String INVALID_AADHAR_NUMBER = "Please enter valid Aadhar Number";
    public static final String PROGRESS_DIALOG_MSG = "Please wait...";
    public static final String INVALID_DOB = "Enter Date of Birth";
    public static final String INVALID_PAN = "Enter valid PAN number";
    public static String CONSENT_NOT_SELECTED = "Please tick the consent";
    /**
     * Only the wording is held here; nothing in this class enforces the 18-year limit it states.
     */
    public static final String MINOR_AGE_WARNING = "Age must be greater than or equal to 18 years.";
}
