package com.fenvatro.network;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of the app's passwords.
 */
public class Algorithm {

    /** The 16-hex-character MD5 of the text: the middle 16 of its 32 lower-case hex characters. */
    public static String Md5Encrypt16(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5)).substring(8, 24);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
