package com.bridafen.ekyc_sajag.www;

import com.lantelio.aadhaarbridge.util.VerhoeffAlgorithm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AadharInputValidation {

    /**
     * 12 digits whose last one is the Verhoeff check digit of the others.
     */
    public static boolean validate(String aadhar) {
        return VerhoeffAlgorithm.isValidateAadharNumber(aadhar);
    }

    /**
     * Compares the names word by word, ignoring case, order and punctuation: 1 when they hold the
     * same words, 2 when they share at least one, else 3.
     */
    public static int matchName(String panName, String aadharName) {
        Set<String> panWords = words(panName);
        Set<String> aadharWords = words(aadharName);
        if (panWords.equals(aadharWords)) {
            return 1;
        }
        panWords.retainAll(aadharWords);
        return panWords.isEmpty() ? 3 : 2;
    }

    private static Set<String> words(String name) {
        String plain = name.toUpperCase().replaceAll("[^A-Z ]", " ").trim();
        return new HashSet<String>(Arrays.asList(plain.split(" +")));
    }
}
