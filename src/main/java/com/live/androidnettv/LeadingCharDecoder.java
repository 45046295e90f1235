/*
 * Trims the input, drops its first character, and returns the Base64 decoding of the rest as a
 * string in the platform default charset.
 */
package com.live.androidnettv;

import android.util.Base64;

public class LeadingCharDecoder {
    public static String decodeSkippingFirst(String base64EncodedStr) {
        base64EncodedStr = base64EncodedStr.trim();

        String src = base64EncodedStr.substring(1);

        return new String(Base64.decode(src, Base64.DEFAULT));
    }
}
