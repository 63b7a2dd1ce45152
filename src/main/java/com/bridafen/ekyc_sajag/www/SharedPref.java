/*
 * Stores and reads string values in one private preferences file named "ekyc", opened through the
 * application context on each call; a key never stored reads back as an empty string.
 */
package com.bridafen.ekyc_sajag.www;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridafen.ekyc_sajag.fonts.FontApplication;

/**
 * The app's shared preferences.
 */
public class SharedPref {

    private static final String PREF_NAME = "ekyc";

    private SharedPreferences preferences() {
        return FontApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void storeData(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public String getData(String key) {
        return preferences().getString(key, "");
    }
}
