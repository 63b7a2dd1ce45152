/*
 * Holds the values for one session-start request as a plain data bean, meant to be turned into
 * JSON by Gson. No constructor sets anything, so every field starts null. Each setter stores its
 * argument as given, with no checks, so the caller must fill every needed field before
 * serializing. Each JSON key in @SerializedName is spelled the same as its field name, so renaming
 * a field alone does not change the output keys.
 */
package com.lantelio.aadhaarbridge.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lantelio.aadhaarbridge.model.ReqSDK;

/**
 * This Req contains data for initiating a Aadhaar session
 */
public class ReqInitSession {

    @Expose
    @SerializedName("api")
    private String api;

    @Expose
    @SerializedName("certId")
    private String certId;

    @Expose
    @SerializedName("channel")
    private String channel;


    /**
     * Five fields use the ReqSDK.STATUS type rather than String: demo, face, fingerPrint, iris and
     * otp. Their JSON form therefore comes from how Gson writes that type.
     */
    @Expose
    @SerializedName("demo")
    private ReqSDK.STATUS demo;

    @Expose
    @SerializedName("demographicData")
    private String demographicData;

    @Expose
    @SerializedName("device")
    private String device;

    @Expose
    @SerializedName("face")
    private ReqSDK.STATUS face;

    @Expose
    @SerializedName("fingerPrint")
    private ReqSDK.STATUS fingerPrint;

    @Expose
    @SerializedName("hash")
    private String hash;

    @Expose
    @SerializedName("iris")
    private ReqSDK.STATUS iris;

    @Expose
    @SerializedName("otp")
    private ReqSDK.STATUS otp;

    /**
     * Under Gson's default settings, a field that is still null at serialization time is left out
     * of the JSON. Unset strings such as pdf therefore drop out of the request rather than being
     * sent as null.
     */
    @Expose
    @SerializedName("pdf")
    private String pdf;

    @Expose
    @SerializedName("purpose")
    private String purpose;


    @Expose
    @SerializedName("rawRes")
    private String rawRes;

    @Expose
    @SerializedName("requestId")
    private String requestId;

    @Expose
    @SerializedName("saCode")
    private String saCode;


    /**
     * timeStamp is kept as a plain String and is not formatted or parsed here, so the caller
     * decides its layout.
     */
    @Expose
    @SerializedName("timeStamp")
    private String timeStamp;


    public String getApi() {
        return api;
    }

    public String getCertId() {
        return certId;
    }

    public String getChannel() {
        return channel;
    }

    public ReqSDK.STATUS getDemo() {
        return demo;
    }

    public String getDemographicData() {
        return demographicData;
    }

    public String getDevice() {
        return device;
    }

    public ReqSDK.STATUS getFace() {
        return face;
    }

    public ReqSDK.STATUS getFingerPrint() {
        return fingerPrint;
    }

    public String getHash() {
        return hash;
    }

    public ReqSDK.STATUS getIris() {
        return iris;
    }

    public ReqSDK.STATUS getOtp() {
        return otp;
    }

    public String getPdf() {
        return pdf;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getRawRes() {
        return rawRes;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSaCode() {
        return saCode;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The STATUS setters accept null and store it, which removes that key from the output under
     * Gson's default null handling.
     */
    public void setDemo(ReqSDK.STATUS demo) {
        this.demo = demo;
    }

    public void setDemographicData(String demographicData) {
        this.demographicData = demographicData;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFace(ReqSDK.STATUS face) {
        this.face = face;
    }

    public void setFingerPrint(ReqSDK.STATUS fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setIris(ReqSDK.STATUS iris) {
        this.iris = iris;
    }

    public void setOtp(ReqSDK.STATUS otp) {
        this.otp = otp;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setRawRes(String rawRes) {
        this.rawRes = rawRes;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSaCode(String saCode) {
        this.saCode = saCode;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
