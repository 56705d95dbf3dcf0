/*
 * String helpers: a null-or-empty test, hex encoding in both directions, and random strings of
 * letters and digits drawn from SecureRandom.
 */
package com.cylatec.mv.utils;

import java.security.SecureRandom;

public class StringUtils {
    /**
     * 62 characters: 26 lower-case letters, 26 upper-case letters and 10 digits.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** True for null or empty. */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    /** Two lower-case hex digits per byte. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf drops the sign bits: byte -1 gives the nibbles 15 and 15, written
            // as "ff".
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    /** The inverse of bytesToHexString. */
    public static byte[] stringToBytes(String hex) {
        // An odd length returns null; a pair that is not hex, such as "zz", makes parseInt throw
        // NumberFormatException.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits: "ff" parses to 255 and becomes byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** length random letters and digits. */
    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 62; a length of 0 gives "", and a
            // negative length makes the StringBuilder constructor throw.
            builder.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }
}
