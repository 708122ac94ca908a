/*
 * One static helper turns a string into its MD5 digest as hex text.
 */
package com.netease.nim.uikit.custom.request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the request signs.
 */
public class Md5Util {

    /**
     * Returns the MD5 of the UTF-8 bytes of text as 32 lowercase hex digits.
     */
    public static String md5Decode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it to two digits: byte
                // -1 becomes ff, and byte 10 becomes 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }
}
