package pl.syvelia.paymentsmobile.dotpay.utils;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {

    /**
     * The bytes of data in the given charset, or in the default charset when that one is not known.
     */
    public static byte[] getBytes(String data, String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
