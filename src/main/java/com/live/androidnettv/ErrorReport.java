/*
 * Formats the current time, moved by a number of seconds, as an HTTP date string, and strips and
 * decodes a Base64 body through CharRemovingBuilder.
 */
package com.live.androidnettv;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the Modified header that the token hosts and decryptors check, and decodes the answer of
 * the token host whose suffix comes back in the settings' encoding. The date-scrambled answers are
 * reversed by RequestSigner.signUrl.
 */
class ErrorReport {

    /**
     * The current time moved by shift seconds, as an HTTP date in GMT in the pattern that
     * ChannelHelper.parseHttpDate reads, for example "Tue, 04 Mar 2025 10:15:30 GMT".
     */
    static String build(int shift) {
        // Locale.US keeps day and month names in English whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Multiplying by 1000L keeps the sum in long arithmetic; with shift 3600 the date lies one
        // hour ahead, and with -60 one minute behind.
        return dateFormat.format(new Date(System.currentTimeMillis() + shift * 1000L));
    }

    static String buildModifiedHeader(int shift) {
        return build(shift);
    }

    /**
     * A hasher whose value does not parse holds its default, so the shift is that default.
     */
    static String buildModifiedHeader(ValueHasher hasher) {
        return build(hasher.getHashValue());
    }

    /**
     * Sent like the settings' values: one extra leading character before the Base64 text.
     */
    static String decryptPayload(Context context, String body) {
        return SecurityManager.CharRemovingBuilder.decodeBase64(body);
    }
}
