package com.live.androidnettv;

import android.util.Base64;

/**
 * Decodes a Base64 string after dropping its last character.
 */
public class TrailingCharDecoder {
    /**
     * There is no trim here, so a trailing newline is the dropped character. Empty input throws.
     */
    public static String decodeSkippingLast(String base64EncodedStr) {
        String src = base64EncodedStr.substring(0, base64EncodedStr.length() - 1);

        return new String(Base64.decode(src, Base64.DEFAULT));
    }
}
