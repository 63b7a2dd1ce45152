/*
 * Wraps android.util.Log so that messages are emitted only when the debug flag from Constants is
 * on, and adds a reflective dump of an object's fields. Each level method passes its arguments on
 * unchanged. log writes one info line per declared field through i, so it also follows the debug
 * gate.
 */
package com.lantelio.aadhaarbridge.log;

import com.lantelio.aadhaarbridge.util.Constants;

import java.lang.reflect.Field;

public class Log {
    /**
     * Read once when the class initializes, so a later change to Constants.isDebug would not reach
     * the level methods.
     */
    private final static boolean isDebug = Constants.isDebug;

    public static void d(String tag, String msg) {
        if (isDebug) android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDebug) android.util.Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (isDebug) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug) android.util.Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (isDebug) android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isDebug) android.util.Log.i(tag, msg, tr);
    }

    public static void log(Object object) {
        log("NoTag", object);
    }

    /**
     * Lists only the fields declared by the object's own class, not inherited ones, and logs each
     * as type, name and value, for example "class java.lang.String hash = ...". Static fields are
     * included. A null object or a failed read throws inside the try. The exception is then logged
     * as a warning with an empty tag and message, and any remaining fields are skipped.
     */
    public static void log(String tag, Object object) {
        if (Constants.isDebug) try {
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                i(tag, field.getGenericType() + " " + field.getName() + " = " + field.get(object));
            }
        } catch (Exception e) {
            w("", "", e);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isDebug) android.util.Log.v(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (isDebug) android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug) android.util.Log.w(tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        if (isDebug) android.util.Log.w(tag, tr);
    }

    public static void wtf(String tag, String msg) {
        if (isDebug) android.util.Log.wtf(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (isDebug) android.util.Log.wtf(tag, msg, tr);
    }

    public static void wtf(String tag, Throwable tr) {
        if (isDebug) android.util.Log.wtf(tag, tr);
    }
}
