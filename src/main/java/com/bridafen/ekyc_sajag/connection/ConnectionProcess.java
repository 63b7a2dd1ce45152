/*
 * Callbacks for whether the server could be reached or not.
 */
package com.bridafen.ekyc_sajag.connection;

public interface ConnectionProcess {
    void connected();

    void serverNotAvailable();
}
