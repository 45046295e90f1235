/*
 * Static helpers with no state: an emptiness check, null-safe equality, and two UTF-8 encoders,
 * one that produces Base64 text and one that produces URL path escapes.
 */
package io.smooch.core.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers shared by the models and the API classes.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Base64 of the UTF-8 bytes, URL-safe and unpadded, so any value makes a valid file name.
     */
    public static String encode(String value) {
        try {
            // URL_SAFE swaps + and / for - and _, NO_WRAP drops line breaks and NO_PADDING drops
            // the trailing =, so "ab" gives "YWI" instead of "YWI=".
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this rethrow of the checked exception is
            // not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Escapes a value for use as one URL path segment ("a b/c" gives "a%20b%2Fc"). Null stays null.
     */
    public static String sanitize(String value) {
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder writes a space as + but a literal + as %2B, so this replace changes only
            // what were spaces, giving %20 as a path segment needs.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
