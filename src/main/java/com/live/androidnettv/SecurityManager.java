/*
 * Wraps a StringBuilder whose characters are deleted at positions moved by a running offset, and
 * holds a static helper that drops one leading character and Base64-decodes the rest as UTF-8.
 */
package com.live.androidnettv;

import android.content.Context;
import android.util.Base64;

import com.iptv.androidwatch.R;

import java.io.UnsupportedEncodingException;

/**
 * Home of CharRemovingBuilder, which the settings load and RequestSigner reach as
 * SecurityManager.CharRemovingBuilder.
 */
class SecurityManager {

static class CharRemovingBuilder {
    private StringBuilder builder;
    private int offset = 0;

    CharRemovingBuilder(Context context, String orig) {
        builder = new StringBuilder(orig);
        // The starting offset comes from a string resource and must parse as an integer.
        offset = Integer.parseInt(context.getResources().getString(R.string.j5));
    }

    // Each removal shifts the offset by one before deleting
    void removeCharAt(int orig) {
        // The offset grows before each delete, so the n-th call removes at orig + start + n; with
        // a start of 0, removeCharAt(2) on "abcdef" deletes index 3, leaving "abcef". An index
        // past the end throws StringIndexOutOfBoundsException.
        offset++;
        builder.deleteCharAt(orig + offset);
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * The first character is dropped before decoding. An empty input throws.
     */
    public static String decodeBase64(String x){
        String orig = "";
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and this method
            // does not catch it.
            orig = new String(Base64.decode(x.substring(1), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return orig;
    }

    public int length() {
        return builder.length();
    }
}
}
