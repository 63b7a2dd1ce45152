package com.bridafen.ekyc_sajag.enums;

/**
 * The marital status codes the personal details form sends and reads back.
 */
public enum MaritalStatus {
    MARRIED("MARRIED"), SINGLE("SINGLE");

    public String value;

    MaritalStatus(String value) {
        this.value = value;
    }
}
