/*
 * Supplies the base URL that ApiClient.getNetworkClient picks with the production flag.
 */
package com.lantelio.aadhaarbridge.network;

public interface URLBuilder {
    String getURL(boolean production);
}
