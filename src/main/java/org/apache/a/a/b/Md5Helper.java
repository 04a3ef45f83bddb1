package org.apache.a.a.b;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.a.a.a.StringUtils;

public class Md5Helper {
    private static MessageDigest md5Instance() {
        return getInstance("MD5");
    }

    /**
     * Turns a missing algorithm into an unchecked exception that keeps only the original message.
     */
    static MessageDigest getInstance(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Each call gets a fresh MessageDigest, so concurrent callers never share digest state.
     */
    public static byte[] digest(final byte[] s) {
        final MessageDigest instance = md5Instance();
        return instance.digest(s);
    }

    /**
     * The string is encoded as UTF-8 before hashing, so the same text always gives the same
     * 16-byte MD5 result.
     */
    public static byte[] digestString(final String s) {
        return digest(toBytes(s));
    }

    private static byte[] toBytes(final String s) {
        return StringUtils.stringToBytes(s);
    }
}
