/*
 * Turns a JSON array of report rows into an ordered list of ReportRowDataFromJson, one for each
 * element that is a JSON object.
 */
package com.bridafen.ekyc_sajag.Struct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportDataFromJson {
    ArrayList<ReportRowDataFromJson> list;

    int dc=0;
    /**
     * A null array makes length() throw NullPointerException, which the catch below swallows,
     * leaving the list empty.
     */
    public ReportDataFromJson(JSONArray jsonArray)
    {
        list = new ArrayList<ReportRowDataFromJson>();
        try {
            // processData skips an element that is not a JSON object and reads the rows after it.
            list.clear();
            processData(jsonArray);
        }catch (Exception e){

        }
    }

    public void processData(JSONArray mJsonArray)
    {

        try{
            for(int i=0;i<mJsonArray.length();i++) {
                if (mJsonArray.optJSONObject(i) == null) {
                    continue;
                }

                // getJSONObject cannot fail here because optJSONObject already returned a non-null
                // value at this index.
                list.add(new ReportRowDataFromJson(mJsonArray.getJSONObject(i)));
            }


        }catch (JSONException e1){

        }

    }
    public ArrayList<ReportRowDataFromJson> getList()
    {
        return list;
    }

}
