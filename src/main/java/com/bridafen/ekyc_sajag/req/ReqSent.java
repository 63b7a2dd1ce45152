/*
 * Callback that SendDataToServer calls with the message code when a request finishes, before the
 * reply is handled.
 */
package com.bridafen.ekyc_sajag.req;

public interface ReqSent {
    void reqSent(int msgCode);
}
