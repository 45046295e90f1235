/*
 * Delegates each link to TrailingCharDecoder.decodeSkippingLast and returns its result.
 */
package com.live.androidnettv;

/**
 * Links (logo and stream URLs) of the backend's JSON, sent Base64-encoded with one extra trailing
 * character.
 */
class JsonLinks {

    static String get(String link) {
        return TrailingCharDecoder.decodeSkippingLast(link);
    }
}
