/*
 * Loads the native library when the class loads and exposes its single native string call.
 */
package com.lantelio.aadhaarbridge;

public class Zv {

    static {
        System.loadLibrary("native-class");
    }

    Zv() {
    }

    public native String stringFromJNI(boolean production);
}
