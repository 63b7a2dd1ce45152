package com.bridafen.ekyc_sajag.connection;

/**
 * The backend's bases. The server comes from the setting "ekyc.server" (a system property),
 * loopback by default.
 */
public class Config {
    public static String SERVER = System.getProperty("ekyc.server", "http://127.0.0.1:8089/");
    public static String HTTP_URL = SERVER + "ekyc/";
    public static String WEBAPI_HTTP_URL = SERVER + "webapi/";
}
