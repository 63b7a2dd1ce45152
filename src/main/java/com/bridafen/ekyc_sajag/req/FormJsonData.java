/*
 * Collects key/value pairs into one JSONObject and serializes it as UTF-8 bytes for a request
 * body.
 */
package com.bridafen.ekyc_sajag.req;

import com.bridafen.ekyc_sajag.GlobalClass;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The body of one request: a JSON object of the keys added.
 */
public class FormJsonData {

    private final JSONObject jsonObject = new JSONObject();

    /**
     * Adding an existing key replaces its value, and a null value removes the key. A value that
     * JSONObject rejects is logged and skipped.
     */
    public void add(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception ex) {
            GlobalClass.error(ex);
        }
    }

    public String getJsonString() {
        return jsonObject.toString();
    }

    public byte[] getByteArr() {
        return getJsonString().getBytes(StandardCharsets.UTF_8);
    }
}
