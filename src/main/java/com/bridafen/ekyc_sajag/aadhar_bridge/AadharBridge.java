/*
 * Builds an SDK request for the library's KYC API from settings stored through the setters.
 * requestSDK stamps the clock into timeStamp and reqId, then hashes saCode, reqId, timeStamp and
 * salt. It feeds those and the other stored values into the ReqSDK builder. Any reqId, timeStamp
 * or hash set earlier is replaced on each call.
 */
package com.bridafen.ekyc_sajag.aadhar_bridge;

import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.util.Constants;

import java.util.Date;

public class AadharBridge {



    private static final String PREPROD = "preprod";
    private static final String PROD = "prod";

    private String saCode;
    private String reqId;
    private String timeStamp;



    private String hash;
    private String client_name;
    private String logo_path;

    private String env;

    private String salt;
    private String certId;
    private String kycURL;

    /**
     * isOTP picks the capture mode: true gives otp YES and fingerprint NO, and false gives the
     * reverse. Iris stays NO either way. Returns null when the builder rejects the values with
     * IllegalArgumentException.
     */
    public ReqSDK requestSDK(boolean isOTP){

        ReqSDK reqSDK = null;

        timeStamp = String.valueOf(new Date().getTime());
        // The request id is the same millisecond reading as the timestamp, so two calls in the
        // same millisecond share an id.
        reqId = timeStamp;

        // Must run after the two lines above, because reqId and timeStamp both go into the hashed
        // string.
        hash = getReqHash();

        // getEnv must be set, or equalsIgnoreCase throws. Only "preprod" in any case, such as
        // "PreProd", selects PREPROD; any other text selects PROD.
        ReqSDK.ReqBuilder builder = ReqSDK.builder()
                .setSaCode(getSaCode())
                .setHash(getHash())
                .setRequestId(getReqId())
                .setPurpose("eKYC")
                .setTimeStamp(timeStamp)
                .setApi(ReqSDK.API.KYC)
                .setEnv(getEnv().equalsIgnoreCase("preprod") ? ReqSDK.Env.PREPROD : ReqSDK.Env.PROD)
                .setChannel(ReqSDK.Channel.BOTH)
                .setCertID(getCertId())
                .setPdf(ReqSDK.STATUS.NO)
                .setRawRes(ReqSDK.STATUS.NO)
                .setClientName(getClient_name())
                .setClientLogo(getLogo_path())
                .setOtp(isOTP ? ReqSDK.STATUS.YES : ReqSDK.STATUS.NO)
                .setFingerPrint(isOTP ? ReqSDK.STATUS.NO : ReqSDK.STATUS.YES)
                .setIris(ReqSDK.STATUS.NO)
                .setLanguage(ReqSDK.Language.ENGLISH);

        try {
            reqSDK = builder.build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return reqSDK;
    }

    private String getReqHash() {
        // Joins saCode, the KYC constant's string form, reqId, timeStamp and salt with "|" and
        // passes the result to the library hash helper. An unset field is written as "null". For
        // example, saCode S1 at clock 1000 gives S1|KYC|1000|1000|salt.
        StringBuffer buffer = new StringBuffer();
        buffer.append(saCode + "|");
        buffer.append(ReqSDK.API.KYC + "|");
        buffer.append(reqId + "|");
        buffer.append(timeStamp + "|");
        buffer.append(salt);
        return Constants.calculateHashWithHexEncode(buffer.toString());
    }
    public String getSaCode() {
        return saCode;
    }

    public void setSaCode(String saCode) {
        this.saCode = saCode;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getKycURL() {
        return kycURL;
    }

    public void setKycURL(String kycURL) {
        this.kycURL = kycURL;
    }
}
