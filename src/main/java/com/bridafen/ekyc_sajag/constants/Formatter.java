package com.bridafen.ekyc_sajag.constants;

import java.util.Locale;

public class Formatter {

    /**
     * The number with two decimals, e.g. 60 gives "60.00".
     */
    public static String getTwoDigitFormatter(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
