package com.bridafen.ekyc_sajag.www;

import com.bridafen.ekyc_sajag.Struct.StructFormInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Objects shared between screens.
 */
public class ObjectHolder {
    public static SharedPref sharedPref = new SharedPref();
    /**
     * The forms of an application with their sequence, from the sign-in (101).
     */
    public static List<StructFormInfo> formInfoList = new ArrayList<StructFormInfo>();
    public static String documentTypes = "";
    public static HashMap<String, String> DOC_IMG = new HashMap<String, String>();
}
