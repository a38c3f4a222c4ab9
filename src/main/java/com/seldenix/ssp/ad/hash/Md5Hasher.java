/*
 * Returns the MD5 of the trimmed input as 32 lowercase hex characters, or an empty string for null
 * or empty input.
 */
package com.seldenix.ssp.ad.hash;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {

    public static String md5(String raw) {
        if (TextUtils.isEmpty(raw)) return "";
        String input = raw.trim();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            String result = "";
            for (byte b : digest) {
                int unsigned = b & 255;
                String hex = Integer.toHexString(unsigned);
                // Integer.toHexString drops leading zeros, so a byte of 10 gives a, which is
                // padded to 0a to keep two digits per byte.
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                result += hex;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the trimmed input is then returned unhashed.
        return input;
    }
}
