package com.lantelio.aadhaarbridge.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This is a response model class for aadhaar verification
 */
public class ResVerify {

    @Expose
    @SerializedName("aadhaarId")
    private String aadhaarId;

    /**
     * Same key as ResInitOTP's reference code. This response mixes hyphenated keys with camelCase
     * ones such as "aadhaarId" and "requestId".
     */
    @Expose
    @SerializedName("aadhaar-reference-code")
    private String aadhaarReferenceCode;

    /**
     * Read as received and kept apart from errorCode. Nothing here relates the two codes.
     */
    @Expose
    @SerializedName("aadhaar-status-code")
    private String aadhaarStatusCode;

    /**
     * Despite the name, this holds the "errorCode" value; the text is in errorMsg.
     */
    @Expose
    @SerializedName("errorCode")
    private String error;

    @Expose
    @SerializedName("errorMsg")
    private String errorMsg;

    @Expose
    @SerializedName("hash")
    private String hash;


    @Expose
    @SerializedName("requestId")
    private String requestId;

    /**
     * The field is named status but binds to the "success" key, so isSuccess() reports the success
     * flag. As a primitive, it stays false when the key is missing or null.
     */
    @Expose
    @SerializedName("success")
    private boolean status;

    @Expose
    @SerializedName("uuid")
    private String uuid;

    /**
     * This will return aadhaar-id
     */
    public String getAadhaarId() {
        return aadhaarId;
    }

    /**
     * This will return aadhaar-reference-code
     */
    public String getAadhaarReferenceCode() {
        return aadhaarReferenceCode;
    }

    /**
     * This will return aadhaar-status-code
     */
    public String getAadhaarStatusCode() {
        return aadhaarStatusCode;
    }

    /**
     * This will return error code
     */
    public String getErrorCode() {
        return error;
    }

    /**
     * This will return error message
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * This will return hash
     */
    public String getHash() {
        return hash;
    }

    /**
     * This will return request id
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * This will return uuid id
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * This will return success status
     */
    public boolean isSuccess() {
        return status;
    }

    /**
     * This will set aadhaar-id
     */
    public void setAadhaarId(String aadhaarId) {
        this.aadhaarId = aadhaarId;
    }

    /**
     * This will set aadhaar-reference-code
     */
    public void setAadhaarReferenceCode(String aadhaarReferenceCode) {
        this.aadhaarReferenceCode = aadhaarReferenceCode;
    }

    /**
     * This will set aadhaar-status-code
     */
    public void setAadhaarStatusCode(String aadhaarStatusCode) {
        this.aadhaarStatusCode = aadhaarStatusCode;
    }

    /**
     * This will set error code
     */
    public void setErrorCode(String error) {
        this.error = error;
    }

    /**
     * This will set error message
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * This will set hash
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * This will set request-id
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * This will set success status
     */
    public void setSuccess(boolean status) {
        this.status = status;
    }

    /**
     * This will set uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
