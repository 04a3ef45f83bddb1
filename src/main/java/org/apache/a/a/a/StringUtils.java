package org.apache.a.a.a;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    /**
     * Decodes as UTF-8, which every Java platform must support, so the checked failure path is not
     * expected here.
     */
    public static String bytesToString(final byte[] bytes) {
        return bytesToString(bytes, "UTF-8");
    }

    /**
     * Wraps the checked encoding exception as an unchecked one so callers need not declare it; the
     * message keeps the charset name.
     */
    private static IllegalStateException newEncodingException(final String charset,
            final UnsupportedEncodingException ex) {
        return new IllegalStateException(charset + ": " + ex);
    }

    /**
     * A null array yields null rather than an exception; any other input is decoded with the named
     * charset.
     */
    public static String bytesToString(final byte[] bytes, final String charset) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw newEncodingException(charset, e);
        }
    }

    public static byte[] stringToBytes(final String str) {
        return stringToBytes(str, "UTF-8");
    }

    /**
     * A null string yields null rather than an exception.
     */
    public static byte[] stringToBytes(final String str, final String charset) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw newEncodingException(charset, e);
        }
    }
}
