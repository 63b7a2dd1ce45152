package com.lantelio.aadhaarbridge.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This is a request model class for aadhaar verification
 */
public class ReqVerify {

    /**
     * The hyphenated keys "aadhaar-id", "pid-data" and "txn-id" are the wire names. Renaming a
     * Java field is harmless, but changing a SerializedName value is not.
     */
    @Expose
    @SerializedName("aadhaar-id")
    private String aadhaarId;

    /**
     * This class requires neither otp nor pidData. Either may be null, and Gson then omits its
     * key.
     */
    @Expose
    @SerializedName("otp")
    private String otp;

    @Expose
    @SerializedName("pid-data")
    private String pidData;

    /**
     * Same "txn-id" key that ResInitOTP reads.
     */
    @Expose
    @SerializedName("txn-id")
    private String txnId;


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
     * This will return otp
     */
    public String getOtp() {
        return otp;
    }

    /**
     * This will return pid-data
     */
    public String getPidData() {
        return pidData;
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
     * This will set aadhaar-id
     */
    public void setAadhaarId(String aadhaarId) {
        this.aadhaarId = aadhaarId;
    }

    /**
     * This will set otp
     */
    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * This will set pid-data
     */
    public void setPidData(String pidData) {
        this.pidData = pidData;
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
