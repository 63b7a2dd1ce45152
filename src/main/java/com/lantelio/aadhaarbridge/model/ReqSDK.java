/*
 * Holds the parameters of one SDK request, built through the nested ReqBuilder, checked for length
 * when constructed, described to Gson through annotations, and passed between Android components
 * as a Parcelable. The builder fills defaults and hands every value to the package-private
 * constructor, which assigns them and then walks all declared fields by reflection to enforce
 * length limits. It throws IllegalArgumentException on the first violation. isParamOK is a later
 * gate that checks the required fields and normalizes pdf, rawRes and channel for the chosen API.
 * The parcel constructor and writeToParcel must keep the same field order, and the nested enums
 * map to short wire strings through getValue.
 */
package com.lantelio.aadhaarbridge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lantelio.aadhaarbridge.log.Log;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Request body model for sdk
 */
public final class ReqSDK implements Parcelable {

    /**
     * Used by the Android framework to rebuild instances from a Parcel through the protected
     * constructor; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<ReqSDK> CREATOR = new Creator<ReqSDK>() {
        @Override
        public ReqSDK createFromParcel(Parcel in) {
            return new ReqSDK(in);
        }

        @Override
        public ReqSDK[] newArray(int size) {
            return new ReqSDK[size];
        }
    };
    private String otpPass, pidData;

    /**
     * Defaults to KYC as soon as the object exists; the validating constructor and the parcel
     * constructor both overwrite it.
     */
    @Expose
    @SerializedName(value = "api")
    private ReqSDK.API api = ReqSDK.API.KYC;

    @Expose
    @SerializedName(value = "saCode")
    private String saCode;

    @Expose
    @SerializedName(value = "hash")
    private String hash;

    @Expose
    @SerializedName(value = "requestId")
    private String requestId;

    @Expose
    @SerializedName(value = "env")
    private ReqSDK.Env env;

    @Expose
    @SerializedName(value = "channel")
    private ReqSDK.Channel channel;

    @Expose
    @SerializedName(value = "pdf")
    private ReqSDK.STATUS pdf;

    @Expose
    @SerializedName(value = "rawRes")
    private ReqSDK.STATUS rawRes;

    @Expose
    @SerializedName(value = "purpose")
    private String purpose;

    @Expose
    @SerializedName(value = "certID")
    private String certID;

    @Expose
    @SerializedName(value = "clientName")
    private String clientName;

    @Expose
    @SerializedName(value = "clientLogo")
    private String clientLogo;

    @Expose
    @SerializedName(value = "clientLogoSub")
    private String clientLogoSub;

    @Expose
    @SerializedName(value = "timeStamp")
    private String timeStamp;

    @Expose
    @SerializedName(value = "face")
    private ReqSDK.STATUS face;

    @Expose
    @SerializedName(value = "otp")
    private ReqSDK.STATUS otp;

    @Expose
    @SerializedName(value = "fingerPrint")
    private ReqSDK.STATUS fingerPrint;

    @Expose
    @SerializedName(value = "iris")
    private ReqSDK.STATUS iris;

    @Expose
    @SerializedName(value = "demo")
    private ReqSDK.STATUS demo;

    @Expose
    @SerializedName(value = "demographicData")
    private String demographicData;

    @Expose
    @SerializedName(value = "device")
    private String device;

    @Expose
    @SerializedName(value = "language")
    private ReqSDK.Language language;

    private String uuid, txnId, aadhaar;

    /**
     * Reads values in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other or every later field shifts. Enum fields are restored with valueOf
     * from their names, so an unknown name throws IllegalArgumentException. This path does not run
     * the length checks of the other constructor.
     */
    protected ReqSDK(Parcel in) {
        saCode = in.readString();
        hash = in.readString();
        requestId = in.readString();
        api = ReqSDK.API.valueOf(in.readString());
        env = ReqSDK.Env.valueOf(in.readString());
        channel = ReqSDK.Channel.valueOf(in.readString());
        pdf = ReqSDK.STATUS.valueOf(in.readString());
        rawRes = ReqSDK.STATUS.valueOf(in.readString());
        purpose = in.readString();
        certID = in.readString();
        clientName = in.readString();
        clientLogo = in.readString();
        clientLogoSub = in.readString();
        timeStamp = in.readString();
        face = ReqSDK.STATUS.valueOf(in.readString());
        otp = ReqSDK.STATUS.valueOf(in.readString());
        fingerPrint = ReqSDK.STATUS.valueOf(in.readString());
        iris = ReqSDK.STATUS.valueOf(in.readString());
        demo = ReqSDK.STATUS.valueOf(in.readString());
        demographicData = in.readString();
        device = in.readString();
        language = ReqSDK.Language.valueOf(in.readString());
        uuid = in.readString();
        txnId = in.readString();
        aadhaar = in.readString();
    }

