/*
 * Assigns a numeric code to each kind of request the app exchanges: login, form sequence, Aadhaar,
 * PAN, address, bank, DP, nominee, brokerage, e-sign and lookups. Most codes lie in 101–143 and
 * 201–207, with 1000, 1311 and 1321 outside those runs. Each value occurs once, so a code names
 * exactly one request type. A new code must avoid every value listed; 126 is the only unused
 * number in 101–143.
 */
package com.bridafen.ekyc_sajag.constants;

public class MsgConstants {
    /**
     * Code 103 is unrelated to JSONKeys.LEAD, which is the string "leadNo".
     */
    public static final short LEAD = 103;
    public static final short REQ_AADHAR_OTP = 109;
    public static final short AADHAR_OTP_BIO_VERIF = 110;
    public static final short SAVE_PERSONAL_DETAILS = 111;
    public static final short FETCH_PERSONAL_DETAILS = 112;
    public static final short FETCH_ADDR_DETAILS = 113;
    public static final short SAVE_ADDR_DETAILS = 114;
    public static final short FETCH_PERM_ADDR_DETAILS = 115;
    public static final short SAVE_PERM_ADDR_DETAILS = 116;
    public static final short FETCH_TRADINGPREFERENCES = 117;
    public static final short SAVE_TRADINGPREFERENCES = 118;
    public static final short FETCH_PRIMARY_BANK_DET = 119;
    public static final short SAVE_PRIMARY_BANK_DET = 120;
    public static final short FETCH_ADDITIONAL_BANK_DET = 121;
    public static final short SAVE_ADDITIONAL_BANK_DET = 122;

    /**
     * These codes are declared out of numeric order: 108 comes before 107, and 128 before 127.
     * Read the values rather than the position when checking for clashes.
     */
    public static final short PAN_NSDL_VERIFY = 108;
    public static final short SAVE_PAN_AADHAR_DET = 107;
    public static final short FETCH_NOMINEE_DET = 123;
    public static final short SAVE_NOMINEE_DET = 124;
    public static final short DELETE_NOMINEE_DET = 125;
    public static final short SAVE_DP_DET = 128;
    public static final short FETCH_DP_DET = 127;
    public static final short FETCH_REGULATORY_DISCLOSURE = 129;
    public static final short SAVE_REGULATORY_DISCLOSURE = 130;
    public static final short FETCH_BROKERAGE_DET = 131;
    public static final short SAVE_BROKERADE_DET = 132;
    /**
     * 1311 and 1321 are 131 and 132 with a trailing 1. They stay well inside the short range,
     * which tops out at 32767.
     */
    public static final short FETCH_BROKERAGE_DET_NEW = 1311;
    public static final short SAVE_BROKERADE_DET_NEW = 1321;
    public static final short FETCH_INTRODUCER_DET = 133;
    public static final short SAVE_INTRODUCER_DET = 134;
    public static final short FETCH_REVIEW_DET = 135;
    public static final short VERIFY_AADHAR = 136;

    public static final short ESIGN_PDF = 137;
    public static final short FETCH_STANDARD_QUESTIONS = 138;
    public static final short SAVE_STANDARD_QUESTIONS = 139;
    public static final short CHECK_AADHAR_EXISTS = 140;
    public static final short CHANGE_PASSWORD = 141;

    public static final short PHYSICAL_SIGN = 142;
    /**
     * Unlike the others, this code is an int and not final. It is not a constant expression, so it
     * cannot be a switch case label, while the final short codes can.
     */
    public static int REPORTS = 143;



    public static final short RMLOGIN = 102;

    public static final short GET_OTP = 104;
    public static final short ACCOUNT_OPEN = 105;
    public static final short PERFORM_KRA = 106;

    public static final short GET_DATA_FROM_PINCODE = 201;
    public static final short GET_DATA_FROM_IFSC = 202;
    public static final short GET_DP_NAME = 203;
    public static final short GENERATE_PDF = 204;
    public static final short MOBILE_REL_VERIFY = 205;
    public static final short AADHAR_BRIDGE_PARAMS = 206;
    public static final short SEND_FOR_APPROVAL = 207;
    /**
     * 1000 sits outside the 1xx and 2xx runs, so it cannot clash with them.
     */
    public static final short APPS_INSTALLED = 1000;
    public static final short FETCH_FORM_SEQUENCE = 101;
}
