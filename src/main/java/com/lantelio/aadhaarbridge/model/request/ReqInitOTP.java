package com.lantelio.aadhaarbridge.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for starting OTP. The JSON keys are "aadhaar-id" and "uuid". The hyphenated key
 * differs from the "aadhaarId" key used in responses.
 */
public class ReqInitOTP {


    @Expose
    @SerializedName("aadhaar-id")
    private String aadhaarId;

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
     * This will return uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * This will set aadhaar-id
     */
    public void setAadhaarId(String aadhaarId) {
        this.aadhaarId = aadhaarId;
    }

    /**
     * This will set uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
