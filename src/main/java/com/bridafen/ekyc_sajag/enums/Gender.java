package com.bridafen.ekyc_sajag.enums;

/**
 * The gender codes the personal details form sends and reads back.
 */
public enum Gender {
    MALE("MALE"), FEMALE("FEMALE");

    public String value;

    Gender(String value) {
        this.value = value;
    }
}
