package com.bridafen.ekyc_sajag.www;

/**
 * Receives a server reply: from SendDataToServer with its message code, from ReadTaskPost with
 * the HTTP status.
 */
public interface NetProcess {
    void process(String result, int code);
}
