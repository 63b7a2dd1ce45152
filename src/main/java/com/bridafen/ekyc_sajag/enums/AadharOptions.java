/*
 * Lists four ways to collect a customer's details, each pairing a display label with a numeric
 * code.
 */
package com.bridafen.ekyc_sajag.enums;

public enum AadharOptions
{
    WITHOTP("Aadhar with OTP",0),
    WITHBIO("Aadhar with Biometrics",1),
    KRA("Fetch data from KRA",2),
    MANUALLY("Fill form manually",3),;


    public int value;
    public String name;

    AadharOptions(String name,int value)
    {
        this.value= value;
        this.name=name;
    }

}
