/*
 * Copies the PAN, mobile number, status, relation and date strings out of one JSON object. The
 * first four are served trimmed.
 */
package com.bridafen.ekyc_sajag.Struct;

import com.bridafen.ekyc_sajag.constants.JSONKeys;

import org.json.JSONObject;

public class ReportRowDataFromJson {


    private String mobileno, Status,Panno,Relation;
    private String Date;


    public ReportRowDataFromJson(JSONObject mJsonObject)
    {
        try
        {
            // A missing key gives "" and the keys after it are still read.
            Panno= mJsonObject.optString(JSONKeys.PAN);
            mobileno= mJsonObject.optString(JSONKeys.MOBILE);
            Status= mJsonObject.optString(JSONKeys.STATUS_PERCENT);
            Relation= mJsonObject.optString(JSONKeys.MOB_RELATION);
            Date= mJsonObject.optString(JSONKeys.DATE);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Trims on every call, so " ABC " comes back as "ABC". If the constructor received a null
     * object, every field stays null and this call throws NullPointerException.
     */
    public String getPanno() {
        return Panno.trim();
    }



    public String getMobileno() {
        return mobileno.trim();
    }


    public String getStatus() {
        return Status.trim();
    }

    public String getRelation() {
        return Relation.trim();
    }



    /**
     * Unlike the other getters, this returns the stored text untrimmed.
     */
    public String getDate() {
        return Date;
    }

}
