package com.lantelio.aadhaarbridge.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class is a wrapper model class for encapsulating on OTP response
 */
public class ResInitOTP {

    /**
     * The field is spelled aadhaarID but binds to the camelCase key "aadhaarId". The next field
     * uses the hyphenated "aadhaar-reference-code", so both styles arrive in one response.
     */
    @Expose
    @SerializedName("aadhaarId")
    private String aadhaarID;

    @Expose
    @SerializedName("aadhaar-reference-code")
    private String aadhaarReferenceCode;

    /**
     * Despite the name, this field holds the "errorCode" value. getErrorCode() returns the code,
     * while errorMsg holds the text.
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

    /**
     * Gson matches keys case-sensitively, so only a capitalised "Info" key fills this field and
     * "info" is ignored.
     */
    @Expose
    @SerializedName("Info")
    private String info;

    @Expose
    @SerializedName("requestId")
    private String requestId;

    /**
     * As a primitive boolean, it stays false when the "success" key is missing or null.
     */
    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * The "txn-id" key matches the one ReqVerify sends.
     */
    @Expose
    @SerializedName("txn-id")
    private String txnId;

    @Expose
    @SerializedName("uuid")
    private String uuid;

    /**
     * This will return aadhaarId
     */
    public String getAadhaarID() {
        return aadhaarID;
    }

    /**
     * This will return aadhaar-reference-code
     */
    public String getAadhaarReferenceCode() {
        return aadhaarReferenceCode;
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
     * This will return info
     */
    public String getInfo() {
        return info;
    }

    /**
     * This will return request id
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * This will return txn-id
     */
    public String getTxnId() {
        return txnId;
    }

    /**
     * This will return uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * This will return success status
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * This will set aadhaarId
     */
    public void setAadhaarID(String aadhaarID) {
        this.aadhaarID = aadhaarID;
    }

    /**
     * This will set aadhaar-reference-code
     */
    public void setAadhaarReferenceCode(String aadhaarReferenceCode) {
        this.aadhaarReferenceCode = aadhaarReferenceCode;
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
     * This will set info
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * This will set request id
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * This will set success status
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * This will set txn-id
     */
    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    /**
     * This will set uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
