/*
 * Pairs a label with a small numeric code for status results, holder order, bank and account
 * kinds, nominee choice, cheque day counts and a UIDAI request code, and keeps shared static
 * strings for labels and segments.
 */
package com.bridafen.ekyc_sajag.enums;

public enum Consts
{
	SUCCESS("success",1), FAILURE("failure",0),

	FIRSTHOLDER("firstholder",0),SECONDHOLDER("secondholder",1),THIRDOLDER("thirdholder",2),

	ADDITIONAL_BANK_YES("Yes",1),ADDITIONAL_BANK_NO("No",2),

SAVING_ACC("saving",1),CURRENT_ACC("current",2),


	PRIMARYBANK("PRIMARYBANK",1),
	ADDITIONALBANK("ADDITIONALBANK",2),

NOMINEE_YES("Yes",1),NOMINEE_NO("No",2),



	BACK_CHQ_DAYS("backdays",7),
	FRONT_CHQ_DAYS("frontdays",7),

	UIDAI_SUBAUA_REQCODE("uidai_subaua_reqcode",101),




	;



	public short value;
	public String name;
	public static String AADHAR_BRIDGE="aadharbridge";

	public static String VIEW_STR="View";
	public static String EQ_FORM="Non Commodity Form";
	public static String COMM_FORM="Commodity Form";

	public static String OTP_SIGN="OTP";
	public static String BIO_SIGN="Biometrics";

	public static String SEGMENT_EQUITY="E";
	public static String SEGMENT_COMM="C";

	public static String notificaionToken = "";

	Consts(String name, int value)
	{
		// Codes are stored as short; every code defined here, up to 101, fits without wrapping.
		this.value=(short)value;
		this.name=name;
	}



}
