/*
 * Declares four POST endpoints whose paths are joined from ApiClient fragments. Each sends its
 * request object as a JSON body through the Gson converter that ApiClient sets, and calls come
 * from a Retrofit built by ApiClient.getNetworkClient.
 */
package com.lantelio.aadhaarbridge.network;

import com.lantelio.aadhaarbridge.model.request.ReqInitOTP;
import com.lantelio.aadhaarbridge.model.request.ReqInitSession;
import com.lantelio.aadhaarbridge.model.request.ReqVerify;
import com.lantelio.aadhaarbridge.model.response.ResInitOTP;
import com.lantelio.aadhaarbridge.model.response.ResInitSession;
import com.lantelio.aadhaarbridge.model.response.ResVerify;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * The concatenation yields "api/_androidsdk". The other three differ only in the last
     * fragment, giving "api/_androidotp", "api/_androidauth" and "api/_androidkyc", each resolved
     * under the base URL.
     */
    @POST(ApiClient.api+ApiClient.separator+ApiClient.underScore+ApiClient.android+ ApiClient.sdk)
    Call<ResInitSession> getUUID(@Body ReqInitSession request);
    @POST(ApiClient.api+ApiClient.separator+ApiClient.underScore+ApiClient.android+ ApiClient.otp)
    Call<ResInitOTP> generateOTP(@Body ReqInitOTP request);
    /**
     * Auth and kyc share ReqVerify and ResVerify and differ only by path.
     */
    @POST(ApiClient.api+ApiClient.separator+ApiClient.underScore+ApiClient.android+ ApiClient.auth)
    Call<ResVerify> verifyAuth(@Body ReqVerify request);
    @POST(ApiClient.api+ApiClient.separator+ApiClient.underScore+ApiClient.android+ ApiClient.kyc)
    Call<ResVerify> verifyEkyc(@Body ReqVerify request);
}
