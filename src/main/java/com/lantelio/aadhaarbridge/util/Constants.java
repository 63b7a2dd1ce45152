package com.lantelio.aadhaarbridge.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;

import com.lantelio.aadhaarbridge.log.Log;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;

public final class Constants {
    private static final String TAG = "Constants";
    public static boolean isDebug = false;
    public final static int responseLimit = 5000;


    /**
     * Hashes the string with SHA-256 and returns it hex encoded.
     */
    public static String calculateHashWithHexEncode(String ip) {
        return new String(calculateHashWithHexEncode(ip.toCharArray()));
    }

    /**
     * Hashes the chars with SHA-256, clears the input and returns the hex encoded hash.
     */
    public static char[] calculateHashWithHexEncode(char[] ip) {
        Log.d("hash of {}", ip + "");

        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.w("", "", e);
        }
        byte[] digest = instance.digest(toBytes(ip));
        clear(ip);
        char[] chars = Hex.encodeHex(digest);
        clear(digest);
        return chars;
    }

    public static void clear(byte[] a) {
        Arrays.fill(a, (byte) 0);
    }

    public static void clear(char[] a) {
        Arrays.fill(a, '\u0000');
    }

    public static String getPathFromResource(@NonNull Context context, @AnyRes int resourceId) throws Resources.NotFoundException {
        Resources res = context.getResources();
        String path = ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resourceId)
                + '/' + res.getResourceTypeName(resourceId)
                + '/' + res.getResourceEntryName(resourceId);
        return Uri.parse(path).toString();
    }

    /**
     * Converts {@code char[]} to {@code byte[]} using UTF-8 Charset and then clean the char[]
     *
     * @param chars
     * @return byte[]
     */
    private static byte[] toBytes(char chars[]) {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        Charset lUTF8 = Charset.forName("UTF-8");
        ByteBuffer byteBuffer = lUTF8.encode(charBuffer);
        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
                byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(charBuffer.array(), '\u0000'); // clear sensitive data
        Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
        return bytes;
    }



}