    /**
     * Assigns every argument, then validates by reflection over all declared fields, including
     * static and still-unset ones. The rules go by field name: a non-null hash must be exactly 64
     * characters, purpose at most 100, and any field whose name starts with clientLogo (clientLogo
     * and clientLogoSub) at most 300. CREATOR and null fields are skipped. Every other field's
     * toString must be at most 50 characters, so a 51-character requestId or demographicData
     * throws. Enum fields pass because their names are short.
     */
    ReqSDK(String saCode,
           String hash,
           String requestId,
           ReqSDK.API api,
           ReqSDK.Env env,
           ReqSDK.Channel channel,
           ReqSDK.STATUS pdf,
           ReqSDK.STATUS rawRes,
           String purpose,
           String certID,
           String clientName,
           String clientLogo,
           String clientLogoSub,
           String timeStamp,
           ReqSDK.STATUS face,
           ReqSDK.STATUS otp,
           ReqSDK.STATUS fingerPrint,
           ReqSDK.STATUS iris,
           ReqSDK.STATUS demo,
           String demographicData,
           String device,
           ReqSDK.Language language) throws IllegalArgumentException {
        this.saCode = saCode;
        this.hash = hash;
        this.requestId = requestId;
        this.setApi(api);
        this.setEnv(env);
        this.setChannel(channel);
        this.setPdf(pdf);
        this.setRawRes(rawRes);
        this.purpose = purpose;
        this.certID = certID;
        this.clientName = clientName;
        this.clientLogo = clientLogo;
        this.clientLogoSub = clientLogoSub;
        this.timeStamp = timeStamp;
        this.face = face;
        this.otp = otp;
        this.fingerPrint = fingerPrint;
        this.iris = iris;
        this.demo = demo;
        this.demographicData = demographicData;
        this.device = device;
        this.language = language;
        try {
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if ("hash".equalsIgnoreCase(field.getName())) {
                    // A null hash passes here; isParamOK later rejects a null or empty hash.
                    if (field.get(this) != null && field.get(this).toString().length() != 64)
                        throw new IllegalArgumentException(field.getName() + ".length() should be 64");
                } else if ("purpose".equalsIgnoreCase(field.getName())) {
                    if (field.get(this) != null && field.get(this).toString().length() > 100)
                        throw new IllegalArgumentException(field.getName() + ".length() should be less than 100");
                } else if (field.getName().startsWith("clientLogo")) {
                    if (field.get(this) != null && field.get(this).toString().length() > 300)
                        throw new IllegalArgumentException(field.getName() + ".length() should be less than 300");
                } else if ("CREATOR".equalsIgnoreCase(field.getName())) {
                } else if (field.get(this) == null) {
                } else if (field.get(this).toString().length() > 50)
                    throw new IllegalArgumentException(field.getName() + ".length() should be less than 50");
            }
        } catch (IllegalAccessException e) {
            // setAccessible(true) runs before every read, so this path is not expected. If it
            // happens, the exception is only logged in debug builds, and the remaining fields go
            // unchecked because the catch sits outside the loop.
            Log.w("", "", e);
        }
    }

    /**
     * Starting point for new requests; build() on the returned builder runs the constructor's
     * validation.
     */
    public static ReqBuilder builder() {
        return new ReqBuilder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAadhaar() {
        return aadhaar;
    }

    public ReqSDK.API getApi() {
        return api;
    }

    public String getCertID() {
        return certID;
    }

    public ReqSDK.Channel getChannel() {
        return channel;
    }

    public String getClientLogo() {
        return clientLogo;
    }

    public String getClientLogoSub() {
        return clientLogoSub;
    }

    public String getClientName() {
        return clientName;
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

    public ReqSDK.Env getEnv() {
        return env;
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

    public ReqSDK.Language getLanguage() {
        return language;
    }

    public ReqSDK.STATUS getOtp() {
        return otp;
    }

    public String getOtpPass() {
        return otpPass;
    }

    public ReqSDK.STATUS getPdf() {
        return pdf;
    }

    public String getPidData() {
        return pidData;
    }

    public String getPurpose() {
        return purpose;
    }

    public ReqSDK.STATUS getRawRes() {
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

    public String getTxnId() {
        return txnId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns false, changing nothing, when saCode, hash, requestId or timeStamp is null or empty,
     * or api is null. Otherwise it changes the instance before returning true. For KYC, a missing
     * pdf or rawRes becomes NO and a missing channel becomes BOTH, while values already set are
     * kept; for any other API all three are forced to NULL. Because the builder's default
     * timeStamp is an empty string, a request built without setTimeStamp fails this check.
     */
    public boolean isParamOK() {
        if (this.saCode == null || this.saCode.length() == 0
                || this.hash == null || this.hash.length() == 0
                || this.requestId == null || this.requestId.length() == 0
                || this.timeStamp == null || this.timeStamp.length() == 0
                || this.api == null) {
            return false;
        }
        if (this.api == ReqSDK.API.KYC) {
            if (this.pdf == null || this.pdf == ReqSDK.STATUS.NULL)
                this.pdf = ReqSDK.STATUS.NO;
            if (this.rawRes == null || this.rawRes == ReqSDK.STATUS.NULL)
                this.rawRes = ReqSDK.STATUS.NO;
            if (this.channel == null || this.channel == ReqSDK.Channel.NULL)
                this.channel = ReqSDK.Channel.BOTH;
        } else {
            // Overwrites explicit caller values as well, so for AUTH a pdf of YES is discarded.
            this.pdf = ReqSDK.STATUS.NULL;
            this.rawRes = ReqSDK.STATUS.NULL;
            this.channel = ReqSDK.Channel.NULL;
        }
        return true;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public void setApi(ReqSDK.API api) {
        this.api = api;
    }

    public void setCertID(String certID) {
        this.certID = certID;
    }

    public void setChannel(ReqSDK.Channel channel) {
        this.channel = channel;
    }

    public void setClientLogo(String clientLogo) {
        this.clientLogo = clientLogo;
    }

    public void setClientLogoSub(String clientLogoSub) {
        this.clientLogoSub = clientLogoSub;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setDemo(ReqSDK.STATUS demo) {
        this.demo = demo;
    }

    public void setDemographicData(String demographicData) {
        this.demographicData = demographicData;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnv(ReqSDK.Env env) {
        this.env = env;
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

    public void setLanguage(ReqSDK.Language language) {
        this.language = language;
    }

    public void setOtp(ReqSDK.STATUS otp) {
        this.otp = otp;
    }

    public void setOtpPass(String otpPass) {
        this.otpPass = otpPass;
    }

    public void setPdf(ReqSDK.STATUS pdf) {
        this.pdf = pdf;
    }

    public void setPidData(String pidData) {
        this.pidData = pidData;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setRawRes(ReqSDK.STATUS rawRes) {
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

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // As a side effect, dumps every declared field to the info log in debug builds, then
        // returns Object's default class-name-and-hash string rather than the field values.
        Log.log(this);
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(saCode);
        dest.writeString(hash);
        dest.writeString(requestId);
        dest.writeString(api.name());
        dest.writeString(env.name());
        dest.writeString(channel.name());
        dest.writeString(pdf.name());
        dest.writeString(rawRes.name());
        dest.writeString(purpose);
        dest.writeString(certID);
        dest.writeString(clientName);
        dest.writeString(clientLogo);
        dest.writeString(clientLogoSub);
        dest.writeString(timeStamp);
        dest.writeString(face.name());
        dest.writeString(otp.name());
        dest.writeString(fingerPrint.name());
        dest.writeString(iris.name());
        dest.writeString(demo.name());
        dest.writeString(demographicData);
        dest.writeString(device);
        dest.writeString(language.name());
        dest.writeString(uuid);
        dest.writeString(txnId);
        dest.writeString(aadhaar);
    }

    /**
     * Gson writes the upper-case value and also accepts the lower-case alternate when reading.
     * getValue returns null for NULL and the constant name otherwise; for example, KYC gives
     * "KYC".
     */
    public enum API {
        @SerializedName(alternate = "null", value = "NULL")
        NULL,
        @SerializedName(alternate = "kyc", value = "KYC")
        KYC,
        @SerializedName(alternate = "auth", value = "AUTH")
        AUTH;

        public String getValue() {
            return this == ReqSDK.API.NULL ? null : this.name();
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Same mapping as API: getValue gives null for NULL and otherwise the name, such as "BOTH".
     */
    public enum Channel {
        @SerializedName(alternate = "null", value = "NULL")
        NULL,
        @SerializedName(alternate = "sms", value = "SMS")
        SMS,
        @SerializedName(alternate = "email", value = "EMAIL")
        EMAIL,
        @SerializedName(alternate = "both", value = "BOTH")
        BOTH;

        public String getValue() {
            return this == ReqSDK.Channel.NULL ? null : this.name();
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Same mapping as API: getValue gives null for NULL and otherwise the name, such as "PREPROD".
     */
    public enum Env {
        @SerializedName(alternate = "null", value = "NULL")
        NULL,
        @SerializedName(alternate = "preprod", value = "PREPROD")
        PREPROD,
        @SerializedName(alternate = "prod", value = "PROD")
        PROD;

        public String getValue() {
            return this == ReqSDK.Env.NULL ? null : this.name();
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public enum Language {
        @SerializedName(alternate = "null", value = "NULL")
        NULL,
        @SerializedName(alternate = "english", value = "ENGLISH")
        ENGLISH,
        @SerializedName(alternate = "tamil", value = "TAMIL")
        TAMIL,
        @SerializedName(alternate = "hindi", value = "HINDI")
        HINDI,
        @SerializedName(alternate = "telugu", value = "TELUGU")
        TELUGU,
        @SerializedName(alternate = "kannada", value = "KANNADA")
        KANNADA,
        @SerializedName(alternate = "malayalam", value = "MALAYALAM")
        MALAYALAM;

        /**
         * Most languages use the first two letters of the lower-case name: ENGLISH gives "en",
         * HINDI "hi", TAMIL "ta" and TELUGU "te". KANNADA and MALAYALAM instead join the first and
         * third letters, giving "kn" and "ml". NULL gives null.
         */
        public String getValue() {
            if (this == ReqSDK.Language.NULL) {
                return null;
            } else if (this == ReqSDK.Language.KANNADA || this == ReqSDK.Language.MALAYALAM) {
                String name = this.name().toLowerCase(Locale.ENGLISH);
                return name.substring(0, 1) + name.substring(2, 3);
            }
            return this.name().toLowerCase(Locale.ENGLISH).substring(0, 2);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public enum STATUS {
        @SerializedName(alternate = "null", value = "NULL")
        NULL,
        @SerializedName(alternate = "yes", value = "YES")
        YES,
        @SerializedName(alternate = "no", value = "NO")
        NO;

        /**
         * Returns the first letter of the name, "Y" or "N", or null for NULL.
         */
        public String getValue() {
            return this == ReqSDK.STATUS.NULL ? null : this.name().substring(0, 1);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Unlike the other enums, the serialized value is lower case (such as "otp") and the
     * upper-case name is the accepted alternate. getValue returns the same lower-case form, and
     * toString returns the constant name.
     */
    public enum Modality {
        @SerializedName(alternate = "null", value = "NULL")
        NULL,
        @SerializedName(alternate = "DEFAULT", value = "default")
        DEFAULT,
        @SerializedName(alternate = "OTP", value = "otp")
        OTP,
        @SerializedName(alternate = "BIO", value = "bio")
        BIO;

        public String getValue() {
            return this == ReqSDK.Modality.NULL ? null : this.name().toLowerCase(Locale.ENGLISH);
        }

        @Override
        public String toString() {
            return this.name();
        }
    }

    /**
     * A mutable builder whose setters return this for chaining. build() can be called more than
     * once, and each call passes the current values to the validating constructor.
     */
    public static class ReqBuilder {
        private String saCode, hash, requestId, timeStamp, purpose, certID, clientName, clientLogo, clientLogoSub, demographicData, device;
        private Env env;
        private API api;
        private Channel channel;
        private STATUS pdf, rawRes, face, otp, fingerPrint, iris, demo;
        private Language language;

        /**
         * Every enum starts non-null: env is PREPROD, api is KYC and the rest are NULL. timeStamp
         * and the three client strings start empty. saCode, hash, requestId, purpose, certID,
         * demographicData and device stay null until set. The empty timeStamp passes the
         * constructor but makes isParamOK return false.
         */
        public ReqBuilder() {
            this.timeStamp = "";
            this.env = Env.PREPROD;
            this.api = API.KYC;
            this.pdf = STATUS.NULL;
            this.rawRes = STATUS.NULL;
            this.face = STATUS.NULL;
            this.otp = STATUS.NULL;
            this.fingerPrint = STATUS.NULL;
            this.iris = STATUS.NULL;
            this.channel = Channel.NULL;
            this.demo = STATUS.NULL;
            this.language = Language.NULL;
            this.clientName = "";
            this.clientLogo = "";
            this.clientLogoSub = "";
        }

        /**
         * Can throw IllegalArgumentException from the constructor's length checks, for example
         * when a hash is set but is not 64 characters long.
         */
        public ReqSDK build() throws IllegalArgumentException {
            return new ReqSDK(this.saCode,
                    this.hash,
                    this.requestId,
                    this.api,
                    this.env,
                    this.channel,
                    this.pdf,
                    this.rawRes,
                    this.purpose,
                    this.certID,
                    this.clientName,
                    this.clientLogo,
                    this.clientLogoSub,
                    this.timeStamp,
                    this.face,
                    this.otp,
                    this.fingerPrint,
                    this.iris,
                    this.demo,
                    this.demographicData,
                    this.device,
                    this.language
            );
        }

        /**
         * These getters return the values the next build() will use; they say nothing about
         * instances already built.
         */
        public API getApi() {
            return api;
        }

        public String getCertID() {
            return certID;
        }

        public Channel getChannel() {
            return channel;
        }

        public String getClientLogo() {
            return clientLogo;
        }

        public String getClientLogoSub() {
            return clientLogoSub;
        }

        public String getClientName() {
            return clientName;
        }

        public STATUS getDemo() {
            return demo;
        }

        public String getDemographicData() {
            return demographicData;
        }

        public String getDevice() {
            return device;
        }

        public Env getEnv() {
            return env;
        }

        public STATUS getFace() {
            return face;
        }

        public STATUS getFingerPrint() {
            return fingerPrint;
        }

        public String getHash() {
            return hash;
        }

        public STATUS getIris() {
            return iris;
        }

        public Language getLanguage() {
            return language;
        }

        public STATUS getOtp() {
            return otp;
        }

        public STATUS getPdf() {
            return pdf;
        }

        public String getPurpose() {
            return purpose;
        }

        public STATUS getRawRes() {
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

        /**
         * Setters store values without checks and return this; validation happens only in build().
         * A null enum passed here makes a later writeToParcel on the built object throw a
         * NullPointerException.
         */
        public ReqBuilder setApi(API api) {
            this.api = api;
            return this;
        }

        public ReqBuilder setCertID(String certID) {
            this.certID = certID;
            return this;
        }

        public ReqBuilder setChannel(Channel channel) {
            this.channel = channel;
            return this;
        }

        public ReqBuilder setClientLogo(String clientLogo) {
            this.clientLogo = clientLogo;
            return this;
        }

        public ReqBuilder setClientLogoSub(String clientLogoSub) {
            this.clientLogoSub = clientLogoSub;
            return this;
        }

        public ReqBuilder setClientName(String clientName) {
            this.clientName = clientName;
            return this;
        }

        public ReqBuilder setDemo(STATUS demo) {
            this.demo = demo;
            return this;
        }

        public ReqBuilder setDemographicData(String demographicData) {
            this.demographicData = demographicData;
            return this;
        }

        public ReqBuilder setDevice(String device) {
            this.device = device;
            return this;
        }

        public ReqBuilder setEnv(Env env) {
            this.env = env;
            return this;
        }

        public ReqBuilder setFace(STATUS face) {
            this.face = face;
            return this;
        }

        public ReqBuilder setFingerPrint(STATUS fingerPrint) {
            this.fingerPrint = fingerPrint;
            return this;
        }

        public ReqBuilder setHash(String hash) {
            this.hash = hash;
            return this;
        }

        public ReqBuilder setIris(STATUS iris) {
            this.iris = iris;
            return this;
        }

        public ReqBuilder setLanguage(Language language) {
            this.language = language;
            return this;
        }

        public ReqBuilder setOtp(STATUS otp) {
            this.otp = otp;
            return this;
        }

        public ReqBuilder setPdf(STATUS pdf) {
            this.pdf = pdf;
            return this;
        }

        public ReqBuilder setPurpose(String purpose) {
            this.purpose = purpose;
            return this;
        }

        public ReqBuilder setRawRes(STATUS rawRes) {
            this.rawRes = rawRes;
            return this;
        }

        public ReqBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public ReqBuilder setSaCode(String saCode) {
            this.saCode = saCode;
            return this;
        }

        /**
         * isParamOK passes only if this is set to a non-empty value, because the default is an
         * empty string.
         */
        public ReqBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }
    }
}
