package com.lantelio.aadhaarbridge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lantelio.aadhaarbridge.log.Log;

/**
 * Aadhaar response model
 * This class is being used by client to know response of each request
 * errorMsg & errorCode will have human readable error and code
 */
public final class ResSDK implements Parcelable {
    @Expose
    @SerializedName("aadhaarId")
    private String aadhaarId;
    @Expose
    @SerializedName("errorCode")
    private String errorCode = "0";
    @Expose
    @SerializedName("errorMsg")
    private String errorMsg = "";
    @Expose
    @SerializedName("requestId")
    private String requestID;
    @Expose
    @SerializedName("success")
    private Boolean success = false;
    @Expose
    @SerializedName("uuid")
    private String uuid;
    @Expose
    @SerializedName("hash")
    private String hash;

    /**
     * This is the holder class immutable for error codes constant
     */
    public static final class ERROR_CODE {
        public static final String NETWORK = "SDK-100";
        public static final String PARAMETER_MISSING = "SDK-102";
        public static final String RESPONSE_PARSING_ERROR = "SDK-103";
        public static final String UNKNOWN = "SDK-106";
        public static final String CANCELED = "SDK-107";
        public static final String BIO_ERROR = "SDK-110";
        public static final String DEVICE_ROOTED_ERROR = "SDK-111";
    }

    /**
     * This is the error's text holder class immutable
     */
    public static final class ERROR {
        public static final String NETWORK = "Network error";
        public static final String PARAMETER_MISSING = "Parameter missing error";
        public static final String RESPONSE_PARSING_ERROR = "Server response parsing error";
        public static final String CANCELED = "Session canceled error";
        public static final String UNKNOWN = "Unknown error";
        public static final String BIO_ERROR = "Biometric data capture error";
        public static final String DEVICE_ROOTED_ERROR = "Current device is rooted";
    }

    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor.
     */
    public static final Creator<ResSDK> CREATOR = new Creator<ResSDK>() {
        @Override
        public ResSDK createFromParcel(Parcel in) {
            return new ResSDK(in);
        }

        @Override
        public ResSDK[] newArray(int size) {
            return new ResSDK[size];
        }
    };

    /**
     * Only the two error fields are set here. success stays false, and the id, uuid and hash
     * fields stay null.
     */
    public ResSDK(String errorMsg, String errorCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;

    }

    public ResSDK(String errorMsg, String errorCode, String aadhaarId, String uuid, String requestId, boolean success, String hash) {
        this.aadhaarId = aadhaarId;
        this.requestID = requestId;
        this.success = success;
        this.uuid = uuid;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.hash = hash;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: uuid, aadhaarId, errorCode,
     * errorMsg, requestID, success, hash. Changing the order on one side only, or adding a field
     * to just one side, shifts every later value into the wrong field.
     */
    public ResSDK(Parcel in) {
        uuid = in.readString();
        aadhaarId = in.readString();
        errorCode = in.readString();
        errorMsg = in.readString();
        requestID = in.readString();
        // success travels as an int, so only 1 reads back as true and any other value gives false.
        success = in.readInt() == 1;
        hash = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method will provide aadhaarId
     *
     * @return aadhaarId
     */
    public String getAadhaarId() {
        return aadhaarId;
    }

    /**
     * This method will provide error code
     *
     * @return errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * This method will provide error message
     *
     * @return errorMsg
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * This method will provide hash
     *
     * @return hash
     */
    public String getHash() {
        return hash;
    }

    /**
     * This method will provide request id
     *
     * @return requestID
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * This method will provide success status
     *
     * @return success
     */
    public Boolean getSuccess() {
        return success;
    }

    /**
     * This method will provide uuid
     *
     * @return uuid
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
     * This will set error code
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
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
     * This will set request id
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * This will set Success status
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * This will set UUID
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Passes this object to Log.log and returns Object's default class@hash text, not the
        // field values.
        Log.log(this);
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel.writeString accepts null, so unset string fields come back as null on the other
        // side.
        parcel.writeString(uuid);
        parcel.writeString(aadhaarId);
        parcel.writeString(errorCode);
        parcel.writeString(errorMsg);
        parcel.writeString(requestID);
        // Unboxing success throws NullPointerException if setSuccess(null) was called, so the flag
        // must be non-null before parcelling.
        parcel.writeInt(success ? 1 : 0);
        parcel.writeString(hash);
    }
}
