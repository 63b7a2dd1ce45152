package com.bridafen.ekyc_sajag.Struct;

import com.bridafen.ekyc_sajag.constants.JSONKeys;

import org.json.JSONObject;

/**
 * One report row taken from a JSON object; the keys come from JSONKeys.
 */
public class ReportRowDataFromJson {


    private String mobileno, Status,Panno,Relation;
    private String Date;


    public ReportRowDataFromJson(JSONObject mJsonObject)
    {
        try
        {
            // Keys are read in this order and the first missing one ends the reads, so it and
            // every field after it stay null.
            Panno= mJsonObject.getString(JSONKeys.PAN);
            mobileno= mJsonObject.getString(JSONKeys.MOBILE);
            Status= mJsonObject.getString(JSONKeys.STATUS_PERCENT);
            Relation= mJsonObject.getString(JSONKeys.MOB_RELATION);
            Date= mJsonObject.getString(JSONKeys.DATE);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Panno, mobileno, Status and Relation are returned trimmed; getDate returns its value as it
     * was read.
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



    public String getDate() {
        return Date;
    }

}
