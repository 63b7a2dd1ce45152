/*
 * Holds the path fragments that ApiInterface joins into endpoint paths, and builds the Retrofit
 * instance those endpoints run on.
 */
package com.lantelio.aadhaarbridge.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
    public static final String android = "android";
    public static final String api = "api";
    public static final String sdk = "sdk";
    public static final String auth = "auth";
    public static final String kyc = "kyc";
    public static final String otp = "otp";
    public static final String separator = "/";
    public static final String underScore = "_";

    /**
     * The base URL comes from urlBuilder for the production flag, and Retrofit rejects a base URL
     * that does not end in "/". Gson converts request and response bodies.
     */
    public static Retrofit getNetworkClient(OkHttpClient okHttpClient,boolean production, URLBuilder urlBuilder) {
        return new Retrofit.Builder()
                .baseUrl(urlBuilder.getURL(production))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
