/*
 * Names the server endpoints for document upload and processing and for Aadhaar requests. A static
 * block assigns them once, when the class first initializes, before any field can be read.
 */
package com.bridafen.ekyc_sajag.constants;

public class Servlets {
    public static String uploadDocuments;
    public static String saveDocDetails;
    public static String processDocument;
    public static String uploadSingleDocument;
    public static String getDocumentMaster;
    public static String AadharBridgeReqKYC;
    public static  String getOTP_UIDAI_SUBAUA;

    static{
         uploadDocuments = "UploadDocuments";
         saveDocDetails = "SaveDocDetails";
         processDocument = "ProcessDocument";
         uploadSingleDocument = "UploadSingleDocument";
         getDocumentMaster = "DocumentMaster";
         AadharBridgeReqKYC="AadharBridgeReqKYC";
         // The field name differs from the endpoint text it holds, "ProcessKycRequest".
         getOTP_UIDAI_SUBAUA="ProcessKycRequest";
    }

}
