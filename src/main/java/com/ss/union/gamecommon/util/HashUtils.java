/*
 * Turns a string, taken as UTF-8, or raw bytes into an MD5 digest written as lower-case hex.
 */
package com.ss.union.gamecommon.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class HashUtils {

    public static String hash(String s) {
        return hash(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // The mask keeps negative bytes at two digits: -1 becomes 255, written "ff"; the
                // 16 digest bytes always make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
