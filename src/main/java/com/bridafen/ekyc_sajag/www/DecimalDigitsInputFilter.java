package com.bridafen.ekyc_sajag.www;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold a number with at most digitsBeforeDecimal digits before the point and
 * digitsAfterDecimal after it; an entry that would break that is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final String pattern;

    public DecimalDigitsInputFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
        pattern = "[0-9]{0," + digitsBeforeDecimal + "}(\\.[0-9]{0," + digitsAfterDecimal + "})?";
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return result.matches(pattern) ? null : "";
    }
}
