/*
 * Receives the result of a session-start call from Gson-parsed JSON: the outcome flag, the error
 * code and text, the hash and the uuid. The setters also let callers build one by hand.
 */
package com.lantelio.aadhaarbridge.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class holds the Aadhaar init response model
 */
public class ResInitSession {

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    @Expose
    @SerializedName("errorMsg")
    private String errorMsg;

    @Expose
    @SerializedName("hash")
    private String hash;

    /**
     * Gson runs the implicit no-arg constructor, so a missing "success" key leaves this at false.
     * An explicit JSON null still stores null, so getSuccess can return null.
     */
    @Expose
    @SerializedName("success")
    private Boolean success = false;

    @Expose
    @SerializedName("uuid")
    private String uuid;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getHash() {
        return hash;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getUuid() {
        return uuid;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
